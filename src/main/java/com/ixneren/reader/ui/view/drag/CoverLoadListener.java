package com.ixneren.reader.ui.view.drag;

import android.graphics.Bitmap;
import android.view.View;

import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 封面加载完成后，若格子仍显示该书（或包含该书的分组）则更新封面
 */
class CoverLoadListener implements ImageLoadingListener {
    final BookshelfItemView itemView;

    CoverLoadListener(BookshelfItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The cell may have been emptied or given another item while loading, so the result is
        // checked against what it shows now.
        if (loadedImage == null || itemView.shelfItem == null) {
            return;
        }
        if (itemView.shelfItem instanceof ShelfGroup) {
            for (ShelfItemBook book : ((ShelfGroup) itemView.shelfItem).getData()) {
                if (imageUri.equals(book.getCover())) {
                    // For a group the loaded bitmap is not used directly. The whole 2x2 cover is
                    // rebuilt from the cache.
                    Bitmap cover = CoverHelper.getCachedCover(itemView.shelfItem);
                    if (cover != null) {
                        itemView.coverView.setImageBitmap(cover);
                    }
                    // One matching book is enough to rebuild, so later books are not checked.
                    break;
                }
            }
        } else if (imageUri.equals(itemView.shelfItem.getCover())) {
            itemView.coverView.setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
