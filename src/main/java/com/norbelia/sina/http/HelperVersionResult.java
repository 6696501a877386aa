/*
 * Holds an update-check response with info, status, an update flag, a must-download flag and a
 * link; only the two flags and the link have accessors, so info and status cannot be read from
 * outside.
 */
package com.norbelia.sina.http;

public class HelperVersionResult {
    private String info;
    /**
     * Plain ints; the shown code gives their values no meaning.
     */
    private int is_update;
    private int status;
    private int mustdownload;

    public int getMustdownload() {
        return mustdownload;
    }

    public void setMustdownload(int mustdownload) {
        this.mustdownload = mustdownload;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    private String linkurl;

    public int getIs_update() {
        return is_update;
    }

    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }
}
