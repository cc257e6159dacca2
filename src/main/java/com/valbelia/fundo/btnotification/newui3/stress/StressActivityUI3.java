/*
 * Shows one stress fragment per entry of the page_titles array in a swipeable pager, under a title
 * bar themed from the stress style attributes, with a back button that finishes the activity.
 * onCreate loads the titles, lets the base class build the pager, then inflates the title stub and
 * wires the back click. The theme colors for the title, the indicator strip and the tab text are
 * looked up from attributes, falling back to white.
 */
package com.valbelia.fundo.btnotification.newui3.stress;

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
import java.util.List;

public class StressActivityUI3 extends BaseClientViewPagerAcitivity {

    LinearLayout llTitleLayout;
    TextView tvLeft;
    TextView tvRight;
    TextView tvTitle;

    ImageView ivLeft;
    ImageView ivRight;
    LinearLayout llLeft;
    LinearLayout llRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the titles exist if the base class builds tabs or
        // fragments during its setup.
        mTitles = getResources().getStringArray(R.array.page_titles);
        super.onCreate(savedInstanceState);
        vsTop.setLayoutResource(R.layout.ui3_base_title_layout);
        if (vsTop != null){
            // 如果没有加载就进行加载
            if (vsTop.getParent() != null){
                // The stub is detached from its parent once inflated, so the check prevents a
                // second inflate.
                initTopView(vsTop.inflate());
            }
        }

        // Depends on initTopView having assigned llLeft.
        initEvent();
        mViewPager.setScrollable(isScrollable);
    }

    private void initTopView(View topView){
        llTitleLayout = topView.findViewById(R.id.ll_title_layout);
        tvLeft = topView.findViewById(R.id.tv_left);
        tvRight = topView.findViewById(R.id.tv_right);
        tvTitle = topView.findViewById(R.id.tv_title);

        ivLeft = topView.findViewById(R.id.iv_left);
        ivRight = topView.findViewById(R.id.iv_right);
        llLeft = topView.findViewById(R.id.ll_left);
        llRight = topView.findViewById(R.id.ll_right);
        tvTitle.setText(getString(R.string.stress_detail_text));
        ivLeft.setVisibility(View.VISIBLE);
        TextSizeUtils.setAdaptiveTextSize(tvTitle, 16);

        // Indices used below follow this order: 0 title background, 1 navigation bar color, 2
        // title text color, 3 back icon resource.
        final TypedArray array = this.obtainStyledAttributes(new int[]{
                R.attr.style_stress_detail_title_bg_color_health_card,
                R.attr.style_default_navigation_bar_color,
                R.attr.global_text_color,
                R.attr.global_title_return_back});
        if (array != null){
            int layoutBgColor = array.getColor(0, Color.parseColor("#ffffff"));
            llTitleLayout.setBackgroundColor(layoutBgColor);
            // The indicator strip shares the title background so both look like one header.
            rl_indicator_layout.setBackgroundColor(layoutBgColor);

            String navigationBarColor = "#ffffff";
            int navigationBarIntColor = array.getColor(1, Color.parseColor(navigationBarColor)); // 获取颜色值
            // Places the title bar below the status bar and colors the navigation bar, with
            // automatic dark or light navigation icons.
            ImmersionBar.with(this).titleBar(llTitleLayout)
                    .navigationBarColorInt(navigationBarIntColor)
                    .autoNavigationBarDarkModeEnable(true)
                    .init();

            int textColor = array.getColor(2, Color.parseColor("#ffffff"));
            tvTitle.setTextColor(textColor);

            int left_src = array.getResourceId(3, 0); // 返回按钮
            ivLeft.setImageResource(left_src);

            // Recycled after the last read; later reads from this array are not allowed.
            array.recycle();
        }

        setIndicatorHeight(50);
    }

    private void initEvent(){
        llLeft.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only ll_left uses this listener, and it closes the screen.
            switch (v.getId()){
                case R.id.ll_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected String[] getTitles() {
        return mTitles;
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> mFragments = new ArrayList<>();
        if (mTitles != null){
            final int length = mTitles.length;
            for (int index = 0; index < length; index++){
                // One new fragment per title. Only index 0 gets the first-load flag, and TYPE_DATA
                // holds the index as a string, so the second tab receives "1".
                Fragment fragment = StressFragmentUI3Modify.newInstance();
                final Bundle args = new Bundle();
                if (index == 0){
                    args.putBoolean("bundle_is_first_load", true);
                }
                args.putString("TYPE_DATA", String.valueOf(index));
                fragment.setArguments(args);
                mFragments.add(fragment);
            }
        }

        return mFragments;
    }

    @Override
    protected void setTabStyle() {
        initWrapIndicator(true);
    }

    @Override
    protected int[] getIndicatorTextColors(){
        int[] colors = new int[]{
                Color.parseColor("#ffffff"), // normal
                Color.parseColor("#ffffff"), // selected
        };

        final TypedArray array = this.obtainStyledAttributes(new int[]{
                R.attr.style_stress_detail_indicator_text_normal_color,
                R.attr.style_stress_detail_indicator_text_selected_color});

        // Each color keeps its white default if the attribute is absent.
        if (array != null){
            colors[0] = array.getColor(0, colors[0]);
            colors[1] = array.getColor(1, colors[1]);
            array.recycle();
        }

        return colors;
    }

    @Override
    protected int getIndicatorColor() {
        int color = Color.parseColor("#ffffff");
        // White stays in effect when the theme lacks the indicator color.
        final TypedArray array = this.obtainStyledAttributes(new int[]{R.attr.style_stress_detail_indicator_color});
        if (array != null){
            color = array.getColor(0, color);
            array.recycle();
        }
        return color;
    }

    @Override
    protected boolean isSetStatusBar() {
        return false;
    }
}
