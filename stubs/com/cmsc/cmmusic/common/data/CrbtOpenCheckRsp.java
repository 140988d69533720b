// Stand-in for the carrier billing SDK's answer to a ringback open check.
package com.cmsc.cmmusic.common.data;

public class CrbtOpenCheckRsp extends Result {
	public CrbtOpenCheckRsp(String resCode, String resMsg) {
		super(resCode, resMsg);
	}
}
