package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Stand-in for Matisse's GlideEngine (the Matisse picker library, not served): the Glide thumbnail
 * loader, a marker only.
 */
public class GlideEngine implements ImageEngine {
}
