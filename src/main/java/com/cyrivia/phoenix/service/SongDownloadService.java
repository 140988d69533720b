/*
 * Downloads one song over HTTP GET on a worker thread as soon as it is constructed, using the URL
 * and target path in MainApplication. The thread streams the response body to the file and posts
 * messages to mhandler. Only the final FINSHED message is acted on, and its arg2 carries the
 * outcome. On success the song gets the saved path as its native URL, is stored through FinalDb,
 * and a toast is shown. Other outcomes show an error toast.
 */
package com.cyrivia.phoenix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.cyrivia.phoenix.MainApplication;
import com.cyrivia.phoenix.util.ActivityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import net.tsz.afinal.FinalDb;

/**
 * 使用HttpURLConnection下载歌曲，下载完成后添加Toast提示信息
 */
public class SongDownloadService {
	private static final int INIT = 0x10;
	private static final int DOWNLOAD = 0x11;
	private static final int FINSHED = 0x12;


	private static final int DOWNLOAD_SECCESS = 0x13;
	private static final int FINSHED_ORRER = 0x14;
	private static final int ERROE_URL = 0x15;

	
	private NotificationManager manager;

	/**
	 * 通知栏
	 */
	private Notification notif ;
	private Context context;

	/**
	 * 下载的链接
	 */
	private String url;
	/**保存的地方*/
	private String savePath;
	private int lenght;
	private PendingIntent pendingIntent = null;
	private ExecutorService pool = null;
	RemoteViews contentView;
	public SongDownloadService(Context context) {
		this.context = context;
		startDownlaod();
	}


	private void startDownlaod() {
		// MyThread starts itself in its constructor, so no reference to it is kept.
		new MyThread(MainApplication.downloadUrl,MainApplication.savePath);
	}
	
	/**
	 * Initialized before the constructor body runs, so it exists when the thread is started. With
	 * no Looper argument, it handles messages on the constructing thread's looper.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case FINSHED:
				// DOWNLOAD_SECCESS means the whole body was written, and FINSHED_ORRER means a
				// status of 400 or above. Anything else, including exceptions, is treated as a
				// connection failure.
				if(msg.arg2==DOWNLOAD_SECCESS){
					MainApplication.mSong.setNativeUrl(MainApplication.savePath);
					FinalDb db = FinalDb.create(context,true);
					db.save(MainApplication.mSong);
					ActivityUtil.showToast(context, MainApplication.mSong.title+"下载成功");				
				}
				else if(msg.arg2==FINSHED_ORRER)
					ActivityUtil.showToast(context, "未找到连接或服务器错误!\n请检查URL是否错误");
				else
					ActivityUtil.showToast(context, "网络连接失败!");
				break;

			}
		}
	};
	class MyThread extends Thread {
		private String fileURL = null;
		private String filePath = null;
		private OutputStream os = null;
		private InputStream is = null;

		public MyThread(String URL, String path) {
			this.fileURL = URL;
			this.filePath = path;
			this.start();
		}

		@Override
		public void run() {
			HttpURLConnection huc = null;
			try {
				URL url = new URL(fileURL);
				huc = (HttpURLConnection) url.openConnection();
				huc.setConnectTimeout(60000);
				huc.setRequestMethod("GET");
				Log.e("code", huc.getResponseCode() + "");
				// 网址正确打开连接
				if (huc.getResponseCode() == 200) {
					is = huc.getInputStream();
					os = new FileOutputStream(new File(filePath));
					// arg1 carries the content length, which is -1 when the server does not send
					// one.
					mhandler.obtainMessage(INIT, huc.getContentLength(), 0).sendToTarget();

					// 读取字节字节流，并写入文件中
					byte[] buffer = new byte[1024];
					int len = -1;

					while ((len = is.read(buffer)) > 0) {

						os.write(buffer, 0, len);
						Log.e("len", len + "");
						// Running byte count, kept in the outer instance's field.
						lenght += len;
						// 每下载完成度 1/100 ，发送一个消息，
						int step = huc.getContentLength() / 100;
						if (step > 0 && lenght % step == 0) {
							mhandler.obtainMessage(DOWNLOAD, lenght, 0).sendToTarget();
						}
					}
					mhandler.obtainMessage(FINSHED,0,DOWNLOAD_SECCESS).sendToTarget();
				}else if(huc.getResponseCode()>=400){
					mhandler.obtainMessage(FINSHED,0,FINSHED_ORRER).sendToTarget();
				}else{
					mhandler.obtainMessage(FINSHED,0,ERROE_URL).sendToTarget();
				}
			} catch (Exception e) {
				// Malformed URLs, connection failures and I/O failures all report ERROE_URL.
				mhandler.obtainMessage(FINSHED, 0,ERROE_URL).sendToTarget();
			} finally {
				// Both streams and the connection are closed on every path, including failure.
				if (huc != null)
					huc.disconnect();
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
}
