/*
 * Builds a home screen fragment that fills itself from three JSON POST requests (banner, ticker
 * and a paged car list) and routes taps to other activities. init restores the saved user and
 * starts those requests, while initView and initEvent bind the views and the shortcut buttons.
 * Every response is checked for a field c equal to "1" before its d payload is used. The car list,
 * the page number and the ticker row count are fields shared between the request callbacks, the
 * pull-to-refresh listener and the handler, while a Timer thread only posts handler messages. A
 * car id taken from a banner or a ticker row goes through ShowCarInfo, which picks a detail
 * activity by the record's dataTypes.
 */
package com.solbenix.cshcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solbenix.cshcar.base.UIBaseFragment;
import com.solbenix.cshcar.bs.BSAddActivity;
import com.solbenix.cshcar.bs.BSDetailActivity;
import com.solbenix.cshcar.cs.CSAddActivity;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.fc.FCDetailActivity;
import com.solbenix.cshcar.logistics.LogisticsAddActivity;
import com.solbenix.cshcar.ss.SSCarActivity;
import com.solbenix.cshcar.ss.SSCarDetailActivity;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends UIBaseFragment
{
	private RelativeLayout rlall;
	private Button btn1, btn2, btn3, btn4, btn5, btn6;
	/**
	 * Holds the same six buttons as btn1 to btn6 at indexes 1 to 6, so slot 0 stays null; the
	 * listeners and the margin loop both index it from 1.
	 */
	Button[] btn = new Button[7];
	private RelativeLayout rlxk;
	private ImageView imgkx;
	private RelativeLayout tranShowContent;
	private RelativeLayout tranShow;
	private RelativeLayout rlss;
	private Button btnss;
	private GridView ssgrid;
	private PullToRefreshScrollView mainSV;
	/**
	 * Cards shown in the grid, in server order; each page is appended here, and the list is
	 * cleared only by the pull-down reset. gvAdapter is built over this same list, so changes show
	 * once notifyDataSetChanged is called.
	 */
	List<JSONObject> ssList = new ArrayList<JSONObject>();
	GridViewAdapter gvAdapter;
	/**
	 * Count of ticker rows built by the last successful loadTran; the handler uses it to decide
	 * where the scroll wraps.
	 */
	int line = 1;
	/**
	 * Pixel height of one ticker row, set to 48 in init; loadTran spaces rows by it, and the
	 * handler scrolls by two of it per tick.
	 */
	int tranShowSingLineHeight = 0;
	Activity self;
	SVProgressHUD mSVProgressHUD;
	/**
	 * 1-based page requested by loadSSCar; pull-up raises it before the request, and the callbacks
	 * lower it again when that page is empty or the request fails.
	 */
	int pageNumber = 1;
	private ConvenientBanner convenientBanner;
	List<String> networkImages = new ArrayList<String>();
	/**
	 * Parallel to networkImages by banner position: entry i holds the link and title of image i.
	 */
	String[] banderURL, banderTitle;
	Timer tranTimer;

	@Override
	public int getMainLyaoutId()
	{
		return R.layout.fragment_home;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// Stops the ticker thread before the views go away and drops any tick already queued, so
		// handleMessage cannot move tranShow afterwards.
		if (tranTimer != null)
		{
			tranTimer.cancel();
			tranTimer = null;
		}
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public void init(Intent intent)
	{
		super.init(intent);
		try
		{
			// ReadData yields null when the file is missing or unreadable; that case, a bad cast
			// or bad JSON all end in the catch, which leaves g_user null.
			BaseActivity.g_user = new JSONObject((String)this.ReadData("User.Config"));
		}
		catch (Exception e)
		{
			BaseActivity.g_user = null;
			e.printStackTrace();
		}

		self = this.getActivity();
		mSVProgressHUD = BaseActivity.initHUD(self);
		// Must be set before loadTran's callback and the handler run, since both lay out ticker
		// rows in multiples of it.
		tranShowSingLineHeight = 48;

		this.loadBander();

		// loadTran and loadSSCar both declare Exception and share one try, so if loadTran threw,
		// loadSSCar would be skipped; loadBander runs outside it.
		try
		{
			this.loadTran();
			this.loadSSCar();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void initView()
	{
		super.initView();

		mainSV = this.getViewById(R.id.mainSV);

		convenientBanner = this.getViewById(R.id.convenientBanner);

		rlall = this.getViewById(R.id.rlall);
		btn1 = this.getViewById(R.id.btn1);
		btn2 = this.getViewById(R.id.btn2);
		btn3 = this.getViewById(R.id.btn3);
		btn4 = this.getViewById(R.id.btn4);
		btn5 = this.getViewById(R.id.btn5);
		btn6 = this.getViewById(R.id.btn6);

		// 社区快讯begin
		rlxk = this.getViewById(R.id.rlxk);
		imgkx = this.getViewById(R.id.imgkx);

		tranShowContent = this.getViewById(R.id.tranShowContent);
		tranShow = this.getViewById(R.id.tranShow);

		// 社区快讯end

		// 宿舍车begin
		rlss = this.getViewById(R.id.rlss);
		btnss = this.getViewById(R.id.btnss);
		ssgrid = this.getViewById(R.id.ssgrid);
		// 宿舍车end

		btn[1] = this.getViewById(R.id.btn1);
		btn[2] = this.getViewById(R.id.btn2);
		btn[3] = this.getViewById(R.id.btn3);
		btn[4] = this.getViewById(R.id.btn4);
		btn[5] = this.getViewById(R.id.btn5);
		btn[6] = this.getViewById(R.id.btn6);

		Point outSize = new Point();
		this.getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);

		RelativeLayout.LayoutParams rlallLLP = (RelativeLayout.LayoutParams)rlall.getLayoutParams();
		// Left margin for the first three shortcut buttons, taken from the screen width in pixels:
		// a 1080 px wide screen gives (360 - 47) / 2 = 156 with integer division.
		int left = (outSize.x / 3 - 47) / 2;
		for (int i = 1; i < 4; i++)
		{
			RelativeLayout.LayoutParams btnLLP = (RelativeLayout.LayoutParams)btn[i].getLayoutParams();
			btnLLP.leftMargin = left;
			btn[i].setLayoutParams(btnLLP);
		}

		gvAdapter = new GridViewAdapter(self, ssList);
		ssgrid.setAdapter(gvAdapter);
		ssgrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// 获取点击的数据
				JSONObject map = ssList.get(arg2);
				Intent intent = new Intent(self, SSCarDetailActivity.class);
				intent.putExtra("car", map.toString());
				startActivity(intent);
			}
		});

		mainSV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mainSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// 下拉
				pageNumber = 1;
				ssList.clear();
				try
				{
					loadSSCar();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// 上拉
				pageNumber++;
				try
				{
					loadSSCar();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void initEvent()
	{
		super.initEvent();

		btn[1].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openActivity(SSCarActivity.class);
			}
		});
		btn[2].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// checkAuthorize gates each add screen; when it returns false, no activity is
				// started.
				if (checkAuthorize(getActivity()))
				{
					Intent intent = new Intent(getActivity(), CSAddActivity.class);
					startActivity(intent);
				}
			}
		});
		btn[3].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (checkAuthorize(getActivity()))
				{
					Intent intent = new Intent(getActivity(), BSAddActivity.class);
					startActivity(intent);
				}
			}
		});
		btn[4].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (checkAuthorize(getActivity()))
				{
					Intent intent = new Intent(getActivity(), LogisticsAddActivity.class);
					startActivity(intent);
				}
			}
		});
		btn[6].setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ComplaintsActivity.class);
				startActivity(intent);
			}
		});

		btnss.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 进入宿舍车列表
				Intent intent = new Intent(getActivity(), SSCarActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Must run after loadBander has filled networkImages, banderURL and banderTitle, because the
	 * click handler indexes the arrays by banner position.
	 */
	public void showBander()
	{
		// 网络加载例子
		convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>()
		{

			@Override
			public NetworkImageHolderView createHolder()
			{
				return new NetworkImageHolderView();
			}
		}, networkImages).setPageIndicator(new int[] {
				R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused
		});
		convenientBanner.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				try
				{
					String url = banderURL[position].toLowerCase();
					if (url.startsWith("http://") || url.startsWith("https://"))
					{
						Intent it = new Intent(self, WebActivity.class);
						it.putExtra("TITLE", banderTitle[position]);
						it.putExtra("URL", banderURL[position]);
						startActivity(it);
					}
					else
					{
						String carID = url.split("//")[1];
						ShowCarInfo(carID);
					}
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	public void loadBander()
	{
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.add("userName", "userName");
		params.add("userID", "");
		params.add("token", "");
		client.post("https://i.carmarket.example/index.php?api=json&c=bander&a=query", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				// called before request is started
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					String result = new String(response);
					JSONObject jObject = new JSONObject(result);
					String c = jObject.getString("c");
					// Only c equal to "1" means success; d is then read as text and parsed into an
					// array of banner entries, and anything else shows d as the error message.
					if ("1".equals(c))
					{
						JSONArray array = new JSONArray(jObject.getString("d"));

						banderURL = new String[array.length()];
						banderTitle = new String[array.length()];
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject j = array.getJSONObject(i);
							// The image path is joined to a fixed host, and the image is appended
							// at position i so it lines up with banderURL[i] and banderTitle[i].
							networkImages.add("http://i.carmarket.example:8888/" + j.getString("img"));
							banderURL[i] = j.getString("url");
							banderTitle[i] = j.getString("title");
						}
						showBander();
					}
					else
					{
						String errorInfo = jObject.get("d").toString();
						mSVProgressHUD.showErrorWithStatus(errorInfo, SVProgressHUD.SVProgressHUDMaskType.Clear);
					}
				}
				catch (Exception e)
				{

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				// called when response HTTP status is "4XX"
				// (eg. 401, 403, 404)
			}

			@Override
			public void onRetry(int retryNo)
			{
				// called when request is retried
			}
		});
	}

	public void loadSSCar() throws Exception
	{
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		// pageNumber is read when the request is built, so callers must set it before calling;
		// expirationTime is the date from BaseActivity.getDate.
		params.put("expirationTime", BaseActivity.getDate());
		params.put("pageNumber", pageNumber);
		params.put("pageSize", "10");
		params.put("dataTypes", "0"); // 单独加载宿舍车
		client.post("https://i.carmarket.example/index.php?api=json&c=car&a=query", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				// called before request is started
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					// Ends the pull spinner before parsing, so it stops even when the body is
					// malformed and the catch runs.
					mainSV.onRefreshComplete();

					String result = new String(response);
					JSONObject jObject = new JSONObject(result);
					String c = jObject.getString("c");
					if ("1".equals(c))
					{
						JSONArray d = jObject.getJSONArray("d");
						for (int i = 0; i < d.length(); i++)
						{
							ssList.add(d.getJSONObject(i));
						}
						// The grid height is recomputed from the new list size before the adapter
						// is told to redraw.
						setGridView();
						gvAdapter.notifyDataSetChanged();

						// An empty page means the end was passed, so the counter goes back one,
						// clamped to 1, and the next pull-up asks for the same page again. For
						// example, an empty reply to page 3 sets it to 2, so the next pull-up
						// requests page 3 again.
						if (d.length() == 0)
						{
							pageNumber--;
							if (pageNumber <= 0)
							{
								pageNumber = 1;
							}

							mSVProgressHUD.showInfoWithStatus("没有数据了");
						}
					}
				}
				catch (Exception e)
				{
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				// called when response HTTP status is "4XX"
				// (eg. 401, 403, 404)
				if (pageNumber > 1)
				{
					pageNumber--;
				}
				mSVProgressHUD.dismiss();
				mainSV.onRefreshComplete();
			}

			@Override
			public void onRetry(int retryNo)
			{
				// called when request is retried
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	private void setGridView()
	{
		int size = ssList.size();
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ssgrid.getLayoutParams();
		// Rows are half the card count, rounded up: 5 cards give ceil(2.5) = 3 rows, and at
		// density 2.0 the grid becomes 3 * 170 * 2 = 1020 px tall.
		int hh = (int)Math.ceil(size / 2.0f);
		lp.height = (int)(hh * 170 * density);
		ssgrid.setLayoutParams(lp);

		ssgrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	public void ShowCarInfo(String carID) throws Exception
	{
		// The HUD shown here is dismissed on success, on parse errors and on failure; a c other
		// than "1" replaces it with the error text from d.
		mSVProgressHUD.show();
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		params.put("id", carID);
		client.post("https://i.carmarket.example/index.php?api=json&c=car&a=getCarInfo", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				// called before request is started
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					String result = new String(response);
					JSONObject jObject = new JSONObject(result);
					String c = jObject.getString("c");
					if ("1".equals(c))
					{
						mSVProgressHUD.dismiss();

						JSONObject o = new JSONObject(jObject.getString("d"));

						// dataTypes picks the detail screen: 0, 1, 2 and 3 each open their own
						// activity with the record as the car extra. Any other value opens
						// nothing, though the HUD is already dismissed.
						if ("0".equals(o.getString("dataTypes")))
						{
							Intent it = new Intent(self, SSCarDetailActivity.class);
							it.putExtra("car", o.toString());
							startActivity(it);
						}
						else if ("1".equals(o.getString("dataTypes")))
						{
							Intent it = new Intent(self, CSDetailActivity.class);
							it.putExtra("car", o.toString());
							startActivity(it);
						}
						else if ("2".equals(o.getString("dataTypes")))
						{
							Intent it = new Intent(self, FCDetailActivity.class);
							it.putExtra("car", o.toString());
							startActivity(it);
						}
						else if ("3".equals(o.getString("dataTypes")))
						{
							Intent it = new Intent(self, BSDetailActivity.class);
							it.putExtra("car", o.toString());
							startActivity(it);
						}
					}
					else
					{
						String errorInfo = jObject.get("d").toString();
						mSVProgressHUD.showErrorWithStatus(errorInfo, SVProgressHUD.SVProgressHUDMaskType.Clear);
					}
				}
				catch (Exception e)
				{
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				// called when response HTTP status is "4XX"
				// (eg. 401, 403, 404)
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo)
			{
				// called when request is retried
			}
		});
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	public void loadTran() throws Exception
	{
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		RequestParams params = new RequestParams();
		client.post("https://i.carmarket.example/tran.php", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				// called before request is started
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					// The row count restarts at 0 and is raised once per entry, so after the loop
					// it equals the number of rows added by this response.
					line = 0;

					String result = new String(response);
					JSONObject r = new JSONObject(result);
					String c = r.getString("c");
					if ("1".equals(c))
					{
						final JSONArray tranArray = r.getJSONArray("d");

						String msg = "";
						for (int i = 0; i < tranArray.length(); i++)
						{
							JSONObject data = tranArray.getJSONObject(i);

							String dataTypes = data.getString("dataTypes");
							String phone = data.getString("userConnectPhone");
							String carSeries = data.getString("carSeries");

							String TAG = "在寻";
							if ("1".equals(dataTypes))
							{
								TAG = "在售";
							}
							if (!"".equals(msg))
							{
								String.format("%s<br/>", msg);
							}
							// Masks the phone number by keeping the first 3 characters and
							// everything from index 7 on, so 12345678901 becomes 123****8901. A
							// number shorter than 7 characters throws, which ends the whole loop
							// in the catch.
							phone = String.format("%s****%s", phone.substring(0, 3), phone.substring(7, phone.length()));
							// msg is rebuilt for each entry, so each row's text shows only its own
							// entry.
							msg = String.format("%s %s %s", phone, TAG, carSeries);

							line++;

							// 设置label
							RelativeLayout.LayoutParams imgLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// Row n (line = n) sits at (n - 1) * 48 px, with the icon 5 px lower
							// than the text and button of the same row; row 3 puts the icon at 101
							// and the text at 96.
							imgLP.topMargin = (line - 1) * tranShowSingLineHeight + 5;
							ImageView img = new ImageView(self);
							if ("1".equals(dataTypes))
							{
								img.setImageResource(R.drawable.home_onsale);
							}
							else
							{
								img.setImageResource(R.drawable.home_onfind);
							}
							img.setPadding(0, 0, 0, 0);
							tranShow.addView(img, imgLP);

							RelativeLayout.LayoutParams txtLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							txtLP.topMargin = (line - 1) * tranShowSingLineHeight;
							txtLP.leftMargin = 80;
							TextView txt = new TextView(self);
							txt.setTextSize(12);
							txt.setText(msg);
							txt.setPadding(0, 2, 0, 2);
							txt.setTextColor(BaseActivity.Hex2RGB("cccccc"));
							tranShow.addView(txt, txtLP);

							// A transparent, full-width button one row high is added last over the
							// icon and text, which makes the whole row the tap target.
							RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tranShowSingLineHeight);
							btnLP.topMargin = (line - 1) * tranShowSingLineHeight;
							Button btn = new Button(self);
							btn.setBackgroundColor(Color.TRANSPARENT);
							// The loop index is stored as the tag so the listener can find which
							// tranArray entry was tapped; tranArray is final so the listener can
							// still read it later.
							btn.setTag(i);
							btn.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									int idx = Integer.valueOf(v.getTag().toString()); // 获取当前选择对象的索引
									try
									{
										String id = tranArray.getJSONObject(idx).get("id").toString();
										ShowCarInfo(id);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
							tranShow.addView(btn, btnLP);
						}

						// Ticks every 5 s after a 5 s delay, off the main thread, so the timer
						// only posts message 1 to the handler, which touches the views. The timer
						// is cancelled in onDestroy, and each successful load starts another
						// one.
						tranTimer = new Timer();
						tranTimer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								handler.sendMessage(handler.obtainMessage(1));
							}
						}, 5000L, 5000L);
					}
				}
				catch (Exception e)
				{
					mSVProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				// called when response HTTP status is "4XX"
				// (eg. 401, 403, 404)
				mSVProgressHUD.dismiss();
			}

			@Override
			public void onRetry(int retryNo)
			{
				// called when request is retried
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 滚动快讯
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:
					// Each tick scrolls tranShow up by two rows (96 px) through a negative top
					// margin and wraps to 0 once the margin passes -(line - 2) * 48. With 5 rows
					// the limit is -144: margins go 0, then -96, then -192, which is below the
					// limit, so the margin resets to 0.
					RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams)tranShow.getLayoutParams();
					LP.topMargin -= tranShowSingLineHeight * 2;

					int top = line * tranShowSingLineHeight;
					if (LP.topMargin < (top - tranShowSingLineHeight * 2) * (-1))
					{
						LP.topMargin = 0;
					}
					tranShow.setLayoutParams(LP);

					break;
				default:
					break;
			}
		}
	};

	// 获取本地数据
	public Object ReadData(String filename)
	{
		// Reads one Java-serialized object from the app's private file; any failure, including a
		// missing file, is printed and returns null, which init turns into a null user.
		Object result = null;
		try
		{
			FileInputStream stream = this.getActivity().openFileInput(filename);
			ObjectInputStream ois = new ObjectInputStream(stream);
			result = ois.readObject();
			ois.close();
			stream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = null;
		}

		return result;
	}
}
