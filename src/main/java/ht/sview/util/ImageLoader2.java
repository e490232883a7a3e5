/*
 * Image display helpers behind a lazily created singleton. The constructor configures and
 * initialises Universal Image Loader's global instance. The displayImage overloads hand URLs to
 * that loader with default or supplied options, optionally with a listener, and they do nothing
 * until getInstance has run once. Other methods bypass it: loadImage and loadWithGlide use Glide
 * at a fixed size, loadIconWithCache uses Volley with a BitmapCache, and setFileTypeIcon picks a
 * drawable from the MIME type guessed from the name or from words in the URL.
 */
package ht.sview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.api.BitmapCache;

import java.net.URLConnection;

public class ImageLoader2 {

    /** 内存缓存大小2Mb */
    private static final int MEMORY_CACHE_SIZE = 1 * 1024 * 1024 * 2;

    /** 磁盘存储图片大小为50Mb */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 50;

    /** 默认线程池的数量 */
    private static final int DEFAULT_CONCURRENCY = 2;

    /** 默认线程池个数 */
    private static final int THREAD_POOL_SIZE = 2;

    /** 下载网络图片的超时时间 */
    private static final int CONNECT_TIMEOUT = 1000 * 5;

    /** 读取网路图片的超时时间 */
    private static final int READ_TIMEOUT = 1000 * 30;

    /**
     * Created by the first getInstance call; the Context given to later calls is ignored.
     */
    private static ImageLoader2 imageLoaderUtils = null;
    /**
     * Set only in the constructor; the display methods test it and skip the work while it is null.
     */
    private static ImageLoader imageLoader = null;

    /**
     * 获得ImageLoader2的实例
     */
    public static ImageLoader2 getInstance(Context context) {
        // The outer test avoids locking once the instance exists. The inner one stops two threads
        // that both saw null from each building an instance and initialising the loader twice.
        if (imageLoaderUtils == null) {
            synchronized (ImageLoader2.class) {
                if (imageLoaderUtils == null) {
                    imageLoaderUtils = new ImageLoader2(context);
                }
            }
        }
        return imageLoaderUtils;
    }

    private ImageLoader2(Context context) {
        // The memory cache is an LRU of 5 * 1024 * 1024 = 5,242,880 bytes, and the disk cache
        // holds 50 * 1024 * 1024 bytes under MD5-derived file names. Worker priority is
        // NORM_PRIORITY - 2 = 3, and the default options built here apply wherever no options are
        // passed.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
            .threadPoolSize(THREAD_POOL_SIZE) // 线程池内线程的数量
            .threadPriority(Thread.NORM_PRIORITY - 2) // 降低线程的优先级
            .memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
            .memoryCache(new LruMemoryCache(5 * 1024 * 1024)) // 缓存到内存的最大数据
            .diskCacheSize(DISK_CACHE_SIZE) // 可以缓存的最大字节sd卡(本地)缓存的最大值
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .defaultDisplayImageOptions(buildDefaultOptions())
            .imageDownloader(new BaseImageDownloader(context, CONNECT_TIMEOUT,
                READ_TIMEOUT)) // connectTimeout (5 s), readTimeout (30
            // s)超时时间
            .writeDebugLogs() // Remove for release app
            .build();// 开始构建
        ImageLoader.getInstance().init(configuration);
        // Fetches the same global instance that was just initialised.
        imageLoader = ImageLoader.getInstance();

    }

    /**
     * 带淡入效果的显示配置
     */
    public DisplayImageOptions buildFadeOptions() {
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .considerExifParams(true) // 考虑图片旋转
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            // 设置图片以如何的编码方式显示
            .bitmapConfig(Bitmap.Config.RGB_565)
            .decodingOptions(new BitmapFactory.Options())
            .resetViewBeforeLoading(true)// 设置图片在加载前是否重置、复位 是否正在下载的状态
            .displayer(
                new FadeInBitmapDisplayer(400))// 淡入动画时间ms
            .build();

        // Unlike the defaults, these options set no placeholder images and leave memory and disk
        // caching off; they take effect only through the four-argument displayImage.
        return options;
    }

