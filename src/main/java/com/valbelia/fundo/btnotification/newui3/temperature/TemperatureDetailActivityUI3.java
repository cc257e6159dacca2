/*
 * Temperature detail screen built on the base view-pager activity. The titles come from
 * R.array.page_titles, and the last body temperature, skin temperature and measure time come from
 * the starting intent. getFragments then makes one TemperatureDetailFragmentUI3 per title, each
 * with those values and its own tab index in TYPE_DATA. After super.onCreate the title bar stub is
 * inflated and styled from theme attributes, and ImmersionBar fits it under the status bar and
 * sets the navigation bar colour.
 */
package com.valbelia.fundo.btnotification.newui3.temperature;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.BaseClientViewPagerAcitivity;
import com.valbelia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 体温详情界面: one TemperatureDetailFragmentUI3 tab per entry of R.array.page_titles. The last
 * body and skin values and their time, passed by the home card, go to every tab.
 */
public class TemperatureDetailActivityUI3 extends BaseClientViewPagerAcitivity {
    public static final String EXTRA_LAST_TEMPERATURE = "EXTRA_LAST_TEMPERATURE";
    public static final String EXTRA_LAST_TEMPERATURE_SURFACE = "EXTRA_LAST_TEMPERATURE_SURFACE";
    public static final String EXTRA_LAST_MEASURE_TIME = "EXTRA_LAST_MEASURE_TIME";

    LinearLayout llTitleLayout;
    TextView tvTitle;
    ImageView ivLeft;
    LinearLayout llLeft;

    double lastTemperature;
    double lastTemperatureSurface;
    Date lastMeasureTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getFragments() reads the titles and the extras, so both are read before super.onCreate.
        mTitles = getResources().getStringArray(R.array.page_titles);

        // Missing extras leave both temperatures at 0 and the time null, and every tab receives
        // those values.
        Intent intent = getIntent();
        if (intent != null) {
            lastTemperature = intent.getDoubleExtra(EXTRA_LAST_TEMPERATURE, 0d);
            lastTemperatureSurface = intent.getDoubleExtra(EXTRA_LAST_TEMPERATURE_SURFACE, 0d);
            lastMeasureTime = (Date) intent.getSerializableExtra(EXTRA_LAST_MEASURE_TIME);
        }

        // The base set-up runs once the titles and the extras are known.
        super.onCreate(savedInstanceState);
        // The layout is set before inflating. A stub that has already been inflated has no parent,
        // so the check keeps inflate from running twice, which ViewStub does not allow.
        vsTop.setLayoutResource(R.layout.ui3_base_title_layout);
        if (vsTop.getParent() != null) {
            initTopView(vsTop.inflate());
        }
        // Tapping the back arrow area closes the screen.
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Passes the base activity's isScrollable flag to the pager.
        mViewPager.setScrollable(isScrollable);
    }

    private void initTopView(View view) {
        llTitleLayout = view.findViewById(R.id.ll_title_layout);
        tvTitle = view.findViewById(R.id.tv_title);
        ivLeft = view.findViewById(R.id.iv_left);
        llLeft = view.findViewById(R.id.ll_left);
        tvTitle.setText(getString(R.string.body_temperature));
        ivLeft.setVisibility(View.VISIBLE);
        TextSizeUtils.setAdaptiveTextSize(tvTitle, 16.0F);

        // Reads four theme attributes by index 0 to 3: the title bar colour, the navigation bar
        // colour, the text colour and the back icon.
        TypedArray ta = obtainStyledAttributes(new int[]{R.attr.style_default_title_bar_color, R.attr.style_default_navigation_bar_color, R.attr.global_text_color, R.attr.global_title_return_back});
        if (ta != null) {
            // Missing colours fall back to white; the indicator strip gets the title bar's colour,
            // so the two read as one bar.
            int titleBgColor = ta.getColor(0, Color.parseColor("#ffffff"));
            llTitleLayout.setBackgroundColor(titleBgColor);
            rl_indicator_layout.setBackgroundColor(titleBgColor);
            // titleBar lets ImmersionBar lay the title layout out below the status bar;
            // autoNavigationBarDarkModeEnable turns the navigation bar icons dark when its colour
            // is light.
            ImmersionBar.with(this)
                    .titleBar(llTitleLayout)
                    .navigationBarColorInt(ta.getColor(1, Color.parseColor("#ffffff")))
                    .autoNavigationBarDarkModeEnable(true).init();
            tvTitle.setTextColor(ta.getColor(2, Color.parseColor("#ffffff")));
            // A missing icon attribute gives resource id 0.
            ivLeft.setImageResource(ta.getResourceId(3, 0));
            // After recycle the TypedArray must not be read again.
            ta.recycle();
        }

        // Passes 50 to the base class as the tab indicator height.
        setIndicatorHeight(50);
    }

    @Override
    protected String[] getTitles() {
        // The same array that onCreate read.
        return mTitles;
    }

    @Override
    protected List<Fragment> getFragments() {
        // With no titles there are no fragments.
        List<Fragment> fragments = new ArrayList<>();
        if (mTitles != null) {
            for (int i = 0; i < mTitles.length; i++) {
                Fragment fragment = TemperatureDetailFragmentUI3.newInstance();
                Bundle bundle = new Bundle();
                // Only the first page loads at once; the others load when shown.
                if (i == 0) {
                    bundle.putBoolean("bundle_is_first_load", true);
                }
                // Every tab gets the same last values.
                bundle.putDouble(EXTRA_LAST_TEMPERATURE, lastTemperature);
                bundle.putDouble(EXTRA_LAST_TEMPERATURE_SURFACE, lastTemperatureSurface);
                bundle.putSerializable(EXTRA_LAST_MEASURE_TIME, lastMeasureTime);
                // TYPE_DATA: "0" day, "1" week, "2" month, "3" year
                bundle.putString("TYPE_DATA", String.valueOf(i));
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    @Override
    protected void setTabStyle() {
        // Asks the base class for the wrap indicator style, passing true.
        initWrapIndicator(true);
    }

    @Override
    protected boolean isSetStatusBar() {
        // The bars are styled through ImmersionBar in initTopView.
        return false;
    }
}
