/*
 * Shows sleep statistics as a swipeable pager with one SleepStatisticsFragmentUI3 for each entry
 * of the page_titles array, and each fragment learns its page index through its arguments.
 * onCreate loads the titles and lets the base activity set up the pager. It then inflates a title
 * bar into the vsTop stub, colours that bar and the tab strip from theme attributes, and wires the
 * back area to finish the activity. Indicator and tab text colours also come from theme
 * attributes, with white as the fallback.
 */
package com.valbelia.fundo.btnotification.newui3.sleep;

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

public class SleepStatisticsActivityUI3 extends BaseClientViewPagerAcitivity {
    private LinearLayout llTitleLayout;
    TextView tvLeft;
    TextView tvRight;
    TextView tvTitle;
    ImageView ivLeft;
    ImageView ivRight;
    LinearLayout llLeft;
    LinearLayout llRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mTitles is set before super.onCreate, so it is already filled for any getTitles or
        // getFragments call the base makes during its own onCreate.
        mTitles = getResources().getStringArray(R.array.page_titles);
        super.onCreate(savedInstanceState);

        vsTop.setLayoutResource(R.layout.ui3_base_title_layout);
        // A ViewStub can be inflated only once and loses its parent when it is, so the parent
        // check keeps a second inflate from throwing.
        if (vsTop != null && vsTop.getParent() != null) {
            View view = vsTop.inflate();
            initTopView(view);
        }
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

        tvTitle.setText(getString(R.string.sleep_detail_text));
        ivLeft.setVisibility(View.VISIBLE);
        TextSizeUtils.setAdaptiveTextSize(tvTitle, 16f);

        // The attribute order fixes the indexes read below: 0 is the header background, 1 the
        // navigation bar, 2 the title text and 3 the back icon.
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.style_sleep_detail_title_bg_color_health_card, R.attr.style_default_navigation_bar_color
                ,R.attr.global_text_color,R.attr.global_title_return_back});
        if (a != null) {
            int headColor = a.getColor(0, Color.parseColor("#ffffff"));
            llTitleLayout.setBackgroundColor(headColor);
            rl_indicator_layout.setBackgroundColor(headColor);
            int navColor = a.getColor(1, Color.parseColor("#ffffff"));
            ImmersionBar.with(this).titleBar(llTitleLayout).navigationBarColorInt(navColor).autoNavigationBarDarkModeEnable(true).init();

            int textColor = a.getColor(2, Color.parseColor("#ffffff"));
            tvTitle.setTextColor(textColor);

            // When the attribute is missing the id is 0, and the back icon shows no image.
            int backResId = a.getResourceId(3, 0);
            ivLeft.setImageResource(backResId);
            // Recycled only after every read, since the TypedArray must not be used after recycle.
            a.recycle();
        }
        setIndicatorHeight(50);
    }

    private void initEvent() {
        llLeft.setOnClickListener(clickListener);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate calls initEvent.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The back area is the only view registered with this listener, and tapping it closes
            // the screen.
            if (viewId == R.id.ll_left) {
                finish();
            }
        }
    };

    @Override
    protected boolean isSetStatusBar() {
        return false;
    }

    @Override
    protected String[] getTitles() {
        return mTitles;
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Each page gets TYPE_DATA set to its index as a string, "0", "1" and so on, and only page
        // 0 gets bundle_is_first_load. With no titles the list stays empty.
        if (mTitles != null) {
            for (int i = 0; i < mTitles.length; i++) {
                Fragment fragment = SleepStatisticsFragmentUI3.newInstance();
                Bundle bundle = new Bundle();
                if (i == 0) {
                    bundle.putBoolean("bundle_is_first_load", true);
                }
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
        // Index 0 is the normal tab text colour and index 1 the selected one; each stays white
        // when its attribute is missing.
        int colorArray[] = {Color.parseColor("#ffffff"), Color.parseColor("#ffffff")};
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.style_sleep_detail_indicator_text_normal_color, R.attr.style_sleep_detail_indicator_text_selected_color});
        if (a != null) {
            colorArray[0] = a.getColor(0, colorArray[0]);
            colorArray[1] = a.getColor(1, colorArray[1]);
            a.recycle();
        }
        return colorArray;
    }

    @Override
    protected int getIndicatorColor() {
        // Stays white unless the theme defines the indicator colour attribute.
        int defaultColor = Color.parseColor("#ffffff");
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.style_sleep_detail_indicator_color});
        if (a != null) {
            defaultColor = a.getColor(0, defaultColor);
            a.recycle();
        }
        return defaultColor;
    }
}
