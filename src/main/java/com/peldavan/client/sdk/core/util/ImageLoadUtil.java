/*
 * Wraps Universal Image Loader to load images into views or view backgrounds. The first
 * getInstance call builds the singleton, and its constructor initializes the global ImageLoader
 * with getConfiguration, so getInstance must be called before any load. Every load uses
 * getListOptions for its placeholder and caching. Background loads use loadImage with a listener
 * that sets the background only on completion, and loadImageRadioButton chains two such loads
 * through loadImageByUrl and BitmapCallBack.
 */
package com.peldavan.client.sdk.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.peldavan.client.sdk.imageloader.control.AuthImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

public class ImageLoadUtil {

    private static final String TAG = "ImageLoadUtil";
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static ImageLoadUtil imageLoadUtil = null;
    
    /**
     * Creates the instance only on the first call, from the application context so that no
     * Activity is held. Later calls return the same instance and ignore their context.
     */
    public static ImageLoadUtil getInstance(Context context) {
        if (null == imageLoadUtil) {
            imageLoadUtil = new ImageLoadUtil(context.getApplicationContext());
        }
        return imageLoadUtil;
    }

    private ImageLoadUtil(Context context) {
        ImageLoader.getInstance().init(getConfiguration(context));
    }

    /**
     * Setting the resource first shows the placeholder right away. displayImage then replaces it
     * when the image arrives, or keeps the placeholder on an empty URI or on failure, as set in
     * getListOptions.
     */
    public void loadImage(ImageView imageView, String imagePath, int defaultImg) {
        imageView.setImageResource(defaultImg);
        ImageLoader.getInstance().displayImage(imagePath, imageView,
                getListOptions(defaultImg));
    }

    public void loadImageBg(final View imageView, String imagePath, int defaultImg) {

        imageView.setBackgroundResource(defaultImg);

        // loadImage binds no view, unlike displayImage, so the background is set by hand in
        // onLoadingComplete. On failure or cancel, the default background stays.
        ImageLoader.getInstance().loadImage(imagePath, getListOptions(defaultImg),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {

                        imageView.setBackgroundDrawable(FormatTools.getInstance().Bitmap2Drawable(loadedImage));
                    }

                });
    }
    
    /**
     * Follows the same flow as loadImageBg, but wraps the loaded drawable with ImageUtil's
     * getStateListDrawable. It sets nothing when the bitmap or the converted drawable is null.
     */
    public void loadImageBgByEffect(final View imageView, String imagePath, int defaultImg) {

        imageView.setBackgroundResource(defaultImg);

        ImageLoader.getInstance().loadImage(imagePath, getListOptions(defaultImg),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        if(loadedImage != null){
                            Drawable drawable = FormatTools.getInstance().Bitmap2Drawable(loadedImage);
                            if(drawable != null){
                                imageView.setBackgroundDrawable(ImageUtil.getInstance().getStateListDrawable(drawable));
                            }
                        }
                        
                    }

                });
    }
    
    /**
     * Follows the same flow as the three-argument loadImageBg, then calls listener.onLoadFinish
     * after the background is set. The listener is not called on failure or cancel, because those
     * callbacks are empty.
     */
    public void loadImageBg(final View imageView, String imagePath, int defaultImg,final ImageLoadListener listener) {

        imageView.setBackgroundResource(defaultImg);

        ImageLoader.getInstance().loadImage(imagePath, getListOptions(defaultImg),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {

                        imageView.setBackgroundDrawable(FormatTools.getInstance().Bitmap2Drawable(loadedImage));

                        listener.onLoadFinish();
                    }

                });
    }

    /**
     * Loads the normal image, and only once that load completes starts loading the pressed image,
     * so both bitmaps are at hand in the inner callback. If the first load fails, BitmapCallBack
     * is never called and the second load never starts.
     */
    public void loadImageRadioButton(final RadioButton rButton,
            String imagePathNormal, final String imagePathPress) {

        loadImageByUrl(imagePathNormal, new BitmapCallBack() {

            @Override
            public void onBitmap(final Bitmap normalBt) {

                loadImageByUrl(imagePathPress, new BitmapCallBack() {

                    @Override
                    public void onBitmap(Bitmap pressBt) {

                        // Both bitmaps must be non-null to build the two-state background;
                        // otherwise the method only logs and leaves the button's background
                        // unchanged.
                        if ((normalBt != null) && (pressBt != null)) {
                            rButton.setBackgroundDrawable(ImageUtil.getInstance()
                                    .getRadioButtonBg(FormatTools.getInstance().Bitmap2Drawable(normalBt), FormatTools.getInstance().Bitmap2Drawable(pressBt)));
                        } else {
                            LogUtil.e(TAG, "loadImageRadioButton----获取图片失败！");
                            return;
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the bitmap from a completed load; it is not called on failure or cancel.
     */
    public interface BitmapCallBack {
        void onBitmap(Bitmap bitmap);
    }

    private void loadImageByUrl(String url, final BitmapCallBack callBack) {

        // Uses 0 as the placeholder id; the bitmap goes only to the callback, never to a view.
        ImageLoader.getInstance().loadImage(url, getListOptions(0),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        callBack.onBitmap(loadedImage);
                    }
                });
    }

    /**
     * Builds the loader settings; the constructor calls it once.
     */
    public ImageLoaderConfiguration getConfiguration(Context context) {

        // Keeps the disc cache in the app's data folder, in an ImageCache directory named from the
        // package, e.g. /data/data/<package>/ImageCache.
        File file = new File("/data/data/" + context.getPackageName() + "/"
                + "ImageCache");

        // Caps the decoded size at 480 by 800 for memory and disk, and writes disk copies as PNG
        // at quality 100. Loads run on 5 threads at priority NORM_PRIORITY - 2 (5 - 2 = 3) in FIFO
        // order, and only one size of each image is kept in memory. The downloader gets two values
        // of 30 * 1000 = 30000.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 100,
                        null)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)

                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(file))

                .imageDownloader(
                        new AuthImageDownloader(context, 30 * 1000, 30 * 1000))
                .build();

        return config;
    }

    public DisplayImageOptions getListOptions(int defaultImg) {

        DisplayImageOptions options;

        // Shows the default image for an empty URI, on failure and while loading. Images are
        // cached in memory and on disk and decoded as RGB_565, at 2 bytes per pixel instead of 4
        // for ARGB_8888. Each load starts after a 100 ms delay and fades in over 100 ms, and
        // resetViewBeforeLoading clears the view first.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImg)
                .showImageOnFail(defaultImg)
                .showStubImage(defaultImg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100).resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        return options;
    }

    /**
     * Notified only after a successful background load in the four-argument loadImageBg.
     */
    public interface ImageLoadListener {
        void onLoadFinish();
    }
}
