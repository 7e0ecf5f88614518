// Stand-in for the channel SDK's signed-in user, so the project's code runs here.
package com.snowfish.cn.ganga.helper;

public class SFOnlineUser {

	private final String channelUserId;
	private final String token;
	private final String productCode;
	private final String channelId;

	SFOnlineUser(String channelUserId, String token, String productCode, String channelId) {
		this.channelUserId = channelUserId;
		this.token = token;
		this.productCode = productCode;
		this.channelId = channelId;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getToken() {
		return token;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getChannelId() {
		return channelId;
	}
}
