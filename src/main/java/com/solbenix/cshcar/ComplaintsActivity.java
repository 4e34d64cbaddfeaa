/*
 * Lets the user file a complaint: tick up to four category boxes, type text, attach up to eight
 * pictures, then post everything as one multipart form. The eight image buttons share
 * index-aligned arrays (imgPath, CUT_imgPath, imageUri), and btnIndex records which slot a tap,
 * dialog or activity result applies to. Tapping a slot opens a camera-or-gallery sheet when the
 * slot is empty and a delete sheet when it is filled. Results come back through onActivityResult,
 * which writes each picture to that slot's fixed file. Submit builds the request in addComments
 * and shows the server's answer in the HUD.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class ComplaintsActivity extends BaseActivity {
    RelativeLayout nav1, n1;
    TextView btnleft, tvTitle, line41, line43, line44, tv1, tv2, tv3, tv4, line50, line52, line54, line55;
    Button btnRight, btn1;
    CheckBox cb1, cb2, cb3, cb4;
    EditText etComments;
    SVProgressHUD mSVProgressHUD;
    Activity self;
    View line42, line45, line46, line47, line48, line49, line51, line53;

    ImageButton file1, file2, file3, file4, file5, file6, file7, file8;
    /**
     * The eight image buttons, one per attachment slot; index i here matches index i in imgPath,
     * CUT_imgPath and imageUri.
     */
    ImageButton[] file = new ImageButton[8];

    /**
     * Per-slot marker: an empty string means the slot is free, and any other value means it holds
     * an image that will be uploaded.
     */
    String imgPath[] = new String[8];
    /**
     * Fixed file for each slot on external storage, named file0.jpg to file7.jpg; this file, not
     * imgPath, is what gets attached on submit.
     */
    File CUT_imgPath[] = new File[8];
    /**
     * Uri of the same slot file, handed to the camera and read back after the crop.
     */
    Uri imageUri[] = new Uri[8];
    /**
     * Slot the current pick or delete applies to; each button sets it before logc, and
     * onActivityResult reads it when the camera or crop returns, so it must not change in between.
     */
    int btnIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaints);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);
        nav1 = (RelativeLayout) findViewById(R.id.nav1);
        btnleft = (TextView) findViewById(R.id.btn_left);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (Button) findViewById(R.id.btnRight);

        n1 = (RelativeLayout) findViewById(R.id.n1);
        line41 = (TextView) findViewById(R.id.line41);
        line42 = findViewById(R.id.line42);
        line43 = (TextView) findViewById(R.id.line43);
        line44 = (TextView) findViewById(R.id.line44);
        line45 = findViewById(R.id.line45);

        cb1 = (CheckBox) findViewById(R.id.cb1);
        tv1 = (TextView) findViewById(R.id.tv1);
        line46 = findViewById(R.id.line46);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        tv2 = (TextView) findViewById(R.id.tv2);
        line47 = findViewById(R.id.line47);
        cb3 = (CheckBox) findViewById(R.id.cb3);
        tv3 = (TextView) findViewById(R.id.tv3);
        line48 = findViewById(R.id.line48);
        cb4 = (CheckBox) findViewById(R.id.cb4);
        tv4 = (TextView) findViewById(R.id.tv4);
        line49 = findViewById(R.id.line49);

        line50 = (TextView) findViewById(R.id.line50);
        line51 = findViewById(R.id.line51);
        line52 = (TextView) findViewById(R.id.line52);
        etComments = (EditText) findViewById(R.id.etComments);
        line53 = findViewById(R.id.line53);
        line54 = (TextView) findViewById(R.id.line54);
        line55 = (TextView) findViewById(R.id.line55);
        btn1 = (Button) findViewById(R.id.btn1);
        // Fills the slot array used everywhere else; Init below attaches listeners through it, so
        // this must happen first.
        file[0] = (ImageButton) findViewById(R.id.file1);
        file[1] = (ImageButton) findViewById(R.id.file2);
        file[2] = (ImageButton) findViewById(R.id.file3);
        file[3] = (ImageButton) findViewById(R.id.file4);
        file[4] = (ImageButton) findViewById(R.id.file5);
        file[5] = (ImageButton) findViewById(R.id.file6);
        file[6] = (ImageButton) findViewById(R.id.file7);
        file[7] = (ImageButton) findViewById(R.id.file8);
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

    //获取从相册或者相机返回的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            //选择相册后
            if (requestCode == 200 && data != null) {
                // Only the first eight paths are used: with 11 picks count is 8, with 3 it is 3.
                String[] all_path = data.getStringArrayExtra("all_path");
                int count = all_path.length <= 8 ? all_path.length : 8;
                Bitmap bitmap[] = new Bitmap[count];

                // Gallery picks fill slots from 0 upward regardless of btnIndex and overwrite what
                // those slots held; with 3 picks, slots 0 to 2 change and 3 to 7 keep their
                // content.
                for (int i = 0; i < count; i++) {
                    try {
                        // Writes a downscaled copy to the slot's own fixed file, the same one
                        // CUT_imgPath[i] points to, so the upload picks it up.
                        File f = new File(Environment.getExternalStorageDirectory(), "file" + i + ".jpg");
                        f.createNewFile();
                        FileOutputStream fOut = new FileOutputStream(f);
                        bitmap[i] = getSmallBitmap(all_path[i]);
                        bitmap[i].compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        file[i].setImageBitmap(bitmap[i]);
                        // The marker is set only after compress and display succeed; an exception
                        // earlier leaves the slot as it was and is ignored silently.
                        imgPath[i] = f.getAbsolutePath();
                        fOut.flush();
                        fOut.close();
                    } catch (Exception e) {

                    }
                }
            }
            //选择拍照后
            if (requestCode == 1) {
                // Camera result: starts a crop on the slot's Uri; the requestCode 2 branch below
                // reads the image back from that same Uri.
                cropImageUri(imageUri[btnIndex], 0, 0, 2);
            }
            if (requestCode == 2) {
                try {
                    // Reads the cropped image from the slot Uri and marks the slot filled; a
                    // missing file only prints the stack trace and leaves the slot unchanged.
                    Bitmap bitmap = BitmapFactory.decodeStream(
                            this.getContentResolver().openInputStream(imageUri[btnIndex]));
                    file[btnIndex].setImageBitmap(bitmap);
                    imgPath[btnIndex] = imageUri[btnIndex].getPath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets all eight slots to empty, then wires the click handlers; it relies on the views bound
     * in onCreate.
     */
    public void Init() {
        //初始化文件路径及Uri
        for (int i = 0; i < imageUri.length; i++) {
            CUT_imgPath[i] = new File(Environment.getExternalStorageDirectory(), "file" + i + ".jpg");
            imageUri[i] = Uri.fromFile(CUT_imgPath[i]);
            imgPath[i] = "";
        }
        //返回
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        //打电话
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MakeCall("4000000000");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //提交信息
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The HUD is shown before the request is built; the response callbacks in
                    // addComments replace or dismiss it.
                    mSVProgressHUD.show();
                    closekb(etComments);
                    addComments();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //选择或删除图片
        file[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each slot button records its index first, so logc, both dialogs and the activity
                // result all act on this slot.
                btnIndex = 0;
                logc();
            }
        });
        file[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnIndex = 1;
                logc();
            }
        });
        file[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnIndex = 2;
                logc();
            }
        });
        file[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnIndex = 3;
                logc();
            }
        });
        file[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnIndex = 4;
                logc();
            }
        });
        file[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnIndex = 5;
                logc();
            }
        });
        file[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnIndex = 6;
                logc();
            }
        });
        file[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnIndex = 7;
                logc();
            }
        });
    }

    //图片
    public void logc() {
        closekb(etComments);
        // An empty marker means the slot is free, so the user is offered camera or gallery; a
        // filled slot gets a delete prompt instead.
        if ("".equals(imgPath[btnIndex])) {
            tackPic();
        } else {
            delPic();
        }
    }

    public void tackPic(){
        new AlertView("上传图片", null, "取消", null,
                new String[]{"拍照", "从相册中选择"},
                self, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if(position==0){
                    try {
                        // Camera output goes to this slot's Uri with request code 1, which
                        // onActivityResult answers by cropping.
                        TakeImage(imageUri[btnIndex], 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(position==1){
                    try {
                        // The gallery result is read back under request code 200 as an all_path
                        // string array.
                        SelectImage(self);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).show();
    }

    public void delPic(){
        new AlertView("删除图片", null, "取消", null,
                new String[]{"删除"},
                self, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if(position==0){
                    try {
                        // Clearing the marker is enough to keep the slot out of the upload,
                        // because addComments attaches only slots whose imgPath is non-empty; the
                        // file on storage is left in place.
                        imgPath[btnIndex]="";
                        file[btnIndex].setImageBitmap(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).show();
    }

    /**
     * Combines the ticked categories and typed text into one comments value, adds the user fields
     * and every filled image slot, and posts the form; an exception while reading g_user
     * propagates to the submit button's catch.
     */
    public void addComments() throws Exception {
        // Each ticked category appends its label and a space before the typed text; with boxes 1
        // and 3 ticked and text x, the result is label 1, space, label 3, space, x, and with
        // nothing ticked it is just the text.
        String comment = "";
        if (cb1.isChecked()) {
            comment += "平台信息虚假 ";
        }
        if (cb2.isChecked()) {
            comment += "买家诚信举报 ";
        }
        if (cb3.isChecked()) {
            comment += "卖家诚信举报 ";
        }
        if (cb4.isChecked()) {
            comment += "客服投诉 ";
        }
        comment += etComments.getText().toString();
        // false keeps the library's default SSL socket factory; 80 and 443 are the HTTP and HTTPS
        // ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("commentsType", "1");//投诉
        params.put("contactPhone", g_user.getString("contactPhone"));
        params.put("comments", comment);
        params.put("userName", g_user.getString("userName"));
        params.put("userID", g_user.getString("id"));
        params.put("token", g_user.getString("token"));
        // Only filled slots are attached, each under file plus its slot index; with slots 0 and 3
        // filled, the form carries file0 and file3.
        for (int i = 0; i < imgPath.length; i++) {
            if (!"".equals(imgPath[i])) {
                params.put("file" + i, CUT_imgPath[i], "image/jpeg");
            }
        }
        client.post("https://i.carservice.example/index.php?api=json&c=cc&a=add", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The body is JSON in which c equal to "1" means accepted; otherwise d carries
                    // the message to show.
                    String str = new String(response);
                    JSONObject json = new JSONObject(str);
                    String c = json.getString("c");
                    if ("1".equals(c)) {
                        mSVProgressHUD.showSuccessWithStatus("提交成功，我们很重视您投诉内容，我们将安排专员与您联系");
                        // The delay keeps the success message visible for one second before the
                        // screen closes.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                self.finish();
                            }
                        }, 1000);
                    } else {
                        String d = json.get("d").toString();
                        mSVProgressHUD.showErrorWithStatus(d, SVProgressHUD.SVProgressHUDMaskType.Clear);
                    }
                } catch (Exception e) {
                    // An unparseable body or a missing key only hides the HUD, without showing a
                    // message.
                    mSVProgressHUD.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network or HTTP error also just hides the HUD.
                mSVProgressHUD.dismiss();
            }
        });
    }

}
