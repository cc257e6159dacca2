/*
 * Hosts the blood-oxygen report as a tabbed pager, with tabs from the page_titles array and one
 * OxygenReportFragmentUI3 per title. onCreate loads the titles before the base onCreate runs,
 * inflates the title bar into the base's top stub, and then wires the back and detail buttons. The
 * detail button opens OxygenListActivityUI3. The base class gets titles, fragments, indicator
 * colors and tab style through the overridden hooks below, and the theme supplies every color,
 * with white as the fallback.
 */
package com.valbelia.fundo.btnotification.newui3.oxygen;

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
import java.util.List;

/**
 * @描述: 血氧表
 */
public class OxygenReportActivityUI3 extends BaseClientViewPagerAcitivity {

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
        // Titles are loaded before super.onCreate, so getTitles and getFragments already have them
        // if the base calls them during its own setup.
        mTitles = getResources().getStringArray(R.array.page_titles);
        super.onCreate(savedInstanceState);
        vsTop.setLayoutResource(R.layout.ui3_base_title_layout);
        // A ViewStub leaves its parent once inflated, so this check stops a second inflate from
        // running.
        if (vsTop != null && vsTop.getParent() != null) {
            View view = vsTop.inflate();
            initTopView(view);
        }
        initEvent();
        mViewPager.setScrollable(isScrollable);
        registerEventBus();
    }

    private void initTopView(View view) {
        llTitleLayout = (LinearLayout) view.findViewById(R.id.ll_title_layout);
        tvLeft = (TextView) view.findViewById(R.id.tv_left);
        tvRight = (TextView) view.findViewById(R.id.tv_right);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivLeft = (ImageView) view.findViewById(R.id.iv_left);
        ivRight = (ImageView) view.findViewById(R.id.iv_right);
        llLeft = (LinearLayout) view.findViewById(R.id.ll_left);
        llRight = (LinearLayout) view.findViewById(R.id.ll_right);
        tvTitle.setText(getString(R.string.oxygen_record_text));
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.icon_bo_details);
        ivRight.setVisibility(View.VISIBLE);
        TextSizeUtils.setAdaptiveTextSize(tvTitle, 16);

        // Four theme attributes are read below by index 0 to 3, each color falling back to white.
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.style_oxygen_detail_title_bg_color_health_card,
                R.attr.style_default_navigation_bar_color,
                R.attr.global_text_color, R.attr.global_title_return_back});

        if (typedArray != null) {
            int backgroundColor = typedArray.getColor(0, Color.parseColor("#ffffff"));
            llTitleLayout.setBackgroundColor(backgroundColor);
            // The tab indicator strip gets the same background as the title bar, so the two form
            // one header.
            rl_indicator_layout.setBackgroundColor(backgroundColor);
            int defaultNavigationBarColor = typedArray.getColor(1, Color.parseColor("#ffffff"));
            ImmersionBar.with(this).titleBar(llTitleLayout)
                    .navigationBarColorInt(defaultNavigationBarColor)
                    .autoNavigationBarDarkModeEnable(true).init();
            int titleColor = typedArray.getColor(2, Color.parseColor("#ffffff"));
            tvTitle.setTextColor(titleColor);
            int leftResId = typedArray.getResourceId(3, 0);
            ivLeft.setImageResource(leftResId);
            typedArray.recycle();
        }
        setIndicatorHeight(50);
    }

    private void initEvent() {
        llLeft.setOnClickListener(clickListener);
        llRight.setOnClickListener(clickListener);

    }


    /**
     * Back closes the screen; the right icon opens the per-day reading list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_left) {
                finish();
            } else if (v.getId() == R.id.ll_right) {
                startActivity(new Intent(OxygenReportActivityUI3.this, OxygenListActivityUI3.class));
            }
        }
    };

    @Override
    protected boolean isSetStatusBar() {
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected String[] getTitles() {
        return mTitles;
    }

    /**
     * Builds one fragment per title, in title order. Each one gets its position as TYPE_DATA text
     * ("0", "1", and so on), and only the first also gets bundle_is_first_load set to true. With
     * no titles the list is empty.
     */
    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        if (mTitles != null) {
            for (int i = 0; i < mTitles.length; i++) {
                Fragment fragment = OxygenReportFragmentUI3.newInstance();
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


    /**
     * Index 0 is the normal tab text color and index 1 the selected one; each keeps white if the
     * theme lacks it.
     */
    @Override
    protected int[] getIndicatorTextColors() {
        int[] mColors = new int[]{Color.parseColor("#ffffff"), Color.parseColor("#ffffff")};
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.style_oxygen_detail_indicator_text_normal_color,
                R.attr.style_oxygen_detail_indicator_text_selected_color});
        if (typedArray != null) {
            mColors[0] = typedArray.getColor(0, mColors[0]);
            mColors[1] = typedArray.getColor(1, mColors[1]);
            typedArray.recycle();
        }
        return mColors;
    }

    /**
     * Color of the tab indicator line, white unless the theme sets it.
     */
    @Override
    protected int getIndicatorColor() {
        int color = Color.parseColor("#ffffff");
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.style_oxygen_detail_indicator_color});
        if (typedArray != null) {
            color = typedArray.getColor(0, color);
            typedArray.recycle();
        }
        return color;
    }

    @Override
    protected void setTabStyle() {
        initWrapIndicator(true);
    }
}
