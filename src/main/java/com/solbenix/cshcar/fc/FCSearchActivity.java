/*
 * Collects the filters for a car listing search and returns them to the screen that started it as
 * a JSON string. The brand, series and model labels are read from names inherited from the base
 * activity and refreshed in onResume. Region, stock status and quote status are chosen in place,
 * through a linked province/city picker and two action sheets. The brand, series and model buttons
 * open the car search choosers, and the inherited brand and series ids decide which chooser comes
 * first. The submit button reads every label back, turns the "不限" (any) text into empty strings,
 * and finishes with result code 5.
 */
package com.solbenix.cshcar.fc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.BaseActivity;
import com.solbenix.cshcar.R;
import com.solbenix.cshcar.SysApplication;
import com.solbenix.cshcar.carsearch.CarSearchChoose1Activity;
import com.solbenix.cshcar.carsearch.CarSearchChoose2Activity;
import com.solbenix.cshcar.carsearch.CarSearchChoose3Activity;
import com.solbenix.cshcar.utils.AreaManager;
import com.solbenix.cshcar.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FCSearchActivity extends BaseActivity
{

    Button btnRight;
    TextView btnleft;
    TextView tvTitle;
    RelativeLayout nav1, n1;

    Button item1;
    Button item2;
    Button item3;
    Button item4;
    Button item5;
    Button item6;
    Button item7;

    RelativeLayout rlitem1, rlitem2, rlitem3;
    RelativeLayout rlitem4, rlitem5, rlitem6, rlitem7;

    TextView tv1, tv2, tv3, tv4, tv5, tv7;

    SVProgressHUD mSVProgressHUD;
    OptionsPickerView pvOptions;
    Activity self;

    /**
     * Options for the stock-status sheet. Entry 0 is the same "不限" text that ReSet writes and that
     * submit turns into an empty filter.
     */
    String[] Status = new String[] { "不限", "现货", "期货" };
    /**
     * Options for the quote-status sheet. Submit matches the label text against these exact
     * strings to get codes "0" to "3", so any edit here must also be made in the item6 handler.
     */
    String[] QStatus = new String[] { "不限", "客户问车，说个行情", "准户比价，拿出诚意", "竞价寻车，等您竞价" };

    /**
     * Every view is looked up before Init runs, because Init attaches listeners to these fields
     * and calls ReSet on them. Calling Init earlier would dereference null views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcsearch);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);

        nav1 = (RelativeLayout)findViewById(R.id.nav1);
        btnleft = (TextView)findViewById(R.id.btn_left);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btnRight = (Button)findViewById(R.id.btnRight);
        n1 = (RelativeLayout)findViewById(R.id.n1);

        rlitem1 = (RelativeLayout)findViewById(R.id.rlitem1);
        tv1 = (TextView)findViewById(R.id.tv1);
        item1 = (Button)findViewById(R.id.item1);

        rlitem2 = (RelativeLayout)findViewById(R.id.rlitem2);
        tv2 = (TextView)findViewById(R.id.tv2);
        item2 = (Button)findViewById(R.id.item2);

        rlitem3 = (RelativeLayout)findViewById(R.id.rlitem3);
        tv3 = (TextView)findViewById(R.id.tv3);
        item3 = (Button)findViewById(R.id.item3);

        rlitem4 = (RelativeLayout)findViewById(R.id.rlitem4);
        tv4 = (TextView)findViewById(R.id.tv4);
        item4 = (Button)findViewById(R.id.item4);

        rlitem5 = (RelativeLayout)findViewById(R.id.rlitem5);
        tv5 = (TextView)findViewById(R.id.tv5);
        item5 = (Button)findViewById(R.id.item5);

        rlitem7 = (RelativeLayout)findViewById(R.id.rlitem7);
        tv7 = (TextView)findViewById(R.id.tv7);
        item7 = (Button)findViewById(R.id.item7);

        rlitem6 = (RelativeLayout)findViewById(R.id.rlitem6);
        item6 = (Button)findViewById(R.id.item6);

        Init();

    }

    /**
     * Runs after onCreate and again whenever this screen comes back to the front, such as after a
     * chooser started below closes. Each of the three labels shows its inherited name, or "不限"
     * when that name is empty. Because onResume follows Init's ReSet, these three labels end up
     * with the inherited text, not the reset text.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (StringUtil.empty(Car_bardName))
        {
            tv1.setText("不限");
        }
        else
        {
            tv1.setText(Car_bardName);
        }

        if (StringUtil.empty(Car_seriesName))
        {
            tv2.setText("不限");
        }
        else
        {
            tv2.setText(Car_seriesName);
        }

        if (StringUtil.empty(Car_categoryName))
        {
            tv3.setText("不限");
        }
        else
        {
            tv3.setText(Car_categoryName);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void Init()
    {
        btnleft.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                self.finish();
            }
        });

        // Calls reSetCarData and then ReSet. ReSet on its own changes only the labels, and tv1 to
        // tv3 are written again from the inherited names on the next onResume.
        btnRight.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                reSetCarData();
                ReSet();
            }
        });

        // Always opens the brand chooser. It passes this class's name under
        // "extra_pre_class_string".
        item1.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(self, CarSearchChoose1Activity.class);
                intent.putExtra("extra_pre_class_string", FCSearchActivity.class.getName());
                startActivity(intent);

            }
        });

        item2.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // With no brand id (zero or negative), the brand chooser opens first. Otherwise
                // the series chooser opens with the id as a string, so bardID_ 12 is sent as "12".
                if (bardID_ <= 0)
                {
                    Intent intent1 = new Intent(self, CarSearchChoose1Activity.class);
                    intent1.putExtra("extra_pre_class_string", FCSearchActivity.class.getName());
                    startActivity(intent1);

                }
                else
                {
                    Intent intent2 = new Intent(self, CarSearchChoose2Activity.class);
                    intent2.putExtra("extra_pre_class_string", FCSearchActivity.class.getName());
                    intent2.putExtra("bardID", String.valueOf(bardID_));
                    startActivity(intent2);
                }

            }
        });

        item3.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Three cases. With neither id positive, the brand chooser opens with "car_brands"
                // set to 0. With both positive, the model chooser opens with the series id. When
                // exactly one is positive, the series chooser opens with the brand id as it
                // stands.
                if (bardID_ <= 0 && seriesID_ <= 0)
                {
                    Intent intent1 = new Intent(self, CarSearchChoose1Activity.class);
                    intent1.putExtra("extra_pre_class_string", FCSearchActivity.class.getName());
                    intent1.putExtra("car_brands", 0);
                    startActivity(intent1);

                }
                else if (bardID_ > 0 && seriesID_ > 0)
                {
                    Intent intent2 = new Intent(self, CarSearchChoose3Activity.class);
                    intent2.putExtra("extra_pre_class_string", FCSearchActivity.class.getName());
                    intent2.putExtra("seriesID", String.valueOf(seriesID_));
                    startActivity(intent2);

                }
                else
                {
                    Intent intent2 = new Intent(self, CarSearchChoose2Activity.class);
                    intent2.putExtra("extra_pre_class_string", FCSearchActivity.class.getName());
                    intent2.putExtra("bardID", String.valueOf(bardID_));
                    startActivity(intent2);
                }
            }
        });

        item4.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A new picker is built on every click. Its second column holds the cities of
                // whichever province is selected in the first.
                pvOptions = new OptionsPickerView(self);
                pvOptions.setPicker(AreaManager.getProvince(), AreaManager.getCity(), true);

                pvOptions.setTitle("请选择");
                pvOptions.setCyclic(false, false, false);

                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener()
                {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3)
                    {
                        // The city lookup indexes the city lists by the province index, so
                        // AreaManager's two lists must stay in the same province order.
                        String opt1tx = AreaManager.getProvince().get(options1);
                        String opt2tx = AreaManager.getCity().get(options1).get(option2);
                        // Joins province and city with one space. Picking province index 2 and
                        // city index 0 gives that province's name, a space, then its first city.
                        String area = opt1tx + " " + opt2tx;
                        tv4.setText(area);
                    }
                });
                pvOptions.show();
            }
        });

        item5.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Action sheet with the Status options and a cancel button. The selected text is
                // written straight into tv5.
                AlertView mAlertViewExt = new AlertView("请选择", null, "取消", null, Status, self,
                        AlertView.Style.ActionSheet, new OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(Object o, int position)
                            { //如果为0则返回的是不限
                                // A position of -1 is ignored, so the label keeps its earlier
                                // value.
                                if (position != -1)
                                {
                                    tv5.setText(Status[position]);
                                }

                            }
                        });
                mAlertViewExt.show();

            }
        });

        item7.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same sheet pattern as item5, but over QStatus. Its result goes to tv7, which
                // submit maps to a numeric code.
                AlertView mAlertViewExt = new AlertView("请选择", null, "取消", null, QStatus, self,
                        AlertView.Style.ActionSheet, new OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(Object o, int position)
                            { //如果为0则返回的是不限
                                if (position != -1)
                                {
                                    tv7.setText(QStatus[position]);
                                }

                            }
                        });
                mAlertViewExt.show();

            }
        });

        item6.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Submit reads the filters back from the label text, not from separate state.
                // Whatever a label shows is what gets sent.
                JSONObject json = new JSONObject();

                try
                {
                    String carBrand = tv1.getText().toString();
                    String carSeries = tv2.getText().toString();
                    String carCategory = tv3.getText().toString();
                    String userAddress = tv4.getText().toString();
                    String carStatus = tv5.getText().toString();
                    //竞价状态 ( 0 不限、1 客户问车，说个行情、2 准户比价，拿出诚意、3 竞价寻车，等您竞价) 
                    String quoteStatus = "";
                    // Label text that matches none of the four QStatus strings leaves quoteStatus
                    // as an empty string.
                    if (tv7.getText().toString().equals("不限"))
                    {
                        quoteStatus = "0";
                    }
                    else if (tv7.getText().toString().equals("客户问车，说个行情"))
                    {
                        quoteStatus = "1";
                    }
                    else if (tv7.getText().toString().equals("准户比价，拿出诚意"))
                    {
                        quoteStatus = "2";
                    }
                    else if (tv7.getText().toString().equals("竞价寻车，等您竞价"))
                    {
                        quoteStatus = "3";
                    }

                    // "不限" means no filter and is sent as an empty string. After a full reset, for
                    // example, carBrand, carSeries, carCategory, userAddress and carStatus are all
                    // "", and quoteStatus is "0".
                    if ("不限".equals(carBrand))
                    {
                        carBrand = "";
                    }
                    if ("不限".equals(carSeries))
                    {
                        carSeries = "";
                    }
                    if ("不限".equals(carCategory))
                    {
                        carCategory = "";
                    }
                    if ("不限".equals(userAddress))
                    {
                        userAddress = "";
                    }
                    if ("不限".equals(carStatus))
                    {
                        carStatus = "";
                    }
                    if ("不限".equals(quoteStatus))
                    {
                        quoteStatus = "";
                    }

                    json.put("carBrand", carBrand);
                    json.put("carSeries", carSeries);
                    json.put("carCategory", carCategory);
                    json.put("userAddress", userAddress);
                    json.put("carStatus", carStatus);
                    json.put("quoteStatus", quoteStatus);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The caller gets the JSON under the "fa" extra with result code 5. Any caller
                // waiting for this screen has to check for that code.
                Intent intent = new Intent();
                intent.putExtra("fa", json.toString());
                setResult(5, intent);
                self.finish();

            }
        });

        //默认
        ReSet();

    }

    /**
     * Puts all six labels back to "不限". That text becomes empty filters on submit, and "0" for the
     * quote status.
     */
    public void ReSet()
    {
        tv1.setText("不限");
        tv2.setText("不限");
        tv3.setText("不限");
        tv4.setText("不限");
        tv5.setText("不限");
        tv7.setText("不限");
    }
}
