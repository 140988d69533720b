/*
 * Shows an operations panel for the song held in the shared static MainApplication.mSong. From it
 * the user can download the song, order or open a ringback tone, set the song as the phone
 * ringtone, or share it to Weibo or WeChat. onCreate binds each click to a handler by method name.
 * Song downloads go through AQuery with a callback named by string. Ringback calls run on worker
 * threads that post message codes to mhandler, and mhandler then dismisses the shared
 * ProgressDialog and shows a toast. The click handlers dereference mSong directly, so it must be
 * set before this screen is used; a successful download writes the local path onto it and saves it
 * with FinalDb.
 */
package com.cyrivia.phoenix.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.cyrivia.android.weibo.WeiboMainActivity;
import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.R;
import com.cyrivia.phoenix.api.RemoteApi;
import com.cyrivia.phoenix.model.Song;
import com.cyrivia.phoenix.util.ActivityUtil;
import com.cyrivia.phoenix.util.MyQuery;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * Implements IWXAPIEventHandler so that handleIntent in initregToWx can deliver WeChat payloads to
 * onReq and onResp.
 */
public class ItemLongClickedShowActivity extends Activity implements IWXAPIEventHandler {
	private MyQuery aq;
	private FinalDb dataBase;
	private ProgressBar mProgressBar;
	ProgressDialog dialog;
	RemoteViews contentView;
	public NotificationManager manager;
	public Notification notif;
	/**
	 * Computed once when the class loads; onCreate creates the directory if it is missing.
	 */
	private final static String FileRingtone = Environment.getExternalStorageDirectory() + "/media/audio/ringtone";
	public File ringtoneFile;
	public File savePathFile;
	/**
	 * Compared against result codes from the ringback SDK: SUCCEED_CODE marks success for both the
	 * open check and the purchase, and DISRINGTONE_CODE turns a purchase result into the
	 * DISRINGTONE message.
	 */
	public static final String SUCCEED_CODE = "000000";
	public static final String DISRINGTONE_CODE = "301001";
	public static final int RINGTONE = 0;
	public static final int NOTIFICATION = 1;
	public static final int ALARM = 2;
	public static final int ALL = 3;
	/**
	 * Message codes for mhandler, kept distinct from the download codes 16–21 further down;
	 * ORDER_TYPE and OPEN_TYPE choose the branch in RingtoneManagerThread.
	 */
	public static final int ORDER_RINGTONE_FAIL = 22;
	public static final int ORDER_RINGTONE_SUCCEED = 23;
	public static final int OPEN_RINGTONE_FAIL = 24;
	public static final int OPEN_RINGTONE_SUCCEED = 25;
	public static final int ORDER_TYPE = 32;
	public static final int OPEN_TYPE = 33;
	public static final int DISRINGTONE = 34;
	private IWXAPI iwxApi;
	/**
	 * Passed to gotoActivity; nothing in this class changes it from 0.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_long_item_clicked);
		aq = new MyQuery(this);
		mProgressBar = aq.id(R.id.progressBar_downLoad).getProgressBar();
		mProgressBar.setVisibility(View.GONE);
		dataBase = FinalDb.create(this, true);
		aq.id(R.id.progressBar_downLoad).gone();
		ringtoneFile = new File(FileRingtone);
		if (!ringtoneFile.exists()) {
			ringtoneFile.mkdirs();
		}
		if (MainApplication.mSong != null) {
			// 判断本地路径并作处理
			if (!ActivityUtil.isEmpty(MainApplication.mSong.nativeUrl)) {
				// A song that already has a local path has no ringtone entry.
				aq.id(R.id.layout_show_operation_RingtoneDownload).gone();
			}
			// Without weblink_url the ringtone entry is disabled and greyed, and
			// ringtoneDownLoadCliked refuses with an alert as well.
			if (ActivityUtil.isEmpty(MainApplication.mSong.weblink_url)) {
				aq.id(R.id.layout_show_operation_RingtoneDownload).getView().setEnabled(false);
				aq.id(R.id.textChange).textColor(Color.GRAY);
			}

			aq.id(R.id.textView_song).text(MainApplication.mSong.title).getTextView()
					.setCompoundDrawablesWithIntrinsicBounds(R.drawable.music_image, 0, 0, 0);
			// Handlers are bound by method name as strings, so renaming any public handler below
			// silently breaks its button.
			aq.id(R.id.textView_song).clicked(this, "onClicked");
			aq.id(R.id.layout_show_operation_downLoad).clicked(this, "downLoadCliked");// 歌曲下载
			aq.id(R.id.layout_show_operation_RingtoneDownload).clicked(this, "ringtoneDownLoadCliked");// 铃声下载
			aq.id(R.id.layout_show_operation_CRBT).clicked(this, "openRingtoneClicked");
			aq.id(R.id.layout_show_operation_myWeibo).clicked(this, "shareMyWeiboCliked");
			// The exit button is wired up but then hidden.
			aq.id(R.id.button_show_operation_exit).clicked(this, "exitCliked").gone();
			aq.id(R.id.layout_show_operation_myWeiXin).clicked(this, "shareMyWeiXinClicked");
			// disringtone 小于 0 时显示开通彩铃入口
			int disfinal = ActivityUtil.getInt(this, "disringtone", 0);
			// OPEN_RINGTONE_SUCCEED writes 1 to "disringtone", so after a successful open the
			// entry stays hidden; with the default 0 it is not shown either.
			if(disfinal < 0 ){
				aq.id(R.id.layout_show_operation_CRBT).visible();
			}
		}
		// Runs even when mSong is null, so WeChat registration does not depend on a song.
		this.initregToWx();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Clears a progress dialog still showing when the user returns to this screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void onClicked(View button) {
	}

	public void exitCliked(View button) {
		finish();
	}

	public void downLoadCliked(View v) {
		try {
			List<Song> list = dataBase.findAll(Song.class);
			// On an empty table the loop body never runs, so the nativeUrl check applies only when
			// at least one song has been saved; any row with the same music_url also stops the
			// download.
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (MainApplication.mSong.music_url.equals(list.get(i).getMusic_url())
							|| !ActivityUtil.isEmpty(MainApplication.mSong.getNativeUrl())) {
						ActivityUtil.alert(this, "提示", "歌曲已下载");
						return;
					}
				}
			}
			// The title becomes the file name: "Song" gives DIR + "Song.mp3", while a title such
			// as "../../x" resolves outside DIR and is rejected through the IOException path,
			// which ends in the alert.
			savePathFile = new File(MainApplication.DIR + MainApplication.mSong.title + ".mp3");
			if (!isInsideDir(savePathFile, new File(MainApplication.DIR))) {
				throw new IOException("Invalid file name: " + MainApplication.mSong.title);
			}
			if (!savePathFile.exists()) {
				// The empty target file is created before the download starts, so a failure here
				// surfaces as the path-creation alert.
				savePathFile.createNewFile();
			}// 下载歌曲
			RemoteApi.sendDownloadData(aq, MainApplication.mSong.singer, MainApplication.mSong.title,
					System.currentTimeMillis(), MainApplication.mSong.music_url);
			// Built on the application instance rather than this activity, so the request is not
			// tied to a screen that finishes two lines later.
			AQuery aq1 = new AQuery(MainApplication.getInstance());
			// The result arrives through the method named "downloadCallback" on this activity, so
			// that name must stay in sync. The activity is held strongly, since it finishes below
			// and a weakly held one may be gone before the download ends.
			aq1.download(MainApplication.mSong.music_url, savePathFile,
					new AjaxCallback<File>().handler(this, "downloadCallback"));
			ActivityUtil.showToast(this, "开始下载");
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			ActivityUtil.alert(this, "错误提示", "本地文件路径创建失败");
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
	 * so that a sibling sharing a prefix fails: with dir /sdcard/music, the file
	 * /sdcard/music2/a.mp3 starts with "/sdcard/music" but not with "/sdcard/music/".
	 */
	private static boolean isInsideDir(File file, File dir) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * 歌曲下载到手机的回调，file 为 null 表示下载失败
	 */
	public void downloadCallback(String url, File file, AjaxStatus status) {
		if (file == null) {
			// A toast, as the activity has finished and can show no dialog.
			ActivityUtil.showToast(this, "歌曲下载失败");
		} else {
			Log.e("文件大小", file.length() + "");
			// 将下载地址写入到本地数据库
			MainApplication.mSong.setNativeUrl(savePathFile.getAbsolutePath());
			dataBase.save(MainApplication.mSong);
			ActivityUtil.showToast(this, MainApplication.mSong.title + "下载完成");
		}
	}

