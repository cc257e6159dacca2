/*
 * Shows a tabbed screen with one HeartRateVariabilityFragmentUI3 page for each entry of the
 * page_titles string array, and tells each page its index through the TYPE_DATA argument. It
 * inflates the shared title layout into the base class's vsTop stub, and its left button finishes
 * the activity. Unlike HeartReportActivityUI3, it sets no right icon and takes no title colors
 * from the theme. Indicator and tab text colors come from hrv theme attributes, with white as the
 * fallback.
 */
package com.valbelia.fundo.btnotification.newui3.hrv;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.BaseClientViewPagerAcitivity;
import com.valbelia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class HeartRateVariabilityActivityUI3 extends BaseClientViewPagerAcitivity {

    LinearLayout llTitleLayout ;
    TextView tvLeft ;
    TextView tvRight ;
    TextView tvTitle ;
    ImageView ivLeft ;
    ImageView ivRight ;
    LinearLayout llLeft ;
    LinearLayout llRight ;

    /**
     * Returns true, where HeartReportActivityUI3 returns false and sets up ImmersionBar itself.
     */
    @Override
    protected boolean isSetStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The titles are loaded before super.onCreate so they exist if getTitles or getFragments
        // runs during it.
        mTitles = getResources().getStringArray(R.array.page_titles);
        super.onCreate(savedInstanceState);
        vsTop.setLayoutResource(R.layout.ui3_base_title_layout);
        // The ViewStub loses its parent after inflating, so the null check stops a second inflate.
        if (vsTop != null && vsTop.getParent() != null) {
            initTopView(vsTop.inflate());
        }
        initEvent();
        mViewPager.setScrollable(isScrollable);
        registerEventBus();
    }

    @Override
    protected boolean useEventBus() {
        return false;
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
        tvTitle.setText(getString(R.string.step_count_detail));
        ivLeft.setVisibility(View.VISIBLE);
        TextSizeUtils.setAdaptiveTextSize(tvTitle,16.0F);

        setIndicatorHeight(50);
    }

    /**
     * Only the left button gets a listener, because ivRight is never given an image or made
     * visible here.
     */
    private void initEvent() {
        llLeft.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.ll_left){
                finish();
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
        if (mTitles != null) {
            // Each page gets only its index as TYPE_DATA; for two titles that is "0" and "1", and
            // only the first page carries bundle_is_first_load.
            for(int i = 0; i < mTitles.length; i++){
                Fragment fragment = HeartRateVariabilityFragmentUI3.newInstance();
                Bundle bundle = new Bundle();
                if(i ==0){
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
    protected int[] getIndicatorTextColors() {
        // Index 0 is the normal tab text color and index 1 the selected one, each white unless the
        // hrv attribute is set in the theme.
        int[] colors = new int[]{
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff")
        };
        TypedArray ta =   obtainStyledAttributes(new int[]{R.attr.style_hrv_detail_indicator_text_normal_color,R.attr.style_hrv_detail_indicator_text_selected_color});
        if(ta != null){
            colors[0] = ta.getColor(0, colors[0]);
            colors[1] = ta.getColor(1, colors[1]);
            ta.recycle();
        }
        return colors;
    }

    @Override
    protected int getIndicatorColor() {
        int indicatorColor = Color.parseColor("#ffffff");
        // The single attribute sits at index 0, and the white default stays when the theme lacks
        // it.
        TypedArray ta =   obtainStyledAttributes(new int[]{R.attr.style_hrv_detail_indicator_color});
        if(ta != null){
            indicatorColor = ta.getColor(0, indicatorColor);
            ta.recycle();
        }
        return indicatorColor;
    }

    @Override
    protected void setTabStyle() {
        initWrapIndicator(true);
    }

}
