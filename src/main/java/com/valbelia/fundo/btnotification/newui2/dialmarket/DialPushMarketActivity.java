/*
 * Shows a grid of watch faces that can be pushed to the connected device, with a strip of category
 * headers above it. On create it restores the last server response cached under the device MAC so
 * the grid can show at once. When sticky WatchFaceCompatInfo arrives, it requests the market from
 * the server using the device feature string. It copies local file paths from the old data into
 * the new models, rebuilds the sections and stores the response again. Clicks post sticky EventBus
 * messages with the compat info and the chosen type or model, then start the detail or install
 * screen, whose later events update single items here.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPanelPushUtils;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPushSection;
import com.valbelia.fundo.entity.BaseDialResponse;
import com.valbelia.fundo.entity.DialModel;
import com.valbelia.fundo.entity.DialPushDataEntity;
import com.valbelia.fundo.net.subapi.FetchDialPushMarketByDeviceFeature;
import com.valbelia.fundo.netmanager.NetManager;
import com.valbelia.fundo.netmanager.interfaces.NetWorkInterface;
import com.valbelia.fundo.util.ParameterHelper;
import com.valbelia.utils.ACache;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.GsonUtils;
import com.valbelia.utils.ToastUtils;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.LoadingDialog;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 表盘市场的入口Activity
 */
public class DialPushMarketActivity extends BaseActivity {
  private static final String TAG = DialPushMarketActivity.class.getSimpleName();
  /**
   * Prefix for the cached server response; the device MAC is appended, so each device has its own
   * cached market list.
   */
  private static final String KEY_MARKET_LIST_CACHE = "KEY_MARKET_LIST_CACHE";
  private static final String KEY_CIRCLE_SCREEN = "KEY_CIRCLE_SCREEN";
  /**
   * Cache lifetime in seconds passed to ACache: 60*60*24*7 = 604800, seven days.
   */
  private static final int SAVE_TIME = 60 * 60 * 24 * 7;
  private static final int LIMIT_MULTI_BACKGROUND_NUM = 5; //定义业务能支持的最大多背景个数

