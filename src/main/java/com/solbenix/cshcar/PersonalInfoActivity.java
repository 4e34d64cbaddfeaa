/*
 * Shows the user's personal-info screen, with one row for profile completeness and one for
 * verification status. onCreate finds the views, then attaches click handlers, then asks the
 * server for the profile. onResume turns the "authStatus" field of g_user into a coloured label,
 * and it does this on every resume, so the label is rebuilt each time the screen returns to the
 * front. getUserInfo signs its GET request with an MD5 digest of the user id and token. Its
 * callback either judges the profile complete or incomplete, or, on code "401", clears the saved
 * user and sends the user to login.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.ActivityManager;
import com.solbenix.cshcar.utils.StringUtil;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity {
	Activity self;
	TextView btnleft;
	TextView tvTitle;
	Button btnRight;
	SVProgressHUD mSVProgressHUD;
	RelativeLayout rl_info,rl_verified;
	//是否刚进来
	boolean isFirst = true;
	TextView user_status,verified_status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		self = this;
		mSVProgressHUD = initHUD(self);
		// initView must run before initEvent because the listeners are set on the views it finds,
		// and getUserInfo comes last because its callback writes to user_status.
		initView();
		initEvent();
		try {
			getUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        try {
            // The codes map as follows: "1" verified, "2" pending review, "0" not verified, "3"
            // rejected. Any other value leaves the label as the layout set it, and an exception
            // here is only logged.
            if("1".equals(g_user.getString("authStatus"))){
                verified_status.setText("(已认证)");
                verified_status.setTextColor(getResources().getColor(R.color.verifie_status));
            }else if("2".equals(g_user.getString("authStatus"))){
                verified_status.setText("(待审核)");
                verified_status.setTextColor(getResources().getColor(R.color.verifie_status));
            }else if("0".equals(g_user.getString("authStatus"))){
                verified_status.setText("(未认证)");
                verified_status.setTextColor(getResources().getColor(R.color.favorite_text_color));
            }else if("3".equals(g_user.getString("authStatus"))){
                verified_status.setText("(审核不通过)");
                verified_status.setTextColor(getResources().getColor(R.color.favorite_text_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	private void initView() {
		btnleft = (TextView) findViewById(R.id.btn_left);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (Button) findViewById(R.id.btnRight);
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		rl_verified = (RelativeLayout) findViewById(R.id.rl_verified);
		user_status = (TextView) findViewById(R.id.user_status);
		verified_status = (TextView) findViewById(R.id.verified_status);
	}

	private void initEvent() {
		btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.finish();

			}
		});
		rl_info.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self,UserInfoActivity.class);
				startActivity(intent);
				
			}
			
		});
		rl_verified.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(self,VerifiedActivityNew.class);
				startActivity(intent);
				
			}
			
		});
	}
	
	public void getUserInfo() throws Exception{
		 String url = "https://api.autodealer.example:7777/csi/personal/getPersonalinfo.shtml";
			String version = AppUtils.getVersionName(self);
			// The digest input has the form "userid=<id>&token=<token>", so for id 42 and token
			// abc, MD5.getMD5 hashes "userid=42&token=abc".
			String token = "userid=" + g_user.getString("userID") + "&token=" + g_user.getString("token");
			String mcode = MD5.getMD5(token);
			// false keeps SSL certificate checks on; 80 and 443 are the ports used for
			// http and https.
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			RequestParams params = new RequestParams();
			if (g_user != null) {
				params.put("userID", g_user.getString("userID"));
			} else {
				params.put("userID", "");
			}
			params.put("version", version);
			params.add("mcode", mcode);
			
			// The handler is created on the UI thread, so its callbacks can update views directly.
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {

				}

				@Override
				public void onRetry(int retryNo) {

				};

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					
					try {
						String str = new String(responseBody);
						JSONObject jObject = new JSONObject(str);
						String c = jObject.getString("c");
						// Code "1" means success. "data" holds a JSON object that is read as a
						// string and parsed a second time. A missing key makes getString throw,
						// which lands in the catch below.
						if ("1".equals(c)) {
							mSVProgressHUD.dismiss();
							JSONObject jData = new JSONObject(
									jObject.getString("data"));
							String user_url = jData.getString("userHeadUrl");
							String user_name = jData.getString("userName");
							String user_company = jData.getString("businessName");
							String user_type = jData.getString("businessNature");
							String user_car = jData.getString("mainBrand");
							//判断是否完善
							if(StringUtil.empty(user_url) || StringUtil.empty(user_name) || StringUtil.empty(user_company) || StringUtil.empty(user_type) || StringUtil.empty(user_car)){
								user_status.setText("(待完善)");
								user_status.setTextColor(getResources().getColor(R.color.favorite_text_color));
							}
							else{
								user_status.setText("(已完善)");
								user_status.setTextColor(getResources().getColor(R.color.verifie_status));
							}
							
							
						} else {
							// "d" is read before the code is checked, so a failure response with
							// no "d" goes straight to the catch block.
							String d = jObject.get("d").toString();
							if (c.equals("401")) {
								//重新登录
								mSVProgressHUD.showErrorWithStatus(d+",请重新登录！",
										SVProgressHUD.SVProgressHUDMaskType.Clear);
								// When the code is 401, the login screen is started, the saved
								// "User.Config" file is deleted and g_user is set to null.
								// ActivityManager.popAll is then called, and the handler has no
								// further steps after it.
								Intent loginIntent = new Intent(self, LoginActivity.class);
								startActivity(loginIntent);
								deleteFile("User.Config");
								g_user = null;
								ActivityManager.popAll();
							} else {
								mSVProgressHUD.showErrorWithStatus(d,
										SVProgressHUD.SVProgressHUDMaskType.Clear);
							}
						}
					} catch (Exception e) {
						// A parse error only dismisses the HUD, and the status label keeps its
						// previous text.
						mSVProgressHUD.dismiss();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A network failure dismisses the HUD without showing any message.
					mSVProgressHUD.dismiss();
				}
			});
	}
}
