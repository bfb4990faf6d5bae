/*
 * Sets up the process-wide Universal Image Loader once and offers shortcuts that display URLs in
 * ImageViews with preset styles. The first getInstance call builds three option sets, picks a disk
 * cache folder, builds the loader configurations and initializes the shared ImageLoader; later
 * calls return that same instance. The options and bank_options fields are public and static, so
 * any code, including changeOptions, can swap the style that loadImage uses afterwards.
 * getImageLoader returns null until getInstance has run, while the instance methods can only be
 * reached after it.
 */
package com.elralio.yidongjinrong.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elralio.yidongjinrong.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 图片加载
 */

public class ImageLoaderUtil {

    public static ImageLoader imageLoader;
    public static DisplayImageOptions bank_options;
    public static DisplayImageOptions options;
    private static ImageLoaderConfiguration config;
    private static ImageLoaderConfiguration bank_config;
    private static ImageLoaderUtil imageUtil;
    /**
     * Heap limit in kilobytes, and cacheSize is one eighth of it: a 256 MB heap gives 262144 and
     * 32768.
     */
    private static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private static int cacheSize = maxMemory / 8;
    private DisplayImageOptions chatOptions;
    private ImageLoaderUtil(Context context) {
        initImageLoader(context);
    }

    /**
     * The context from the first call configures everything; later calls ignore their context
     * argument.
     */
    public static ImageLoaderUtil getInstance(Context context) {
        if (imageUtil == null) {
            imageUtil = new ImageLoaderUtil(context);
        }
        return imageUtil;
    }

    public static ImageLoader getImageLoader(){

        return imageLoader;
    }

    private void initImageLoader(Context context) {

        // Default style: rounded corners of radius 20, no_picture shown while loading, for empty
        // URLs and on failure, cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .showImageOnFail(R.drawable.no_picture)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(20))  // 设置成圆角图片
                .cacheOnDisc(true)
                .build();

        // Same as options but with corner radius 350; kept per instance and used only by
        // loadChatImage.
        chatOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .showImageOnFail(R.drawable.no_picture)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(350))  // 设置成圆角图片
                .cacheOnDisc(true)
                .build();

        // Bank logos fall back to bank_logo, are scaled exactly to the view, are decoded as
        // RGB_565 at two bytes per pixel, and are not asked to be cached in memory.
        bank_options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bank_logo)
                .showImageForEmptyUri(R.drawable.bank_logo)
                .showImageOnFail(R.drawable.bank_logo)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(350))  // 设置成圆角图片
                .cacheOnDisc(true).build();

        // Images are cached under SDCARD_PATH_CAN_CLEAR/imageCache when FileUtil reports the SD
        // card available, otherwise in the app's own cache directory.
        File cacheDir = StorageUtils.getCacheDirectory(context);
        if (FileUtil.sdCardIsAvailable()) {
            cacheDir = StorageUtils.getOwnCacheDirectory(context,StaticField.SDCARD_PATH_CAN_CLEAR + "/imageCache");
        }
        // Screen size caps the dimensions of bitmaps kept in the memory and disk caches.
        int w = AppUtils.getDeviceWidth(context) ;
        int h = AppUtils.getDeviceHeight(context) ;

        // Three background loaders take the newest requests first (LIFO); the disc cache size
        // 2*1024*1024*10 is 20971520 bytes, or 20 MB, and file names are MD5 hashes.
        config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)  //设置后台加载ImageDownloader.java线程最大优先级
                .denyCacheImageMultipleSizesInMemory()  //防止在内存缓存中缓存同一个图片的多个尺寸（或分辨率）
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(2 * 1024 * 1024 * 10)

                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .diskCacheExtraOptions(w, h, null)
                .memoryCacheExtraOptions(w, h)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .writeDebugLogs()
                .defaultDisplayImageOptions(options)
                .build();

        bank_config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)  //设置后台加载ImageDownloader.java线程最大优先级
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()  //防止在内存缓存中缓存同一个图片的多个尺寸（或分辨率）
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheExtraOptions(w, h, null)
                .memoryCacheExtraOptions(w, h)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .writeDebugLogs()
                .defaultDisplayImageOptions(options)
                .build();

        // ImageLoader.getInstance returns one loader for the whole process, and it must be
        // initialized before displayImage is used.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        imageLoader.init(bank_config);
    }

    /**
     * Replaces the static options with a radius-10 style, which affects every later loadImage call
     * from any caller; chatOptions, bank_options and the configuration's default options stay
     * unchanged.
     */
    public void changeOptions() {
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .showImageOnFail(R.drawable.no_picture)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(10))  // 设置成圆角图片
                .build();
    }

    /**
     * Reads options at call time, so it follows whatever changeOptions last set.
     */
    public void loadImage(String url, ImageView imageview) {
        imageLoader.displayImage(url, imageview, options);
    }

    public void loadChatImage(String url, ImageView imageview) {
        imageLoader.displayImage(url, imageview, chatOptions);
    }


    public void loadBankImage(String url, ImageView imageview) {
        imageLoader.displayImage(url, imageview,bank_options);
    }

    /**
     * Same as the two-argument loadImage, but the listener is told of load start, completion,
     * failure and cancellation.
     */
    public void loadImage(String url, ImageView imageview, ImageLoadingListener listener) {
        imageLoader.displayImage(url, imageview, options, listener);
    }

    /**
     * The caller passes its own options; this parameter shadows the static options field.
     */
    public void displayImage(String url, ImageView imageview, DisplayImageOptions options) {
        imageLoader.displayImage(url, imageview, options);
    }
}
