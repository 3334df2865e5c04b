// Stand-in for the WeChat SDK: the WeChat app's answer to a request (errCode 0 ok, -2 cancelled, -4 denied).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	public String errStr;
}
