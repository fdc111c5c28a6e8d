/* Stand-in for the WeChat SDK, which is not to be had here: the members findjob calls. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
