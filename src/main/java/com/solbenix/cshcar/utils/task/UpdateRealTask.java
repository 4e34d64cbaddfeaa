/*
 * Decides from a version-check response whether to offer an update, and drives the dialogs that
 * follow. The constructor reads the download link, the server version and the update type, plus
 * the local version name. updateApk compares the two versions and shows either an up-to-date
 * notice or an update prompt. Accepting the prompt passes the link, the type and the same listener
 * to DownloadTask, so the callbacks come from whichever step ends the flow.
 */
package com.solbenix.cshcar.utils.task;

import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.solbenix.cshcar.JeepSaleApplication;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.widget.CYDialog;

/**
 * Description 版本更新逻辑处理类
 *
 */
public class UpdateRealTask {
	private FragmentManager		mFragmentManager;
	/**
	 * Read from the response; the value 2 switches the title and cancel text to the major-update
	 * wording.
	 */
	private int				isForced					= 0;						// 更新类型,2为重大更新
	/**
	 * Unboxed in updateAPk, so it must be non-null.
	 */
	private Boolean				isNewShow;											// 是否显示当前为最新版本
	private String				updateUrl;											// 版本更新的链接
	private String				updateDesc					= "客户端有新的版本,是否立即升级?";	// 更新提示
	private String				title						= "软件更新";						// dialog 标题
	/**
	 * Passed as the update prompt's subtitle.
	 */
	private String				subTitle					= "";									// dialog 副标题
	private String				versionCode;										// 接口返回的版本号
	private String				cancel						= "下次再说";						// 更新对话框 取消按钮说明
	private String				localVersion				= "";									// 本地版本号
	/**
	 * 判断是否更新的回调方法
	 */
	private OnCheckChangedListener	onCheckChangedListener;

	/**
	 * 初始化
	 * @param fragmentManager
	 * @param mData
	 * @param isNewShow
	 */
	public UpdateRealTask(FragmentManager fragmentManager, CheckVersionResponse mData, Boolean isNewShow) {
		mFragmentManager = fragmentManager;
		this.isNewShow = isNewShow;
		updateUrl = mData.getUpgrade();
		versionCode = mData.getVersionCode();
		isForced = mData.getC();
		if (isForced == 2) {
			cancel = "退出程序";
			title = "软件有重大更新";
		}
		// Compared as a plain string against the server version.
		localVersion = AppUtils.getVersionName(JeepSaleApplication.getInstance());
	}

	/**
	 * 升级方法
	 */
	public void updateApk() {
		if (TextUtils.isEmpty(versionCode)) {
			Toast.makeText(JeepSaleApplication.getInstance(), "服务器版本号错误!", Toast.LENGTH_SHORT).show();
			return;
		}
		// This is string equality, not an ordering: server 1.2 against local 1.3 still offers an
		// update, while 1.2 against 1.2 does not.
		if (!versionCode.equals(localVersion)) {
			// 不是最新版本开始进行更新处理
			updateAPk(true);
		} else {
			// 是最新的版本
			updateAPk(false);
		}
	}

	private void updateAPk(Boolean isNeedUpdate) {

		// When no update is needed, nothing is shown unless isNewShow is true, and then only the
		// confirm button calls NotUpdate.
		if (!isNeedUpdate) {
			// 是否显示已经是最新版本
			if (isNewShow) {
				CYDialog cyDialog = new CYDialog(title, null, "已经是最新版本了!", "确定", new CYDialog.OnBtnClickListener() {

					@Override
					public void onClick() {
						if (null != onCheckChangedListener) {
							onCheckChangedListener.NotUpdate();
						}
					}
				});
				cyDialog.show(mFragmentManager, "dialog1");
			}

		} else {
			// 更新
			CYDialog cyDialog = new CYDialog(title, subTitle, updateDesc, cancel, new CYDialog.OnBtnClickListener() {

				@Override
				public void onClick() { // 取消
					if (null != onCheckChangedListener) {
						onCheckChangedListener.NotUpdate();
					}
				}
			}, "马上升级", new CYDialog.OnBtnClickListener() { // 确定升级
						@Override
						public void onClick() {
							String state = Environment.getExternalStorageState();
							// The download writes to external storage, so it starts only when
							// storage is mounted read-write. Otherwise a toast is shown and no
							// callback fires.
							if (state.equals(Environment.MEDIA_MOUNTED)) {
								DownloadTask downloadTask = new DownloadTask(mFragmentManager, updateUrl, isForced);
								downloadTask.setOnCheckChangedListener(onCheckChangedListener);
								downloadTask.execute();
							} else {
								Toast.makeText(JeepSaleApplication.getInstance(), "SD卡不存在或只读!", Toast.LENGTH_SHORT).show();
							}
						}
					});
			// 点击空白处为不消失
			cyDialog.setCancelable(false);
			// Since the prompt is not cancelable, only its two buttons can close it.
			cyDialog.show(mFragmentManager, "dialog");
		}

	}

	/**
	 * 设置判断是否更新的回调方法
	 * @param onCheckChangedListener
	 */
	public void setOnCheckChangedListener(OnCheckChangedListener onCheckChangedListener) {
		this.onCheckChangedListener = onCheckChangedListener;
	}

}
