/*
 * Flat holder for one pushed message: thirteen public String fields, each with a getter of the
 * same name, so a value can be read either directly or through its getter.
 */
package com.norbelia.sina.http;

public class NewsPushResult {
    /**
     * Names are kept as declared, including share_url and url1, and each getter repeats its
     * field's name, so the getter keeps the underscore as getShare_url.
     */
    public String notifyId, type, artTitle, title, dest, url, price, cid, thumb, share_url, url1, description, content;

    public String getNotifyId() {
        return notifyId;
    }

    public String getType() {
        return type;
    }

    public String getArtTitle() {
        return artTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDest() {
        return dest;
    }

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }

    public String getCid() {
        return cid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getUrl1() {
        return url1;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }
}
