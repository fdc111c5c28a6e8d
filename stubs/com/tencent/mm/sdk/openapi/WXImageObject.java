/* Stand-in for the WeChat SDK, which is not to be had here: the members findjob calls. */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {

	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