  @BindView(R.id.ll_left)
  LinearLayout llLeft;
  @BindView(R.id.iv_left)
  ImageView ivLeft;
  @BindView(R.id.tv_left)
  TextView tvLeft;
  @BindView(R.id.ll_middle)
  LinearLayout llMiddle;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.ll_right)
  LinearLayout llRight;
  @BindView(R.id.iv_right)
  ImageView ivRight;
  @BindView(R.id.tv_right)
  TextView tvRight;
  @BindView(R.id.rv_dial_push)
  RecyclerView rv_dial_push;

  @BindView(R.id.tv_no_data)
  TextView tv_no_data;
  @BindView(R.id.title_divider)
  View titleDivider;

  RxPermissions mRxPermissions;
  DialPushMarketAdapter mAdapter;
  List<DialPushSection> mDatas;
  List<DialPushDataEntity.HeaderEntity> mHeaderList;
  WatchFaceCompatInfo mWatchFaceCompatInfo;
  LoadingDialog mLoadingDialog;
  HeaderAdapter mHeaderAdapter;
  /**
   * True when a cached response was decoded in initView; it then suppresses the loading dialog, so
   * the network refresh updates the grid silently.
   */
  private boolean mIsHaveCache;
  private String mDeviceMac;
  private ACache mCache;
  private Map<String, DialModel> mCacheMap; //最新的表盘缓存列表，主要用于缓存的表盘文件路径

  private Map<String, DialPushDataEntity.HeaderEntity> mHeaderCacheMap; //表盘头最新的缓存列表


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ui3_aty_dial_push_market);
    ButterKnife.bind(this);
    initData();
    initView();
    initEvent();
    if (!mIsHaveCache) {
      showLoadingDialog();
    }
    registerEventBus();
  }

  private void initData() {
    // Creates the lists and maps only when they are null, so the adapters built in initView always
    // get non-null lists.
    mRxPermissions = new RxPermissions(this);
    if (mCacheMap == null) {
      mCacheMap = new HashMap<>();
    }

    if (mHeaderCacheMap == null) {
      mHeaderCacheMap = new HashMap<>();
    }

    if (mDatas == null) {
      mDatas = new ArrayList<>();
    }

    if (mHeaderList == null) {
      mHeaderList = new ArrayList<>();
    }
    mDeviceMac = SharedPreUtil.getDeviceAddress(this);
    mCache = ACache.get(this);
  }

  private void initView() {
    // Builds the title bar, a three-column grid and a header view holding the category GridView.
    // It then fills the grid from the per-device cache if a cached response exists.
    llMiddle.setVisibility(View.VISIBLE);
    tvTitle.setText(R.string.dial_market);

    ivLeft.setVisibility(View.VISIBLE);
    titleDivider.setVisibility(View.VISIBLE);
    mAdapter = new DialPushMarketAdapter(R.layout.ui3_item_dial_push_market_content, R.layout.ui3_item_dial_push_market_header, mDatas);

    View headerView = LayoutInflater.from(this).inflate(R.layout.ui3_dial_push_market_header_layout, null);
    initHeader(headerView);
    // Adds the header only when none is attached yet, so the category strip is never added twice.
    if (mAdapter.getHeaderLayoutCount() == 0) {
      mAdapter.addHeaderView(headerView);
    }

    int gridnums = 3;
    GridLayoutManager layoutManager = new GridLayoutManager(DialPushMarketActivity.this, gridnums);
    rv_dial_push.setLayoutManager(layoutManager);
    rv_dial_push.setAdapter(mAdapter);
    // With no stored device address no cache key can be formed, so mIsHaveCache stays false and
    // the loading dialog is shown.
    if (!TextUtils.isEmpty(mDeviceMac)) {
      String asString = mCache.getAsString(KEY_MARKET_LIST_CACHE + mDeviceMac);
      // A missing cache entry makes fromJson return null, which leads to the no-cache branch.
      BaseDialResponse<DialPushDataEntity> dataBaseDialResponse = GsonUtils.gson().fromJson(asString, new TypeToken<BaseDialResponse<DialPushDataEntity>>() {
      }.getType());
      if (dataBaseDialResponse == null) {
        mIsHaveCache = false;
      } else {
        mIsHaveCache = true;
        DialPushDataEntity mDialPushDataEntity = dataBaseDialResponse.getData();
        updateUI(mDialPushDataEntity);
        // Remembers the cached models by dial panel id, so a later server response can get their
        // local file paths back through restoreFromCacheMap.
        putToCacheMap(mDialPushDataEntity);
      }
    }


  }

  private void initHeader(View mView) {
    // Clicking a category posts the compat info and the category id, type id and name as sticky
    // events, so DialPushDetailActivity can receive them after it starts.
    GridView gv_header = mView.findViewById(R.id.gv_header);
    mHeaderAdapter = new HeaderAdapter(this, mHeaderList);
    gv_header.setAdapter(mHeaderAdapter);
    gv_header.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (ButtonUtils.isFastDoubleClick()) return;
        // The bounds check guards against a stale position after mHeaderList has been swapped by
        // dealData.
        if (position < mHeaderList.size()) {
          DialPushDataEntity.HeaderEntity t = mHeaderList.get(position);
          if (t != null) {
            EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.CompatInfoFromMarket(mWatchFaceCompatInfo));
            EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.TypeInfo(t.getId(),t.getTypeOfId(),t.getName()));
            startActivity(new Intent(DialPushMarketActivity.this, DialPushDetailActivity.class));
          }
        }
      }
    });
  }

  /**
   * 更新最新的缓存列表
   */

  private void putToCacheMap(DialPushDataEntity cache) {
    // Clears only mCacheMap, then indexes the headers by id and every dial model by dial panel id.
    // If an id repeats, the later entry overwrites the earlier one. A null entity leaves mCacheMap
    // empty.
    mCacheMap.clear();
    if (cache == null) {
      return;
    }
    if (cache.head != null && cache.head.size() > 0) {

      for (DialPushDataEntity.HeaderEntity headerEntity : cache.head) {
        if (headerEntity != null) {
          mHeaderCacheMap.put(headerEntity.getId(), headerEntity);
        }
      }
    }

    if (cache.content != null && cache.content.size() > 0) {
      for (DialPushDataEntity.ContentEntity contentEntity : cache.content) {
        if (contentEntity != null) {
          List<DialModel> dialModels = contentEntity.getList();

          if (dialModels != null && dialModels.size() > 0) {
            for (DialModel dialModel : dialModels) {
              mCacheMap.put(dialModel.getDialPanelId(), dialModel);
            }
          }
        }
      }
    }
  }

  /**
   * 从缓存列表中中恢复缓存的表盘文件路径(由于最新的数据没有缓存路径，需要从老的数据中拿过来)
   */
  private void restoreFromCacheMap(DialPushDataEntity mDialPushDataEntity) {
    // For each new model whose dial panel id is in mCacheMap, copies the preview, dial and
    // transparent-preview paths from the cached model. Models without a match keep the server's
    // values, and dealData later fills these with download URLs.
    if (mDialPushDataEntity == null) {
      return;
    }

    if (mDialPushDataEntity.content != null && mDialPushDataEntity.content.size() > 0) {
      for (DialPushDataEntity.ContentEntity contentEntity : mDialPushDataEntity.content) {
        if (contentEntity != null) {
          List<DialModel> dialModels = contentEntity.getList();
          if (dialModels != null && dialModels.size() >= 0) {
            for (DialModel dialModel : dialModels) {
              if (dialModel != null) {
                DialModel cacheModel = mCacheMap.get(dialModel.getDialPanelId());
                if (cacheModel != null) {
                  dialModel.setPrePath(cacheModel.getPrePath());
                  dialModel.setPath(cacheModel.getPath());
                  dialModel.setTransPreviewPath(cacheModel.getTransPreviewPath());
                }
              }
            }
          }
        }
      }
    }
  }

  private void initEvent() {
    // Both a tap on the install button and a tap on the item go to the install flow. Only section
    // headers open the detail screen.
    mAdapter.setDialItemClickListener(new DialPushMarketAdapter.DialItemClickListener() {
      @Override
      public void onHeaderClick(View view, DialPushSection section) {
        jumpToDetail(section);
      }

      @Override
      public void onItemClickInstall(View view, DialPushSection section) {
        jumpToInstall(section);
      }

      @Override
      public void onItemClick(View view, DialPushSection section) {
        jumpToInstall(section);
      }
    });

  }

  private void jumpToDetail(DialPushSection section) {

    // The double-click guard comes first, so a rapid second tap never starts a second activity.
    // Without compat info there is nothing to post, so the user gets a not-connected toast.
    if (ButtonUtils.isFastDoubleClick()) {
      return;
    }
    if (mWatchFaceCompatInfo == null) {
      ToastUtils.showShort(this, R.string.not_connected);
      return;
    }

    EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.CompatInfoFromMarket(mWatchFaceCompatInfo));
    EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.TypeInfo(section.id, section.typeOfId, section.header));
    startActivity(new Intent(DialPushMarketActivity.this, DialPushDetailActivity.class));
  }

  private void jumpToInstall(DialPushSection section) {

    if (ButtonUtils.isFastDoubleClick()) {
      return;
    }
    if (mWatchFaceCompatInfo == null) {
      ToastUtils.showShort(this, R.string.not_connected);
      return;
    }

    // Models that support switching backgrounds open the photo install screen. All other models
    // open the common install screen. Both screens read the sticky ModelInfo posted just before.
    if (section != null && section.t != null) {
      EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.CompatInfoFromMarket(mWatchFaceCompatInfo));
      EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.ModelInfo(section.t));

      if (section.t.isSupportSwitchBg()) {
        startActivity(new Intent(DialPushMarketActivity.this, DialPushInstallPhotoActivity.class));
      } else {
        startActivity(new Intent(DialPushMarketActivity.this, DialPushInstallCommonActivity.class));
      }
    }
  }

  @Override
  protected boolean useEventBus() {
    return false;
  }

  @OnClick(R.id.ll_left)
  public void onClick(View v) {
    if (ButtonUtils.isFastDoubleClick()) return;

    int i = v.getId();
    if (i == R.id.ll_left) {
      finish();
    }
  }

  private void refreshContent() {

    if ((this.mDatas == null || this.mDatas.size() <= 0) && (this.mHeaderList == null || this.mHeaderList.size() <= 0)) {
      rv_dial_push.setVisibility(View.GONE);
      tv_no_data.setVisibility(View.VISIBLE);
    } else {
      rv_dial_push.setVisibility(View.VISIBLE);
      tv_no_data.setVisibility(View.GONE);
    }
  }

  public void showLoadingDialog(String str) {
    // Reuses an existing dialog and only changes its text. show() is called only when the dialog
    // is not already visible, so repeated calls never stack dialogs.
    if (mLoadingDialog == null) {
      mLoadingDialog = new LoadingDialog(this, R.style.Custom_Progress, str);
    } else {
      mLoadingDialog.setText(str);
    }
    mLoadingDialog.setCancelable(true);      //是否可以通过按返回键来使其消失
    mLoadingDialog.setCanceledOnTouchOutside(false); //是否可以通过触摸屏幕来使其消失

    if (!mLoadingDialog.isShowing()) {
      mLoadingDialog.show();
    }
  }

  public void showLoadingDialog() {

    showLoadingDialog(getString(R.string.xsearch_loading));
  }

  public void dismissLoadingDialog() {
    // Cancels and drops the dialog, so the next showLoadingDialog creates a new one.
    if (mLoadingDialog == null) return;

    mLoadingDialog.cancel();
    mLoadingDialog = null;
  }


  private void fetchDialPushMarketByDeviceFeatures(String deviceFeature) {
    FetchDialPushMarketByDeviceFeature fetchDeviceParam = new FetchDialPushMarketByDeviceFeature();
    // Builds the request parameters from the device feature string, the stored adaptation number,
    // a fixed app feature value and the UI language.
    int adaptationNumber = SharedPreUtil.getAdaptationNumber(this);
    String language = Utils.getLanguage();
    // Chinese locales get the country appended, for example "zh" with country "CN" becomes
    // "zh_CN". Other languages are sent as they are.
    if (language.contains("zh")) {
      String country = Utils.getCountry();
      language = language + "_" + country;
    }
    ParameterHelper parameterHelper = new ParameterHelper.Builder()
            .addParameter("deviceFeatureRaw", deviceFeature, true)
            .addParameter("adaptiveNumber", String.valueOf(adaptationNumber), true)
            .addParameter("appFeatureRaw", "Cw==", true) //unsigned 0x0b
            .addParameter("language", language, true)
            .build();
    fetchDeviceParam.setParamsMap(parameterHelper.toMap());
    NetManager.doHttp(fetchDeviceParam, new NetWorkInterface<BaseDialResponse<DialPushDataEntity>>() {
      @Override
      public void onCancel(Exception e) {
      }

      @Override
      public void onSuccess(BaseDialResponse<DialPushDataEntity> o) {
        // Runs with a response even when its data is null. In that case updateUI clears both
        // lists.
        Log.w(TAG, "fetchDialPushMarketByDeviceFeatures: onSuccess: " + (o != null ? o.toString() : "empty data"));

        if (o != null) {
          DialPushDataEntity mDialPushDataEntity = o.getData();
          if (mDialPushDataEntity != null) {
            // Cached paths must be restored before updateUI. dealData replaces any empty or
            // non-matching path with a download URL, so skipping this step would send
            // already-downloaded faces back to their download URLs.
            restoreFromCacheMap(mDialPushDataEntity);
          }
          updateUI(mDialPushDataEntity);

          if (!TextUtils.isEmpty(mDeviceMac)) {
            // The response is serialized after dealData has changed its models, so the stored JSON
            // holds the filled-in paths. The next launch then restores them from the cache.
            String t = GsonUtils.gson().toJson(o);

            mCache.put(KEY_MARKET_LIST_CACHE + mDeviceMac, t, SAVE_TIME);
          }

        }

      }

      @Override
      public void onError(Throwable e) {
        Log.w(TAG, "fetchDialPushMarketByDeviceFeatures: onError: ", e);
        ToastUtils.showShort(DialPushMarketActivity.this, getString(R.string.request_fail));
      }

      @Override
      public void onComplete() {
      }

      @Override
      public void onPrepare() {
        if (!mIsHaveCache) {
          showLoadingDialog();
        }
      }

      @Override
      public void onFinally() {
        if (!mIsHaveCache) {
          dismissLoadingDialog();
        }
        // Runs after success or error, so the empty-state view always matches the current lists.
        refreshContent();
      }
    });
  }

  private void updateUI(DialPushDataEntity mDialPushDataEntity) {
    // Rebuilds mDatas and mHeaderList, then passes the new header list to the header adapter. The
    // list reference may have been replaced by dealData, which is why it is set again here.
    dealData(mDialPushDataEntity);
    DialPush.updateStatus(mDatas);
    this.mHeaderAdapter.setDatas(this.mHeaderList);
    this.mHeaderAdapter.notifyDataSetChanged();

    if (mWatchFaceCompatInfo != null) {
      this.mAdapter.setCircleScreen(mWatchFaceCompatInfo.isCircleScreen);
    } else {
      // Without live compat info, the shape saved with the last compat info is used. If no value
      // was ever saved, getAsString gives no "1", so the screen is treated as not circular.
      boolean isCircleScreen = "1".equals(mCache.getAsString(KEY_CIRCLE_SCREEN + mDeviceMac));
      this.mAdapter.setCircleScreen(isCircleScreen);
    }

    this.mAdapter.setDatas(this.mDatas);
    this.mAdapter.notifyDataSetChanged();
  }

  private void dealData(DialPushDataEntity mDialPushDataEntity) {
    // Both lists are cleared before a null check, so a null entity leaves the grid empty.
    mDatas.clear();
    mHeaderList.clear();
    if (mDialPushDataEntity == null) {
      return;
    }

    if (mDialPushDataEntity.head != null && mDialPushDataEntity.head.size() > 0) {
      // Replaces the header list with the entity's own list instead of copying into it. A later
      // dealData call clears that list in place.
      mHeaderList = mDialPushDataEntity.head;
    }
    if (mDialPushDataEntity.content != null && mDialPushDataEntity.content.size() > 0) {
      for (DialPushDataEntity.ContentEntity contentEntity : mDialPushDataEntity.content) {
        if (contentEntity != null) {
          List<DialModel> dialModels = contentEntity.getList();

          if (dialModels != null && dialModels.size() > 0) {
            // A category gets a header section only when it has models. Its models follow as
            // content sections, so the flat list alternates header, models, header, models.
            DialPushSection headerDialSection = new DialPushSection(true, contentEntity.getName(), contentEntity.getId(), contentEntity.getTypeOfId());
            mDatas.add(headerDialSection);
            for (DialModel dialModel : dialModels) {
              if (dialModel != null) {
                // Caps the count the helper returns at LIMIT_MULTI_BACKGROUND_NUM. For example, 8
                // becomes 5. A model flagged false for multiple backgrounds is forced to 1. A null
                // flag counts as multi, so the capped value is kept.
                int maxSupportBackgroundNumber = DialPush.getMaxSupportBackgroundNumber(mWatchFaceCompatInfo, dialModel);
                if (maxSupportBackgroundNumber > LIMIT_MULTI_BACKGROUND_NUM) {
                  maxSupportBackgroundNumber = LIMIT_MULTI_BACKGROUND_NUM;
                }
                Boolean supportBackgroundNumber = dialModel.getSupportMultiBackground();
                boolean ismulti = supportBackgroundNumber == null ? true : supportBackgroundNumber;
                if (!ismulti) {
                  maxSupportBackgroundNumber = 1;
                }
                dialModel.setMaxSupportBackgroundNumber(maxSupportBackgroundNumber);
                // Each of the three paths is replaced with a download URL for this dial panel id
                // when it is empty or fails isCorrectBaseUrl. The three kinds are "dial",
                // "preview" and "transPreview".
                if (TextUtils.isEmpty(dialModel.getPath()) || !DialPanelPushUtils.isCorrectBaseUrl(dialModel.getPath())) {
                  String downloadPath = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "dial");
                  dialModel.setPath(downloadPath);
                  Log.d(TAG, "download panel url=" + downloadPath);
                }
                if (TextUtils.isEmpty(dialModel.getPrePath()) || !DialPanelPushUtils.isCorrectBaseUrl(dialModel.getPrePath())) {
                  String downloadPath = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "preview");
                  dialModel.setPrePath(downloadPath);
                  Log.d(TAG, "download preview url=" + downloadPath);
                }
                if (TextUtils.isEmpty(dialModel.getTransPreviewPath()) || !DialPanelPushUtils.isCorrectBaseUrl(dialModel.getTransPreviewPath())) {
                  String downloadPath = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "transPreview");
                  dialModel.setTransPreviewPath(downloadPath);
                  Log.d(TAG, "download trans preview url=" + downloadPath);
                }

                DialPushSection mDialSection = new DialPushSection(dialModel);
                mDatas.add(mDialSection);
              }
            }
          }
        }
      }
    }

  }

  private void adapterNotifyDataSetChanged(int index) {
    // The adapter positions include header views, so a data index is shifted by the header count.
    // For example, index 3 with one header refreshes position 4. A negative index refreshes the
    // whole list.
    if (mAdapter != null) {
      if (index >= 0) {
        mAdapter.notifyItemChanged(index + mAdapter.getHeaderLayoutCount());
      } else {
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

  }

  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
  public void onWatchFaceCompatInfo(WatchFaceCompatInfo info) {
    Log.i(TAG, "WatchFaceCompatInfo: " + info);
    mWatchFaceCompatInfo = info;
    // Stores "0" only when the info has isCircleScreen set to false. A null info or a null flag is
    // stored as "1", which updateUI reads as a circular screen.
    mCache.put(KEY_CIRCLE_SCREEN + mDeviceMac, mWatchFaceCompatInfo != null && mWatchFaceCompatInfo.isCircleScreen != null && !mWatchFaceCompatInfo.isCircleScreen ? "0" : "1");
    // Only devices reporting custom-face support trigger the server request. The request's
    // onFinally then updates the empty state and the dialog.
    if (info.supportCustomFace) {
      String deviceFeature = info.featureString();
      Log.i(TAG, "设备支持的表盘特性 " + deviceFeature);
      fetchDialPushMarketByDeviceFeatures(deviceFeature);
    } else {
      // Without custom-face support and with no connection, it shows the empty state, closes the
      // dialog and shows a disconnect toast.
      if (!MainService.isDeviceConnected(this)) {
        refreshContent();
        dismissLoadingDialog();
        toast(R.string.bt_disconnected_while_transfer);
      } else {
        try {
          // Asks the device again. If support is now reported, the fresh info is posted as a
          // sticky event, which comes back through this method and starts the fetch. Otherwise it
          // shows the empty state and a toast that matches the connection state.
          KCTBluetoothManager.getInstance().watchFaceGetCompatInfo(info1 -> {
            if (!info1.supportCustomFace) {
              if (!MainService.isDeviceConnected(this)) {
                refreshContent();
                dismissLoadingDialog();
                toast(R.string.bt_disconnected_while_transfer);
              } else {
                refreshContent();
                dismissLoadingDialog();
                toast(R.string.not_support_push_dial);
              }
            } else {
              // 再次尝试，
              EventBus.getDefault().postSticky(info1);

            }
          });
        } catch (Throwable throwable) {
          // If the Bluetooth query throws, it still updates the empty state and closes the dialog,
          // so the screen is never left blocked.
          Log.w(TAG, "KCTBluetoothManager.watchFaceGetCompatInfo: " + throwable, throwable);
          refreshContent();
          dismissLoadingDialog();
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onDeviceConnectivity(MessageEvent.DeviceConnectivity state) {
    // Any connectivity state other than 2 closes the loading dialog.
    if (state.state != 2) {
      dismissLoadingDialog();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDialPushBackgroundDataEvent(MessageEvent.DialPushDataEvent.OnBackgroundData dialModel) {
    // Applies a background change from the install flow to the matching section. The index
    // DialPush returns chooses between a single-item refresh and a full refresh.
    int updateInfo = DialPush.updateInfo(mDatas, dialModel.dialModel, dialModel.isSelectBackground, dialModel.backgroundPath);
    adapterNotifyDataSetChanged(updateInfo);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDialPushDialSaveDataEvent(MessageEvent.DialPushDataEvent.OnDialSaveData dialModel) {
    // Applies the saved dial path or download state reported by the install flow, then refreshes
    // the affected item in the same way.
    int updateInfo = DialPush.updateInfo(mDatas, dialModel.dialModel, dialModel.dialSavePath, dialModel.isDownloadDial);
    adapterNotifyDataSetChanged(updateInfo);
  }
}
