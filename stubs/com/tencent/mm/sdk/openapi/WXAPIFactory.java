// Stand-in for the WeChat SDK's factory. Its API asks the PackageManager for the WeChat client and
// hands a shared message to it by an Intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			public void unregisterApp() {
			}

			// Always false here, and the handler is never called; the WeChat SDK instead reads a
			// client reply from the Intent and hands it to onReq or onResp.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			private PackageInfo client() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			public boolean isWXAppInstalled() {
				return client() != null;
			}

			public int getWXAppSupportAPI() {
				PackageInfo info = client();
				return info == null ? 0 : info.versionCode;
			}

			public boolean sendReq(BaseReq req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, send.message.title)
						.putExtra(Intent.EXTRA_TEXT, send.message.description)
						.putExtra("appid", appId).putExtra("transaction", req.transaction)
						.putExtra("scene", send.scene).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (send.message.mediaObject instanceof WXMusicObject)
					intent.putExtra("musicUrl", ((WXMusicObject) send.message.mediaObject).musicUrl);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
