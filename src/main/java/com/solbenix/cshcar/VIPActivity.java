/*
 * Shows the logged-in user's avatar, account name and points score from g_user. Two side-by-side
 * buttons fill the screen width: the first opens the points-rules page in WebActivity, and the
 * second shows an alert about VIP sign-up. Init sizes the buttons and the score label from the
 * screen width before filling in the data and setting the click handlers.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

public class VIPActivity extends BaseActivity {
    Button btnRight;
    Activity self;
    SVProgressHUD mSVProgressHUD;
    RelativeLayout nav1;
    TextView btnleft,tvTitle;
    
	ImageView userHead;
	TextView tvUserName;
	TextView tvScore;	
	Button btn1,btn2;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip);
        
        SysApplication.getInstance().addActivity(this);
      
        self = this;
        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView)findViewById(R.id.btn_left);
        tvTitle = (TextView)findViewById(R.id.tvTitle); 
        btnRight = (Button) findViewById(R.id.btnRight);

        userHead = (ImageView) findViewById(R.id.userHead);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvScore = (TextView) findViewById(R.id.tvScore); 
        btn1 = (Button) findViewById(R.id.btn1); 
        btn2 = (Button) findViewById(R.id.btn2);
          
        Init();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    public void Init(){
    	Point outSize = new Point();
    	this.getWindowManager().getDefaultDisplay().getSize(outSize);
    	// Each button gets half the screen width; btn1 is one pixel narrower. On a 1080-pixel
    	// screen that gives 539 and 540, and the score label's left margin is 270.
    	int width = outSize.x/2;
    	
    	RelativeLayout.LayoutParams P1 = (RelativeLayout.LayoutParams)btn1.getLayoutParams();
    	P1.width = width-1;
    	btn1.setLayoutParams(P1);
    	
    	RelativeLayout.LayoutParams P2 = (RelativeLayout.LayoutParams)btn2.getLayoutParams();
    	P2.width = width;
    	btn2.setLayoutParams(P2);   	 
    	
    	RelativeLayout.LayoutParams P3 = (RelativeLayout.LayoutParams)tvScore.getLayoutParams();
    	P3.leftMargin = width/2;
    	tvScore.setLayoutParams(P3);     	 
    	
    	try {
			// The fields are read in order; a missing key throws JSONException at that point, so,
			// for example, a missing "score" also leaves the user name unset.
			String uri = "http://img.carapp.example:8888/" + g_user.getString("userHead");
			ImageLoader.getInstance().displayImage(uri, userHead);// 显示图片
			tvScore.setText(g_user.getString("score"));  
			tvUserName.setText(g_user.getString("userAccount"));   
		} catch (JSONException e) {
			e.printStackTrace();
		}    	

        btnleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	self.finish();
            }
        });  
        
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(self, WebActivity.class);
    			intent.putExtra("TITLE", "积分规则");
    			intent.putExtra("URL", "http://docs.carapp.example/agreement/points_agremment.html");
    			startActivity(intent);
            }
        });  
        
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The alert has one confirm button whose handler does nothing.
            	AlertView mAlertView = new AlertView("提示", "开通VIP请联系客服", null, new String[]{"确定"}, null, self, AlertView.Style.Alert, new OnItemClickListener(){
            	    public void onItemClick(Object o,int position){

            	    }
            	});
            	mAlertView.show();
            }
        });         
    }    
}
