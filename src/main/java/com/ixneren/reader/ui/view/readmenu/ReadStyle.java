/*
 * Lists the reading colour styles, each carrying the string name that settings use. toStyle maps a
 * name back to its constant and returns NONE for null or any unknown string. Both isNight
 * overloads compare against the night name, one taking a constant and the other a raw settings
 * string.
 */
package com.ixneren.reader.ui.view.readmenu;

public enum ReadStyle {
    NONE("None"),
    CLASSIC("Classic"),
    PARCHMENT("Parchment"),
    CLASSICAL("Classical"),
    SERENE("Serene"),
    FASHION("Fashion"),
    EYESHIELD("Eyeshield"),
    NIGHT("Night");

    private String mValue = null;

    private ReadStyle(String value) {
        this.mValue = value;
    }

    public String value() {
        return mValue;
    }

    /**
     * Matching is case sensitive, so "night" yields NONE.
     */
    public static ReadStyle toStyle(String val) {
        ReadStyle target = NONE;
        if ("Classic".equals(val)) {
            target = CLASSIC;
        } else if ("Parchment".equals(val)) {
            target = PARCHMENT;
        } else if ("Classical".equals(val)) {
            target = CLASSICAL;
        } else if ("Serene".equals(val)) {
            target = SERENE;
        } else if ("Fashion".equals(val)) {
            target = FASHION;
        } else if ("Eyeshield".equals(val)) {
            target = EYESHIELD;
        } else if ("Night".equals(val)) {
            target = NIGHT;
        }
        return target;
    }

    public static boolean isNight(ReadStyle style) {
        return ("Night".equals(style.value()));
    }

    public static boolean isNight(String styleVal) {
        return ("Night".equals(styleVal));
    }

}
