/*
 * Lets the user build a photo watch face: it lists the current dial model's background images in a
 * grid, lets the user add photos from the camera or album, crops each photo with UCrop to the
 * watch screen size, and starts installing the dial on the watch. The dial model and watch screen
 * info arrive as sticky EventBus events, which fill mCurrentModel, mWatchFaceCompatInfo,
 * mIsCircleScreen and cropW/cropH. Picked images go from takeSuccess through startUcrop and
 * onActivityResult into datas. packBackground then saves the joined path list to the model and
 * posts it, and refreshUI reloads the preview.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.Manifest;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.CustomHttpException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.utils.Log;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPanelPushUtils;
import com.valbelia.fundo.btnotification.newui2.dialpush.WatchFaceSimulationActivity;
import com.valbelia.fundo.dialog.DialPushEditPhotoDialog;
import com.valbelia.fundo.entity.DialModel;
import com.valbelia.fundo.view.ScaleImageView;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.PictureFileUtils;
import com.valbelia.utils.PictureMimeType;
import com.valbelia.utils.PtrCLog;
import com.valbelia.utils.ResOption;
import com.valbelia.utils.ToastUtils;
import com.pelrinor.takephoto.app.TakePhotoActivity;
import com.pelrinor.takephoto.compress.CompressConfig;
import com.pelrinor.takephoto.model.CropOptions;
import com.pelrinor.takephoto.model.TImage;
import com.pelrinor.takephoto.model.TResult;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自定义表盘
 * 说明：支持相册选择、拍照和裁剪
 * 推送：推送背景图和底图
 */
