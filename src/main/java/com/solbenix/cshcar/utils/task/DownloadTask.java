/*
 * Downloads an APK from a URL to a fixed file on external storage while showing a progress dialog,
 * then launches the package installer and ends the process. onPreExecute shows the dialog,
 * doInBackground streams the body into the file and publishes the running byte count, and
 * onProgressUpdate moves the bar. onPostExecute closes the dialog and either schedules
 * installation or reports failure. The dialog button cancels the task and calls NotUpdate. The
 * listener must be set before execute for any callback to fire.
 */
package com.solbenix.cshcar.utils.task;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentManager;

import com.solbenix.cshcar.JeepSaleApplication;
import com.solbenix.cshcar.widget.CYDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * Together with the file name below, this fixes the one path used by createDir, deleteFile and
	 * the install step.
	 */
	private static final String SDcardDirectory = "CshCar";
	private static String updateNewVersionFile = "CshCar.apk";
	private CYDialog				cyDialog;
	private FragmentManager			mFragmentManager;
	private String					downLoadUrl;
	/**
	 * Stored from the constructor; in this class it only selects the cancel button text.
	 */
	private int						isForced			= 0;	// 是否强制性更新
	// 判断是否更新的回调方法供更新失败时候回调使用
	private OnCheckChangedListener	onCheckChangedListener;

	public DownloadTask(FragmentManager fragmentManager, String downLoadUrl, int isForced) {
		this.mFragmentManager = fragmentManager;
		this.downLoadUrl = downLoadUrl;
		this.isForced = isForced;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String cancelText = "";
		if (isForced == 0) {
			cancelText = "取消下载";
		} else {
			cancelText = "取消下载";
		}
		cyDialog = new CYDialog("下载进度", cancelText, new CYDialog.OnBtnClickListener() {
			@Override
			public void onClick() {
				// cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so
				// NotUpdate is the only callback on this path.
				DownloadTask.this.cancel(true);
				if (null != onCheckChangedListener) {
					onCheckChangedListener.NotUpdate();
				}
			}
		});
		cyDialog.show(mFragmentManager, "dialog1");

	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean success = true;
		try {
			URL url = new URL(downLoadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// This is -1 when the server sends no Content-Length, and that value then becomes the
			// dialog's maximum.
			int MaxLength = conn.getContentLength();
			InputStream is = conn.getInputStream();

			// The maximum is the expected byte count, so the published totals map straight onto
			// the bar.
			cyDialog.setMax(MaxLength);

			// 生成目录
			createDir();

			// 删除旧的文件
			deleteFile();

			// This is the path deleteFile just cleared, so the output stream starts a new file.
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + SDcardDirectory + File.separator, updateNewVersionFile);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Reads up to 1024 bytes per pass. When reads fill the buffer, a 2,500-byte body
			// arrives as 1024, 1024 and 452 bytes, publishing totals of 1024, 2048 and 2500.
			while ((len = bufferedInputStream.read(buffer)) != -1) {
				// Stopping here leaves a partial file behind, but a cancelled task never reaches
				// onPostExecute, so nothing is installed.
				if (isCancelled()) {
					break;
				}
				fileOutputStream.write(buffer, 0, len);
				total += len;
				publishProgress(total);
			}
			fileOutputStream.close();
			bufferedInputStream.close();
			is.close();
		} catch (Exception e) {
			// Any exception, such as a bad URL, a timeout or a storage error, returns false, which
			// onPostExecute reports through updateFailure.
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Drops progress updates that arrive after the user cancelled.
		if (!isCancelled()) {
			cyDialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// Dismisses only while the dialog fragment is resumed.
		if (cyDialog != null && cyDialog.isResumed()) {
			cyDialog.dismiss();
		}
		if (result) {
			// The install runs on the Timer thread one second later. Right after starting the
			// installer, the process kills itself.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					File file = new File(Environment.getExternalStorageDirectory() + File.separator + SDcardDirectory + File.separator, updateNewVersionFile);
					DownloadTask.this.installApk(file);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(-1);
					
				}
			}, 1000); // 延时1秒
		} else {
			if (null != onCheckChangedListener) {
				onCheckChangedListener.updateFailure();
			}
		}

	}

	/**
	 * 安装应用程序
	 * @param destFile
	 */
	protected void installApk(File destFile) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The APK MIME type routes this file URI to the package installer.
		intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
		// Needed because the application context, not an activity, starts the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		JeepSaleApplication.getInstance().startActivity(intent);
	}

	/**
	 * 生成目录
	 */
	public static void createDir() {
		File localFile = new File(Environment.getExternalStorageDirectory() + File.separator + SDcardDirectory);
		if (!localFile.exists()) {
			// mkdir creates only this last directory level.
			localFile.mkdir();
		}
	}

	/**
	 * 删除升级旧的版本
	 */
	public static void deleteFile() {
		String path = Environment.getExternalStorageDirectory().getPath();
		// Builds the same path as the download target: root, separator, folder, separator, then
		// the file name.
		StringBuilder localStringBuilder = new StringBuilder(path).append(new StringBuilder(java.io.File.separator).append(SDcardDirectory).append(File.separator).toString());
		String filePath = localStringBuilder + updateNewVersionFile;
		File localFile = new File(filePath);
		if (localFile.exists()) {
			localFile.delete();
		}
	}

	/**
	 * 设置是否更新的回调方法
	 * @param onCheckChangedListener
	 */
	public void setOnCheckChangedListener(OnCheckChangedListener onCheckChangedListener) {
		this.onCheckChangedListener = onCheckChangedListener;
	}

}
