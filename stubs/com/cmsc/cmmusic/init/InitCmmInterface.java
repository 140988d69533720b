// Stand-in for the carrier billing SDK's initialisation. The service is not rebuilt: this account
// is never set up, so init fails and the check answers false.
package com.cmsc.cmmusic.init;

import android.content.Context;

import java.util.Hashtable;

public class InitCmmInterface {

	public static Hashtable<String, String> initCmmEnv(Context context) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("code", "1");
		result.put("desc", "unpaid account");
		return result;
	}

	public static boolean initCheck(Context context) {
		return false;
	}
}
