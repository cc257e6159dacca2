/*
 * Shows one step-count fragment per entry of the page_titles array in a swipeable pager, under a
 * themed title bar whose back button closes the screen. It also asks the main service for today's
 * step history from the device. A request is made when onResume finds a newer sticky PedometerData
 * event, or when a live event arrives while the screen is resumed. lastSyncedPedometerData is
 * shared by both paths, so the same event object never triggers two requests.
 */
package com.valbelia.fundo.btnotification.newui3.step;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.gyf.immersionbar.ImmersionBar;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.BaseClientViewPagerAcitivity;
import com.valbelia.utils.TextSizeUtils;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StepCountActivityUI3 extends BaseClientViewPagerAcitivity {

    LinearLayout llTitleLayout;
    TextView tvLeft;
    TextView tvRight;
    TextView tvTitle;

    ImageView ivLeft;
    ImageView ivRight;
    LinearLayout llLeft;
    LinearLayout llRight;

    /**
     * Compared by reference, not by content: only a different event instance counts as new.
     */
    private MessageEvent.PedometerData lastSyncedPedometerData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The titles are read before super.onCreate, so getTitles and getFragments already have
        // the array if the base class asks for them during its own setup.
        mTitles = getResources().getStringArray(R.array.page_titles);
        super.onCreate(savedInstanceState);
        vsTop.setLayoutResource(R.layout.ui3_base_title_layout);
        if (vsTop != null){
            // 如果没有加载就进行加载
            if (vsTop.getParent() != null){
                // An inflated ViewStub is removed from its parent, so the getParent check lets
                // this inflate run once and hands the real title layout to initTopView.
                initTopView(vsTop.inflate());
            }
        }

        // Must follow initTopView, because llLeft is assigned only there.
        initEvent();
        mViewPager.setScrollable(isScrollable);
        registerEventBus();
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
        tvTitle.setText(getString(R.string.step_count_detail));
        ivLeft.setVisibility(View.VISIBLE);
        TextSizeUtils.setAdaptiveTextSize(tvTitle, 16);

        // The attribute order fixes the indices read below: 0 title background, 1 navigation bar
        // color, 2 title text color, 3 back icon resource.
        final TypedArray array = this.obtainStyledAttributes(new int[]{
                R.attr.style_step_detail_title_bg_color_health_card,
                R.attr.style_default_navigation_bar_color,
                R.attr.global_text_color,
                R.attr.global_title_return_back});
        if (array != null){
            int layoutBgColor = array.getColor(0, Color.parseColor("#ffffff"));
            llTitleLayout.setBackgroundColor(layoutBgColor);
            // The pager indicator strip gets the same background, so the title bar and the tabs
            // read as one band.
            rl_indicator_layout.setBackgroundColor(layoutBgColor);

            String navigationBarColor = "#ffffff";
            int navigationBarIntColor = array.getColor(1, Color.parseColor(navigationBarColor)); // 获取颜色值
            // ImmersionBar lays the title bar out under the status bar and applies the themed
            // navigation bar color, switching the navigation icons dark or light automatically.
            ImmersionBar.with(this).titleBar(llTitleLayout)
                    .navigationBarColorInt(navigationBarIntColor)
                    .autoNavigationBarDarkModeEnable(true)
                    .init();

            int textColor = array.getColor(2, Color.parseColor("#ffffff"));
            tvTitle.setTextColor(textColor);

            int left_src = array.getResourceId(3, 0); // 返回按钮
            ivLeft.setImageResource(left_src);

            // Recycled only after the last read; the TypedArray must not be touched after this.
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
            // Only the back container is wired to this listener, and it closes the activity.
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
        // Each tab gets its own fragment instance. Only the first one is flagged as the initial
        // load, and TYPE_DATA carries the tab index as text, so the third tab receives "2".
        List<Fragment> mFragments = new ArrayList<>();
        if (mTitles != null){
            final int length = mTitles.length;
            for (int index = 0; index < length; index++){
                Fragment fragment = StepCountFragmentUI3.newInstance();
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
    protected int[] getIndicatorTextColors(){
        // White is kept for either state whenever the theme lacks the attribute.
        int[] colors = new int[]{
                Color.parseColor("#ffffff"), // normal
                Color.parseColor("#ffffff"), // selected
        };

        final TypedArray array = this.obtainStyledAttributes(new int[]{
                R.attr.style_step_detail_indicator_text_normal_color,
                R.attr.style_step_detail_indicator_text_selected_color});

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
        // Falls back to white if the theme does not define the indicator color.
        final TypedArray array = this.obtainStyledAttributes(new int[]{R.attr.style_step_detail_indicator_color});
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

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void setTabStyle() {
        initWrapIndicator(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A sticky event stays stored after it is posted, so data that arrived while this screen
        // was paused or not yet created is still found here.
        MessageEvent.PedometerData event = EventBus.getDefault().getStickyEvent(MessageEvent.PedometerData.class);
        // Skips the sync when this exact event object was already handled, either by an earlier
        // resume or by onPedometerData.
        if (event != null && event != lastSyncedPedometerData) {
            lastSyncedPedometerData = event;
            syncStep();
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread. Events arriving while the screen is not
     * resumed are dropped here and left to the sticky check in onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPedometerData(MessageEvent.PedometerData event) {
        // Recording the event here makes the next onResume see the same instance and skip a second
        // sync.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            lastSyncedPedometerData = event;
            syncStep();
        }
    }

    /**
     * Requests the step history from today's midnight on when the device state is 2
     * and no data sync is running.
     */
    private void syncStep() {
        // Nothing is requested unless the connectivity state equals 2 and no data sync is already
        // running, so calls never overlap with an ongoing sync.
        if (MainService.getInstance().getDeviceConnectivity().state == 2
                && !MainService.isDataSyncing()) {
                // Truncates the current local time to midnight of the same day; for example,
                // 15:42:10.123 becomes 00:00:00.000 on that date.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                MainService.syncStepHistory(cal);
        }
    }
}
