/*
 * Shows the ad for one slot position by asking GeneralizeManager for ads and taking the first one
 * returned. A DM-source ad is rendered as an image decoded from disk; any other ad is loaded into
 * this view through AdSdkManager. Load results arrive through GeneralizeLoadListener into
 * onAdLoaded and onImageLoaded, while SDK show, click and hide events reach ViewHandler as
 * MessageCenter messages. state is 0 when idle or released, 1 while a request is pending and 2
 * while an SDK ad is shown. setVisibility drives loading, showing, releasing and reporting, and
 * attach and detach register and undo the handler and listener.
 */
package com.ixneren.generalize.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.model.GeneralizeAd;
import com.cysanor.common.dialog.ActionDialog;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.MessageCenter;
import com.wuye.singlebook.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class GeneralizeView extends RelativeLayout {
    /**
     * Package-private fields here are read and written by ClickHandler and DownloadDialogCallback.
     */
    Context context;
    private View.OnClickListener clickListener;
    ActionDialog dialog;
    GeneralizeAd adData;
    ViewCallback listener;
    protected ViewHandler messageHandler;
    private GeneralizeManager.GeneralizeListener dataListener;
    private Bitmap cachedBitmap;
    /**
     * Requested image size from setSize; zero or less falls back to the bitmap's own size.
     */
    private int height;
    private boolean loading;
    /**
     * Handle returned by the SDK for banner and insert ads, passed to stopAd and reused by
     * reloadInsertAd.
     */
    private Object adObject;
    /**
     * Slot position from the adPosition attribute; -1 means none, and loadAd then does nothing.
     */
    private int position;
    /**
     * Id of the latest request; answers carrying another id are ignored, and a pending request is
     * cancelled at detach.
     */
    private String requestId;
    private int state;
    private int width;

    /**
     * Runs on the main looper and holds the view only through a SoftReference. clear() drops that
     * reference at detach; later messages are then ignored, and onAttachedToWindow builds a new
     * handler. arg1 carries the position an SDK event is for.
     */
    static class ViewHandler extends Handler {
        private SoftReference<GeneralizeView> viewRef;

        public ViewHandler(GeneralizeView generalizeView) {
            super(Looper.getMainLooper());
            this.viewRef = new SoftReference<>(generalizeView);
        }

        public void clear() {
            this.viewRef = null;
        }

        @Override
        public void handleMessage(Message message) {
            GeneralizeView generalizeView = this.viewRef == null ? null : this.viewRef.get();
            if (generalizeView == null || generalizeView.adData == null) {
                return;
            }
            switch (message.what) {
                case 4297: // SDK ad shown
                    if (message.arg1 == generalizeView.position) {
                        generalizeView.state = 2;
                        GeneralizeManager.getInstance().reportShow(generalizeView.position, generalizeView.adData.getTitle());
                        if (generalizeView.listener != null) {
                            generalizeView.listener.onAdShown("SDK");
                            return;
                        }
                        return;
                    }
                    return;
                // Resets state without checking arg1, so it applies to every view whatever its
                // position.
                case 4298:
                    generalizeView.state = 0;
                    return;
                case 4299: // SDK ad clicked
                    if (message.arg1 == generalizeView.position) {
                        GeneralizeManager.getInstance().reportClick(generalizeView.position, generalizeView.adData.getTitle());
                        if (generalizeView.listener != null) {
                            generalizeView.listener.onAdClick();
                            return;
                        }
                        return;
                    }
                    return;
                case 4300: // SDK ad hidden
                    if (message.arg1 == generalizeView.position && generalizeView.listener != null) {
                        generalizeView.listener.onAdHidden();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public GeneralizeView(Context context) {
        super(context);
        this.position = -1;
        this.state = 0;
        this.loading = false;
        this.clickListener = new ClickHandler(this);
        this.dataListener = new GeneralizeLoadListener(this);
        initView(context, null);
    }

    public GeneralizeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.position = -1;
        this.state = 0;
        this.loading = false;
        this.clickListener = new ClickHandler(this);
        this.dataListener = new GeneralizeLoadListener(this);
        initView(context, attributeSet);
    }

    public GeneralizeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.position = -1;
        this.state = 0;
        this.loading = false;
        this.clickListener = new ClickHandler(this);
        this.dataListener = new GeneralizeLoadListener(this);
        initView(context, attributeSet);
    }

    /**
     * adPosition sets the slot position and autoLoad triggers an immediate load.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        boolean autoLoad = false;
        this.context = context;
        if (attributeSet != null) {
            TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.GeneralizeView);
            if (attrs.hasValue(R.styleable.GeneralizeView_adPosition)) {
                this.position = attrs.getInt(R.styleable.GeneralizeView_adPosition, -1);
            }
            if (attrs.hasValue(R.styleable.GeneralizeView_autoLoad)) {
                autoLoad = attrs.getBoolean(R.styleable.GeneralizeView_autoLoad, false);
            }
            attrs.recycle();
        }
        // Registration is undone in onDetachedFromWindow and done again in onAttachedToWindow; a
        // view that is never attached keeps its listeners.
        GeneralizeManager.getInstance().addListener(this.dataListener);
        this.messageHandler = new ViewHandler(this);
        MessageCenter.addHandler(this.messageHandler);
        if (autoLoad) {
            loadAd();
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sends a request only when a position is set and no ad is held. Nothing in this class resets
     * adData to null, so once an ad arrives later calls do nothing.
     */
    public void loadAd() {
        if (this.position != -1 && this.adData == null) {
            this.loading = true;
            this.state = 1;
            this.requestId = GeneralizeManager.getInstance().requestGeneralize(new int[]{this.position});
        }
    }

    public void setGeneralizeViewListener(ViewCallback viewCallback) {
        this.listener = viewCallback;
    }

    /**
     * Re-renders only an SDK ad in state 0, for example after releaseAd; DM ads stay rendered as
     * image views.
     */
    protected void showAd() {
        if (this.adData == null || this.adData.isDmSource() || this.state != 0) {
            return;
        }
        removeAllViews();
        renderAd();
    }

    /**
     * Tears down only an SDK ad in state 2, returning state to 0 so a later showAd can load it
     * again.
     */
    protected void releaseAd() {
        if (this.adData == null || this.adData.isDmSource() || this.state != 2) {
            return;
        }
        removeAllViews();
        AdSdkManager.getInstance().stopAd(this.adObject);
        this.state = 0;
    }

    /**
     * Example: VISIBLE with no ad and no request calls loadAd. VISIBLE while loading calls showAd,
     * which returns because state is 1. GONE releases a shown SDK ad, and INVISIBLE does neither.
     * Callbacks and reports run only when visibility actually changes. renderAd and addImageView
     * call this again with VISIBLE, but nothing renders twice: showAd returns for DM ads and for
     * SDK ads in state 2.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            if (this.loading || this.adData != null) {
                showAd();
            } else {
                loadAd();
            }
        } else if (visibility == GONE) {
            releaseAd();
        }
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == GONE) {
                if (this.listener != null) {
                    this.listener.onAdHidden();
                }
            } else if (visibility == VISIBLE) {
                if (this.adData != null) {
                    GeneralizeManager.getInstance().reportLog(this.position, this.adData.getTitle(), this.adData.getImageUrl());
                    // A DM show is reported only once its image is a child; SDK shows are reported
                    // from message 4297.
                    if (this.adData.isDmSource() && getChildCount() > 0) {
                        GeneralizeManager.getInstance().reportShow(this.position, this.adData.getTitle());
                    }
                }
                if (this.listener != null) {
                    this.listener.onAdShown(this.adData == null ? "NONE" : this.adData.getSource());
                }
            }
        }
    }

    /**
     * A view attached again (its handler cleared at detach) gets a new handler.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.messageHandler.viewRef == null) {
            this.messageHandler = new ViewHandler(this);
        }
        MessageCenter.addHandler(this.messageHandler);
        GeneralizeManager.getInstance().addListener(this.dataListener);
    }

    /**
     * Cancels a pending request, stops an SDK ad and resets state and loading, but keeps adData. A
     * later VISIBLE after reattaching therefore goes through showAd instead of a new request. The
     * listener is dropped and must be set again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageCenter.removeHandler(this.messageHandler);
        this.messageHandler.clear();
        GeneralizeManager.getInstance().removeListener(this.dataListener);
        if (!TextUtils.isEmpty(this.requestId)) {
            GeneralizeManager.getInstance().cancelRequest(this.requestId);
        }
        this.listener = null;
        AdSdkManager.getInstance().stopAd(this.adObject);
        this.state = 0;
        this.loading = false;
    }

    /**
     * Uses only an image whose url equals adData's appName. The delivered bitmap is recycled and a
     * fresh one is decoded from disk at the requested size. When the listener refuses to show, the
     * image is ignored and left unrecycled.
     */
    protected void onImageLoaded(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null || bitmap.isRecycled() || this.adData == null || !url.equals(this.adData.getAppName())) {
            return;
        }
        if (this.listener == null || this.listener.canShowAd()) {
            bitmap.recycle();
            Bitmap decoded = GeneralizeManager.getInstance().decodeDiskBitmap(this.adData.getAppName(), this.width, this.height);
            if (decoded != null) {
                addImageView(decoded);
            }
        }
    }

    /**
     * Ignores answers for another request or position. A matching answer ends loading and resets
     * state even when it holds no ads; otherwise only the first ad is kept and rendered.
     */
    protected void onAdLoaded(String requestKey, int position, List<GeneralizeAd> ads) {
        if (TextUtils.isEmpty(requestKey) || !requestKey.equals(this.requestId) || position != this.position) {
            return;
        }
        this.loading = false;
        this.state = 0;
        if (ads == null || ads.isEmpty()) {
            return;
        }
        this.adData = ads.get(0);
        renderAd();
    }

    private void addImageView(Bitmap bitmap) {
        ImageView imageView = new ImageView(this.context);
        // Falls back to the bitmap's own size when setSize was not given positive values.
        RelativeLayout.LayoutParams layoutParams = (this.width <= 0 || this.height <= 0) ? new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()) : new RelativeLayout.LayoutParams(this.width, this.height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        addView(imageView, layoutParams);
        imageView.setOnClickListener(this.clickListener);
        // If the view was not yet visible, the setVisibility call below also reports the DM show,
        // since an image child now exists.
        boolean canShow = this.listener == null || this.listener.canShowAd();
        if (canShow) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Clears children and recycles the previous image first. A DM ad whose image is not on disk
     * yet shows nothing here and waits for onImageLoaded. An SDK ad refused by the listener stays
     * in state 0, so showAd can retry later.
     */
    private void renderAd() {
        removeAllViews();
        if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
        }
        boolean canShow = this.listener == null || this.listener.canShowAd();
        if (this.adData != null) {
            if (this.adData.isDmSource()) {
                this.cachedBitmap = GeneralizeManager.getInstance().decodeDiskBitmap(this.adData.getAppName(), this.width, this.height);
                if (this.cachedBitmap != null) {
                    addImageView(this.cachedBitmap);
                    return;
                }
                return;
            } else if (!canShow) {
                this.state = 0;
            } else if (showSdkAd()) {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The position picks the ad kind: 0 is splash, 1 banner and 3 insert. Any other position shows
     * nothing and leaves state unchanged. The ad's imageUrl serves as the network name, and the
     * context must be an Activity, else the cast throws ClassCastException.
     */
    private boolean showSdkAd() {
        boolean shown = false;
        switch (this.position) {
            case 0:
                shown = AdSdkManager.getInstance().loadSplashAd((Activity) this.context, this.adData.getImageUrl(), this, this.position);
                break;
            case 1:
                this.adObject = AdSdkManager.getInstance().loadBannerAd((Activity) this.context, this.adData.getImageUrl(), this, this.position);
                shown = this.adObject != null;
                break;
            case 3:
                // An existing insert handle is reused when the SDK reloads it; a new one is loaded
                // when there is none or reloading returns false.
                if (this.adObject == null || !AdSdkManager.getInstance().reloadInsertAd(this.adObject)) {
                    this.adObject = AdSdkManager.getInstance().loadInsertAd((Activity) this.context, this.adData.getImageUrl(), this, this.position);
                }
                shown = this.adObject != null;
                break;
        }
        if (shown) {
            this.state = 2;
        }
        return shown;
    }

    /**
     * With the SDK turned off, only a DM ad counts as available; with it on, any held ad does.
     */
    public boolean isAdAvailable() {
        return !CommonParams.useAdsSdk ? this.adData != null && this.adData.isDmSource() : this.adData != null;
    }
}
