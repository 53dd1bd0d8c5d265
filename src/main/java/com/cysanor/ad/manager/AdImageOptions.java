/*
 * Supplies Universal Image Loader display options through a lazily created singleton. One set uses
 * the app placeholder while loading, for an empty URI and on failure. Another uses the banner
 * placeholder, and a third has no placeholders and no caching calls. Each options object is built
 * on its first request and then reused. scaleBitmap is static and separate: it stretches a bitmap
 * to an exact size.
 */
package com.cysanor.ad.manager;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.cysanor.ad.AdResourceIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class AdImageOptions {
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile AdImageOptions instance = null;
    private DisplayImageOptions defaultOptions;
    private DisplayImageOptions binnerOptions;
    private DisplayImageOptions simpleOptions;

    /**
     * Reads the field once into a local and locks only when it is null. It checks again inside the
     * lock, so racing first callers create a single instance.
     */
    public static AdImageOptions getInstance(){
        AdImageOptions adImageOptions = instance;
        if(adImageOptions == null){
            synchronized (AdImageOptions.class){
                adImageOptions = instance;
                if(adImageOptions == null){
                    adImageOptions = new AdImageOptions();
                    instance = adImageOptions;
                }
            }
        }
        return adImageOptions;
    }

    /**
     * 获取应用内部默认的加载图片
     * @return
     */
    public DisplayImageOptions getDefaultOptions() {
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888, which
        // suits opaque app icons.
        if(defaultOptions == null){
            defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(AdResourceIds.DrawableIds.ad_app_default)
                    .showImageForEmptyUri(AdResourceIds.DrawableIds.ad_app_default)
                    .showImageOnFail(AdResourceIds.DrawableIds.ad_app_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return defaultOptions;
    }


    /**
     * 大图的图片配置
     * @return
     */
    public DisplayImageOptions getBinnerOptions() {
        // Sets no bitmapConfig, unlike the other two sets, so banner images decode with the
        // library default.
        if(binnerOptions == null){
            binnerOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(AdResourceIds.DrawableIds.admodule_binner_default)
                    .showImageForEmptyUri(AdResourceIds.DrawableIds.admodule_binner_default)
                    .showImageOnFail(AdResourceIds.DrawableIds.admodule_binner_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return binnerOptions;
    }

    /**
     * 获得不带任何默认得图片类型
     * @return
     */
    public DisplayImageOptions getSimpleOptions() {
        // Does not call cacheInMemory or cacheOnDisk, so caching stays at the library defaults.
        if(simpleOptions == null){
            simpleOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return simpleOptions;
    }

    /**
     * 将图片拉伸到指定的宽高
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth;
        float scaleHeight;
        Matrix matrix;
        // Float division keeps fractional scales. For example, a 200x100 bitmap with w=400 and
        // h=400 gives 2.0 and 4.0, so the aspect ratio is not preserved.
        scaleWidth = ((float) w / width);
        scaleHeight = ((float) h / height);
        matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The filter flag true asks for smoothed scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


}
