/*
 * Shows a two-tab screen: a ViewPager holds an IncomeFragment and a TixianFragment through
 * CommonPSTAdapter, and above it sit two text tabs, each with an underline view. onCreate runs
 * initView, initData and initListener in that order, because the adapter and the listeners need
 * the views that initView looks up. The tab highlight is kept in step from both sides: tapping a
 * tab highlights it and moves the pager, and swiping fires onPageSelected, which highlights the
 * matching tab. Both paths call resetColor first, so exactly one tab ends up highlighted.
 */
package com.zennetix.ps;

import adapter.CommonPSTAdapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fragment.IncomeFragment;
import fragment.TixianFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户--账户明细
 */
public class AccountMingxiActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView close;
    private ViewPager viewpager;

    private LinearLayout ll1;
    private TextView tv1;
    private View line1;
    private LinearLayout ll2;
    private TextView tv2;
    private View line2;
    /**
     * Page order here is tab order: index 0 belongs to tv1/line1 and index 1 to tv2/line2.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountmingxi);
        // The views must be looked up before initData sets the adapter and initListener attaches
        // listeners.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        close = (ImageView) findViewById(R.id.close);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        tv1 = (TextView) findViewById(R.id.tv1);
        line1 = findViewById(R.id.line1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        tv2 = (TextView) findViewById(R.id.tv2);
        line2 = findViewById(R.id.line2);
        viewpager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        fragments = new ArrayList<Fragment>();
        IncomeFragment income = new IncomeFragment();
        TixianFragment tixian = new TixianFragment();
        fragments.add(income);
        fragments.add(tixian);
        CommonPSTAdapter adapter1 = new CommonPSTAdapter(getSupportFragmentManager(), this, fragments);
        // Retains up to fragments.size() pages on each side of the current one, so with two pages
        // neither fragment is torn down when the user switches tabs.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(adapter1);
    }

    /**
     * 控件注册监听器
     */
    private void initListener() {
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        close.setOnClickListener(this);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Only positions 0 and 1 are handled; any other position changes no styling.
                switch (arg0) {
                    case 0:
                        resetColor();
                        line1.setVisibility(View.VISIBLE);
                        tv1.setTextColor(Color.rgb(1, 205, 136));
                        line1.setBackgroundColor(Color.rgb(1, 205, 136));
                        break;
                    case 1:
                        resetColor();
                        tv2.setTextColor(Color.rgb(1, 205, 136));
                        line2.setVisibility(View.VISIBLE);
                        line2.setBackgroundColor(Color.rgb(1, 205, 136));
                        break;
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

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // setCurrentItem only fires onPageSelected when the page actually changes, so the styling
        // here also covers a tap on the tab that is already current.
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.tv1:
                resetColor();
                line1.setVisibility(View.VISIBLE);
                tv1.setTextColor(Color.rgb(1, 205, 136));
                line1.setBackgroundColor(Color.rgb(1, 205, 136));
                viewpager.setCurrentItem(0);
                break;
            case R.id.tv2:
                resetColor();
                tv2.setTextColor(Color.rgb(1, 205, 136));
                line2.setVisibility(View.VISIBLE);
                line2.setBackgroundColor(Color.rgb(1, 205, 136));
                viewpager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Sets both tabs and both underlines to grey rgb(56,56,56) and hides both underlines; callers
     * then recolor and show only the selected one.
     */
    public void resetColor() {
        tv1.setTextColor(Color.rgb(56, 56, 56));
        tv2.setTextColor(Color.rgb(56, 56, 56));
        line1.setBackgroundColor(Color.rgb(56, 56, 56));
        line2.setBackgroundColor(Color.rgb(56, 56, 56));
        line2.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
    }

}
