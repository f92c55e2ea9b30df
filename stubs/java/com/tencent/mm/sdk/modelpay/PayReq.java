// Stand-in for the WeChat SDK's pay request (pay service); sending it pays nothing.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}
}
