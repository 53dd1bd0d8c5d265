/*
 * Holds a module update answer: an error code, an update flag, and the URL and version of a zip
 * package, plus the file name taken from that URL.
 */
package com.ixneren.readerapi.beans;

import android.text.TextUtils;

import java.io.Serializable;

public class FragmentModuleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int error_code;
    private int update;
    private String zipUrl;
    private int zipVersion;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public int getZipVersion() {
        return zipVersion;
    }

    public void setZipVersion(int zipVersion) {
        this.zipVersion = zipVersion;
    }

    /**
     * Returns the text after the last "/", so "dir/pack.zip" gives "pack.zip"; a URL without a
     * slash comes back whole, and null or empty comes back as it is.
     */
    public String getZipName() {
        String url = getZipUrl();
        if (!TextUtils.isEmpty(zipUrl)) {
            url = url.substring(url.lastIndexOf("/") + 1, url.length());
        }
        return url;
    }
}
