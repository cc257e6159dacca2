/*
 * When created, it binds views, sets the grid adapter and, if a watch is connected, asks it for
 * watch face compatibility info, which is posted sticky and stored by onWatchFaceCompatInfo. Each
 * onResume rebuilds mDials from stored DialLocalInfoEntity rows whose file is still on disk. It
 * keeps the previous selection by dial id, or else falls back to the first dial. Push and
 * change-background need both a selection and compat info; they post both sticky and then open the
 * matching install screen.
 */
package com.valbelia.fundo.btnotification.newui2.dialpush;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.fundo.activity.BaseActivity;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.dialmarket.DialPush;
import com.valbelia.fundo.btnotification.newui2.dialmarket.DialPushInstallCommonActivity;
import com.valbelia.fundo.btnotification.newui2.dialmarket.DialPushInstallPhotoActivity;
import com.valbelia.fundo.btnotification.newui2.dialmarket.DialPushMarketActivity;
import com.valbelia.fundo.entity.DialModel;
import com.valbelia.fundo.util.UIUtil;
import com.valbelia.fundo.view.DialView;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.LiteOrmDBUtil;
import com.valbelia.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The watch faces entry: the dials already on this phone, to install again or to give a
 * background picture, and the way to the dial market. It asks the watch what faces it takes.
 */
public class DialPushActivityUI2 extends BaseActivity {
    /**
     * Filled through ButterKnife.bind in onCreate.
     */
    TextView tvLeft, tvRight, tvTitle, tvPush, tvChangeBg, tv_push_reminder, tv_push_progress, tv_no_data;
    ImageView ivLeft, ivRight, iv_select;
    LinearLayout llLeft, llRight, llMiddle, ll_change_bg, ll_push;
    View titleDivider, not_support_bg_tip;
    RelativeLayout rl_pb_reminder, rl_cover;
    ProgressBar pb_push_progress;
    GridView gv_dial_remote;
    Button btn_cancel_push;

    /**
     * Backs the grid adapter and is rebuilt from the database on every onResume.
     */
    private final List<DialModel> mDials = new ArrayList<>();
    /**
     * Always one of the objects in mDials, or null. getView compares it by identity.
     */
    private DialModel mSelected;
    /**
     * Null until the watch answers; push and change-background are refused with a not-connected
     * toast while it is null.
     */
    private WatchFaceCompatInfo mWatchFaceCompatInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui2_aty_dial_push);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.dial_push);
        tvRight.setText(R.string.dial_market);
        gv_dial_remote.setAdapter(mAdapter);
        gv_dial_remote.setOnItemClickListener((parent, view, position, id) -> {
            // Positions match mDials indexes, because the adapter's count is mDials.size().
            mSelected = mDials.get(position);
            mAdapter.notifyDataSetChanged();
        });
        if (MainService.isDeviceConnected(this)) {
            // Asked only when connected. A sticky info posted earlier can still be delivered to
            // the subscriber below.
            KCTBluetoothManager.getInstance().watchFaceGetCompatInfo(info -> EventBus.getDefault().postSticky(info));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dials downloaded on this phone, newest last.
        DialModel previous = mSelected;
        mSelected = null;
        mDials.clear();
        for (DialLocalInfoEntity entity : LiteOrmDBUtil.getQueryAll(DialLocalInfoEntity.class)) {
            // A row counts only if it is marked downloaded (1), has a save path, and that file
            // still exists.
            if (entity.getDownloadStatus() == 1 && entity.getSavePath() != null && new File(entity.getSavePath()).exists()) {
                DialModel model = new DialModel();
                model.setDialPanelId(entity.getDialPanelId());
                model.setSavePath(entity.getSavePath());
                model.setWidth(entity.getWidth());
                model.setHeight(entity.getHeight());
                model.setSupportSwitchBg(entity.isSupportSwitchBg());
                model.setDownloaded(true);
                model.setBackgroundPath(entity.getBackgroundPath());
                // setSelectBackground is given what isAllBackgroundExist reports for the model
                // just filled in.
                model.setSelectBackground(model.isAllBackgroundExist());
                mDials.add(model);
                // Objects.equals also matches two null ids without throwing.
                if (previous != null && Objects.equals(previous.getDialPanelId(), model.getDialPanelId())) {
                    mSelected = model;
                }
            }
        }
        // If no dial matched, mSelected is null and contains(null) is false, so the first dial
        // gets selected. For example, after the chosen dial's file is deleted, the first remaining
        // dial becomes selected, or null if none remain.
        if (!mDials.contains(mSelected)) {
            mSelected = mDials.isEmpty() ? null : mDials.get(0);
        }
        // The empty-state text shows only when no downloaded dial survived the filter.
        tv_no_data.setVisibility(mDials.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    public void onClick(View v) {
        // A second tap that comes too soon after the first is ignored.
        if (ButtonUtils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_left) {
            finish();
        } else if (id == R.id.ll_right) {
            startActivity(new Intent(this, DialPushMarketActivity.class));
        } else if ((id == R.id.ll_push || id == R.id.ll_change_bg) && mSelected != null) {
            if (mWatchFaceCompatInfo == null) {
                ToastUtils.showShort(this, R.string.not_connected);
                return;
            }
            // Set before posting, so the model event carries the number of backgrounds the watch
            // takes for this dial.
            mSelected.setMaxSupportBackgroundNumber(DialPush.getMaxSupportBackgroundNumber(mWatchFaceCompatInfo, mSelected));
            // Both are posted sticky so the install screen receives them when it subscribes, even
            // after this post.
            EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.CompatInfoFromMarket(mWatchFaceCompatInfo));
            EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.ModelInfo(mSelected));
            // ll_push opens the common install screen, and ll_change_bg opens the photo one.
            startActivity(new Intent(this, id == R.id.ll_push ? DialPushInstallCommonActivity.class : DialPushInstallPhotoActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onWatchFaceCompatInfo(WatchFaceCompatInfo info) {
        mWatchFaceCompatInfo = info;
    }

    /**
     * Reads mDials live, so each change to the list or selection is followed by
     * notifyDataSetChanged.
     */
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDials.size();
        }

        @Override
        public Object getItem(int position) {
            return mDials.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view; every view this grid gets back was created here as a
            // DialView.
            DialView view = (DialView) convertView;
            if (view == null) {
                view = new DialView(DialPushActivityUI2.this);
                // Full width (-1) and a fixed height of 110 dp per cell.
                view.setLayoutParams(new AbsListView.LayoutParams(-1, UIUtil.dip2px(DialPushActivityUI2.this, 110)));
            }
            DialModel model = mDials.get(position);
            // Loads the dial's preview from the server path, cropped to a circle, with the same
            // drawable used while loading and on error.
            Glide.with(view).load(DialPanelPushUtils.getDownloadPath(model.getDialPanelId(), "preview"))
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_img_cirle_bg)
                            .error(R.drawable.default_img_cirle_bg)).into(view);
            view.setShowDown(true);
            // Compared by identity, so after onResume only the rebuilt matching model shows as
            // selected.
            view.setShowSelect(model == mSelected);
            return view;
        }
    };
}
