// Stand-in for the WeChat SDK's version constants.
package com.tencent.mm.sdk.openapi;

public class Build {
	/** Lowest client version that shares to Moments. */
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
}
