/*
 * Shows and edits the user's profile (name, avatar, gender, height, weight, birth date and daily
 * step goal), keeping the values in shared preferences under the "USER" group. The real content
 * sits in a ViewStub that is inflated 50 ms after onCreate. onInflate then binds the views, builds
 * the five picker popups around the shared mHandler, marks the screen ready, refreshes every row
 * and registers for EventBus events. Picker popups and the name dialogs report changes through
 * mHandler, whose handleMessage redraws the matching row and then calls synUserInfo to push the
 * profile to a connected watch and post an update event. The avatar is captured or picked with
 * cropping through TakePhoto, saved under FileUtils.SDPATH and announced with a broadcast, while a
 * full-window cover view dims the screen whenever a picker is open.
 */
package com.valbelia.fundo.btnotification.newui2.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.google.android.gms.common.util.Strings;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.menstrual.MenstrualUtils;
import com.valbelia.fundo.dialog.EditNameDialog;
import com.valbelia.fundo.view.SelectDatePopupWindow;
import com.valbelia.fundo.view.SelectGenderPopupWindow;
import com.valbelia.fundo.view.SelectHeightPopupWindow;
import com.valbelia.fundo.view.SelectStepGoalPopupWindow;
import com.valbelia.fundo.view.SelectWeightPopupWindow;
import com.valbelia.utils.ButtonUtils;
import com.mtk.app.applist.FileUtils;
import com.pelrinor.bluetoothgyl.BluetoothMtkChat;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.map.utils.CircleImageView;
import com.pelrinor.takephoto.app.TakePhoto;
import com.pelrinor.takephoto.app.TakePhotoImpl;
import com.pelrinor.takephoto.model.CropOptions;
import com.pelrinor.takephoto.model.InvokeParam;
import com.pelrinor.takephoto.model.TContextWrap;
import com.pelrinor.takephoto.model.TResult;
import com.pelrinor.takephoto.permission.InvokeListener;
import com.pelrinor.takephoto.permission.PermissionManager;
import com.pelrinor.takephoto.permission.TakePhotoInvocationHandler;
import com.pelrinor.weloopbtsmartdevice.login.Gdata;
import com.pelrinor.weloopbtsmartdevice.login.Logg;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.ImageCacheUtil;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivityUI2 extends BaseActivity implements ViewStub.OnInflateListener,View.OnClickListener, InvokeListener, TakePhoto.TakeResultListener {

    /**
     * Full path of the crop output file built by startPhotoZoom; the CUT_PHOTO_REQUEST_CODE branch
     * of onActivityResult reads the cropped image back from here.
     */
    private String imageUrl;
    /**
     * Base file name without extension, a yyyyMMddhhmmss timestamp. getPhotoUri resets it before
     * every capture or pick, and startPhotoZoom's return value replaces it. The image is saved
     * under this name and picName + ".JPEG" is stored as FACE.
     */
    private String picName;
    /* 保存裁剪后的头像 */
    private Bitmap uploadBitmap = null;
    /**
     * Request codes matched by onActivityResult alongside TAKE_PICTURE, after TakePhoto has seen
     * the same result.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int CUT_PHOTO_REQUEST_CODE = 2;
    /**
     * Created lazily by getTakePhoto; always reach it through that method, because it can be null.
     */
    private TakePhoto takePhoto;

    /**
     * Kept only when a permission check answers WAIT, so onRequestPermissionsResult can hand it
     * back to PermissionManager and resume the pending call.
     */
    private InvokeParam invokeParam;
    private static final String TAG = UserInfoActivityUI2.class.getSimpleName();

    private Context mContext;
    /**
     * Full-window overlay added in onCreate on top of the layout; it stays GONE except while a
     * picker popup is open.
     */
    View coverView;
    /**
     * Only the flag changes the screen: callers pass true with 0.7 when a picker opens and false
     * with 1.0 from every picker's dismiss listener, which shows or hides the cover.
     */
    public void setBackgroundAlpha(float bgAlpha, boolean b) {
        if(b){
            coverView.setVisibility(View.VISIBLE);
        }else {
            coverView.setVisibility(View.GONE);
        }
    }
    public static UserInfoActivityUI2 newInstance() {
        return new UserInfoActivityUI2();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    ViewStub vsContent;
    ImageView ivBg;
    TextView tvLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ui_mine);
        ivBg=findViewById(R.id.iv_bg);
        tvLoading=findViewById(R.id.tv_loading);
        vsContent = (ViewStub)findViewById(R.id.vs_content);
        // The cover is added with MATCH_PARENT through addContentView so it lies above the whole
        // layout, then hidden until a picker needs it.
        coverView=new View(this);
        coverView.setBackgroundColor(getResources().getColor(R.color.cover_color));
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().addContentView(coverView,layoutParams);
        coverView.setVisibility(View.GONE);
        // mContext must be set before the delayed inflation, because initView and the refresh
        // methods read preferences through it.
        mContext = this;
        // The 50 ms delay lets the loading text draw first. The parent check prevents a second
        // inflate, since an inflated ViewStub has been removed from its parent.
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if (vsContent != null && vsContent.getParent() != null) {
                    vsContent.setOnInflateListener(UserInfoActivityUI2.this);
                    vsContent.inflate();
                }
            }
        },50);
    }

    @Override
    protected void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so the current state is checked
        // first.
        if(EventBus.getDefault().isRegistered(this) == false){
            EventBus.getDefault().register(this);
        }
    }

    private View rootView;
    TextView tvRight;
    TextView tvTitle;
    ImageView ivRight;

    CircleImageView civAvatar;
    TextView tvUsername;
    TextView tvGender;
    TextView tvBirth;
    TextView tvHeight;
    TextView tvWeight;
    TextView tvStepGoal;
    LinearLayout llLeft;
    ImageView ivLeft;
    TextView tvLeft;
    LinearLayout llRight;

    /**
     * Every row container and its value text share this activity as click listener, which lets one
     * switch in onClick open the right picker. Every popup gets mHandler, so its selections come
     * back as messages to handleMessage.
     */
    private void initView(View rootView) {
        rootView.findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        this.rootView = rootView;
        tvRight=rootView.findViewById(R.id.tv_right);
        tvTitle=rootView.findViewById(R.id.tv_title);
        ivRight=rootView.findViewById(R.id.iv_right);
        civAvatar = rootView.findViewById(R.id.civ_avatar);
        civAvatar.setOnClickListener(this);
        tvUsername = rootView.findViewById(R.id.tv_username);
        // Opens the AlertDialog editor seeded with the stored name, or "" when none is saved.
        tvUsername.setOnClickListener(view -> editUsername(SharedPreUtil.readPre(mContext, "USER", "NAME", "")));
        refreshUsername();
        setHeadPhoto();

        rootView.findViewById(R.id.cl_gender).setOnClickListener(this);
        tvGender = (TextView) rootView.findViewById(R.id.tv_gender);
        tvGender.setOnClickListener(this);


        rootView.findViewById(R.id.cl_height).setOnClickListener(this);
        tvHeight =  rootView.findViewById(R.id.tv_height);
        tvHeight.setOnClickListener(this);


        rootView.findViewById(R.id.cl_weight).setOnClickListener(this);
        tvWeight =  rootView.findViewById(R.id.tv_weight);
        tvWeight.setOnClickListener(this);


        rootView.findViewById(R.id.cl_birth).setOnClickListener(this);
        tvBirth =  rootView.findViewById(R.id.tv_birth);
        tvBirth.setOnClickListener(this);

        rootView.findViewById(R.id.cl_step_goal).setOnClickListener(this);
        tvStepGoal =  rootView.findViewById(R.id.tv_step_goal);
        tvStepGoal.setOnClickListener(this);

        // The popups must exist before any row can be tapped and before EventBus registration,
        // since the subscribers call resetView on them.
        mSelectDatePopupWindow = new SelectDatePopupWindow(mContext, mHandler);
        mSelectHeightPopupWindow = new SelectHeightPopupWindow(mContext, mHandler);
        mSelectGenderPopupWindow = new SelectGenderPopupWindow(mContext, mHandler);
        mSelectWeightPopupWindow = new SelectWeightPopupWindow(mContext, mHandler);
        mSelectStepGoalPopupWindow = new SelectStepGoalPopupWindow(mContext, mHandler);

        //弹出选择日期窗口
        mSelectDatePopupWindow.setOnDismissListener(() -> {
            setBackgroundAlpha(1.0f,false);
            mSelectDatePopupWindow.resetView();
        });

        //弹出选择体高窗口
        mSelectHeightPopupWindow.setOnDismissListener(() -> {
            setBackgroundAlpha(1.0f,false);
            mSelectHeightPopupWindow.resetView();
        });

        //弹出选择性别窗口
        mSelectGenderPopupWindow.setOnDismissListener(() -> {
            setBackgroundAlpha(1.0f,false);
            mSelectGenderPopupWindow.resetView();
        });

        //弹出选择体重窗口
        mSelectWeightPopupWindow.setOnDismissListener(() -> {
            setBackgroundAlpha(1.0f,false);
            mSelectWeightPopupWindow.resetView();
        });

        mSelectStepGoalPopupWindow.setOnDismissListener(() -> {
            setBackgroundAlpha(1.0f, false);
            mSelectStepGoalPopupWindow.resetView();
        });
        // Called here so an empty birth date is filled in even before the first full refresh.
        refreshBirth();
    }


    @Override
    public void onResume() {
        super.onResume();
        resumeRefresh(true, false);
    }

    private void resumeRefresh(boolean donotLimitTime, boolean refresh_ble) {
        // Any stored METRIC value other than "NO", including an empty one, counts as metric. All
        // rows are then redrawn from preferences and the profile is synced.
        if(!isInit)return;
        //刷新单位
        isMetric = !"NO".equals(SharedPreUtil.readPre(mContext, "USER", "METRIC"));
        //刷新性别显示
        refreshGender();

        //刷新体高显示
        refreshHeight();

        //刷新体重显示
        refreshWeight();

        //刷新生日显示
        refreshBirth();

        //刷新步数目标显示
        refreshStepGoal();

        //同步个人信息
        synUserInfo();
    }

    private void initEvent() {
        // Binds the permission helper to this activity; it is created only after inflation.
        mRxPermissions=  new RxPermissions(this);
    }

    private RxPermissions mRxPermissions;
    /**
     * on click
     */
    @Override
    public void onClick(View view) {

        // Drops a tap that follows the previous one too quickly, so a popup cannot be shown twice
        // over itself.
        if (ButtonUtils.isFastDoubleClick()){
            return;
        }
        // Every picker case dims the screen first and anchors its popup at the bottom centre of
        // rootView; the dismiss listeners from initView undo the dimming.
        switch (view.getId()) {
            //选择性别
            case R.id.cl_gender:
            case R.id.tv_title_gender:
            case R.id.tv_gender:
            case R.id.ar_gender:
                setBackgroundAlpha(0.7f,true);
                mSelectGenderPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            //选择体高
            case R.id.cl_height:
            case R.id.tv_height:
            case R.id.iv_height:
            case R.id.tv_title_height:
            case R.id.ar_height:
                setBackgroundAlpha(0.7f,true);
                mSelectHeightPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            //选择步数目标
            case R.id.cl_step_goal:
            case R.id.tv_step_goal:
            case R.id.iv_step_goal:
            case R.id.tv_title_step_goal:
            case R.id.ar_step_goal:
                //选择步数
                setBackgroundAlpha(0.7f,true);
                mSelectStepGoalPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            //选择体重
            case R.id.cl_weight:
            case R.id.tv_weight:
            case R.id.iv_weight:
            case R.id.tv_title_weight:
            case R.id.ar_weight:
                setBackgroundAlpha(0.7f,true);
                mSelectWeightPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.tv_birth:
            case R.id.iv_birth:
            case R.id.tv_title_birth:
            case R.id.cl_birth:
            case R.id.ar_birth:
                //选择日期
                setBackgroundAlpha(0.7f,true);
                // Only the date picker is reset before showing; the others are reset only when
                // dismissed.
                mSelectDatePopupWindow.resetSetting();
                mSelectDatePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.civ_avatar:
                editUserAvatar();
                break;
            default:
                break;
        }
    }

    /**
     * refresh user name
     */
    private void refreshUsername(){
        // A blank or whitespace-only name shows the "not set" text instead of an empty label.
        String name = SharedPreUtil.readPre(mContext, "USER", "NAME", "");
        if (Strings.isEmptyOrWhitespace(name)) {
            tvUsername.setText(getString(R.string.not_set_info));
        } else {
            tvUsername.setText(name);
        }

    }

    /**
     * refresh Gender
     */
    public void refreshGender(){
        // "0" shows male and any other integer shows female. A missing or non-numeric value makes
        // parseInt throw, so "0" is written back and male is shown, and later reads then succeed.
        String sex = SharedPreUtil.readPre(mContext, "USER", "SEX");
        try{
            if(Integer.parseInt(sex) == 0){
                tvGender.setText(R.string.my_man);
            }else{
                tvGender.setText(R.string.my_woman);
            }
        }catch (Exception e){
            e.printStackTrace();
            SharedPreUtil.savePre(mContext,"USER","SEX","0");
            tvGender.setText(R.string.my_man);
        }
    }

    /**
     * True unless METRIC is "NO"; resumeRefresh and the MeasurementUnit subscriber set it, and the
     * height and weight rows read it.
     */
    private boolean isMetric;
    public void refreshHeight(){
        // The popup's static default check runs first, so a height value should be stored before
        // it is read.
        SelectHeightPopupWindow.checkAndSetDefaultHeight();
        // When the language code contains "ar", the number is formatted with Locale.ENGLISH and a
        // localized unit string; other languages get a fixed " cm" or " ft".
        if(isMetric){
            if (Utils.getLanguage().contains("ar")){
                tvHeight.setText(String.format(Locale.ENGLISH,"%s %s",SharedPreUtil.readPre(mContext, "USER", "HEIGHT"),getString(R.string.centimeter)));
            }else {
                tvHeight.setText(SharedPreUtil.readPre(mContext, "USER", "HEIGHT") + " cm");
            }
        }else{
            try {
                // Imperial height is a float with one decimal shown, for example 5.83 becomes "5.8
                // ft". If reading it throws, the label falls back to 5.2 ft.
                float imperialHeight = SharedPreUtil.getParam(mContext, "USER", "HEIGHT_IMPERIAL", 5.2f).floatValue();
                if (Utils.getLanguage().contains("ar")){
                    tvHeight.setText(String.format(Locale.ENGLISH,"%.1f %s",imperialHeight,getString(R.string.imperial_foot)));

                }else {
                    tvHeight.setText(String.format(Locale.ENGLISH,"%.1f ft",imperialHeight));
                }

            }catch (Exception e){
                if (Utils.getLanguage().contains("ar")){
                    tvHeight.setText(String.format(Locale.ENGLISH,"%.1f %s",5.2f,getString(R.string.imperial_foot)));

                }else {
                    tvHeight.setText("5.2 ft");
                }

            }
        }
    }


    public void refreshWeight(){
        // Mirrors refreshHeight: a default is ensured first, then kg text in metric mode or
        // one-decimal pounds otherwise.
        SelectWeightPopupWindow.checkAndSetDefaultWeight();
        if(isMetric){
            if (Utils.getLanguage().contains("ar")){
                tvWeight.setText(String.format(Locale.ENGLISH,"%s %s",SharedPreUtil.readPre(mContext, "USER", "WEIGHT"),getString(R.string.kilogram)));
            }else {
                tvWeight.setText(SharedPreUtil.readPre(mContext, "USER", "WEIGHT") + " kg");
            }
        }else{
            try {
                // A stored 150.44 shows as "150.4 lb". Any exception while reading falls back to
                // 132.3 lb.
                float imperialWeight = SharedPreUtil.getParam(mContext, "USER", "WEIGHT_IMPERIAL",132.3f).floatValue();
                if (Utils.getLanguage().contains("ar")){
                    tvWeight.setText(String.format(Locale.ENGLISH,"%.1f %s",imperialWeight,getString(R.string.imperial_pound)));
                }else {
                    tvWeight.setText(String.format(Locale.ENGLISH,"%.1f lb",imperialWeight));
                }
            }catch (Exception e){
                if (Utils.getLanguage().contains("ar")){
                    tvWeight.setText(String.format(Locale.ENGLISH,"%.1f %s",132.3f,getString(R.string.imperial_pound)));
                }else {
                    tvWeight.setText("132.3 lb");
                }

            }

        }
    }

    /**
     * Formats dates as year-month-day; refreshBirth stores and shows birth dates in this pattern.
     */
    private SimpleDateFormat sdfBirth = Utils.setSimpleDateFormat("yyyy-MM-dd");

    /**
     * refresh user's birth
     */
    public void refreshBirth(){
        String birth = SharedPreUtil.readPre(mContext, "USER", "BIRTH");
        // An empty birth date becomes 2000-01-01 (Calendar months count from 0, so 0 is January).
        // It is saved as well as shown, so later reads find a value.
        if (Strings.isEmptyOrWhitespace(birth)) {
            //没有配置生日信息的时候把日期设置成2000-1-1
            Calendar calo = Calendar.getInstance();
            calo.set(Calendar.YEAR, 2000);
            calo.set(Calendar.MONTH, 0);//系统从0开始计数月份
            calo.set(Calendar.DATE, 1);

            Date date = calo.getTime();
            String usercachebirth = sdfBirth.format(date);

            SharedPreUtil.savePre(mContext, "USER", "BIRTH", usercachebirth);
            tvBirth.setText(usercachebirth);
        } else {
            tvBirth.setText(birth);
        }
    }

    /**
     * The step goal lives in its own private preferences file, not under "USER".
     */
    public void refreshStepGoal(){
        SharedPreferences GoalStepsharedPreferences = getSharedPreferences("goalstepfiles", 0);
        try{
            // Defaults to 5000 when unset, so the label reads "5000 " plus the localized steps
            // text.
            int goalstep = GoalStepsharedPreferences.getInt("setgoalstepcount", 5000);
            tvStepGoal.setText(goalstep+" "+getString(R.string.allfinishstep));
        }catch (ClassCastException e){
            SharedPreferences.Editor editor  = GoalStepsharedPreferences.edit();
            editor.putInt("setgoalstepcount", 5000);
            editor.commit();
            tvStepGoal.setText("5000 "+getString(R.string.allfinishstep));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Message code for a saved name change, separate from the 1000 to 1004 codes handled for the
     * picker rows.
     */
    public static final int ON_USERNAME_CHANGED = 1005;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every message is handled on the UI thread.
     */
    private final Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The message code picks the row to redraw: 1000 gender, 1001 birth, 1002 height, 1003
            // weight, 1004 step goal, 1005 name.
            switch(msg.what){

                case ON_USERNAME_CHANGED:
                    refreshUsername();
                    break;
                case 1000:
                    refreshGender();
                    // 开启生理周期且为女性时，设置经期提醒
                    if (MainService.MENSTRUAL_CYCLE && MainService.isWoman()) {
                        MenstrualUtils.periodRemindSetting(UserInfoActivityUI2.this);
                    }
                    break;
                case 1002:
                    refreshHeight();
                    break;
                case 1004:
                    refreshStepGoal();
                    break;
                case 1003:
                    refreshWeight();
                    break;
                case 1001:
                    refreshBirth();
                    break;
            }
            // Runs after every message, unknown codes included, so each edit is pushed to the
            // watch and announced on EventBus.
            synUserInfo();
        }

    };

    /**
     * Builds a plain AlertDialog name editor. Input is limited to 12 chars with emoji rejected,
     * and the value is checked again on confirm.
     */
    public void editUsername(String str){
        AlertDialog.Builder editNameDialog = new AlertDialog.Builder(mContext);

        editNameDialog.setTitle(R.string.my_set_name);

        View settNameView = LayoutInflater.from(mContext).inflate(R.layout.usernameeditlayout, null);
        EditText noteTxt = settNameView.findViewById(R.id.tv_dialog_name);
        noteTxt.setText(str);

        noteTxt.setFilters(new InputFilter[]{

                new InputFilter() {

                    // 要过滤掉的emoji表情
                    Pattern emoji = Pattern.compile(
                            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                    @Override
                    public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3) {
                        // Lengths use the whole existing text, not the range being replaced. With
                        // 12 or more chars present, all input is rejected. With 10 present and
                        // "abcde" typed, end is 2 and only "ab" is kept. A cut never splits a
                        // surrogate pair, and any emoji in the kept part rejects it all.
                        int onlength=source.toString().length();
                        int largelength=spanned.toString().length();
                        if(largelength>11){
                            return "";
                        }else if((onlength+largelength)>12){
                            int end = 12-largelength;
                            if(end > 0 && Character.isHighSurrogate(source.charAt(end-1))) end--;
                            CharSequence cut = source.subSequence(0,end);
                            return emoji.matcher(cut).find() ? "" : cut;
                        }
                        // Returning null keeps the input unchanged; returning "" drops it.
                        if(!emoji.matcher(source).find())
                            return null;
                        return "";
                    }
                }
        });

        // Puts the cursor after the preset text; this relies on str not being null.
        noteTxt.setSelection(str.length());
        editNameDialog.setView(settNameView);

        editNameDialog.setPositiveButton(R.string.ok,(dialog, which) -> {

            // Trimmed names that are empty or longer than 12 chars only raise a toast. A valid
            // name is saved only when MID is empty. It is then written to preferences, the label
            // is refreshed through the handler, which also syncs, and Gdata is updated.
            // AlertDialog buttons close the dialog either way.
            String name = noteTxt.getText().toString().trim();
            if(name.equals("")){
                Toast.makeText(getApplicationContext(), getString(R.string.nickname_null), Toast.LENGTH_SHORT).show();
            }else if(name.length() >12){
                Toast.makeText(getApplicationContext(), getString(R.string.name_isToLong), Toast.LENGTH_SHORT).show();
            }else{
                String mid = SharedPreUtil.readPre(mContext, "USER", "MID");
                if(mid.equals("")){
                    SharedPreUtil.savePre(mContext, "USER", "NAME", name);
                    mHandler.sendEmptyMessage(ON_USERNAME_CHANGED);
                    Gdata.getPersonData().setUsername(name);
                }
            }

        });

        editNameDialog.setNegativeButton(R.string.cancel,(dialog, which) -> {
            dialog.dismiss();
        });


        editNameDialog.show();
    }

    /**
     * Same editing rules as editUsername, but on the custom EditNameDialog. The title and name are
     * set after show, and the dialog's own buttons call leftClick and rightClick.
     */
    public void showEditUserNameDialog(String name){
        final EditNameDialog editNameDialog=new EditNameDialog(this);
        editNameDialog.show();
        editNameDialog.setTitle(getResources().getString(R.string.my_set_name));
        editNameDialog.setName(name);

        editNameDialog.getEtName().setFilters(new InputFilter[]{

                new InputFilter() {

                    // 要过滤掉的emoji表情
                    Pattern emoji = Pattern.compile(
                            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                    @Override
                    public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3) {
                        int onlength=source.toString().length();
                        int largelength=spanned.toString().length();
                        if(largelength>11){
                            return "";
                        }else if((onlength+largelength)>12){
                            int end = 12-largelength;
                            if(end > 0 && Character.isHighSurrogate(source.charAt(end-1))) end--;
                            CharSequence cut = source.subSequence(0,end);
                            return emoji.matcher(cut).find() ? "" : cut;
                        }
                        if(!emoji.matcher(source).find())
                            return null;
                        return "";
                    }
                }
        });
        editNameDialog.getEtName().setFocusable(true);
        editNameDialog.getEtName().setFocusableInTouchMode(true);
        editNameDialog.getEtName().requestFocus();

        editNameDialog.setMyDialogInterface(new EditNameDialog.MyDialogInterface() {
            @Override
            public void leftClick(View view) {
                editNameDialog.dismiss();
            }

            @Override
            public void rightClick(View view) {
                String name = editNameDialog.getEtName().getText().toString().trim();
                if(name.equals("")){
                    Toast.makeText(getApplicationContext(), getString(R.string.nickname_null), Toast.LENGTH_SHORT).show();
                }else if(name.length() >12){
                    Toast.makeText(getApplicationContext(), getString(R.string.name_isToLong), Toast.LENGTH_SHORT).show();
                }else{
                    String mid = SharedPreUtil.readPre(mContext, "USER", "MID");
                    if(mid.equals("")){
                        SharedPreUtil.savePre(mContext, "USER", "NAME", name);
                        mHandler.sendEmptyMessage(ON_USERNAME_CHANGED);
                        Gdata.getPersonData().setUsername(name);
                    }
                }
            }
        });
        // Posted 300 ms later so the keyboard request runs once the dialog is on screen and its
        // field holds focus.
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                forceOpenSoftKeyboard(mContext);
            }
        },300);
    }
    /**
     * toggleSoftInput flips the keyboard, so if it is already showing this call hides it.
     */
    public void forceOpenSoftKeyboard(Context context){
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 强制打开输入法
        inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }
    /**
     * 设置头像
     */
    public void editUserAvatar (){ //编辑用户头像 设置头像 弹出拍照或选择照片

        // Item 0 of the list takes a new photo and any other item picks from the gallery, both
        // cropped into a fresh file Uri. With no mounted storage the Uri is null and the choice
        // does nothing. Results arrive in takeSuccess, takeFail or takeCancel.
        AlertDialog.Builder selectPhotogragh = new AlertDialog.Builder(mContext);
        selectPhotogragh.setTitle(R.string.please_select);
        selectPhotogragh.setItems(R.array.photograph,(dialog, which) -> {
            Uri uri = getPhotoUri();
            if (uri == null) {
                return;
            }
            if (which == 0) {
                getTakePhoto().onPickFromCaptureWithCrop(uri, getBuilder());
            } else {
                getTakePhoto().onPickFromGalleryWithCrop(uri, getBuilder());
            }

        });
        selectPhotogragh.show();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoPassive(MessageEvent.SyncSettingEvent.UpdateUserInfoPassive event){
        refreshGender();
        mSelectGenderPopupWindow.resetView();
        refreshHeight();
        mSelectHeightPopupWindow.resetView();
        refreshWeight();
        mSelectWeightPopupWindow.resetView();
        refreshBirth();
        mSelectDatePopupWindow.resetView();
        refreshStepGoal();
        mSelectStepGoalPopupWindow.resetView();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent.MeasurementUnit event) {
        isMetric = !"NO".equals(SharedPreUtil.readPre(mContext, "USER", "METRIC"));
        refreshHeight();
        mSelectHeightPopupWindow.resetView();
        refreshWeight();
        mSelectWeightPopupWindow.resetView();
    }

    /**
     * 设置用户头像
     */
    private void setHeadPhoto() {
        // With a non-empty MID, the FACE file under SDPATH is shown if present. With an empty MID
        // and an empty FACE, nothing is shown. Otherwise the same file check runs, so in practice
        // the avatar is set only when the stored file exists.
        if(!SharedPreUtil.readPre(getApplicationContext(),"USER", "MID").equals("")){
            String userFace=SharedPreUtil.readPre(getApplicationContext(),"USER", "FACE");
            String fp=FileUtils.SDPATH+userFace;
            File fCheck=new File(fp);

            if(fCheck.exists()){
                Bitmap bitHead = BitmapFactory.decodeFile(fp);
                civAvatar.setImageBitmap(ImageCacheUtil.toRoundBitmap(bitHead));
            }
            return;
        }else{
            String userFace=SharedPreUtil.readPre(getApplicationContext(),"USER", "FACE");
            if("".equals(userFace))
            {
                return;
            }
        }

        String userFace=SharedPreUtil.readPre(getApplicationContext(),"USER", "FACE");
        String fp=FileUtils.SDPATH+userFace;
        File fCheck=new File(fp);

        if(fCheck.exists()){
            Bitmap bitHead = BitmapFactory.decodeFile(fp);
            civAvatar.setImageBitmap(ImageCacheUtil.toRoundBitmap(bitHead));
        }

    }


    /**
     * @see com.pelrinor.takephoto.app.TakePhoto
     * 获取TakePhoto实例
     */
    public  TakePhoto getTakePhoto() {
        // The real TakePhotoImpl is wrapped by TakePhotoInvocationHandler bound to this activity,
        // so calls go through its invoke method for permission checks.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }
    /**
     * Request code tested in onActivityResult next to RESULT_LOAD_IMAGE and
     * CUT_PHOTO_REQUEST_CODE.
     */
    private static final int TAKE_PICTURE = 0;

    private float dp;
    private int tmp;
    private Uri photoUri = null;

    /**
     * 设置头像图片的uri
     */
    private Uri getPhotoUri() {
        // picName is reset to a new timestamp before the storage check, even when null is
        // returned. When storage is mounted the target directory is created and the Uri points to
        // SDPATH + picName + ".JPEG".
        File file = null;
        String savePath = "";
        String storageState = Environment.getExternalStorageState();
        savePath=FileUtils.SDPATH;
        picName = Utils.setSimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            String savedir = savePath;
            File savedirFile = new File(savedir);
            if (!savedirFile.exists()) {
                savedirFile.mkdirs();
            }
            file = new File(savedir+picName+".JPEG");
        }
        return file == null ? null : Uri.fromFile(file);

    }


    /**
     * 设置裁剪参数
     */
    private CropOptions getBuilder() {
        // Asks for a 400 by 400 output with equal aspect values, a square crop, and passes false
        // to setWithOwnCrop.
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(400).setOutputY(400);
        builder.setAspectX(400).setAspectY(400);
        builder.setWithOwnCrop(false);
        return builder.create();
    }


    /**
     * 权限请求
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Permission state for the method being invoked; WAIT means the request is still pending,
        // so the parameters are kept for the result callback.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After the superclass, TakePhoto's PermissionManager interprets the grant result and,
        // using the saved invokeParam, continues or abandons the pending photo call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * @see com.pelrinor.takephoto.app.TakePhoto.TakeResultListener
     * 获取图片成功的回调
     */
    @Override
    public void takeSuccess(TResult result) {

        // The image at the original path is re-saved under picName, which getPhotoUri set before
        // the pick. FACE must be stored before setHeadPhoto, because that method reads FACE to
        // find the file.
        Bitmap bitAvatar = ImageCacheUtil.getLoacalBitmap(result.getImage().getOriginalPath());

        FileUtils.saveBitmap(bitAvatar, picName);
        SharedPreUtil.savePre(getApplicationContext(),"USER", "FACE",picName+".JPEG");
        // The avatar view exists only after inflation, so the refresh is skipped before then; the
        // broadcast still goes out.
        if (civAvatar != null) {
            setHeadPhoto();
        }
        setHeadNameBroadcast();
    }


    /**
     * @see com.pelrinor.takephoto.app.TakePhoto.TakeResultListener
     * 获取图片失败的回调
     */
    @Override
    public void takeFail(TResult result, String msg) {
        // A failure is only logged; the avatar and FACE keep their previous values.
        Logg.e(TAG, "takeFail: "+result+"  msg="+msg);
    }


    /**
     * @see com.pelrinor.takephoto.app.TakePhoto.TakeResultListener
     * 取消操作的回调
     */
    @Override
    public void takeCancel() {
        // Cancelling is only logged; nothing is saved.
        Logg.e(TAG, "takeCancel: ");
    }


    public void setHeadNameBroadcast(){
        try{
            // Blocks the calling thread, the UI thread in every call shown, for 100 ms before the
            // broadcast is sent.
            Thread.sleep(100);
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        Intent intent=new Intent();
        intent.setAction("com.valbelia.ACTION_MYINFO_CHANGE");
        sendBroadcast(intent);
    }

    // 裁剪图片的方法
    private String startPhotoZoom(Uri uri) {
        try {
            Log.e(TAG, "uri = "+uri);

            String photoName = Utils.setSimpleDateFormat("yyyyMMddhhmmss").format(new Date());
            if(!FileUtils.isFileExist("")){
                FileUtils.createSDDir("");//创建一个定位文件目录
            }
            imageUrl = FileUtils.SDPATH;

            File file = new File(imageUrl);
            if(!file.exists()){
                file.mkdirs();
            }
            imageUrl += photoName+".JPEG";
            Uri photoUri = Uri.fromFile(new File(imageUrl));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 480); // 输出图片大小
            intent.putExtra("outputY", 480);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false); // no face detection
            intent.putExtra("return-data", false);
            startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
            return photoName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to TakePhoto first so its capture, gallery and crop flows can finish.
        // The switch below then handles this activity's own request codes.
        getTakePhoto().onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (photoUri != null) {
                        picName = startPhotoZoom(photoUri);
                    }

                }

                break;

            case RESULT_LOAD_IMAGE:
                if (resultCode != Activity.RESULT_CANCELED) {
                    Log.e("RESULT_LOAD_IMAGE","photoUri=");
                    // An intent whose text is "Intent {  }" carries nothing, so only a non-empty
                    // intent is read for its data Uri.
                    if(intent!=null && intent.toString().equals("Intent {  }") == false){
                        Uri photoUri = intent.getData();
                        if (photoUri != null) {
                            picName = startPhotoZoom(photoUri);
                        }
                    }
                }

                break;
            case CUT_PHOTO_REQUEST_CODE:
                if(resultCode != Activity.RESULT_CANCELED) {
                    Log.e("CUT_PHOTO_REQUEST_CODE","photoUri=");
                    // The crop output is read back from imageUrl, framed at 480 by 480, saved
                    // under picName, shown rounded and recorded as FACE before the change is
                    // broadcast.
                    if (imageUrl != null && intent != null) {

                        Bitmap bitmap = ImageCacheUtil.getLoacalBitmap(imageUrl);
                        System.out.println("bitmap = " + bitmap);
                        uploadBitmap = ImageCacheUtil.createFramedPhoto(480, 480, bitmap, (int) (1.6f * dp));
                        FileUtils.saveBitmap(uploadBitmap, picName);

                        String imagePath = FileUtils.SDPATH + picName+".JPEG";
                        File imag=new File(imagePath);
                        civAvatar.setImageBitmap(ImageCacheUtil.toRoundBitmap(uploadBitmap));

                        SharedPreUtil.savePre(getApplicationContext(),"USER", "FACE",picName+".JPEG");

                        setHeadNameBroadcast();
                    }

                }

                break;
        }
    }
    /**
     * Sends data only when the connectivity state equals 2: watch type 2 goes through L2Send, type
     * 3 through BluetoothMtkChat, and other types send nothing. UpdateUserInfoPositive is posted
     * in either case. Any exception is printed and swallowed, and the event is then not posted.
     */
    public static void synUserInfo() {
        try {
            if(MainService.getInstance().getDeviceConnectivity().state == 2)
            {
                int watchtype = SharedPreUtil.getWatchType(BTNotificationApplication.getInstance());
                if(watchtype == 2){
                    L2Send.getUserInfoData(BTNotificationApplication.getInstance());
                }else if(watchtype == 3){
                    BluetoothMtkChat.getInstance().synUserInfo(BTNotificationApplication.getInstance());
                }
            }
            EventBus.getDefault().post(new MessageEvent.SyncSettingEvent.UpdateUserInfoPositive());
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * False until onInflate has bound the views; resumeRefresh reads it to skip work on an empty
     * screen.
     */
    private boolean isInit=false;
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        tvLoading.setVisibility(View.GONE);
        initView(inflated);
        initEvent();
        isInit=true;
        resumeRefresh(true,false);
        registerEventBus();
    }

    /**
     * All five popups stay null until initView creates them; only the date popup is ever replaced
     * afterwards.
     */
    private SelectHeightPopupWindow mSelectHeightPopupWindow = null; //选择身高窗口
    private SelectGenderPopupWindow mSelectGenderPopupWindow = null; //选择性别窗口
    private SelectWeightPopupWindow mSelectWeightPopupWindow = null;//选择体重
    private SelectStepGoalPopupWindow mSelectStepGoalPopupWindow = null;
    private SelectDatePopupWindow mSelectDatePopupWindow = null; //选择日期窗口

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDateChangedEvent(MessageEvent.DateChanged event) {
        if (mSelectDatePopupWindow != null && mSelectDatePopupWindow.isShowing()) {
            mSelectDatePopupWindow.dismiss();
        }
        mSelectDatePopupWindow = new SelectDatePopupWindow(mContext, mHandler);
        mSelectDatePopupWindow.setOnDismissListener(() -> {
            setBackgroundAlpha(1.0f,false);
            mSelectDatePopupWindow.resetView();
        });
    }

    private void loadBg(){

    }
}
