/*
 * Downloads a file from a URL on a background thread into a folder under external storage, showing
 * percent progress in a dialog, and then asks the system to install it. showDownloadDialog builds
 * the dialog and keeps its progress bar before starting DownloadApkThread, so both views exist by
 * the time any message arrives. The thread reports only through mHandler, which runs the view work
 * on the thread that created the manager. cancelUpdate is shared between the dialog's cancel
 * button and the download loop. apkFile gives the same path to both the writer and the install
 * intent.
 */
package com.syvovan.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syvovan.alarm.tools.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK into a folder on external storage with a progress dialog, then asks the system
 * to install it.
 */
public class UpdateManager {
	/**
	 * Codes for mHandler's messages. DOWNLOAD carries the percentage in arg1, DOWNLOAD_FINISH
	 * leads to the install, and DOWNLOAD_FAIL leads to a toast.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	Context mContext;
	String folder;
	String fileName;
	String url;
	ProgressBar mProgress;
	Dialog mDownloadDialog;
	/**
	 * Written on the UI thread by the cancel button and read by the download thread before each
	 * read. Once it is true the loop stops and no finish message is sent.
	 */
	boolean cancelUpdate = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object.
	 * Messages posted by the download thread therefore run there, where the dialog and progress
	 * bar may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, String folder, String fileName, String url) {
		this.mContext = context;
		this.folder = folder;
		this.fileName = fileName;
		this.url = url;
	}

	public void showDownloadDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadApkThread().start();
	}

	/**
	 * For example, folder "mydownload" and fileName "VoiceClock.apk" give
	 * mydownload/VoiceClock.apk under the external storage root.
	 */
	File apkFile() {
		return new File(new File(Environment.getExternalStorageDirectory(), folder), fileName);
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive");
		// mContext need not be an Activity, and starting an activity from a non-activity context
		// requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	class DownloadApkThread extends Thread {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(40000);
				// The value is -1 when the server sends no length. In that case the guard below
				// suppresses every progress message.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File apk = apkFile();
				// Creates the folder on the first download; an existing folder is left as it is.
				apk.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(apk);
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				// read returns -1 at end of stream, which fails the "> 0" test. The flag is
				// checked first, so a cancel stops the loop before the next read.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					count += numread;
					fos.write(buf, 0, numread);
					if (length > 0) {
						// The multiplication comes before the division so the integer result is a
						// whole percentage. For example, 1024 of 4096 bytes gives 102400 / 4096 =
						// 25.
						mHandler.obtainMessage(DOWNLOAD, count * 100 / length, 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				// After a cancel nothing is posted: the cancel button has already dismissed the
				// dialog, and no install starts.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				MyLog.d("download " + url + " " + e);
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}
}
