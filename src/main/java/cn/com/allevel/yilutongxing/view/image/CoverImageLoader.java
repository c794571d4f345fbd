package cn.com.allevel.yilutongxing.view.image;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.droidsonroids.gif.GifImageView;

/**
 * Loads a cover or banner image from a URL into a GifImageView, in the background.
 */
public class CoverImageLoader {

    public static void loadImage(String url, GifImageView view) {
        ImageLoader.getInstance().displayImage(url, view);
    }
}