	/**
	 * Codes for MyThread's messages to mhandler; FINSHED carries its outcome in arg2 as
	 * DOWNLOAD_SECCESS, FINSHED_ORRER or ERROE_URL.
	 */
	public static final int INIT = 16;
	public static final int DOWNLOAD = 17;
	public static final int FINSHED = 18;
	public static final int DOWNLOAD_SECCESS = 19;
	public static final int FINSHED_ORRER = 20;
	public static final int ERROE_URL = 21;

	/**
	 * Streams an HTTP GET body to filePath in 1024-byte chunks and reports each stage to mhandler:
	 * INIT with the content length, DOWNLOAD with each chunk's byte count, then FINSHED with the
	 * outcome.
	 */
	class MyThread extends Thread {
		private String fileURL = null;
		private String filePath = null;
		private OutputStream os = null;
		private InputStream is = null;

		public MyThread(String fileURL, String filePath) {
			this.fileURL = fileURL;
			this.filePath = filePath;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(fileURL);
				HttpURLConnection huc = (HttpURLConnection) url.openConnection();
				huc.setConnectTimeout(60 * 1000);
				huc.setRequestMethod("GET");
				// A 200 writes the body; any code of 400 or more reports FINSHED_ORRER, and other
				// codes such as a 3xx redirect report ERROE_URL.
				if (huc.getResponseCode() == 200) {
					is = huc.getInputStream();
					os = new FileOutputStream(new File(filePath));
					// 通知文件总长度
					mhandler.obtainMessage(INIT, huc.getContentLength(), 0).sendToTarget();
					int len = 0;
					byte buff[] = new byte[1024];
					// 把读取的数据写入文件
					while ((len = is.read(buff)) > 0) {
						os.write(buff, 0, len);
						// 通知下载进度
						mhandler.obtainMessage(DOWNLOAD, len, 0).sendToTarget();
					}
					// 下载完毕
					mhandler.obtainMessage(FINSHED, 0, DOWNLOAD_SECCESS).sendToTarget();
				} else {
					if (huc.getResponseCode() >= 400) {
						mhandler.obtainMessage(FINSHED, 0, FINSHED_ORRER).sendToTarget();
					} else {
						mhandler.obtainMessage(FINSHED, 0, ERROE_URL).sendToTarget();
					}
				}
			} catch (Exception e) {
				// Any exception, including a malformed URL or a timeout after 60 seconds of trying
				// to connect, reports ERROE_URL.
				mhandler.obtainMessage(FINSHED, 0, ERROE_URL).sendToTarget();
			} finally {
				// Closing in finally releases both streams whether the copy succeeded or threw.
				try {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and handleMessage runs on the UI thread even when worker threads post to it.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				// Stores the total length in the static MainApplication.len, where the FINSHED
				// case reads it back for logging.
				MainApplication.len = msg.arg1;
				break;
			case DOWNLOAD:
				Log.e("下载进度", msg.arg1 + "");
				break;
			case FINSHED:
				if (msg.arg2 == DOWNLOAD_SECCESS) {
					Log.e("len=", MainApplication.len + "长度=" + msg.arg1);
					// 将下载地址写入到本地数据库
					MainApplication.mSong.setNativeUrl(savePathFile.getAbsolutePath());
					dataBase.save(MainApplication.mSong);
					ActivityUtil.showToast(ItemLongClickedShowActivity.this, MainApplication.mSong.title + "下载成功");

				} else if (msg.arg2 == FINSHED_ORRER) {
					ActivityUtil.showToast(ItemLongClickedShowActivity.this, "未找到连接或服务器错误!\n请检查URL是否错误");
				} else {
					ActivityUtil.showToast(ItemLongClickedShowActivity.this, "网络连接失败!");
				}
				mProgressBar.setVisibility(View.GONE);
				myThread = null;
				break;
			case ORDER_RINGTONE_FAIL:
				// The ringback cases assume the click handler assigned dialog before starting its
				// thread; both handlers do so, in that order.
				dialog.dismiss();
				Result re = (Result) msg.obj;
				String mes = "";
				// re is null when the failure carried no Result; only code "302011" adds the extra
				// text to the toast.
				if (re != null && "302011".equals(re.getResCode())) {
					mes = "该铃音已经订购过!";
				}
				ActivityUtil.showToast(ItemLongClickedShowActivity.this, "订购彩铃失败!     " + mes);
				break;
			case ORDER_RINGTONE_SUCCEED:
				dialog.dismiss();
				ActivityUtil.showToast(ItemLongClickedShowActivity.this, "订购彩铃成功");

				// Records the ordered song, its singer and the current time as the "ringtone001"
				// analytics event.
				Map<String, String> map = new HashMap<String, String>();
				map.put("song", MainApplication.mSong.title);
				map.put("singer", MainApplication.mSong.singer);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				map.put("downloadTime", sdf.format(new Date(System.currentTimeMillis())));
				MobclickAgent.onEvent(ItemLongClickedShowActivity.this, "ringtone001", map);

				break;
			case OPEN_RINGTONE_FAIL:
				dialog.dismiss();
				ActivityUtil.showToast(ItemLongClickedShowActivity.this, "开通彩铃失败!");
				break;
			case OPEN_RINGTONE_SUCCEED:
				dialog.dismiss();
				ActivityUtil.showToast(ItemLongClickedShowActivity.this, "开通彩铃成功!");
				// Hides the open entry and stores 1 under "disringtone", which keeps onCreate from
				// showing it again.
				aq.id(R.id.layout_show_operation_CRBT).gone();
				ActivityUtil.update(ItemLongClickedShowActivity.this, "disringtone", 1);
				break;
			case DISRINGTONE:
				dialog.dismiss();
				ActivityUtil.showToast(ItemLongClickedShowActivity.this, "您未开通彩铃业务!");
				break;
			default:
				break;
			}
		}
	};

