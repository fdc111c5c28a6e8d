/* Stand-in for the WeChat SDK, which is not to be had here: the members findjob calls. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** A WXImageObject, WXTextObject or WXWebpageObject. */
	public Object mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}
}
