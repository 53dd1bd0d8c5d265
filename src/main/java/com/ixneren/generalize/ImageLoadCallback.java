package com.ixneren.generalize;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

/**
 * Receives preload results from the manager and clears loadingUrls on every outcome so the same
 * URL can be tried again.
 */
class ImageLoadCallback implements ImageLoadingListener {

    final GeneralizeManager manager;

    ImageLoadCallback(GeneralizeManager manager){
        this.manager = manager;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        manager.loadingUrls.remove(imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        manager.loadingUrls.remove(imageUri);
        if (!TextUtils.isEmpty(imageUri) && loadedImage != null) {
            // Writes the decoded image to disk so later isDiskCached checks skip it and
            // decodeDiskBitmap can find it. The disk cache recycles the bitmap it saves, so it
            // gets a copy and the listeners get the loaded one.
            try {
                ImageLoader.getInstance().getDiskCache().save(imageUri, loadedImage.copy(loadedImage.getConfig(), false));
            } catch (IOException e) {
                e.printStackTrace();
            }
            manager.postBitmapTask(imageUri, loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        manager.loadingUrls.remove(imageUri);
    }
}
