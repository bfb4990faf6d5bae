/*
 * Shows a remote image in an ImageView through a Volley ImageLoader, using white both as the
 * placeholder and as the error image.
 */
package com.elralio.yidongjinrong.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.elralio.yidongjinrong.R;

/**
 * 图片加载类
 */
public class ImageDownLoad {

    public static void downLoadImage(Context context, ImageView imageView, String url, RequestQueue rq, ImageLoader.ImageCache imageCache) {
        try {
            ImageLoader imageLoader = new ImageLoader(rq, imageCache);
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.color.white, R.color.white);
            imageLoader.get(url, listener);
        } catch (Exception e) {
            // A failure while starting the request is only printed, and the view is left as it
            // was.
            e.printStackTrace();
        }
    }

}
