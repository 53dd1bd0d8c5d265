/*
 * Mutable holder for one promotion entry; isDmSource separates entries shown as downloaded images
 * from those handed to the ad SDK.
 */
package com.ixneren.generalize.model;

public class GeneralizeAd {
    private String actionUrl;
    /**
     * GeneralizeView uses appName as the image key, both for disk decoding and for matching
     * onImageLoaded.
     */
    private String appName;
    private String extraData;
    /**
     * For SDK entries this holds the network name, such as "GDT", that GeneralizeView passes to
     * AdSdkManager.
     */
    private String imageUrl;
    private int position;
    /**
     * ClickHandler treats priority as the click action: 0 opens extraData as a web page and 1
     * offers a download.
     */
    private int priority;
    private String packageName;
    private String source;
    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getExtraData() {
        return this.extraData;
    }

    /**
     * Exact, case-sensitive comparison; a null source returns false.
     */
    public boolean isDmSource() {
        return "DM".equals(this.source);
    }
}
