// Stand-in for the carrier billing SDK's ringback calls. The service is not rebuilt: it answers as
// an unpaid account whose ringback service is not open.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.Result;

public class RingbackManagerInterface {
	static final String UNPAID = "999002";

	public static CrbtOpenCheckRsp crbtOpenCheck(Context context, String phoneNumber) {
		return new CrbtOpenCheckRsp(UNPAID, "unpaid account");
	}

	public static void buyRingbackByNet(Context context, String musicId, boolean showDialog,
			CMMusicCallback<Result> callback) {
		callback.operationResult(new Result(UNPAID, "unpaid account"));
	}
}
