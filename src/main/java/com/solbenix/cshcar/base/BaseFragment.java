package com.solbenix.cshcar.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.LoginActivity;

/**
 * Fragment base: the fields UIBaseFragment fills in, empty init hooks and the login checks of
 * BaseActivity.
 */
public abstract class BaseFragment extends Fragment implements AbstractCallBack {

	protected String TAG;
	protected Context mContext;
	protected Resources mResources;

	@Override
	public void init(Intent intent) {
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent() {
	}

	/**
	 * True when a user is logged in.
	 */
	public boolean checkLogin() {
		// Reads only the shared BaseActivity.g_user field, so it matches the activity-side check.
		return BaseActivity.g_user != null;
	}

	/**
	 * Login gate: a guest is sent to the login screen and false is returned.
	 */
	public boolean checkAuthorize(Activity activity) {
		if (BaseActivity.g_user == null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			// The login screen is started from the given activity; the caller should stop its
			// action when this returns false.
			activity.startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * getActivity() is null while the fragment is detached, so call this only when attached.
	 */
	public void openActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}
}