public class DialPushInstallPhotoActivity extends TakePhotoActivity {
    private static final String TAG = DialPushInstallPhotoActivity.class.getSimpleName();
    //标题
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_middle)
    LinearLayout llMiddle;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.ll_right)
    LinearLayout llRight;

    @BindView(R.id.ll_title_layout)
    LinearLayout llTitleLayout;
    @BindView(R.id.status_bar_fix)
    View statusBarFix;
    @BindView(R.id.title_divider)
    View titleDivider;


    @BindView(R.id.iv_background)
    ImageView iv_background;
    @BindView(R.id.iv_content)
    ScaleImageView iv_content;

    @BindView(R.id.preview_view)
    View preview_view;
    @BindView(R.id.tv_install)
    TextView tv_install;

    /**
     * Requests runtime permissions before install, camera capture and album picking; each request
     * reports one Boolean that is true only if every requested permission is granted.
     */
    private RxPermissions mRxPermissions;
    /**
     * Watch screen and capability info from the sticky compat-info events; dialInstall refuses to
     * push while it is null or while supportCustomFace is false.
     */
    private WatchFaceCompatInfo mWatchFaceCompatInfo;
    /**
     * Dial being customised, set by the sticky ModelInfo event; getBackground, refreshUI,
     * packBackground and the add and preview handlers all return early or do nothing while it is
     * null.
     */
    private DialModel mCurrentModel;
    @BindView(R.id.gv_list)
    GridView gv_list;
    SelectResGridAdapter adapter;
    /**
     * Grid rows shared with the adapter: each add, delete or crop result changes this list, hands
     * it back to the adapter and then calls packBackground so the model stays in step.
     */
    List<PhotoEntity> datas;

    //config CompressConfig 压缩
    public boolean onEnableCompress = false;        //压缩开关
    /**
     * Used only when onEnableCompress is true; configCompress passes it to CompressConfig as the
     * size limit, here 200 * 1024 = 204800 bytes.
     */
    public int maxSize = 200 * 1024;                //单位bytes
    public int maxPixel = 1024;                     //可以根据需要来修改,单位px
    public boolean showProgressBar = true;     //选择压缩的时候,要不要看到进度条

    //cropOptions 剪裁
    private int cropW = 240;
    /**
     * Crop output size in pixels, defaulting to 240 x 240; the compat-info handlers replace it
     * with the watch screen size when custom faces are supported, and startUcrop uses it both as
     * the aspect ratio and as the maximum result size.
     */
    private int cropH = 240;
    private int aspect_ratio_x = 1;
    private int aspect_ratio_y = 1;
    private boolean showCropFrame = false;
    private boolean showCropGrid = false;
    private boolean hideBottomControls = false;
    private boolean freeStyleCropEnabled = false;
    /**
     * Passed to UCrop as the circular dim overlay; the compat-info handlers set it to
     * mIsCircleScreen so round screens get a round crop guide.
     */
    private boolean circleDimmedLayer = true;
    private boolean rotateEnabled = true;
    private boolean scaleEnabled = true;
    private int cropCompressQuality = 100;


    /**
     * 需要裁剪的列表
     */
    private Queue<String> mCropTaskList = new LinkedList<>();
    /**
     * 裁剪完的
     */
    private List<String> mCropResultList = new LinkedList<>();

    /**
     * 是否多张
     */
    private boolean mIsMultiCrop = false;

    /**
     * 是否为圆形表盘
     */
    private boolean mIsCircleScreen = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui3_aty_dial_photo_install);
        ButterKnife.bind(this);
        mRxPermissions = new RxPermissions(this);
        // Data is built before the views because initView hands datas to the adapter, and
        // initEvent comes last because it sets listeners on that adapter.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // Background images already stored on the model become the first grid entries, one per
        // path in getBackgroundPathArray.
        getBackground();
    }

    //获取背景图
    private void getBackground() {
        // Returns with the grid empty if no ModelInfo event has delivered a model yet.
        if (mCurrentModel == null) {
            return;
        }
        String[] array = mCurrentModel.getBackgroundPathArray();
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                PhotoEntity photoEntity = new PhotoEntity();
                photoEntity.path = array[i];
                datas.add(photoEntity);
            }
        }
    }

    private void initView() {
        llMiddle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.photo_watch_face);

        ivLeft.setVisibility(View.VISIBLE);

        titleDivider.setVisibility(View.VISIBLE);

        llTitleLayout.setBackground(new ColorDrawable(getStatusBarColor()));
        statusBarFix.setBackground(new ColorDrawable(getStatusBarColor()));

        // The adapter is sized with the crop size in effect right now, so a later change to
        // cropW/cropH does not resize existing cells.
        adapter = new SelectResGridAdapter(this, datas);
        adapter.setCanDelete(true);
        adapter.setCircle(true);
        adapter.setWidth(cropW);
        adapter.setHeight(cropH);
        gv_list.setAdapter(adapter);

        refreshUI();
    }

    @Override
    public int getStatusBarColor() {
        // Starts from white and only uses the theme's style_common_content_bg_color if the
        // attribute resolves, so the title bar and status-bar spacer always get some colour.
        int colorResId = Color.parseColor("#ffffff");
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.style_common_content_bg_color});
        if (a != null) {
            colorResId = a.getColor(0, colorResId);
            // Recycling frees the TypedArray once the colour has been read.
            a.recycle();
        }
        return colorResId;
    }


    /**
     * Reloads the dial preview into iv_content and the first background image into iv_background,
     * choosing round or rounded-rectangle transforms from mIsCircleScreen. Any missing or invalid
     * preview URL is rebuilt and written back to the model first.
     */
    private void refreshUI() {
        if (mCurrentModel == null) {
            return;
        }


        //显示
        RequestOptions options = null;
        RequestOptions bgOptions = null;
        RequestOptions bgSwitchOptions = null;
        DrawableTransitionOptions animationOptions = new DrawableTransitionOptions().crossFade();

        if (mIsCircleScreen) {
            // Round screens use a 1:1 view scale and circle-cropped images with the round
            // placeholder drawables.
            iv_content.setScale(1);
            iv_content.update();

            options = RequestOptions.circleCropTransform()
                    .fallback(R.drawable.default_img_cirle_bg)
                    .error(R.drawable.default_img_cirle_bg)
                    .placeholder(R.drawable.default_img_cirle_bg);

            bgSwitchOptions = RequestOptions.circleCropTransform();
            bgOptions = RequestOptions.circleCropTransform();
        } else {
            try {
                // Rectangular screens scale the view by height over width; for example a 240 x 280
                // model gives 280 / 240 ≈ 1.167. Any throwable from reading the size or updating
                // the view is swallowed and the scale is left unchanged.
                float scale = mCurrentModel.getHeight() * 1.0f / mCurrentModel.getWidth();
                iv_content.setScale(scale);
                iv_content.update();
            } catch (Throwable throwable) {
                //
            }

            options = RequestOptions.centerCropTransform()
                    .transform(new RoundedCorners(Utils.dip2px(mContext, 6)))
                    .fallback(R.drawable.default_img_round_bg)
                    .error(R.drawable.default_img_round_bg)
                    .placeholder(R.drawable.default_img_round_bg);

            // Used when the switchable background is shown, so unlike options it has no
            // placeholder or error drawable and caches both source and transformed images on disk.
            bgSwitchOptions = RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .transforms(new CenterCrop(),
                            new RoundedCorners(Utils.dip2px(mContext, 6)));

            bgOptions = RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .transforms(new CenterCrop(),
                            new RoundedCorners(Utils.dip2px(mContext, 6)));

        }

        String path = mCurrentModel.getPath();
        // An empty path, or one that fails isCorrectBaseUrl, is replaced by a download path built
        // from the dial panel id with the kind "dial", and is saved to the model so later calls
        // reuse it.
        if (TextUtils.isEmpty(path) || (!DialPanelPushUtils.isCorrectBaseUrl(path))) {
            path = DialPanelPushUtils.getDownloadPath(mCurrentModel.getDialPanelId(), "dial");
            mCurrentModel.setPath(path);
            PtrCLog.d(TAG, "refreshUI: path url=" + path);
        }

        String prePath = mCurrentModel.getPrePath();
        if (TextUtils.isEmpty(prePath) || (!DialPanelPushUtils.isCorrectBaseUrl(prePath))) {
            // Same rebuild for the preview image, with the kind "preview"; this URL is what
            // iv_content shows by default.
            prePath = DialPanelPushUtils.getDownloadPath(mCurrentModel.getDialPanelId(), "preview");
            mCurrentModel.setPrePath(prePath);
            PtrCLog.d(TAG, "refreshUI: preview url=" + prePath);
        }


        String transPreviewPath = mCurrentModel.getTransPreviewPath();
        if (TextUtils.isEmpty(transPreviewPath) || (!DialPanelPushUtils.isCorrectBaseUrl(transPreviewPath))) {
            // Same rebuild for the transparent preview, with the kind "transPreview", which is
            // shown over the background image when one is selected.
            transPreviewPath = DialPanelPushUtils.getDownloadPath(mCurrentModel.getDialPanelId(), "transPreview");
            mCurrentModel.setTransPreviewPath(transPreviewPath);
            PtrCLog.d(TAG, "refreshUI: transPreviewPath url=" + transPreviewPath);
        }


        String visibleRes = prePath;


        // The background view stays hidden unless the model supports switching backgrounds and
        // packBackground has marked a background as selected; then the transparent preview is
        // drawn over iv_background.
        iv_background.setVisibility(View.GONE);
        if (mCurrentModel.isSupportSwitchBg() && mCurrentModel.isSelectBackground()) {
            visibleRes = transPreviewPath;
            options = bgSwitchOptions;

            iv_background.setVisibility(View.VISIBLE);
        }
        Glide.with(mContext)
                .load(visibleRes)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Scans the failure causes only to log the first CustomHttpException with
                        // the preview URL; returning false in every case lets Glide go on to show
                        // its error drawable.
                        if (e != null) {
                            List<Throwable> throwables = e.getCauses();
                            if (throwables != null) {
                                for (int i = 0; i < throwables.size(); i++) {
                                    Throwable throwable = throwables.get(i);
                                    if (throwable == null) {
                                        continue;
                                    }
                                    if (throwable instanceof CustomHttpException) {
                                        CustomHttpException customHttpException = (CustomHttpException) throwable;
                                        PtrCLog.d(TAG, "url=" + mCurrentModel.getPrePath() + "customHttpException=" + customHttpException.getMessage());
                                        return false;
                                    }
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the drawable and run the cross-fade
                        // itself.
                        return false;
                    }
                })
                .apply(options)
                .transition(animationOptions)
                .into(iv_content);


        // Loads the model's first background path into iv_background even while that view is
        // hidden, so it is ready when a background becomes selected.
        Glide.with(mContext)
                .load(mCurrentModel.getFirstBackgroundPath())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            List<Throwable> throwables = e.getCauses();
                            if (throwables != null) {
                                for (int i = 0; i < throwables.size(); i++) {
                                    Throwable throwable = throwables.get(i);
                                    if (throwable == null) {
                                        continue;
                                    }
                                    if (throwable instanceof CustomHttpException) {
                                        CustomHttpException customHttpException = (CustomHttpException) throwable;
                                        PtrCLog.d(TAG, "url=" + mCurrentModel.getFirstBackgroundPath() + "customHttpException=" + customHttpException.getMessage());
                                        return false;
                                    }
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(bgOptions)
                .transition(animationOptions)
                .into(iv_background);
    }

    private void initEvent() {

        adapter.setAddPicListener(new SelectResGridAdapter.OnAddPicListener() {
            @Override
            public void onAdd(View view) {
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                if (mCurrentModel != null) {
                    // Remaining slots are the supported maximum minus the backgrounds already
                    // stored; for example a maximum of 5 with 2 stored lets the user pick up to 3
                    // photos.
                    final int backgroundPathNumber = mCurrentModel.getBackgroundPathNumber();
                    int maxSupportBackgroundNumber = mCurrentModel.getMaxSupportBackgroundNumber();
                    // A maximum of zero or less means the dial accepts no custom background, so no
                    // picker is opened.
                    if (maxSupportBackgroundNumber <= 0) {
                        toast(getResources().getString(R.string.not_support_change_background));
                        return;
                    }
                    if (mCurrentModel.getSupportMultiBackground() != null) {
                        boolean isSupportMultBackground = mCurrentModel.getSupportMultiBackground();
                    }
                    // Stops with a toast showing the limit once the model already holds the
                    // maximum number of backgrounds.
                    if (backgroundPathNumber >= maxSupportBackgroundNumber) {
                        toast(getResources().getString(R.string.limit_exceeded, maxSupportBackgroundNumber));
                        return;
                    }

                    final int number = maxSupportBackgroundNumber - backgroundPathNumber;
                    showEditPhotoDialog(number);

                }
            }
        });
        adapter.setOnDeleteListener(new SelectResGridAdapter.OnDeleteListener() {
            @Override
            public void onDelete(View view, int position, PhotoEntity model) {
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                // Removes the entry by identity, then packBackground rewrites the model's path
                // list without it and refreshUI reloads the preview.
                datas.remove(model);
                adapter.setDatas(datas);
                adapter.notifyDataSetChanged();
                packBackground();
                refreshUI();
            }
        });
        adapter.setPreviewListener(new SelectResGridAdapter.OnPreviewListener() {
            @Override
            public void onPreview(View view, int position, List<PhotoEntity> images) {
                if (ButtonUtils.isFastDoubleClick()) {

                }
            }
        });
        preview_view.setOnClickListener(new View.OnClickListener() {
            // Counts taps on the preview that each follow the previous one within 1000 ms;
            // reaching clickTotal opens WatchFaceSimulationActivity with the current model.
            private int clickCount;
            private long lastClickTime;
            // Threshold is 19 when the stored key_is_test param equals "1", otherwise 39. The
            // first tap only resets the count, so 20 (or 40) quick taps open the screen; after
            // that the count restarts at 0.
            private int clickTotal = "1".equals(SharedPreUtil.getParam(mContext, "name_test", "key_is_test", "0")) ? 19 : 39;

            @Override
            public void onClick(View v) {
                if (mCurrentModel == null) {
                    return;
                }

                long time = SystemClock.elapsedRealtime();
                if ((time - lastClickTime) < 1000) {//还是连续
                    clickCount++;
                    if (clickCount >= clickTotal) {
                        clickCount = 0;

                        // The model goes as a sticky event before the activity starts, so the new
                        // screen can pick it up when it registers.
                        EventBus.getDefault().postSticky(new WatchFaceSimulationActivity.Param(mCurrentModel));
                        Intent intent = new Intent(mContext, WatchFaceSimulationActivity.class);
                        startActivity(intent);
                    }
                } else {//如果断了则重置
                    clickCount = 0;
                }
                lastClickTime = time;//记录上次的时间
            }
        });
    }

    /**
     * 打包背景图
     * 会更新本地背景图
     */
    private void packBackground() {
        if (mCurrentModel == null) {
            return;
        }
        StringBuffer sb = new StringBuffer("");
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                PhotoEntity entity = datas.get(i);
                // Null entries, empty paths and files missing from disk are skipped; for example
                // entries a (exists), b (missing) and c (exists) give "a|c".
                if (entity != null && !TextUtils.isEmpty(entity.path) && new File(entity.path).exists()) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(entity.path);
                }
            }
        }

        //判断下是否需要添加更新背景图
        String newBackgroundPath = sb.toString();

        // An empty joined string marks the background as not selected, which makes refreshUI hide
        // iv_background and go back to the plain preview.
        mCurrentModel.setSelectBackground(!TextUtils.isEmpty(newBackgroundPath));
        mCurrentModel.setBackgroundPath(newBackgroundPath);

        DialPush.updateLocalInfoEntity(mCurrentModel,
                !TextUtils.isEmpty(mCurrentModel.getBackgroundPath()),
                mCurrentModel.getBackgroundPath());

        EventBus.getDefault().post(new MessageEvent.DialPushDataEvent.OnBackgroundData(mCurrentModel,
                !TextUtils.isEmpty(mCurrentModel.getBackgroundPath()),
                mCurrentModel.getBackgroundPath()));
    }


    @OnClick({R.id.ll_left, R.id.tv_install})
    public void onClick(View view) {
        // Fast repeated taps are dropped so a double tap cannot finish the screen or start the
        // install twice.
        if (ButtonUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_install:
                dialInstall();
                break;
        }

    }

    /**
     * 安装
     */
    private void dialInstall() {
        if (MainService.isPushingFlashData()) {
            toast(R.string.please_try_again_later);
            return;
        }
        mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // 已经获取权限
                            if (mWatchFaceCompatInfo == null) {
                                // Missing compat info is treated as the watch not being connected.
                                Log.w(TAG, "pushDial: WatchFaceCompatInfo is null, do not push");
                                DialPush.onPushError(DialPushInstallPhotoActivity.this, R.string.not_connected);
                                return;
                            }
                            Log.i(TAG, "pushDial");
                            if (!mWatchFaceCompatInfo.supportCustomFace) {
                                Log.i(TAG, "pushDial: 不支持推送表盘");
                                DialPush.onPushError(DialPushInstallPhotoActivity.this, R.string.not_support_push_dial);
                                return;
                            }
                            DialPush.prepareInstall(DialPushInstallPhotoActivity.this, mCurrentModel);
                        } else {
                            // 未获取权限
                            ToastUtils.showShort(DialPushInstallPhotoActivity.this,
                                    getString(R.string.permission_denied));
                        }
                    }
                });
    }


    /**
     * Opens the camera-or-album dialog; number is the free background slot count and only limits
     * how many album images can be picked.
     */
    private void showEditPhotoDialog(final int number) {
        DialPushEditPhotoDialog dialog = DialPushEditPhotoDialog.newInstance();
        dialog.setCustomClickListener(new DialPushEditPhotoDialog.DialogCustomClickListener() {
            //拍照
            @Override
            public void onTakePhoto(View v) {
                mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    // 已经获取权限
                                    configCompress();
                                    // The capture goes to a temp folder on external storage named
                                    // by the current time in milliseconds, so each shot gets a new
                                    // file; the parent folder is created first if it is missing.
                                    File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                                    Uri imageUri = Uri.fromFile(file);

                                    // The captured image comes back through takeSuccess, which
                                    // sends it on to cropping.
                                    getTakePhoto().onPickFromCapture(imageUri);
                                } else {
                                    // 未获取权限
                                    ToastUtils.showShort(DialPushInstallPhotoActivity.this,
                                            getString(R.string.permission_denied));
                                }
                            }
                        });
            }

            @Override
            public void onAlbum(View v) {
                mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    // 已经获取权限
                                    configCompress();
                                    File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();

                                    // Lets the user pick up to number images; the results also
                                    // arrive in takeSuccess.
                                    getTakePhoto().onPickMultiple(number);
                                } else {
                                    // 未获取权限
                                    ToastUtils.showShort(DialPushInstallPhotoActivity.this,
                                            getString(R.string.permission_denied));
                                }
                            }
                        });
            }

            @Override
            public void onCancel(View v) {

            }
        });
        dialog.show(getSupportFragmentManager(), "edit_photo_dialog");
    }

    /**
     * Handles UCrop results. In batch mode each returned crop is collected and the next queued
     * source is cropped; when the queue is empty all collected crops are added to the grid at
     * once. In single mode a successful crop is added directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mIsMultiCrop) {
            if (requestCode == UCrop.REQUEST_CROP) {
                // A cancelled or failed crop in batch mode adds nothing, but the queue below still
                // moves on to the next source.
                if (resultCode == RESULT_OK) {
                    final Uri resultUri = UCrop.getOutput(data);
                    mCropResultList.add(resultUri.getPath());
                }

                if (mCropTaskList.isEmpty()) {

                    // The grid and model are only updated when at least one crop in the batch
                    // succeeded.
                    if (mCropResultList.size() > 0) {
                        for (int i = 0; i < mCropResultList.size(); i++) {
                            PhotoEntity photoEntity = new PhotoEntity();
                            photoEntity.path = mCropResultList.get(i);
                            datas.add(photoEntity);
                        }
                        adapter.setDatas(datas);
                        adapter.notifyDataSetChanged();
                        packBackground();
                        refreshUI();
                    }
                } else {
                    startUcrop(mCropTaskList.poll());
                }


            } else if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                Log.d(TAG, "crop error: " + cropError);
            }
        } else {
            // In single mode only an OK result for the crop request adds an entry; a crop error is
            // logged and otherwise ignored.
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                PhotoEntity photoEntity = new PhotoEntity();
                photoEntity.path = resultUri.getPath();
                datas.add(photoEntity);
                adapter.setDatas(datas);
                adapter.notifyDataSetChanged();
                packBackground();
                refreshUI();
            } else if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                Log.d(TAG, "crop error: " + cropError);
            }
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);

        List<TImage> images = result.getImages();


        if (images != null && images.size() > 0) {
            //多张
            mIsMultiCrop = true;
            // Both lists are cleared so results left over from an earlier batch cannot be mixed
            // into this one.
            mCropTaskList.clear();
            mCropResultList.clear();
            for (TImage image : images) {
                mCropTaskList.add(image.getOriginalPath());
            }
            startUcrop(mCropTaskList.poll());
        } else {
            mIsMultiCrop = false;
            startUcrop(result.getImage().getOriginalPath());
        }

    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * 设置照片压缩
     */
    private void configCompress() {
        // Compression is turned off in the photo helper unless onEnableCompress is set; otherwise
        // it is limited by maxSize and maxPixel, with the progress bar shown if showProgressBar is
        // true.
        if (!onEnableCompress) {
            getTakePhoto().onEnableCompress(null, false);
        } else {
            CompressConfig config = new CompressConfig.Builder()
                    .setMaxSize(maxSize)
                    .setMaxPixel(maxPixel)
                    .create();
            getTakePhoto().onEnableCompress(config, showProgressBar);
        }
    }

    /**
     * 设置照片裁剪
     */
    private void startUcrop(String sourcePath) {
        UCrop.Options options = new UCrop.Options();

        int toolbarColor = getResources().getColor(R.color.black);
        int statusBarColor = getResources().getColor(R.color.black);
        int toolbarWidgetColor = getResources().getColor(R.color.white);

        options.setToolbarColor(toolbarColor);
        options.setStatusBarColor(statusBarColor);
        options.setToolbarWidgetColor(toolbarWidgetColor);
        options.setCircleDimmedLayer(circleDimmedLayer);
        options.setShowCropFrame(showCropFrame);
        options.setShowCropGrid(showCropGrid);
        options.setCompressionQuality(cropCompressQuality);
        options.setHideBottomControls(hideBottomControls);
        options.setFreeStyleCropEnabled(freeStyleCropEnabled);
        options.withAspectRatio(cropW, cropH);
        options.withMaxResultSize(cropW, cropH);
        String imgType = PictureMimeType.getLastImgType(sourcePath);
        UCrop uCrop = UCrop.of(Uri.fromFile(new File(sourcePath)), Uri.fromFile(new File(PictureFileUtils.getDiskCacheDir(this),
                System.currentTimeMillis() + imgType)));
        uCrop.withOptions(options);
        uCrop.start(DialPushInstallPhotoActivity.this);
    }

    /**
     * 配置剪切、压缩参数
     *
     * @param mResResult
     * @return
     */
    protected CropOptions getCropOptions(ResOption mResResult) {
        // Returns null when no options are given or cropping is disabled. With isAspect set, the
        // crop size becomes an aspect ratio; otherwise it becomes a fixed output size in pixels.
        if (mResResult == null) {
            return null;
        }
        if (!mResResult.onEnableCrop) {
            return null;
        } else {
            int height = mResResult.cropHeight;
            int width = mResResult.cropWidth;
            boolean withWownCrop = mResResult.withOwnCrop;

            CropOptions.Builder builder = new CropOptions.Builder();

            if (mResResult.isAspect) {
                builder.setAspectX(width).setAspectY(height);
            } else {
                builder.setOutputX(width).setOutputY(height);
            }
            builder.setWithOwnCrop(withWownCrop);
            return builder.create();
        }
    }

    /**
     * 取消推送：重置推送状态并提示已取消安装
     *
     * @param boolEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelPushEvent(MessageEvent.DialPushEvent.OnCancelPush boolEvent) {
        // Runs on the main thread; DialPush.reset(true) clears the push state before the
        // cancelled-install toast is shown.
        DialPush.reset(true);
        toast(R.string.cancelled_install);
    }


    /**
     * 预览表盘信息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCompatInfoFromMarket(final MessageEvent.DialInfoEvent.CompatInfoFromMarket event) {
        mWatchFaceCompatInfo = event.watchFaceCompatInfo;
        if (mWatchFaceCompatInfo != null) {
            mIsCircleScreen = mWatchFaceCompatInfo.isCircleScreen != null ? mWatchFaceCompatInfo.isCircleScreen : true;
            if (mWatchFaceCompatInfo.supportCustomFace) {

                cropW = mWatchFaceCompatInfo.screenW;
                cropH = mWatchFaceCompatInfo.screenH;

                circleDimmedLayer = mIsCircleScreen;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCompatInfoFromMarketDetail(final MessageEvent.DialInfoEvent.CompatInfoFromMarketDetail event) {
        mWatchFaceCompatInfo = event.watchFaceCompatInfo;
        if (mWatchFaceCompatInfo != null) {
            mIsCircleScreen = mWatchFaceCompatInfo.isCircleScreen != null ? mWatchFaceCompatInfo.isCircleScreen : true;
            if (mWatchFaceCompatInfo.supportCustomFace) {

                cropW = mWatchFaceCompatInfo.screenW;
                cropH = mWatchFaceCompatInfo.screenH;

                circleDimmedLayer = mIsCircleScreen;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onModelInfo(MessageEvent.DialInfoEvent.ModelInfo event) {
        mCurrentModel = event.dialModel;

    }
}
