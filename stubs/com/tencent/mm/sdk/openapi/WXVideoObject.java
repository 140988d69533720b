// Stand-in for the WeChat SDK's video object.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject {
	public String videoUrl;
}
