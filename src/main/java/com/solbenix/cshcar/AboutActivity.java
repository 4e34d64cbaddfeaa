/*
 * Shows an about screen with the app version and four rows: rate the app in a store, check for
 * updates, email about business cooperation, and open an about-us web page. onCreate registers the
 * activity with the application and builds a progress HUD. It then calls initView to bind the
 * views before initEntve attaches listeners to them, so that order must stay. An update check
 * waits one second, then posts the version and its MD5 digest to a server. On a nonzero code c it
 * hands a filled CheckVersionResponse to UpdateRealTask after another half second; on zero it
 * shows the server's message in the HUD.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.utils.common.AppUtils;
import com.solbenix.cshcar.utils.common.MD5;
import com.solbenix.cshcar.utils.task.CheckVersionResponse;
import com.solbenix.cshcar.utils.task.OnCheckChangedListener;
import com.solbenix.cshcar.utils.task.UpdateRealTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
	
	public static final String TAG = AboutActivity.class.getSimpleName();
	
	private RelativeLayout rl_score,rl_business_cooperation,rl_team_info,rl_check_for_updates;
	private TextView btnleft;
	private TextView tv_version;
	
	/**
	 * Holds this activity so the anonymous listeners and runnables can use it as a Context and
	 * finish it.
	 */
	Activity self;
	SVProgressHUD mSVProgressHUD;
	
	/**
	 * One shared object, filled in by each check whose code is nonzero and handed to
	 * UpdateRealTask; a later check overwrites its fields.
	 */
	CheckVersionResponse versionBean = new CheckVersionResponse();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		SysApplication.getInstance().addActivity(this);
		
		self = this;
		// Created before the views and listeners, so the update callbacks can always show and
		// dismiss it.
		mSVProgressHUD = initHUD(self);
		
		initView();
		initEntve();
		
		
	}

	private void initView() {
		btnleft = (TextView) findViewById(R.id.btn_left);
		
		tv_version = (TextView) findViewById(R.id.tv_version);
		rl_score = (RelativeLayout) findViewById(R.id.rl_score);
		rl_check_for_updates = (RelativeLayout) findViewById(R.id.rl_check_for_updates);
		rl_business_cooperation = (RelativeLayout) findViewById(R.id.rl_business_cooperation);
		rl_team_info = (RelativeLayout) findViewById(R.id.rl_team_info);
		
		// The version name read from AppUtils is prefixed with the app name and a "v".
		String version = AppUtils.getVersionName(self);
		// The whole version name is shown, whatever its length.
		tv_version.setText("车商红v"+version);
	}
	
	public void initEntve(){
		
		//离开页面
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				self.finish();
			}
		});

        //给车商红评分
        rl_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme needs an installed app store; without one, startActivity
                // throws ActivityNotFoundException, which is caught and logged here.
                Uri uri = Uri.parse("market://details?id="+getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store page in its own task rather than on top of this activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, TAG+"==>"+e.getMessage());
                }
            }
        });
        //检查更新
        rl_check_for_updates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check does not start at once; doCheckAppUpdate delays it by one second.
                doCheckAppUpdate();
            }
        });
        //商务合作
        rl_business_cooperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND wrapped in a chooser, so the user picks which mail
                // client handles it each time.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                String emailReciver = "";
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
                // 调用系统的邮件系统
                startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
            }
        });
        //关于我们
        rl_team_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The page title and address travel to WebActivity as the "TITLE" and "URL" string
                // extras.
                Intent i = new Intent(self, WebActivity.class);
                i.putExtra("TITLE", getString(R.string.about_us));
                i.putExtra("URL", "http://agreement.example/agreement/about_agreement.html");
                startActivity(i);
            }
        });

	}
	public void doCheckAppUpdate(){
		
		// The Handler binds to the calling thread's looper, which is the main thread for a click.
		// checkAppUpdate then runs there after 1000 ms, and any exception it throws is printed and
		// otherwise ignored.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
	        public void run() {
	        	try {
					checkAppUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    }, 1000);
	}
		
	/**
	 * The digest covers the text "version=" plus the version name. For example, a version 1.2
	 * sends version=1.2 together with mcode set to the MD5 of "version=1.2".
	 */
	public void checkAppUpdate() throws Exception{
		
		mSVProgressHUD.show();
		final String version = AppUtils.getVersionName(self);
		String param = "version="+version;
		String md5code = MD5.getMD5(param);
		
		// The false argument keeps the client's default SSL socket handling; 80 and 443 are the
		// ports it registers for HTTP and HTTPS.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("version", version);
        params.add("mcode", md5code);
        
        client.post("https://api.example:7777/csi/index/getCheckversion.shtml", params,
				new AsyncHttpResponseHandler() {

                	@Override
                	public void onStart() {
                	}
                	@Override
                	public void onSuccess(int statusCode, Header[] headers,
                			byte[] responseBody) {
			    try {
			    	// Dismissed before parsing, so the HUD closes even when the body cannot be
			    	// parsed.
			    	mSVProgressHUD.dismiss();

				// The bytes are decoded with the platform default charset.
				String result = new String(responseBody);

				JSONObject jsonObject = new JSONObject(result);
				
				//1代表有新版本，2代表强制更新
				final int c = jsonObject.getInt("c");

				// With a nonzero code the keys d, upgrade and versionCode must all be present. A
				// missing one makes getString throw, and the empty catch below ends handling with
				// no message.
				if(c != 0){

				    String appUpdate = jsonObject.getString("d");
				    String upgrade = jsonObject.getString("upgrade");
				    String versionCode = jsonObject.getString("versionCode");
				    
				    versionBean.setC(c);
				    versionBean.setD(appUpdate);
				    versionBean.setUpgrade(upgrade);
				    versionBean.setVersionCode(versionCode);

					// The task starts 500 ms after the response, not straight from the callback.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {

							// Only codes 1 and 2 start a task, and both build the same one. Any
							// other nonzero code, such as 3, fills versionBean but starts nothing.
							if(c == 1){
								//启动更新线程
								UpdateRealTask task = new UpdateRealTask(getSupportFragmentManager(), versionBean,false);
								task.setOnCheckChangedListener(new OnCheckChangedListener() {
	
			                        @Override
			                        public void updateSuccess() {
			                        }
			                        @Override
			                        public void updateFailure() {
			        					Log.d(TAG, TAG+"==>"+"目前只有下载文件失败,才是更新失败!");
			                        }
			                        @Override
			                        public void NotUpdate() {
				                           if( 2 == c ){
				                        	   Log.d(TAG, TAG+"==>"+"程序有重大更新,用户选择选择退出!");
				                        	   android.os.Process.killProcess(android.os.Process.myPid());
				                        	   System.exit(-1);
				                           }else{
				                        	   Log.d(TAG, TAG+"==>"+"程序有更新,用户选择取消!");
				                           }
			                        }
			
								});
								// The listener is set before updateApk, so the task can report the
								// user's choice back to it.
								task.updateApk();
							}else if(2 == c){
								//启动更新线程
								UpdateRealTask task = new UpdateRealTask(getSupportFragmentManager(), versionBean,false);
								task.setOnCheckChangedListener(new OnCheckChangedListener() {
	
			                        @Override
			                        public void updateSuccess() {
			                        }
			                        @Override
			                        public void updateFailure() {
			        					Log.d(TAG, TAG+"==>"+"目前只有下载文件失败,才是更新失败!");
			                        }
			                        @Override
			                        public void NotUpdate() {
				                           if( 2 == c ){
				                        	   Log.d(TAG, TAG+"==>"+"程序有重大更新,用户选择选择退出!");
				                        	   android.os.Process.killProcess(android.os.Process.myPid());
				                        	   System.exit(-1);
				                           }else{
				                        	   Log.d(TAG, TAG+"==>"+"程序有更新,用户选择取消!");
				                           }
			                        }
			
								});
								
								task.updateApk();
							}
						}
					}, 500);
					
				}else{
					
					// A zero code means no update path is taken; the server's d text is shown as a
					// success message in the HUD.
					String d = jsonObject.get("d").toString();
					mSVProgressHUD.showSuccessWithStatus(d);
				}

			    } catch (Exception e) {

			    }
                
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
            		byte[] responseBody, Throwable error) {

            	// A failed request only closes the HUD; no error is shown to the user.
            	mSVProgressHUD.dismiss();
            }
            
            @Override
            public void onRetry(int retryNo) {
            	// Each retry also closes the HUD, so it is not on screen while the retried request
            	// runs.
            	mSVProgressHUD.dismiss();
            }
        });
	}
}
