package com.zhihu.matisse.engine;

/**
 * Stand-in for Matisse's ImageEngine (the Matisse picker library, not served): the thumbnail loader
 * a picker would use; the system picker draws its own, so it has no methods.
 */
public interface ImageEngine {
}
