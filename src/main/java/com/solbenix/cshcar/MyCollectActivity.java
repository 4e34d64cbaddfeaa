/*
 * Shows a menu screen whose back control closes it and whose four item buttons each open a
 * separate collection screen. onCreate inflates the layout, registers the activity with the
 * application-wide instance, looks up the views by id and then attaches the click handlers. The
 * handlers only launch new activities with empty intents, so this screen keeps no data of its own.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyCollectActivity extends BaseActivity{

    Activity self;

    RelativeLayout nav1;
    TextView btnleft;
    TextView tvTitle;
    Button btnRight;

    RelativeLayout n1;

    /**
     * Each of the four rows groups a container, an icon and the Button that receives the click.
     */
    RelativeLayout rlitem1;
    ImageView self_icon_button_1;
    Button item1;

    RelativeLayout rlitem2;
    ImageView self_icon_button_2;
    Button item2;

    RelativeLayout rlitem3;
    ImageView self_icon_button_3;
    Button item3;

    RelativeLayout rlitem4;
    ImageView self_icon_button_4;
    Button item4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect);

        SysApplication.getInstance().addActivity(this);

        // Kept so the anonymous listeners below can use the activity as their Context and call
        // finish without writing MyCollectActivity.this.
        self = this;

        nav1 = (RelativeLayout)findViewById(R.id.nav1);
        btnleft = (TextView)findViewById(R.id.btn_left);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btnRight = (Button)findViewById(R.id.btnRight);

        n1 = (RelativeLayout)findViewById(R.id.n1);

        rlitem1 = (RelativeLayout)findViewById(R.id.rlitem1);
        self_icon_button_1 = (ImageView)findViewById(R.id.self_icon_button_1);
        item1 = (Button)findViewById(R.id.item1);

        rlitem2 = (RelativeLayout)findViewById(R.id.rlitem2);
        self_icon_button_2 = (ImageView)findViewById(R.id.self_icon_button_2);
        item2 = (Button)findViewById(R.id.item2);

        rlitem3 = (RelativeLayout)findViewById(R.id.rlitem3);
        self_icon_button_3 = (ImageView)findViewById(R.id.self_icon_button_3);
        item3 = (Button)findViewById(R.id.item3);

        rlitem4 = (RelativeLayout)findViewById(R.id.rlitem4);
        self_icon_button_4 = (ImageView)findViewById(R.id.self_icon_button_4);
        item4 = (Button)findViewById(R.id.item4);

        // The back control ends this activity, which returns the user to the activity below it in
        // the task.
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               self.finish();
            }
        });

        // Each item button starts its target screen on top of this one without finishing it, so
        // pressing back there returns here. No extras are put on the intent.
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, MyCSCollectActivity.class);
                startActivity(intent);
            }
        });

        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, MyFSBSCollectActivity.class);
                startActivity(intent);
            }
        });

        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, MySSCollectActivity.class);
                startActivity(intent);
            }
        });

        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, MySellerCollectActivity.class);
                startActivity(intent);
            }
        });
    }
}
