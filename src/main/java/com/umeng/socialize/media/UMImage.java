/*
 * Image media object that wraps its source, a URL or a File, in a UMImageData and serves bytes
 * from it. A separate thumbnail field backs the media-data accessors.
 */
package com.umeng.socialize.media;

import android.content.Context;

import com.umeng.socialize.net.utils.ProtocolKeys;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UMImage extends BaseMediaObject{
	public UMImageData imageData;
	public UMImageData thumbnail;
	
	public UMImage(Context context, String imageUrl) {
		super(imageUrl);
        this.imageData = new UMImageData(context, imageUrl);
    }
	
	/**
	 * No URL is passed to the superclass, so mediaUrl stays "" and toParams returns an empty map.
	 */
	public UMImage(Context context, File imageFile) {
		this.imageData = new UMImageData(context, imageFile);
    }
	
	@Override
	public UMediaObject.MediaType getMediaType() {
		return UMediaObject.MediaType.IMAGE;
	}

	@Override
	public final Map<String, Object> toParams() {
		Map<String,Object> params = new HashMap<String, Object>();
		// The URL and IMAGE type keys are added only for a non-empty URL; otherwise the map stays
		// empty.
		if (hasMediaUrl()) {
			params.put(ProtocolKeys.MEDIA_URL, mediaUrl);
			params.put(ProtocolKeys.MEDIA_TYPE, getMediaType());
		}
		
		
		return params;
	}

	/**
	 * Stores the data in thumbnail, and getMediaData reads it back from there, so the inherited
	 * mediaData field is never touched here.
	 */
	@Override
	public void setMediaData(UMImageData mediaData) {
		this.thumbnail = mediaData;
	}
	
	/**
	 * 返回 imageData 的字节。
	 */
	@Override
	public byte[] getBytes() {
		return imageData.getBytes();
	}

	@Override
	public String toString() {
		return "UMEmoji [" + thumbnail + "]";
	}

	@Override
	public UMImageData getMediaData() {
		return thumbnail;
	}

}
