/*
 * Abstract activity that shows a swipeable pager of fragments with a tab strip above it. onCreate
 * inflates the shared layout, asks the subclass for its titles and fragments, and puts them into a
 * ViewPagerFragmentPagerAdapter on the CustomViewPager. Then it calls the subclass's setTabStyle,
 * where one of the indicator builders is expected to run. Each builder makes a CommonNavigator
 * whose tab count comes from mFragments and whose labels come from mTitles. It then binds the
 * indicator to the pager, so swipes move the tab highlight and tab taps change the page. Tab and
 * indicator colours come from theme attributes, with opaque white as the fallback.
 */
package com.valbelia.fundo.btnotification.newui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvelio.fundo.activity.BaseActivity;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui3.CustomWrapPagerIndicator;
import com.valbelia.fundo.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public abstract class BaseClientViewPagerAcitivity extends BaseActivity {
    /**
     * Set by initView and set again by every indicator builder, so setIndicatorHeight resizes
     * whichever strip was built last.
     */
    public MagicIndicator mIndicator;
    public CustomViewPager mViewPager;
    public String[] mTitles;
    /**
     * Never null after initData, so the navigator adapters can call size() on it without a check.
     */
    public List<Fragment> mFragments;
    public ViewPagerFragmentPagerAdapter mAdapter;
    public RelativeLayout rl_indicator_layout;
    protected LinearLayout ll_sub_parent;
    public ViewStub vsTop;
    public ViewStub vsBottom;
    protected boolean isScrollable = true;
    /**
     * Only reachable through showDivider and hideDivider, which both need initView to have run
     * first.
     */
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initData must fill mTitles and mFragments before initView hands them
        // to the adapter, and setTabStyle must come last because the builders use mViewPager and
        // mFragments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_viewpager_layout);
        initData();
        initView();
        initEvent();
        setTabStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 设置tab样式
     */
    protected abstract void setTabStyle();

    private void initData() {
        // Unlike the fragments, the titles are kept exactly as returned, with no empty fallback.
        // Every builder indexes mTitles by tab position, so it must hold at least as many entries
        // as mFragments.
        mTitles = getTitles();
        // Fragment
        mFragments = getFragments();
        // A null list becomes an empty one, so getCount returns 0 and the strip shows no tabs
        // instead of throwing.
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        }

    }

    private void initView() {
        ll_sub_parent = findViewById(R.id.ll_sub_parent);
        mIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mViewPager = (CustomViewPager) findViewById(R.id.view_pager);
        vsTop = (ViewStub) findViewById(R.id.vs_top);
        vsBottom = (ViewStub) findViewById(R.id.vs_bottom);
        rl_indicator_layout = (RelativeLayout) findViewById(R.id.rl_indicator_layout);
        divider = (View) findViewById(R.id.divider);
        // The adapter gets the same mTitles and mFragments that the tab builders read, so the page
        // count and the tab count come from the same list.
        mAdapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mViewPager.setAdapter(mAdapter);
    }

    public void showDivider() {
        divider.setVisibility(View.VISIBLE);
    }

    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    private void initEvent() {

    }

    /**
     * 获取标题
     *
     * @return
     */
    protected abstract String[] getTitles();

    /**
     * 获取Fragment
     *
     * @return
     */
    protected abstract List<Fragment> getFragments();

    /**
     * 初始化默认标签条，内容由标题决定
     *
     * @param adjustMode 等分，水平居中，垂直居中
     */
    protected void initDefaultMagicIndicator(boolean adjustMode) {
        // Looks up the indicator again and stores it, so later calls to setIndicatorHeight act on
        // this strip. The adjustMode value passes straight to the navigator, and true spreads the
        // tabs evenly across the width.
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mIndicator = magicIndicator;
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(adjustMode);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Index 0 is the colour for an unselected tab and index 1 is the colour for the
                // selected tab. ColorTransitionPagerTitleView blends between the two while a swipe
                // is in progress.
                int[] colors = getIndicatorTextColors();
                colorTransitionPagerTitleView.setNormalColor(colors[0]);
                colorTransitionPagerTitleView.setSelectedColor(colors[1]);
                colorTransitionPagerTitleView.setText(mTitles[index]);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured final index ties each tab to its own page, so tapping tab 2
                        // shows page 2.
                        mViewPager.setCurrentItem(index);
                    }
                });
                colorTransitionPagerTitleView.setBackgroundResource(R.drawable.view_click_ripple_effect_circle_40dp);
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                // A corner radius of 1dp, converted to pixels for the current screen density.
                indicator.setRoundRadius(UIUtil.dip2px(context, 1.0));
                // Uses the same attribute as the selected text colour, so the underline matches
                // the highlighted title.
                indicator.setColors(getIndicatorColor());
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Without this binding, the strip would neither follow swipes nor react to page selection.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Starts both colours at opaque white, then replaces each one with the theme value when the
     * attribute is set. getColor returns the given default for a missing attribute. For example,
     * if a theme defines only style_home_table_text_color as red, the result is {red, white}.
     * recycle returns the TypedArray to the system pool, so t must not be used after it.
     */
    protected int[] getIndicatorTextColors() {
        int[] colors = new int[2];
        colors[0] = Color.parseColor("#ffffff");
        colors[1] = Color.parseColor("#ffffff");

        TypedArray t = obtainStyledAttributes(new int[]{R.attr.style_home_table_text_color,
                R.attr.style_home_table_text_color_select_new});
        if (t != null) {
            colors[0] = t.getColor(0, colors[0]);
            colors[1] = t.getColor(1, colors[1]);
            t.recycle();
        }

        return colors;
    }

    /**
     * Reads the same attribute as index 1 of getIndicatorTextColors, with the same white fallback.
     */
    protected int getIndicatorColor() {
        int color = Color.parseColor("#ffffff");

        TypedArray t = obtainStyledAttributes(new int[]{R.attr.style_home_table_text_color_select_new});
        if (t != null) {
            color = t.getColor(0, color);
            t.recycle();
        }

        return color;
    }

    /**
     * Each tab is the inflated layout_page_title view. The selected tab is shown by a background
     * drawable on its text instead of a sliding indicator.
     */
    protected void initCustomMagicIndicator(boolean adjustMode) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mIndicator = magicIndicator;

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode is always on here, whatever value is passed in.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View view = LayoutInflater.from(context).inflate(R.layout.layout_page_title, null);
                final TextView tvTitleText = (TextView) view.findViewById(R.id.tv_title_text);
                tvTitleText.setText(mTitles[index]);
                commonPagerTitleView.setContentView(view);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // Both onSelected and onDeselected apply the attribute at index 0. The
                        // text colour is therefore the same in both states, and only the
                        // background tells them apart.
                        TypedArray t = obtainStyledAttributes(new int[]{R.attr.style_home_table_text_color,
                                R.attr.style_home_table_text_color_select});
                        if (t != null) {
                            int normalColor = t.getColor(0, Color.parseColor("#ffffff"));
                            tvTitleText.setTextColor(normalColor);
                            t.recycle();
                        }
                        tvTitleText.setBackgroundResource(R.drawable.shape_blood_pressure_dot);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        TypedArray t = obtainStyledAttributes(new int[]{R.attr.style_home_table_text_color,
                                R.attr.style_home_table_text_color_select});
                        if (t != null) {
                            int normalColor = t.getColor(0, Color.parseColor("#ffffff"));
                            tvTitleText.setTextColor(normalColor);
                            t.recycle();
                        }
                        // Resource id 0 removes the background set in onSelected.
                        tvTitleText.setBackgroundResource(0);
                    }

                    // The leave and enter callbacks do nothing, so the look changes only at full
                    // selection or deselection, not partway through a swipe.
                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // With a null indicator, no line or shape is drawn under the tabs.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Wraps each title in a BadgePagerTitleView so a badge can later be attached beside it. No
     * badge is set here. The colours come from style_home_table_text_color_select rather than the
     * _new attribute used by the default builder.
     */
    protected void initBadgeMagicIndicator(boolean adjustMode) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mIndicator = magicIndicator;

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(adjustMode);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);

                TypedArray t = obtainStyledAttributes(new int[]{R.attr.style_home_table_text_color,
                        R.attr.style_home_table_text_color_select});
                // If obtainStyledAttributes returns null, the title keeps the library's default
                // normal and selected colours.
                if (t != null) {
                    int normalColor = t.getColor(0, Color.parseColor("#ffffff"));
                    int selectedColor = t.getColor(1, Color.parseColor("#ffffff"));

                    simplePagerTitleView.setNormalColor(normalColor);
                    simplePagerTitleView.setSelectedColor(selectedColor);
                    t.recycle();
                }

                simplePagerTitleView.setText(mTitles[index]);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

                // The click listener sits on the inner title view, so taps on the title text
                // select the page.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });

                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                return badgePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                TypedArray a = obtainStyledAttributes(new int[]{R.attr.style_home_table_text_color_select});
                // If the attribute is missing, the line falls back to white. If a is null, the
                // indicator keeps the library default colours.
                if (a != null) {
                    int selectColor = a.getColor(0, Color.parseColor("#ffffff"));
                    indicator.setColors(selectColor);
                    a.recycle();
                }
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Tabs are built the same way as in initDefaultMagicIndicator. The indicator is a
     * CustomWrapPagerIndicator whose fill comes from a colour resource rather than a theme
     * attribute, so it does not change with the theme.
     */
    public void initWrapIndicator(boolean adjustMode) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mIndicator = magicIndicator;
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(adjustMode);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                int[] colors = getIndicatorTextColors();
                colorTransitionPagerTitleView.setNormalColor(colors[0]);
                colorTransitionPagerTitleView.setSelectedColor(colors[1]);
                colorTransitionPagerTitleView.setText(mTitles[index]);
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                colorTransitionPagerTitleView.setBackgroundResource(R.drawable.view_click_ripple_effect_circle_40dp);
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                CustomWrapPagerIndicator indicator = new CustomWrapPagerIndicator(context);
                indicator.setFillColor(getResources().getColor(R.color.common_fill_bg_color_health_card));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }

    /**
     * The height value is passed through dip2px with mContext before it is applied. The cast
     * requires the indicator's parent to be a LinearLayout; any other parent throws
     * ClassCastException.
     */
    public void setIndicatorHeight(int height){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIndicator.getLayoutParams();
        layoutParams.height = com.valbelia.fundo.util.UIUtil.dip2px(mContext, height);
        mIndicator.setLayoutParams(layoutParams);
    }

}