    /**
     * ImageLoader的默认显示配置
     */
    private DisplayImageOptions buildDefaultOptions() {
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.isloading) // 设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.isloading) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 是否加载至内存
            .cacheOnDisk(true) // 是否加载至存储卡
            .considerExifParams(true) // 考虑图片旋转
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            // 设置图片以如何的编码方式显示
            .bitmapConfig(Bitmap.Config.RGB_565)
            .decodingOptions(new BitmapFactory.Options())
            .resetViewBeforeLoading(true)// 设置图片在加载前是否重置、复位 是否正在下载的状态
            .build();
        // Built afresh on every call, with the same isloading drawable for the loading and failure
        // states and both caches on.
        return options;
    }

    /**
     * 文件形式加载图片
     */
    public void displayLocalFile(ImageView imageview, String path) {
        displayImage(imageview, "file://" + path, null);
    }

    /**
     * 加载图片(带监听器，带options)
     *
     * @param imageview 加载图片空间
     * @param imageUrl 图片的url
     * @param listener 监听其事件(图片开始加载，失败，完成，取消) 必须在UI线程现实
     * @param options ImageLoader的配置
     */
    public void displayImage(ImageView imageview, String imageUrl, ImageLoadingListener listener, DisplayImageOptions options) {
        if (imageLoader != null) {
            // The listener may be null, and options passed as null fall back to the
            // configuration's defaults.
            imageLoader
                .displayImage(imageUrl, imageview, options, listener);
        }
    }

    /**
     * 加载图片带监听器，不带options
     *
     * @param imageview 加载图片空间
     * @param imageUrl 图片的url
     * @param listener 监听其事件(图片开始加载，失败，完成，取消) 必须在UI线程现实
     */
    public void displayImage(ImageView imageview, String imageUrl, ImageLoadingListener listener) {
        if (imageLoader != null) {
            // Passes a freshly built set of default options each time.
            imageLoader
                .displayImage(imageUrl, imageview, buildDefaultOptions(), listener);
        }
    }


    /**
     * 加载图片，加载取消时显示orId资源，加载失败时显示failImageId资源
     *
     * @param imageView
     * @param url
     * @param orId
     * @param failImageId
     */
    public void displayImage(final ImageView imageView, final String url, final int orId, final int failImageId) {
        // Each callback casts the view back to ImageView and sets its content. Starting a load
        // does nothing, which leaves the isloading placeholder from the default options in place.
        ImageLoadingListener listener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
                ((ImageView) view).setImageResource(failImageId);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ((ImageView) view).setImageResource(orId);
            }
        };
        displayImage(imageView, url, listener);
    }


    /**
     * 加载图片(不带监听器，不带options)
     *
     * @param imageview 加载图片空间
     * @param imageUrl 图片的url
     */
    public void displayImage(ImageView imageview, String imageUrl) {
        // A null listener means the load runs with only the default options' placeholders.
        displayImage(imageview, imageUrl, null);
    }

    public void loadImage(Context context, ImageView target, String url, int w, int h) {
        // Delegates to Glide, so the Universal Image Loader caches and placeholders play no part.
        loadWithGlide(context, target, url, w, h);
    }

    public void setFileTypeIcon(ImageView imageView, String url) {
        try {
            // Guesses the type from the name's extension; an unknown extension yields null, which
            // the TextUtils.isEmpty checks treat like an empty type.
            String mimeType = URLConnection.getFileNameMap().getContentTypeFor(url);
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(R.drawable.file_type_unknown);
            } else {
                if (!TextUtils.isEmpty(mimeType) && mimeType.contains("video/")) {
                    imageView.setImageResource(R.drawable.file_type_video);
                } else if (!TextUtils.isEmpty(mimeType) && mimeType.contains("audio/")) {
                    imageView.setImageResource(R.drawable.file_type_mp3);
                } else if (!TextUtils.isEmpty(mimeType) && mimeType.contains("image/")) {
                    imageView.setImageResource(R.drawable.file_type_img);

                } else if (url.contains("svl")) {
                    imageView.setImageResource(R.drawable.file_type_svl);

                } else if (url.contains("doc")) {
                    imageView.setImageResource(R.drawable.file_type_doc);

                } else if (url.contains("apk")) {
                    imageView.setImageResource(R.drawable.file_type_apk);

                } else if (url.contains("rar") || url.contains("zip")) {
                    imageView.setImageResource(R.drawable.file_type_zip);

                } else if (url.contains("exe")) {
                    imageView.setImageResource(R.drawable.file_type_exe);

                } else if (url.contains("svl")) {
                    imageView.setImageResource(R.drawable.file_type_svl);

                } else if (url.contains("txt")) {
                    imageView.setImageResource(R.drawable.file_type_txt);

                } else {
                    imageView.setImageResource(R.drawable.file_type_unknown);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception falls back to the unknown-type icon.
            imageView.setImageResource(R.drawable.file_type_unknown);
        }
    }

    public void loadIconWithCache(ImageView imageView, String icon) {
        com.android.volley.toolbox.ImageLoader imageLoader = new com.android.volley.toolbox.ImageLoader(SApplication.getRequestQueue(), new BitmapCache());
        // Each call builds a new Volley ImageLoader with a new BitmapCache on the application's
        // shared request queue; the error case shows sview_svl_icon.
        com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(imageView,
            -1, R.drawable.sview_svl_icon);
        imageLoader.get(icon, listener);
    }

    /**
     * 加载网络图片
     *
     * @param context 上下文
     * @param url 图片地址
     * @param imageView 图片控件
     */
    public void loadWithGlide(Context context, ImageView imageView,
        String url, int width, int height) {
        // Glide.with ties the request to the context's lifecycle, and the options load the image
        // at the given size, e.g. 200×200 for width and height of 200.
        com.bumptech.glide.Glide.with(context)
            .load(url) //httpurl
            .apply(buildRequestOptions(width, height))
            .into(imageView);
    }

    private com.bumptech.glide.request.RequestOptions buildRequestOptions(int width, int height) {
        // DiskCacheStrategy.ALL keeps both the downloaded data and the resized result on disk.
        return new com.bumptech.glide.request.RequestOptions()
            .override(width, height)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
    }
}
