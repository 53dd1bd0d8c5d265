/*
 * Adapts a GeneralizeAd into a ListItem so it can sit in a list. fromAdData copies each ad field
 * into a differently named slot, and the list ordering fields are fixed constants.
 */
package com.ixneren.generalize.model;

import com.ixneren.readerapi.beans.ListItem;

public class GeneralizeItem implements ListItem {
    private String cover;
    private String downloadUrl;
    private String icon;
    private int index;
    private String title;
    private int type;
    private String actionUrl;
    private String imageUrl;
    private String name;

    /**
     * Every item reports date 0, sort 0 and a null pinyin head, so these items carry no ordering
     * data.
     */
    @Override
    public long getDate() {
        return 0;
    }

    @Override
    public String getPinYinHeadChar() {
        return null;
    }

    @Override
    public int getSort() {
        return 0;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    @Override
    public String getCover() {
        return this.cover;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }

    public String getIcon() {
        return this.icon;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Returns null for a null ad. Otherwise the copy is field for field but renamed: name gets
     * actionUrl, type gets priority, icon gets source, cover gets appName, actionUrl gets
     * extraData, index gets position and downloadUrl gets packageName. title and imageUrl keep
     * their names, and imageUrl has no getter.
     */
    public static GeneralizeItem fromAdData(GeneralizeAd generalizeAd) {
        if (generalizeAd == null) {
            return null;
        }
        GeneralizeItem generalizeItem = new GeneralizeItem();
        generalizeItem.name = generalizeAd.getActionUrl();
        generalizeItem.type = generalizeAd.getPriority();
        generalizeItem.title = generalizeAd.getTitle();
        generalizeItem.imageUrl = generalizeAd.getImageUrl();
        generalizeItem.icon = generalizeAd.getSource();
        generalizeItem.cover = generalizeAd.getAppName();
        generalizeItem.actionUrl = generalizeAd.getExtraData();
        generalizeItem.index = generalizeAd.getPosition();
        generalizeItem.downloadUrl = generalizeAd.getPackageName();
        return generalizeItem;
    }
}
