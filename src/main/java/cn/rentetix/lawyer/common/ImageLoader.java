/*
 * Loads images into ImageView widgets with Glide, always center-cropped and with no fade
 * animation. Remote paths are joined to the server base URL, and local files are checked for
 * existence first. An error drawable resource is shown either when a load fails or directly when
 * there is nothing to load.
 */
package cn.rentetix.lawyer.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.rentetix.lawyer.config.ServerConfig;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageLoader {
    public static void loadImage(Context context, ImageView imageView, String imageUrl, int errorResId) {
        // An empty path or the literal "0" counts as no image, and the error resource is loaded in
        // its place. The path is appended to ServerConfig.getServiceBaseUrl() with no separator
        // added.
        if (!TextUtils.isEmpty(imageUrl) && !"0".equals(imageUrl)) {
            String url = ServerConfig.getServiceBaseUrl() + imageUrl;
            Glide.with(context).load(url).error(errorResId).centerCrop().dontAnimate().into(imageView);
        } else {
            Glide.with(context).load(errorResId).centerCrop().dontAnimate().into(imageView);
        }

    }

    public static void loadImageFile(Context context, ImageView imageView, File file, int errorResId) {
        if (file != null && file.exists()) {
            Glide.with(context).load(file).error(errorResId).centerCrop().dontAnimate().into(imageView);
        } else {
            Glide.with(context).load(errorResId).centerCrop().dontAnimate().into(imageView);
        }

    }

    /**
     * When the file is null or missing nothing is loaded, so the view keeps whatever it showed
     * before.
     */
    public static void loadImageFileNoPlaceholder(Context context, ImageView imageView, File file) {
        if (file != null && file.exists()) {
            Glide.with(context).load(file).centerCrop().dontAnimate().into(imageView);
        }

    }

    /**
     * Unlike loadImage, this uses the url as given, without the server base URL.
     */
    public static void loadImageUrl(Context context, ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).centerCrop().dontAnimate().into(imageView);
        }

    }

    /**
     * The resource is used only when the file is absent; no error drawable is set for a file that
     * exists but fails to load.
     */
    public static void loadImageFileFallback(Context context, ImageView imageView, File file, int errorResId) {
        if (file != null && file.exists()) {
            Glide.with(context).load(file).centerCrop().dontAnimate().into(imageView);
        } else {
            Glide.with(context).load(errorResId).centerCrop().dontAnimate().into(imageView);
        }

    }

    /**
     * Ties the request to the fragment's lifecycle and only ever shows the given resource.
     */
    public static void loadImageForFragment(Fragment fragment, ImageView imageView, int errorResId) {
        Glide.with(fragment).load(errorResId).centerCrop().dontAnimate().into(imageView);
    }

}
