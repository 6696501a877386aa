/*
 * Holds the fields that shareable media objects have in common: a media URL, a Qzone title,
 * attached image data and a target URL, each with its own getter and setter. Subclasses fill
 * mediaUrl through the String or Parcel constructor, and hasMediaUrl tells them whether a usable
 * URL is present.
 */
package com.umeng.socialize.media;

import android.os.Parcel;
import android.text.TextUtils;

public abstract class BaseMediaObject implements UMediaObject {
	/**
	 * 标题
	 */
	public String title = null;
    /**
     * Starts as "" rather than null, so hasMediaUrl returns false until a URL is given.
     */
    protected String mediaUrl = "";
    protected String qzoneTitle = "";
    protected UMImageData mediaData;
    protected String targetUrl = "";



    public BaseMediaObject() {
    }
    
    /**
     * Reads mediaUrl and then qzoneTitle, so the Parcel must hold them in that order. A null
     * Parcel leaves both at their "" defaults.
     */
    protected BaseMediaObject(Parcel in) {
        this();
        if (in != null) {
            mediaUrl = in.readString();
            qzoneTitle = in.readString();
        }
    }

    /**
     * 
     * @param mediaUrl 媒体链接 
     */
    public BaseMediaObject(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
    
    public void setMediaData(UMImageData mediaData) {
     	this.mediaData = mediaData;
     }
    
    /**
     * @return the targetUrl
     */
    public String getTargetUrl() {
        return targetUrl;
    }

   
    /**
     * @param targetUrl the targetUrl to set
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
    
    
    @Override
    public String getMediaUrl() {
        return mediaUrl;
    }

	public UMImageData getMediaData() {
		return mediaData;
	}

    @Override
    public boolean hasMediaUrl() {
        // TextUtils.isEmpty treats both null and "" as absent, so the default "" gives false.
        return !TextUtils.isEmpty(mediaUrl);
    }

    public String getQzoneTitle() {
        return qzoneTitle;
    }

    public void setQzoneTitle(String qzoneTitle) {
        this.qzoneTitle = qzoneTitle;
    }

    
    @Override
    public String toString() {
        return "BaseMediaObject [media_url=" + mediaUrl
        + ", qzone_title=" + qzoneTitle
        + ", qzone_thumb=]";
    }
    
    
}
