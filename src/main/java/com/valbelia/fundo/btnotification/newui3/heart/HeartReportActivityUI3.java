/*
 * Shows a tabbed heart rate detail screen. It reads the latest heart rate value and its time from
 * the launching Intent, then builds one HeartReportFragmentUI3 page for each entry of the
 * page_titles string array and passes those values and the page index to each page. The title bar
 * is inflated into the base class's vsTop stub and colored from theme attributes, with white as
 * the fallback, and the same background goes on the indicator layout. The left title button closes
 * the screen and the right one opens HeartRateVariabilityActivityUI3.
 */
package com.valbelia.fundo.btnotification.newui3.heart;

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
import com.valbelia.fundo.btnotification.newui3.hrv.HeartRateVariabilityActivityUI3;
import com.valbelia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 心率详情界面
 */
public class HeartReportActivityUI3 extends BaseClientViewPagerAcitivity {
    /**
     * Keys for the Intent extras; the same keys are reused in every fragment's argument Bundle.
     */
    public static final String EXTRA_LAST_HEART_RATE = "EXTRA_LAST_HEART_RATE";
    public static final String EXTRA_LAST_HEART_RATE_TIME = "EXTRA_LAST_HEART_RATE_TIME";

    LinearLayout llTitleLayout ;
    TextView tvLeft ;
    TextView tvRight ;
    TextView tvTitle ;
    ImageView ivLeft ;
    ImageView ivRight ;
    LinearLayout llLeft ;
    LinearLayout llRight ;

    /**
     * Both stay null when the Intent lacks the extras, and are then handed to every page as null.
     */
    String lastHeartRate;
    Date lastHeartRateTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Titles and extras are read before super.onCreate, so they are already set if getTitles
        // or getFragments runs during it.
        mTitles = getResources().getStringArray(R.array.page_titles);

        Intent intent = getIntent();
        if(intent != null){
            lastHeartRate = intent.getStringExtra(EXTRA_LAST_HEART_RATE);
            // The extra is cast to Date, so a value of another Serializable type would throw
            // ClassCastException here.
            lastHeartRateTime = (Date) intent.getSerializableExtra(EXTRA_LAST_HEART_RATE_TIME);
        }

        super.onCreate(savedInstanceState);
        vsTop.setLayoutResource(R.layout.ui3_base_title_layout);
        // A ViewStub is detached from its parent once inflated, so a null parent means it was
        // already replaced and must not be inflated again.
        if (vsTop != null && vsTop.getParent() != null) {
            initTopView(vsTop.inflate());
        }
        // initEvent uses llLeft and llRight, which are only found in initTopView, so it has to run
        // after it.
        initEvent();
        mViewPager.setScrollable(isScrollable);
    }

    private void initTopView(View view) {
        llTitleLayout = view.findViewById(R.id.ll_title_layout);
        tvLeft = view.findViewById(R.id.tv_left);
        tvRight = view.findViewById(R.id.tv_right);
        tvTitle = view.findViewById(R.id.tv_title);
        ivLeft = view.findViewById(R.id.iv_left);
        ivRight = view.findViewById(R.id.iv_right);
        llLeft = view.findViewById(R.id.ll_left);
        llRight = view.findViewById(R.id.ll_right);
        tvTitle.setText(getString(R.string.heart_rate_detail));
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.icon_byx_details);
        ivRight.setVisibility(View.VISIBLE);
        TextSizeUtils.setAdaptiveTextSize(tvTitle,16.0F);

        // TypedArray indices 0 to 3 follow this array's order: title background, navigation bar
        // color, title text color and back icon.
        TypedArray ta =   obtainStyledAttributes(new int[]{R.attr.style_heart_rate_detail_title_bg_color_health_card, R.attr.style_default_navigation_bar_color, R.attr.global_text_color, R.attr.global_title_return_back});
        if(ta != null){
            int titleBgColor = ta.getColor(0, Color.parseColor("#ffffff"));
            llTitleLayout.setBackgroundColor(titleBgColor);
            // The indicator strip gets the title background too, so the title and the tabs read as
            // one band.
            rl_indicator_layout.setBackgroundColor(titleBgColor);
            int navigationBarColorInt = ta.getColor(1, Color.parseColor("#ffffff"));
            // ImmersionBar's titleBar fits the title layout below the status bar; isSetStatusBar
            // returns false on this screen.
            ImmersionBar.with(this)
                    .titleBar(llTitleLayout)
                    .navigationBarColorInt(navigationBarColorInt)
                    .autoNavigationBarDarkModeEnable(true).init();
            int statusBarTextColor = ta.getColor(2, Color.parseColor("#ffffff"));
            tvTitle.setTextColor(statusBarTextColor);
            // getResourceId gives 0 when the theme has no back-icon attribute.
            int leftRes = ta.getResourceId(3, 0);
            ivLeft.setImageResource(leftRes);
            // Recycling returns the TypedArray to the framework, so it must not be read after this
            // line.
            ta.recycle();
        }

        setIndicatorHeight(50);
    }

    private void initEvent() {
        llLeft.setOnClickListener(clickListener);
        llRight.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both title buttons and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.ll_left){
                finish();
            } else if (view.getId() == R.id.ll_right) {
                startActivity(new Intent(HeartReportActivityUI3.this, HeartRateVariabilityActivityUI3.class));
            }
        }
    };

    @Override
    protected String[] getTitles() {
        return mTitles;
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // With three titles this makes three pages with TYPE_DATA "0", "1" and "2", and only page
        // 0 carries bundle_is_first_load set to true.
        if (mTitles != null) {
            for(int i = 0; i < mTitles.length; i++){
                Fragment fragment = HeartReportFragmentUI3.newInstance();
                Bundle bundle = new Bundle();
                if(i ==0){
                    bundle.putBoolean("bundle_is_first_load", true);
                }
                bundle.putString(EXTRA_LAST_HEART_RATE, lastHeartRate);
                bundle.putSerializable(EXTRA_LAST_HEART_RATE_TIME, lastHeartRateTime);
                bundle.putString("TYPE_DATA", String.valueOf(i));
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    @Override
    protected void setTabStyle() {
        initWrapIndicator(true);
    }

    @Override
    protected int[] getIndicatorTextColors() {
        // Entry 0 is the normal tab text color and entry 1 the selected one; both stay white
        // unless the theme defines the attribute.
        int[] colors = new int[]{
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff")
        };
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.style_heart_rate_detail_indicator_text_normal_color,R.attr.style_heart_rate_detail_indicator_text_selected_color});
        if(typedArray != null){
            colors[0] = typedArray.getColor(0, colors[0]);
            colors[1] = typedArray.getColor(1, colors[1]);
            typedArray.recycle();
        }
        return colors;
    }

    @Override
    protected boolean isSetStatusBar() {
        return false;
    }

    @Override
    protected int getIndicatorColor() {
        // White is kept when the theme has no indicator color attribute.
        int indicatorColor = Color.parseColor("#ffffff");
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.style_heart_rate_detail_indicator_color});
        if(typedArray != null){
            indicatorColor = typedArray.getColor(0, indicatorColor);
            typedArray.recycle();
        }
        return indicatorColor;
    }

}
