package com.ixneren.generalize.model;

/**
 * One ad entry for a slot position; source selects between in-app ("DM") ads and ads from the
 * reflected library.
 */
public class GeneralizeAd {
    private String actionUrl;
    private String appName;
    private String extraData;
    private String imageUrl;
    private int position;
    /**
     * Used as the click action for DM ads: 0 opens extraData as a web page, 1 offers a download.
     */
    private int priority;
    private String packageName;
    private String source;
    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int i) {
        this.position = i;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String str) {
        this.source = str;
    }

    public void setPriority(int i) {
        this.priority = i;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String str) {
        this.imageUrl = str;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }

    public void setActionUrl(String str) {
        this.actionUrl = str;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String str) {
        this.packageName = str;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String str) {
        this.appName = str;
    }

    public void setExtraData(String str) {
        this.extraData = str;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getExtraData() {
        return this.extraData;
    }

    /**
     * Exact, case-sensitive match; a null source counts as not DM.
     */
    public boolean isDmSource() {
        return "DM".equals(this.source);
    }
}