	DialogInterface.OnClickListener confirmButton = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ActivityUtil.gotoActivity(ItemLongClickedShowActivity.this, NewSongRecommendHomeActivity.class, index);
		}
	};
	DialogInterface.OnClickListener cancelButton = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	private MyThread myThread;
	String appid = "";

	/**
	 * Starts the ringback purchase on a worker thread behind a progress dialog that cannot be
	 * cancelled.
	 */
	public void ringtoneDownLoadCliked(View v) {
		if (ActivityUtil.isEmpty(MainApplication.mSong.weblink_url)) {
			ActivityUtil.alert(this, "提示", "不能订购铃声");
			return;
		}
		int dSync = ActivityUtil.getInt(this, "succeed", 0);
		String dString = "";
		// "succeed" becomes 1 only after the SDK environment initialises, so until then the dialog
		// adds a note about the longer first wait.
		if (dSync != 1) {
			dString = "第一次订购系统正在初始化可能需要10几秒时间!";
		}
		dialog = ProgressDialog.show(this, "订购彩铃", dString + " 请稍候……", true, false);
		// RingtoneManagerThread is used here only as a Runnable, so its run executes on the new
		// Thread.
		new Thread(new RingtoneManagerThread(ORDER_TYPE)).start();
	}

	private void init() {
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				appid = appInfo.metaData.getString("appid");
				// Keeps the 18 characters from index 6 up to index 23 of the metadata value.
				appid = appid.substring(6, 24);
				if (appid != null && !"".equals(appid)) {
					Log.e("铃声下载", "应用appid：" + appid);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs openRingtone or orderRingtone by type on the calling thread; any other type does
	 * nothing.
	 */
	class RingtoneManagerThread extends Thread {
		int type = 0;

		public RingtoneManagerThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			switch (type) {
			case OPEN_TYPE:
				openRingtone();
				break;
			case ORDER_TYPE:
				orderRingtone();
				break;
			}
		}
	}

	/**
	 * 开通彩铃
	 */
	private void openRingtone() {
		TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Runs on a worker thread. The SDK open check needs the device's own number, and the check
		// goes ahead only when that number can be read.
		String phoneNumber = telManager.getLine1Number();
		if (ActivityUtil.isEmpty(phoneNumber)) {
			dialog.dismiss();
			ActivityUtil.showToast(ItemLongClickedShowActivity.this, "不能正常获取手机号！开通彩铃失败！");
			return;
		}
		CrbtOpenCheckRsp rsp2 = RingbackManagerInterface.crbtOpenCheck(ItemLongClickedShowActivity.this, phoneNumber);
		if (rsp2 != null) {
			// SUCCEED_CODE reports success; any other code reports failure with the response
			// attached, and a null response reports failure without it.
			if (SUCCEED_CODE.equals(rsp2.getResCode())) {
				mhandler.obtainMessage(OPEN_RINGTONE_SUCCEED).sendToTarget();
			} else {
				Message msg = new Message();
				msg.what = OPEN_RINGTONE_FAIL;
				msg.obj = rsp2;
				mhandler.sendMessage(msg);
			}
		} else {
			mhandler.obtainMessage(OPEN_RINGTONE_FAIL).sendToTarget();
		}
	}

	/**
	 * 订购彩铃
	 */
	private void orderRingtone() {
		// The SDK environment is initialised only once: an empty code or any code other than "0"
		// reports ORDER_RINGTONE_FAIL, while "0" stores succeed=1 and proceeds to purchase.
		boolean isInit = InitCmmInterface.initCheck(this);
		if (!isInit) {
			String resultValueCode = initRingtone();
			if (ActivityUtil.isEmpty(resultValueCode)) {
				mhandler.obtainMessage(ORDER_RINGTONE_FAIL).sendToTarget();
				return;
			}
			if ("0".equals(resultValueCode)) {
				ActivityUtil.update(ItemLongClickedShowActivity.this, "succeed", 1);
				startRingtone();
			} else {
				mhandler.obtainMessage(ORDER_RINGTONE_FAIL).sendToTarget();
			}
		} else {
			startRingtone();
		}
	}

	/**
	 * 订购彩铃
	 */
	private void startRingtone() {
		// Buys the tone identified by weblink_url. The callback may run off the UI thread, which
		// is why it reports only through mhandler.
		RingbackManagerInterface.buyRingbackByNet(ItemLongClickedShowActivity.this, MainApplication.mSong.weblink_url,
				true, new CMMusicCallback<Result>() {

					@Override
					public void operationResult(Result r) {
						Log.d("515", "---->>result=" + (r != null ? r.getResMsg() : null));
						// Success and DISRINGTONE_CODE get their own messages; any other non-empty
						// code fails with the Result attached so mhandler can inspect it, and a
						// null Result or an empty code fails without it.
						if (r != null && !ActivityUtil.isEmpty(r.getResCode())) {
							if (SUCCEED_CODE.equals(r.getResCode())) {
								mhandler.obtainMessage(ORDER_RINGTONE_SUCCEED).sendToTarget();
							} else if (DISRINGTONE_CODE.equals(r.getResCode())) {
								mhandler.obtainMessage(DISRINGTONE).sendToTarget();
							} else {
								Log.d("530", "---->>result=" + r);
								Message msg = new Message();
								msg.what = ORDER_RINGTONE_FAIL;
								msg.obj = r;
								mhandler.sendMessage(msg);
							}
						} else {
							mhandler.obtainMessage(ORDER_RINGTONE_FAIL).sendToTarget();
						}
					}
				});
	}

	/**
	 * 初始化彩铃环境，返回初始化结果码
	 */
	private String initRingtone() {
		// Stays "" when initCmmEnv returns null, which orderRingtone's isEmpty test treats as
		// failure.
		String resultValueCode = "";
		Hashtable<String, String> resultmessage = InitCmmInterface.initCmmEnv(this);
		if (resultmessage != null) {
			resultValueCode = resultmessage.get("code");// 初始化结果 0 表示初始化成功，其他表示失败
			Log.d("", "resultValueCode=" + resultValueCode + " --->>>" + resultmessage.toString());
		}
		return resultValueCode;
	}

	// 开通彩铃
	public void openRingtoneClicked(View v) {
		// Same dialog-then-thread order as ringtoneDownLoadCliked, so mhandler's dismiss finds a
		// dialog.
		dialog = ProgressDialog.show(this, "开通彩铃", "请稍候……", true, false);
		new Thread(new RingtoneManagerThread(OPEN_TYPE)).start();
	}

	private void convertNetwork() {
		// Passes INIT (16) as the request code, which onActivityResult turns into navigation to
		// NewSongRecommendHomeActivity.
		ActivityUtil.showSettingNetwork(this, INIT, "com.android.settings.WirelessSettings");
	}

	/**
	 * Only reports the download to RemoteApi; it does not fetch the file.
	 */
	public void startDownlaod() {
		RemoteApi.sendDownloadData(aq, MainApplication.mSong.singer, MainApplication.mSong.title,
				System.currentTimeMillis(), MainApplication.mSong.music_url);
	}

	/**
	 * 设置铃声代码
	 */
	public void settingCRBTCliked(View v) {
		// Copies the local path from any saved row whose music_url matches, so if several rows
		// match, the last one wins.
		List<Song> list = dataBase.findAll(Song.class);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getMusic_url().equals(MainApplication.mSong.getMusic_url())) {
				MainApplication.mSong.setNativeUrl(list.get(i).getNativeUrl());
			}
		}
		if (ActivityUtil.isEmpty(MainApplication.mSong.getNativeUrl())) {
			ActivityUtil.alert(this, "提示", "未下载！请先下载到本地");
		} else {
			setVoice(MainApplication.mSong.getNativeUrl(), RINGTONE);
		}
	}

	/**
	 * 分享到微博
	 * 
	 * @param v
	 */
	public void shareMyWeiboCliked(View v) {
		// With singer "A" and title "B" the text becomes "A - B/分享到我的微博"; with no singer it starts
		// at the title.
		StringBuffer sb = new StringBuffer();
		if (!ActivityUtil.isEmpty(MainApplication.mSong.singer)) {
			sb.append(MainApplication.mSong.getSinger() + " - ");
		}
		WeiboMainActivity.ShareWeibo(this, sb.toString() + MainApplication.mSong.getTitle() + "/分享到我的微博");
	}

	/**
	 * 设置系统电话铃声文件
	 * 
	 * @param path
	 *            路径
	 * @param type
	 *            未使用，始终设置为系统电话铃声
	 */
	private void setVoice(String path, int type) {
		RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
		try {
			File sdfile = new File(path);
			ContentValues values = new ContentValues();
			// Describes the file as a ringtone only, not a notification, alarm or music track, so
			// it is filed as a ringtone.
			values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
			values.put(MediaStore.MediaColumns.SIZE, sdfile.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.Media.ARTIST, MainApplication.mSong.singer);
			// The song's duration value is multiplied by 1000 before storing.
			values.put(MediaStore.Audio.Media.DURATION, MainApplication.mSong.getDuration() * 1000);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			// Chooses the internal or external audio table according to where the path lies.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
			Log.e("uri", uri.toString());
			// If insert returns null, newUri.toString() throws, and the catch shows the "设置失败"
			// alert after the default has already been set to null.
			Uri newUri = this.getContentResolver().insert(uri, values);
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
			Log.e("newuri", newUri.toString());
			ActivityUtil.showToast(this, "彩铃设置成功");

			// Opens the system ringtone picker with request code 0, which onActivityResult
			// ignores.
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			ActivityUtil.alert(this, "提示", "设置失败");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the network settings screen started by convertNetwork navigate away.
		if(requestCode == INIT){
			ActivityUtil.gotoActivity(this, NewSongRecommendHomeActivity.class, index);
		}
	}

	private void initregToWx() {
		// handleIntent passes any WeChat payload in the launching intent to onReq or onResp.
		iwxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		iwxApi.registerApp("YOUR_WX_APP_ID");
		iwxApi.handleIntent(getIntent(), this);
	}

	public void shareMyWeiXinClicked(View v) {
		// onDestroy unregisters, so this rebuilds the API if the field is null.
		if (iwxApi == null) {
			initregToWx();
		}
		if (!iwxApi.isWXAppInstalled()) {
			ActivityUtil.showToast(this, "请安装微信客户端");
			return;
		}

		{

			WXMusicObject music = new WXMusicObject();
			music.musicUrl = MainApplication.mSong.music_url;

			WXVideoObject video = new WXVideoObject();
			video.videoUrl = "";
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = "" + MainApplication.mSong.title;
			msg.description = ""+"歌手:" + MainApplication.mSong.singer;

			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.gregr);
			msg.thumbData = ActivityUtil.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Produces "music" followed by the current millisecond count, giving each request its
			// own transaction id.
			req.transaction = buildTransaction("music");
			req.message = msg;
			// Posts to the timeline only when the installed client's API level supports it;
			// otherwise the request keeps its default scene.
			if (iwxApi.getWXAppSupportAPI() >= com.tencent.mm.sdk.openapi.Build.TIMELINE_SUPPORTED_VERSION) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			iwxApi.sendReq(req);
		}

	}

	private String buildTransaction(String str) {
		// A null prefix yields the bare millisecond count.
		return (str == null) ? String.valueOf(System.currentTimeMillis()) : (str + System.currentTimeMillis());
	}

	@Override
	public void onReq(BaseReq req) {
		// Both callbacks only log the transaction id.
		Log.e("", req.transaction + "");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("", resp.transaction + "");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (iwxApi != null) {
			// Pairs with registerApp in initregToWx.
			iwxApi.unregisterApp();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionevent) {
		return super.dispatchTouchEvent(motionevent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no view consumes and that ends with ACTION_UP closes the screen, for
		// example a tap outside the operation buttons.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		return super.onTouchEvent(event);
	}
}
