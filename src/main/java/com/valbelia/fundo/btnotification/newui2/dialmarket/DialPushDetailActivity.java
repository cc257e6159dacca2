/*
 * Shows the dials of one market topic in a three-column grid, combining a per-watch disk cache
 * with a network refresh. Sticky EventBus events supply the topic id, type and title and the watch
 * compatibility info. initData looks up the cached list for that topic, normalizes it and shows it
 * at once, and onCreate then starts fetchDialPushMarketDetail. A successful reply is normalized
 * the same way, keeps download paths from the cached copy, replaces the adapter data and is
 * written back to the cache. Tapping a dial hands the model and watch info to an install screen
 * through sticky events.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.google.gson.reflect.TypeToken;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPanelPushUtils;
import com.valbelia.fundo.entity.BaseDialResponse;
import com.valbelia.fundo.entity.DialModel;
import com.valbelia.fundo.net.subapi.FetchDialPushMarketDetail;
import com.valbelia.fundo.netmanager.NetManager;
import com.valbelia.fundo.netmanager.interfaces.NetWorkInterface;
import com.valbelia.fundo.util.ParameterHelper;
import com.valbelia.utils.ACache;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.GsonUtils;
import com.valbelia.utils.ToastUtils;
import com.pelrinor.weloopbtsmartdevice.util.LoadingDialog;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialPushDetailActivity extends BaseActivity {

    private static final String TAG = DialPushDetailActivity.class.getSimpleName();
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.ll_middle)
    LinearLayout llMiddle;
    @BindView(R.id.title_divider)
    View titleDivider;
    @BindView(R.id.tv_no_data)
    TextView tv_no_data;
    @BindView(R.id.rv_list)
    RecyclerView rv_list;

    DialPushDetailAdapter mAdapter;
    List<DialModel> mDatas;
    /**
     * Cached dials keyed by dial panel id, filled in initData and read by restoreFromCacheMap to
     * carry cached download paths onto freshly fetched models; a repeated panel id keeps the last
     * model.
     */
    Map<String, DialModel> mCacheMap;
    String mDeviceSupportFeatures;
    WatchFaceCompatInfo mWatchFaceCompatInfo;
    boolean mIsCircleScreen;
    String mDeviceMac;
    String mId;
    String mTypeOfId;
    String mName;
    ACache mCache;
    private static final String KEY_MARKET_DETAIL_LIST_CACHE = "KEY_MARKET_DETAIL_LIST_CACHE";
    private static final int LIMIT_MULTI_BACKGROUND_NUM = 5;/*最大支持背景个数为5*/
    /**
     * True only when the disk cache held a list for the current id and type; the cached grid is
     * then shown with no loading dialog, and onPrepare and onFinally skip showing and dismissing
     * it.
     */
    boolean mIsHaveCache;
    /**
     * Whole cache for this watch, keyed by id + "_" + typeOfId with the dial list as value. It is
     * saved as one JSON string, so writing one topic keeps every other topic's list.
     */
    Map<String, List<DialModel>> mDataMap;
    /**
     * Lifetime passed to ACache.put; 604800 = 7 × 24 × 3600, seven days if counted in seconds.
     */
    private static final int SAVE_TIME = 604800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui3_aty_dial_detail_list);
        ButterKnife.bind(this);
        initData();
        initView();
        initEvent();
        // With cached data already on screen the refresh runs silently; the request is sent either
        // way.
        if (!mIsHaveCache) {
            showLoadingDialog();
        }


        fetchDialPushMarketDetail(mDeviceSupportFeatures, mId, mTypeOfId);
    }

    /**
     * Reads mId and mTypeOfId, so a cached list is found only if the sticky TypeInfo event was
     * delivered before this runs; otherwise mDatas stays an empty list and the grid fills from the
     * network.
     */
    private void initData() {
        mDeviceMac = SharedPreUtil.getDeviceAddress(this);
        mCache = ACache.get(this);
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        if (mCacheMap == null) {
            mCacheMap = new HashMap<>();
        }

        String map = mCache.getAsString(KEY_MARKET_DETAIL_LIST_CACHE + mDeviceMac);

        java.lang.reflect.Type type = new TypeToken<Map<String, List<DialModel>>>() {
        }.getType();
        // With no stored entry Gson returns null here, and the next branch replaces it with an
        // empty map.
        mDataMap = GsonUtils.gson().fromJson(map, type);

        if (mDataMap == null) {
            mIsHaveCache = false;
            mDataMap = new HashMap<>();
        } else {
            // mIsHaveCache keeps its default false when id or type is empty, even if a cache map
            // exists.
            if (!TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mTypeOfId)) {
                List<DialModel> temp = mDataMap.get(mId + "_" + mTypeOfId);
                if (temp == null) {
                    mIsHaveCache = false;
                    temp = new ArrayList<>();
                } else {
                    mIsHaveCache = true;
                }
                // Cached entries go through the same normalization as network data, and the result
                // seeds mCacheMap for the later merge.
                dealDatas(temp);
                DialPush.updateStatusDetail(temp);
                mDatas = temp;
                putToCacheMap(mDatas);
            }

        }


    }

    private void initView() {
        llMiddle.setVisibility(View.VISIBLE);

        tvTitle.setText(mName);

        ivLeft.setVisibility(View.VISIBLE);
        titleDivider.setVisibility(View.VISIBLE);

        rv_list.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter starts with the cached or empty list and receives the fetched list later
        // through setDatas.
        mAdapter = new DialPushDetailAdapter(mDatas);
        mAdapter.setCircleScreen(mIsCircleScreen);
        rv_list.setAdapter(mAdapter);

    }

    private void initEvent() {
        mAdapter.setDialItemClickListener(new DialPushDetailAdapter.DialItemClickListener() {
            @Override
            public void onItemClickInstall(View view, DialModel dialModel) {
                jumpToInstall(dialModel);
            }

            @Override
            public void onItemClick(View view, DialModel dialModel) {
                jumpToInstall(dialModel);
            }
        });
    }

    /**
     * Shared by both click callbacks: rapid repeat taps are ignored, and with no watch info held a
     * not-connected toast is shown instead of navigating.
     */
    private void jumpToInstall(DialModel dialModel) {
        if (ButtonUtils.isFastDoubleClick()) {
            return;
        }
        if (mWatchFaceCompatInfo == null) {
            ToastUtils.showShort(this, R.string.not_connected);
            return;
        }
        if (dialModel == null) {
            return;
        }

        // Posted sticky before startActivity so the install screen can still receive both objects
        // when it subscribes later.
        EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.CompatInfoFromMarketDetail(mWatchFaceCompatInfo));
        EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.ModelInfo(dialModel));
        // Dials that support switching backgrounds open the photo install screen; all others open
        // the common one.
        if (dialModel.isSupportSwitchBg()) {
            startActivity(new Intent(this, DialPushInstallPhotoActivity.class));
        } else {
            startActivity(new Intent(this, DialPushInstallCommonActivity.class));
        }

    }


    @OnClick({R.id.ll_left})
    public void onClick(View view) {
        if (ButtonUtils.isFastDoubleClick()) {// 使用isFastDoubleClick()方法屏蔽多次点击
            return;
        }
        switch (view.getId()) {
            case R.id.ll_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取详情
     *
     * @param deviceFeatures
     * @param id
     * @param typeOfId
     */
    private void fetchDialPushMarketDetail(String deviceFeatures, String id, String typeOfId) {
        FetchDialPushMarketDetail detail = new FetchDialPushMarketDetail();
        int adaptiveNumber = SharedPreUtil.getAdaptationNumber(this);
        // id and typeOfId are the same values that form the cache key; appFeatureRaw is a fixed
        // string sent as is, and adaptiveNumber comes from shared preferences.
        Map<String, String> map = new ParameterHelper.Builder()
                .addParameter("id", id, true)// 专题id
                .addParameter("typeOfId", typeOfId, true)// 详情id
                .addParameter("deviceFeatureRaw", deviceFeatures, true)// 手表base64码
                .addParameter("adaptiveNumber", String.valueOf(adaptiveNumber), true)// 表盘编号
                .addParameter("appFeatureRaw", "Cw==", true)// app表盘能力信息
                .build().toMap();

        detail.setParamsMap(map);

        NetManager.doHttp(detail, new NetWorkInterface<BaseDialResponse<List<DialModel>>>() {
            @Override
            public void onSuccess(BaseDialResponse<List<DialModel>> data) {
                com.obvelio.utils.Log.w(TAG, "fetchDialPushMarketDetail: onSuccess: " + (data != null ? data.toString() : "empty data"));
                // A null response changes nothing, though onFinally still refreshes the list and
                // empty views.
                if (data != null) {
                    List<DialModel> datas = data.getData();
                    // A null data list is treated as an empty result, which clears the grid and is
                    // cached as empty.
                    if (datas == null) {
                        datas = new ArrayList<>();
                    }

                    dealDatas(datas);
                    DialPush.updateStatusDetail(datas);
                    // Runs after dealDatas, so paths from the cached copy of a dial override those
                    // computed for the new model.
                    restoreFromCacheMap(datas);
                    mDatas = datas;
                    mAdapter.setDatas(mDatas);
                    mAdapter.notifyDataSetChanged();


                    // Skipped without a device address, id or type, since the cache key needs all
                    // three; otherwise this topic's entry is replaced and the whole map re-saved.
                    if (!TextUtils.isEmpty(mDeviceMac) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(typeOfId)) {
                        mDataMap.put(id + "_" + typeOfId, datas);
                        String map = GsonUtils.gson().toJson(mDataMap);
                        mCache.put(KEY_MARKET_DETAIL_LIST_CACHE + mDeviceMac, map, SAVE_TIME);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                com.obvelio.utils.Log.w(TAG, "fetchDialPushMarketDetail: onError: ", e);
                ToastUtils.showShort(DialPushDetailActivity.this, getString(R.string.request_fail));


            }

            @Override
            public void onPrepare() {
                // Same check as in onCreate; showLoadingDialog does not stack a second dialog if
                // one is already showing.
                if (!mIsHaveCache) {
                    showLoadingDialog();
                }

            }

            @Override
            public void onCancel(Exception e) {

            }

            @Override
            public void onFinally() {
                // refreshContent runs after success or error alike, so the empty-state text
                // reflects whatever mDatas holds at that point.
                if (!mIsHaveCache) {
                    dismissLoadingDialog();
                }
                refreshContent();

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Normalizes each dial in place and skips null entries. The background count is the
     * device-derived maximum capped at 5, forced to 1 when multi-background support is null or
     * false. For example, 8 with support becomes 5, and 3 without support becomes 1. Each dial,
     * preview and transparent-preview URL that is empty or fails isCorrectBaseUrl is replaced with
     * a download path built from the dial panel id and a kind string.
     */
    private void dealDatas(List<DialModel> datas) {
        if (datas != null && datas.size() > 0) {
            for (DialModel dialModel : datas) {
                if (dialModel == null) {
                    continue;
                }

                int tempNum = DialPush.getMaxSupportBackgroundNumber(mWatchFaceCompatInfo, dialModel);/*该表盘支持的背景个数，最大支持5个*/
                if (tempNum > LIMIT_MULTI_BACKGROUND_NUM) {
                    tempNum = LIMIT_MULTI_BACKGROUND_NUM;
                }

                if (dialModel.getSupportMultiBackground() == null || !dialModel.getSupportMultiBackground()) {
                    tempNum = 1;
                }

                dialModel.setMaxSupportBackgroundNumber(tempNum);

                String path = dialModel.getPath();
                if (TextUtils.isEmpty(path) || !DialPanelPushUtils.isCorrectBaseUrl(path)) {
                    path = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "dial");
                    dialModel.setPath(path);
                    Log.d(TAG, "dealDatas: download panel url=" + path);

                }

                String prePath = dialModel.getPrePath();
                if (TextUtils.isEmpty(prePath) || !DialPanelPushUtils.isCorrectBaseUrl(prePath)) {
                    prePath = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "preview");
                    dialModel.setPrePath(prePath);
                    Log.d(TAG, "dealDatas: download preview url=" + prePath);
                }

                String previewPath = dialModel.getTransPreviewPath();
                if (TextUtils.isEmpty(previewPath) || !DialPanelPushUtils.isCorrectBaseUrl(previewPath)) {
                    previewPath = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "transPreview");
                    dialModel.setTransPreviewPath(previewPath);
                    Log.d(TAG, "dealDatas: download trans preview url=" + previewPath);
                }


            }
        }
    }

    /**
     * Rebuilds mCacheMap from the given list, keyed by dial panel id; a null list leaves it empty.
     */
    private void putToCacheMap(List<DialModel> datas) {
        mCacheMap.clear();
        if (datas == null) {
            return;
        }
        for (DialModel dialPush : datas) {
            mCacheMap.put(dialPush.getDialPanelId(), dialPush);
        }
    }

    /**
     * For each fetched dial whose panel id was in the cached list, copies the three download paths
     * from the cached model; dials new to the topic keep their own paths.
     */
    private void restoreFromCacheMap(List<DialModel> datas) {
        if (datas == null) {
            return;
        }
        for (DialModel dialPush : datas) {
            DialModel temp = mCacheMap.get(dialPush.getDialPanelId());
            if (temp != null) {
                dialPush.setPrePath(temp.getPrePath());
                dialPush.setPath(temp.getPath());
                dialPush.setTransPreviewPath(temp.getTransPreviewPath());
            }
        }
    }

    /**
     * The list is shown when mDatas has at least one entry; otherwise the no-data text is shown.
     */
    private void refreshContent() {
        if (mDatas != null && mDatas.size() > 0) {
            rv_list.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else {
            rv_list.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    LoadingDialog mLoadingDialog;

    /**
     * Creates the dialog on first use or updates its text on later calls. It can be cancelled with
     * back but not by an outside touch, and show is skipped when it is already visible.
     */
    public void showLoadingDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, R.style.Custom_Progress, msg);
        } else {
            mLoadingDialog.setText(msg);
        }

        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.xsearch_loading));
    }

    /**
     * Cancels and drops the dialog so the next show builds a new one; does nothing when none
     * exists.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog == null) {
            return;
        }
        mLoadingDialog.cancel();
        mLoadingDialog = null;
    }


    /**
     * 头部专题信息
     *
     * @param typeInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCompatInfo(MessageEvent.DialInfoEvent.TypeInfo typeInfo) {
        // Sticky delivery sets the topic used for the cache key, the request and the title, which
        // initData and initView read.
        mId = typeInfo.id;
        mTypeOfId = typeInfo.type;
        mName = typeInfo.name;
    }


    /**
     * 手表信息
     *
     * @param compatInfoFromMarket
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCompatInfoFromMarket(MessageEvent.DialInfoEvent.CompatInfoFromMarket compatInfoFromMarket) {
        // A null isCircleScreen counts as a round screen. The feature string sent to the server is
        // set only when the watch supports custom faces; otherwise mDeviceSupportFeatures keeps
        // its previous value.
        mWatchFaceCompatInfo = compatInfoFromMarket.watchFaceCompatInfo;
        if (mWatchFaceCompatInfo != null) {
            mIsCircleScreen = mWatchFaceCompatInfo.isCircleScreen == null || mWatchFaceCompatInfo.isCircleScreen;
            if (mWatchFaceCompatInfo.supportCustomFace) {
                mDeviceSupportFeatures = mWatchFaceCompatInfo.featureString();
            }
        }
    }

    /**
     * A non-negative index redraws one grid cell; a negative one redraws the whole grid.
     */
    private void adapterNotifyDataSetChanged(int index) {
        if (mAdapter != null) {
            if (index >= 0) {
                mAdapter.notifyItemChanged(index);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialPushBackgroundDataEvent(MessageEvent.DialPushDataEvent.OnBackgroundData backgroundData) {
        // DialPush.updateDialModelInfo applies the background choice to mDatas, and its returned
        // index decides how much of the grid redraws.
        int index = DialPush.updateDialModelInfo(mDatas, backgroundData.dialModel, backgroundData.isSelectBackground, backgroundData.backgroundPath);
        adapterNotifyDataSetChanged(index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialPushDialSaveDataEvent(MessageEvent.DialPushDataEvent.OnDialSaveData dialSaveData) {
        // Same flow for a saved or downloaded dial file, using the overload that takes the save
        // path and the download flag.
        int index = DialPush.updateDialModelInfo(mDatas, dialSaveData.dialModel, dialSaveData.dialSavePath, dialSaveData.isDownloadDial);
        adapterNotifyDataSetChanged(index);
    }
}
