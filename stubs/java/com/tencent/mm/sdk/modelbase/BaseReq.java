// Stand-in for the WeChat SDK's request base (sign-in and pay service).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
