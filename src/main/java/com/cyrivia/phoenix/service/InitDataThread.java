/*
 * Initializes the music SDK environment on a background thread and records the outcome under the
 * "succeed" key through ActivityUtil.update. The constructor writes -1 to mark initialization as
 * in progress. run() then writes 1 when the returned table's "code" is "0", and 0 on any other
 * code, a null result or an exception.
 */
package com.cyrivia.phoenix.service;

import android.content.Context;
import android.util.Log;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.cyrivia.phoenix.util.ActivityUtil;

import java.util.Hashtable;

public class InitDataThread extends Thread {
	Context context = null;
	int count;
	boolean isSucceed;
	Hashtable<String, String> resultmessage;

	public InitDataThread(Context context) {
		this.context = context;
		ActivityUtil.update(context,"succeed",-1);//初始化为正在初始化中
	}

	public void run() {
		super.run();
		try {
			Log.d("", "timeStart--->>" + System.currentTimeMillis());
				//初始化SDK
				resultmessage = InitCmmInterface.initCmmEnv(context);
		} catch (Exception e) {
			// After an exception resultmessage stays null, so 0 is written again below.
			ActivityUtil.update(context,"succeed",0);//初始化为初始化失败
			e.printStackTrace();
		}
		Log.d("", "timeEnd--->>" + System.currentTimeMillis());
		if (resultmessage != null) {
			String resultValue = resultmessage.get("code");
			Log.d("", "resultValue=" + resultValue + " --->>>"+ resultmessage.toString());
			if("0".equals(resultValue)){
				isSucceed = true;
			}else{
				isSucceed = false;
			}
		} else {
			isSucceed = false;
		}
		if (isSucceed) {
			ActivityUtil.update(context,"succeed",1);//初始化为初始化成功
		} else {
			ActivityUtil.update(context,"succeed",0);//初始化为初始化失败
		}
	}

}
