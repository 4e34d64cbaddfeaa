/*
 * Stand-in for the password-grid library's GridPasswordView (no registry serves it as a jar).
 * Written from the app's callers: a LinearLayout holding one EditText (its child 0) that takes
 * up to six digits shown as dots. Every change of the text is reported with the whole text to
 * onTextChanged, and onInputFinish follows once six digits are in; clearPassword empties it.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class GridPasswordView extends LinearLayout {

	public interface OnPasswordChangedListener {
		void onTextChanged(String psw);

		void onInputFinish(String psw);
	}

	private static final int PASSWORD_LENGTH = 6;

	private final EditText etPassword;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		// XML attributes reach only LinearLayout here, so the length stays six, unlike the
		// library, which reads length and type from them.
		super(context, attrs);
		etPassword = new EditText(context);
		etPassword.setGravity(Gravity.CENTER);
		etPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH),
				DigitsKeyListener.getInstance("0123456789") });
		setPasswordType(PasswordType.NUMBER);
		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (listener != null) {
					String psw = s.toString();
					listener.onTextChanged(psw);
					if (psw.length() == PASSWORD_LENGTH) {
						listener.onInputFinish(psw);
					}
				}
			}
		});
		addView(etPassword, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setPasswordType(PasswordType passwordType) {
		etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public void clearPassword() {
		etPassword.setText("");
	}
}
