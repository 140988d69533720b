// Stand-in for the carrier billing SDK's result: a code and a message.
package com.cmsc.cmmusic.common.data;

public class Result {
	private final String resCode;
	private final String resMsg;

	public Result(String resCode, String resMsg) {
		this.resCode = resCode;
		this.resMsg = resMsg;
	}

	public String getResCode() {
		return resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

	@Override
	public String toString() {
		return resCode + " " + resMsg;
	}
}
