/*
 * Shows one watch-face dial as a large preview above a three-column grid of similar dials, and
 * starts installing the selected dial on the connected watch. Sticky EventBus events supply the
 * current dial and the device's compatibility info; onCreate then loads the similar list cached
 * for this device, builds the grid, draws the preview and asks the server for a fresh list. The
 * server list takes over paths that were already saved for the same dial ids, replaces the grid
 * data and is written back to the cache. Tapping a grid item makes it the current dial and redraws
 * the preview. The install button checks push state, storage permission and device support before
 * handing the current dial to DialPush.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.Manifest;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.CustomHttpException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.google.gson.reflect.TypeToken;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPanelPushUtils;
import com.valbelia.fundo.btnotification.newui2.dialpush.WatchFaceSimulationActivity;
import com.valbelia.fundo.entity.BaseDialResponse;
import com.valbelia.fundo.entity.DialModel;
import com.valbelia.fundo.net.subapi.FetchDialPushMarketDetail;
import com.valbelia.fundo.netmanager.NetManager;
import com.valbelia.fundo.netmanager.interfaces.NetWorkInterface;
import com.valbelia.fundo.util.ParameterHelper;
import com.valbelia.fundo.view.ScaleImageView;
import com.valbelia.utils.ACache;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.GsonUtils;
import com.valbelia.utils.PtrCLog;
import com.valbelia.utils.ToastUtils;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialPushInstallCommonActivity extends BaseActivity{

    private static final String TAG = DialPushInstallCommonActivity.class.getSimpleName();

    @BindView(R.id.ll_title_layout)
    LinearLayout llTitleLayout;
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
    @BindView(R.id.status_bar_fix)
    View statusBarFix;


    @BindView(R.id.iv_content)
    ScaleImageView iv_content;
    @BindView(R.id.rv_list)
    RecyclerView rv_list;

    RxPermissions mRxPermissions;

    String mDeviceMac;
    ACache mCache;
    /**
     * Similar lists keyed by dial id plus "_2". The whole map is stored as one JSON string under a
     * cache key that ends in the device MAC, so each watch keeps its own set of lists.
     */
    Map<String,List<DialModel>> mDataMap;
    List<DialModel> mDatas;
    /**
     * Index from dial id to the model in the cached list. It lets fresh server models take over
     * the preview, file and transparent-preview paths already stored for the same id.
     */
    Map<String,DialModel> mCacheMap;
    /**
     * The dial shown in the large preview and sent on install. It is set by the sticky ModelInfo
     * event and by grid taps, and it is not null-checked before install.
     */
    DialModel mCurrentModel;
    /**
     * 60 * 60 * 24 * 7 = 604,800 seconds, the lifetime passed to mCache.put for the similar-list
     * JSON.
     */
    private static final int SAVE_TIME = 60 * 60 * 24 * 7;/** 一周不更新请求数据缓存 */
    private static final String KEY_MARKET_SIMILAR_LIST_CACHE = "KEY_MARKET_SIMILAR_LIST_CACHE";
    WatchFaceCompatInfo mWatchFaceCompatInfo;
    /**
     * Only assigned when the device supports custom faces; otherwise it stays null and is sent as
     * deviceFeatureRaw as is.
     */
    String mDeviceSupportFeatures;
    /**
     * Stays true unless compatibility info says the screen is not round; a null flag in that info
     * also counts as round.
     */
    boolean mIsCircleScreen = true;

    DialPushDetailAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui3_aty_common_dial_install);
        ButterKnife.bind(this);

        mRxPermissions = new RxPermissions(this);

        // initData must run before initView because the adapter is built over mDatas. initEvent
        // comes after initView because it needs mAdapter.
        initData();
        initView();
        initEvent();
        // With no current dial the id is empty. The response is then shown but never cached,
        // because onSuccess requires a non-empty id.
        fetchDialPushMarketSimilar(mDeviceSupportFeatures, mCurrentModel != null ? mCurrentModel.getDialPanelId() : "");
    }

    private void initData() {
        mDeviceMac = SharedPreUtil.getDeviceAddress(this);
        mCache = ACache.get(this);
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        if (mCacheMap == null) {
            mCacheMap = new HashMap<>();
        }
        String mapJson = mCache.getAsString(KEY_MARKET_SIMILAR_LIST_CACHE + mDeviceMac);
        // A missing cache entry gives a null string, Gson returns null for it, and the next check
        // falls back to an empty map.
        mDataMap = GsonUtils.gson().fromJson(mapJson, new TypeToken<Map<String, List<DialModel>>>() {
        }.getType());
        if (mDataMap == null) {
            mDataMap = new HashMap<>();
        }

        /** 初始化进来依赖于上一个页面传递数据 进而刷新*/
        if (mCurrentModel != null && !TextUtils.isEmpty(mCurrentModel.getDialPanelId())) {
            // The "_2" suffix matches the key written in onSuccess and the typeOfId value "2" sent
            // with the request.
            List<DialModel> cacheDatas = mDataMap.get(mCurrentModel.getDialPanelId() + "_2");
            if (cacheDatas == null) {
                cacheDatas = new ArrayList<>();
            }
            // Shows the cached list at once, so the grid is filled before the network answer. The
            // index is built from the same list for the later merge.
            mDatas = cacheDatas;
            putToCacheMap(cacheDatas);
        }
    }


    private void initView() {
        llMiddle.setVisibility(View.INVISIBLE);
        ivLeft.setVisibility(View.VISIBLE);
        titleDivider.setVisibility(View.VISIBLE);
        // The title bar and status-bar spacer take the theme's content background, so the header
        // blends with the page.
        llTitleLayout.setBackground(new ColorDrawable(getStatusBarColor()));
        statusBarFix.setBackground(new ColorDrawable(getStatusBarColor()));

        mAdapter = new DialPushDetailAdapter(mDatas);
        mAdapter.setCircleScreen(mIsCircleScreen);
        rv_list.setLayoutManager(new GridLayoutManager(this, 3));
        rv_list.setAdapter(mAdapter);
        refreshUI();
    }

    @Override
    public int getStatusBarColor() {
        // White is used when the theme does not define the content background attribute.
        int contentColor = Color.parseColor("#FFFFFF");
        TypedArray statusBarColor = this.obtainStyledAttributes(new int[]{R.attr.style_common_content_bg_color});
        if (statusBarColor != null) {
            contentColor = statusBarColor.getColor(0, Color.parseColor("#FFFFFF"));
            // The TypedArray must be recycled after reading so the styled-attribute buffer can be
            // reused.
            statusBarColor.recycle();
        }
        return contentColor;
    }

    /** 刷新顶部的大图*/
    private void refreshUI() {
        if (mCurrentModel == null) {
            return;
        }
        DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions().crossFade();

        RequestOptions options;
        // A round screen gets a square view, with scale 1.0, and a circle crop. Other screens keep
        // the dial's own aspect ratio with rounded corners.
        if (mIsCircleScreen) {
            iv_content.setScale(1.0f);
            iv_content.update();
            options = RequestOptions.circleCropTransform()
                    .fallback(R.drawable.default_img_cirle_bg)
                    .error(R.drawable.default_img_cirle_bg)
                    .placeholder(R.drawable.default_img_cirle_bg);

        } else {
            try {
                // The view's height-to-width ratio comes from the dial. For example, width 320 and
                // height 400 give 400 / 320 = 1.25.
                float scale = mCurrentModel.getHeight() * 1.0f / mCurrentModel.getWidth();
                iv_content.setScale(scale);
                iv_content.update();
            } catch (Throwable ignored) {
            }

				options = RequestOptions.centerCropTransform()
                    .transform(new RoundedCorners(Utils.dip2px(mContext, 6)))
                    .fallback(R.drawable.default_img_round_bg)
                    .error(R.drawable.default_img_round_bg)
                    .placeholder(R.drawable.default_img_round_bg);
        }

		/** 说明该url无值,或者不是当前app服务器返回的,那肯定不对,需要根据 id 重新校正 */
        if (TextUtils.isEmpty(mCurrentModel.getPrePath()) || !DialPanelPushUtils.isCorrectBaseUrl(mCurrentModel.getPrePath())) {
            // The corrected URL is written into the model object itself, which is the same
            // instance held in the grid list.
            String url = DialPanelPushUtils.getDownloadPath(mCurrentModel.getDialPanelId(),"preview");
            mCurrentModel.setPrePath(url);
            PtrCLog.d(TAG, "download preview url=" + url );
        }
        Glide.with(mContext)
                .load(mCurrentModel.getPrePath())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            List<Throwable> throwables = e.getCauses();
                            if (throwables != null){
                                for (int i = 0; i < throwables.size(); i++) {
                                    Throwable throwable = throwables.get(i);
                                    if (throwable != null && throwable instanceof CustomHttpException) {
                                        CustomHttpException customHttpException = (CustomHttpException) throwable;
                                        PtrCLog.d(TAG,"url=" + mCurrentModel.getFirstBackgroundPath() + "customHttpException=" + customHttpException.getMessage());
                                        return false;
                                    }
                                }
                            }
                        }
                        // 表示该Glide没有处理该事件，交给target处理
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // 表示该Glide库没有处理该事件，交给Target处理
                        return false;
                    }
                })
                .apply(options)
                .transition(transitionOptions)
                .into(iv_content);
    }


    private void initEvent() {
        mAdapter.setDialItemClickListener(new DialPushDetailAdapter.DialItemClickListener() {
			@Override
			public void onItemClickInstall(View view, DialModel model) {
				// This is a reference comparison: tapping the already-selected item skips the
				// reload. Both callbacks only select the dial; neither installs it.
				if (mCurrentModel != model) {
					mCurrentModel = model;
					refreshUI();
				}
			}

			@Override
			public void onItemClick(View view, DialModel model) {
				if (mCurrentModel != model) {
					mCurrentModel = model;
					refreshUI();
				}
			}
		});

        /** 隐藏入口：大图上快速连续点击达到次数后进入表盘模拟页 */
        iv_content.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            private int clickCount;
            // A tap within 1000 ms of the previous one adds to the count, and a longer gap resets
            // it to 0. With clickTotal 39 the first tap of a run leaves the count at 0, so the
            // 40th rapid tap opens the simulation, or the 20th when the test flag is "1".
            private int clickTotal = "1".equals(SharedPreUtil.getParam(mContext,"name_test","key_is_test","0"))
                    ?  19 : 39;
            @Override
            public void onClick(View v) {
                if (mCurrentModel == null) {
                    return;
                }
                long currentTime = SystemClock.elapsedRealtime();
                if ((currentTime - lastClickTime) < 1000) {
                    clickCount++;
                    if (clickCount >= clickTotal) {
                        // Resetting the count lets the hidden entry be opened again with another
                        // full run of taps.
                        clickCount = 0;
                        // The post is sticky, so the model is still delivered to a subscriber that
                        // registers after it is posted.
                        EventBus.getDefault().postSticky(new WatchFaceSimulationActivity.Param(mCurrentModel));
                        startActivity(new Intent(mContext, WatchFaceSimulationActivity.class));
                    }
                } else {
                    clickCount = 0;
                }
                lastClickTime = currentTime;
            }
        });

    }

    @OnClick({R.id.btn_install,R.id.ll_left})
    public void onClick(View view) {
        // A shared debounce drops a second tap that comes too soon, so the install flow cannot
        // start twice.
        if (ButtonUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.btn_install:
                dialInstall();
                break;
            default:
                break;
        }
    }

    private void dialInstall() {
        // Install is refused while another flash push is running.
        if (MainService.isPushingFlashData()) {
            toast(R.string.please_try_again_later);
            return;
        }

        mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // No compatibility info means no sticky info event has arrived, and
                            // this is reported as "not connected".
                            if (mWatchFaceCompatInfo == null) {
                                Log.w(TAG, "pushDial: WatchFaceCompatInfo is null, do not push");
                                DialPush.onPushError(DialPushInstallCommonActivity.this, R.string.not_connected);
                                return;
                            }
                            Log.i(TAG, "pushDial");
                            if (!mWatchFaceCompatInfo.supportCustomFace) {
                                /** 设备不支持推送表盘 */
                                Log.i(TAG, "pushDial: 不支持推送表盘");
                                DialPush.onPushError(DialPushInstallCommonActivity.this, R.string.not_support_push_dial);
                                return;
                            }
                            DialPush.prepareInstall(DialPushInstallCommonActivity.this, mCurrentModel);
                        } else {/** 未开启权限 */
                            ToastUtils.showShort(DialPushInstallCommonActivity.this, getString(R.string.permission_denied));
                        }
                    }
                });
    }

    /**
     * 网络请求该表盘相似列表
     */
    private void fetchDialPushMarketSimilar(String deviceFeatureRaw, String id) {
        FetchDialPushMarketDetail fetchDialPushMarketDetail = new FetchDialPushMarketDetail();
        // The adaptation number comes from stored preferences and is sent along so the server can
        // filter dials.
        int adaptiveNumber = SharedPreUtil.getAdaptationNumber(this);
        fetchDialPushMarketDetail.setParamsMap(new ParameterHelper.Builder()
                .addParameter("id", id, true)
                .addParameter("typeOfId", "2", true)
                .addParameter("deviceFeatureRaw", deviceFeatureRaw, true)
                .addParameter("adaptiveNumber", String.valueOf(adaptiveNumber), true)
                .addParameter("appFeatureRaw", "Cw==", true)
                .build().toMap());

        NetManager.doHttp(fetchDialPushMarketDetail, new NetWorkInterface<BaseDialResponse<List<DialModel>>>() {
            @Override
            public void onSuccess(BaseDialResponse<List<DialModel>> dialModelBaseNewResponse) {
                Log.w(TAG, "fetchDialPushMarketSimilar: onSuccess: "
                        + (dialModelBaseNewResponse != null ? dialModelBaseNewResponse.toString() : "empty data"));
                if (dialModelBaseNewResponse != null) {
                    List<DialModel> dialList = dialModelBaseNewResponse.getData();
                    if (dialList == null) {
                        dialList = new ArrayList<>();
                    }

                    /** 从缓存回填已下载的路径 */
                    restoreFromCacheMap(dialList);
                    mDatas = dialList;
                    mAdapter.setDatas(mDatas);
                    mAdapter.notifyDataSetChanged();

                    // The list is persisted only when both the device MAC and the dial id are
                    // non-empty; otherwise it is only shown.
                    if (!TextUtils.isEmpty(mDeviceMac) && !TextUtils.isEmpty(id)) {
                        mDataMap.put(id + "_2",dialList);
                        // The whole map is serialized again: lists for other dials are kept, and
                        // this dial's entry is overwritten.
                        String mapJson = GsonUtils.gson().toJson(mDataMap);
                        mCache.put(KEY_MARKET_SIMILAR_LIST_CACHE + mDeviceMac, mapJson, SAVE_TIME);/* 缓存7天*/
                    }

                }

            }

            @Override
            public void onPrepare() {
            }

            @Override
            public void onCancel(Exception e) {

            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, "fetchDialPushMarketSimilar: onError: ", e);
                // On failure the grid keeps whatever cached list initData loaded.
                ToastUtils.showShort(DialPushInstallCommonActivity.this, getString(R.string.request_fail));
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFinally() {
            }
        });
    }

    private void putToCacheMap(List<DialModel> cacheData) {
        // Clearing first removes ids from any earlier list; a null list leaves the index empty. If
        // ids repeat, the last model wins.
        mCacheMap.clear();
        if (cacheData == null) {
            return;
        }
        for (DialModel dialModel : cacheData) {
            mCacheMap.put(dialModel.getDialPanelId(), dialModel);
        }
    }

    /** 只支持该页面缓存的数据的回显*/
    private void restoreFromCacheMap(List<DialModel> data) {
        if (data == null) {
            return;
        }
        for (DialModel dialModel : data) {
            // Only ids found in the index get their paths copied; every other model keeps the
            // values the server sent.
            DialModel modelCache = mCacheMap.get(dialModel.getDialPanelId());
            if (modelCache != null) {
                dialModel.setPrePath(modelCache.getPrePath());
                dialModel.setPath(modelCache.getPath());
                dialModel.setTransPreviewPath(modelCache.getTransPreviewPath());
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onModelInfo(MessageEvent.DialInfoEvent.ModelInfo modelInfo) {
        // This only stores the model; the preview is drawn later, by initView or a grid tap.
        mCurrentModel = modelInfo.dialModel;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelPushEvent(MessageEvent.DialPushEvent.OnCancelPush event) {
        /**立刻重置状态*/
        DialPush.reset(true);
        toast(R.string.cancelled_install);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCompatInfoFromMarket(MessageEvent.DialInfoEvent.CompatInfoFromMarket event) {
        mWatchFaceCompatInfo = event.watchFaceCompatInfo;
        if (mWatchFaceCompatInfo != null) {
            // isCircleScreen is a Boolean object, and null is read as a round screen.
            mIsCircleScreen = mWatchFaceCompatInfo.isCircleScreen != null ? mWatchFaceCompatInfo.isCircleScreen : true;
            if (mWatchFaceCompatInfo.supportCustomFace) {//这里要求支持才赋值
                mDeviceSupportFeatures = mWatchFaceCompatInfo.featureString();
            }
        }
    }

    /** 获取当前设备是否 非圆形产品 */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCompatInfoFromMarketDetail(MessageEvent.DialInfoEvent.CompatInfoFromMarketDetail event) {
        mWatchFaceCompatInfo = event.watchFaceCompatInfo;
        if (mWatchFaceCompatInfo != null) {
            mIsCircleScreen = mWatchFaceCompatInfo.isCircleScreen != null ? mWatchFaceCompatInfo.isCircleScreen : true;
            if (mWatchFaceCompatInfo.supportCustomFace) {//这里要求支持才赋值
                mDeviceSupportFeatures = mWatchFaceCompatInfo.featureString();
            }

        }
    }
}
