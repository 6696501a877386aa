/*
 * Splits a ShareContent into its text, title, target URL and one typed media slot, so callers can
 * read the media as image, music or video without casting. The constructor copies these references
 * once. After that, the setters change only this object's fields and leave the ShareContent alone.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.ShareContent;

public class ShareContentParts {
	private UMImageData imageMedia;
	private UMusic musicMedia;
	private UMVideo videoMedia;
	private String  text;
	private String title;
	private String targetUrl;
	
	public ShareContentParts(ShareContent content){
		this.text = content.mText;
		this.title = content.mTitle;
		this.targetUrl = content.mTargetUrl;
		// Each slot is filled only when mMedia is an instance of that slot's type. Null media, or
		// media of any other type, leaves the slot null, so callers must null-check whichever
		// getter they use.
		if(content.mMedia != null && content.mMedia instanceof UMImageData){
			this.imageMedia = (UMImageData) content.mMedia;
		}
		if(content.mMedia != null && content.mMedia instanceof UMusic){
			this.musicMedia = (UMusic) content.mMedia;
		}
		if(content.mMedia != null && content.mMedia instanceof UMVideo){
			this.videoMedia = (UMVideo)content.mMedia;
		}
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	public void setImageMedia(UMImageData imageMedia) {
		this.imageMedia = imageMedia;
	}
	public UMImageData getImageMedia() {
		return imageMedia;
	}
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	public String getTargetUrl() {
		return targetUrl;
	}
	public void setMusicMedia(UMusic musicMedia) {
		this.musicMedia = musicMedia;
	}
	public UMusic getMusicMedia() {
		return musicMedia;
	}
	public void setVideoMedia(UMVideo videoMedia) {
		this.videoMedia = videoMedia;
	}
	public UMVideo getVideoMedia() {
		return videoMedia;
	}
	
}
