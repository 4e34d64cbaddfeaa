/*
 * Declares the personal-centre fragment, whose only behaviour is to return R.layout.home_4_new
 * from getMainLyaoutId. Its onResume and onDestroy overrides only call super. No code shown here
 * assigns its view fields.
 */
package com.solbenix.cshcar;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbenix.cshcar.base.UIBaseFragment;

public class PersonalInfoFragment extends UIBaseFragment{
	
	private Button btnleft4;
	private TextView tvTitle4;
	private Button btnRight5;
	private RelativeLayout nav4;
	private RelativeLayout rel_feedback,rel_share;
	private RelativeLayout rl_play_aiders;
	private RelativeLayout rl_order;
	private LinearLayout rl_receiveAddress;
	
	RelativeLayout rlitem5,rlitem9;
	//我的消息
	private RelativeLayout item1,rel_my_message;
	//我的流转
	private RelativeLayout rel_my_stream;
    private RelativeLayout rel_my_wallet;
	private RelativeLayout rel_my_collection;
	ImageView self_icon_button;

	
	@Override
	public void  onResume() {
		super.onResume();
	}
	private ImageView icon_vip;
	private ImageView icon_4s;
	private ImageView icon_check;
	private TextView userCredibility;
	private TextView userAddress;
	private TextView userName;
	private RectangleView userHead;
	
	private TextView tbs,tcs,tlogc,tnews,twallet;
	private ImageView dbs,dcs,dlogc,dnews,dwallet;
	private RelativeLayout n1;
	private View line41,line42,line43,line44,line45,line46,line47,line48;
	/**
	 * The array has seven slots, and each one holds null until something assigns it.
	 */
	private Button[] btn = new Button[7];
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getMainLyaoutId() {
		return R.layout.home_4_new;
	}

	private RelativeLayout rlitem2, rlitem3, rlitem4, rlitem6,
			rlitem7, rlitem8,rlitem10,rlitem11,rlitem12;
	private ImageView self_icon_button_1;
	private ImageView self_icon_button_2;
	private ImageView self_icon_button_3;
	private ImageView self_icon_button_4;
	private ImageView self_icon_button_5;
	private ImageView self_icon_button_6;
	private ImageView self_icon_button_7;
	private ImageView self_icon_button_8;
	private ImageView self_icon_button_10;
	private ImageView self_icon_button_11;
}
