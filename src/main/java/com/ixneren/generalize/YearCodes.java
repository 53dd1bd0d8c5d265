/*
 * Maps a handful of integer codes to four-digit year strings, with an empty string for every other
 * code.
 */
package com.ixneren.generalize;

public final class YearCodes {
    public static String yearFromCode(int code) {
        switch (code) {
            case 0: return "2021";
            case 3: return "2020";
            case 1: return "2019";
            case 9: return "2017";
            case 6: return "2016";
            case 4: return "2018";
            default: return "";
        }
    }
}
