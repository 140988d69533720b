// Stand-in for the WeChat SDK's music object.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject {
	public String musicUrl;
}
