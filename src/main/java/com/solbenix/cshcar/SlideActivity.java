/*
 * Runs a full-screen, non-looping guide of four local images, btbuy_loading_1 to btbuy_loading_4,
 * in a ConvenientBanner. An enter button stays hidden until the last page is selected. Tapping it
 * stores "is_first_use_boolean" as false, opens MainActivity and finishes this screen.
 */
package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solbenix.cshcar.base.SpConfig;

import java.util.ArrayList;

public class SlideActivity extends BaseActivity {

    Activity self;
    ConvenientBanner cBanner;
    SVProgressHUD mSVProgressHUD;
    Button btn1;

    ArrayList<Integer> localImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the window is full screen from its first layout.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.slide);
        SysApplication.getInstance().addActivity(this);
        self = this;
        mSVProgressHUD = initHUD(self);

        btn1 = (Button) findViewById(R.id.btn1);
        // Hidden at start; only the page listener makes it visible.
        btn1.setVisibility(View.GONE);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before leaving, and finish() takes this screen off the back
                // stack, so Back doesn't return to the guide.
                SpConfig.getInstance().putBool("is_first_use_boolean", false);
                startActivity(new Intent(self, MainActivity.class));
                self.finish();
            }
        });

        // i runs from 1 to 4, giving four pages at positions 0 to 3. The check for position 3 in
        // onPageSelected depends on this count.
        for (int i = 1; i < 5; i++) {
            localImages.add(getResId("btbuy_loading_" + i, R.drawable.class));
        }

        cBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        cBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, localImages);
        // Without looping, page 3 is the true last page and can't wrap around to page 0.
        cBanner.setCanLoop(false);
        cBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});

        cBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });

        cBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The enter button is shown only on the last guide page
                if (position == 3) {
                    btn1.setVisibility(View.VISIBLE);
                } else {
                    btn1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
