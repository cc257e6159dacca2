/*
 * Serves as the launch splash: it applies the stored theme and, on first run, shows a blocking
 * agreement dialog before anything else starts. On later launches it starts MainService and, after
 * a delay, opens HomeActivity and finishes; accepting the agreement instead initializes the
 * application environment and then takes the same delayed launch. A preference flag, read by
 * isShouldShowPrivacyProtocolDialog and cleared by savePrivacyOption, picks the path in onCreate,
 * and onDestroy clears the Handler holding the delayed launch.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obvelio.utils.Log;
import com.gyf.immersionbar.ImmersionBar;
import com.valbelia.fundo.btnotification.newui.home.HomeActivity;
import com.maxcares.aliensx.R;
import com.pelrinor.weloopbtsmartdevice.activity.UserPrivacyProtocolActivity;
import com.pelrinor.weloopbtsmartdevice.activity.UserUseProtocolActivity;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class WelcomeActivityNew extends Activity {

    /**
     * Preference flag that reads true until the agreement is accepted, when savePrivacyOption
     * writes false.
     */
    private static final String KEY_IS_SHOW_PRIVACY_TIP = "KEY_IS_SHOW_PWD_TIP";
    private static final String TAG = WelcomeActivityNew.class.getSimpleName();
    private ImageView ivWelcome;
    private ImageView ivContent;
    private Handler mLaunchHandler = new Handler();
    /**
     * Time of the last back press that showed the quit toast; 0 means there has been none yet.
     */
    private long firstTime = 0;
    /**
     * Delay before HomeActivity opens: 1000 ms normally, cut to 500 ms after the user accepts the
     * agreement.
     */
    private long delayTime = 1000;
    private List<Activity> activityList = new LinkedList<Activity>();
    private SharedPreferences mSharedPreferences;
    private Dialog mPrivacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout resolves its
        // attributes from it.
        setCustomTheme();
        setContentView(R.layout.welcome_splash_new);
        // When the splash is not the task root and came from the launcher MAIN intent, the app's
        // task already exists, so it only makes sure the service is started and closes instead of
        // opening a second home screen.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                MainService.start(this);
                finish();
                return;
            }
        }
        initView();

        // The first-run path waits on the dialog and does not call MainService.start here.
        if (isShouldShowPrivacyProtocolDialog()) {
            showPrivacyProtocolDialog();
        } else {
            MainService.start(this);
            launchPage();
        }


    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setCustomTheme() {
        // A stored value of "0" selects the white style; any other value selects the black style.
        String themeColor = SharedPreUtil.readPre(this, "USER", "THEME_WHITE");
        if (themeColor.equals("0"))
            setTheme(R.style.KCTStyleWhite);
        else
            setTheme(R.style.KCTStyleBlack);
    }

    private void initView() {
        ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
        ivContent = (ImageView) findViewById(R.id.iv_content);
    }

    private void setStatusBar() {
        final TypedArray typedArray = obtainStyledAttributes(new int[]{
                R.attr.style_default_navigation_bar_color
        });
        if (typedArray != null) {
            int themeColor = typedArray.getColor(0, Color.parseColor("#ffffff"));
            ImmersionBar.with(this)
                    .fullScreen(false)
                    .init();
            typedArray.recycle();
        }
    }

    private void loadBg() {
        ivWelcome.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
        DrawableTransitionOptions dto = new DrawableTransitionOptions()
                .crossFade();
        Glide.with(getApplicationContext())
                .load(R.drawable.shape_welcome_bg)
                .apply(requestOptions)
                .transition(dto)
                .into(ivWelcome);
    }

    private void launchPage() {
        if (Utils.getLanguage().equals("zh")) {
            planLaunchPage();
        } else {
            planLaunchPage();
        }
    }

    /**
     * Posts the switch to HomeActivity after delayTime; onDestroy removes it, so leaving the
     * splash early cancels the launch.
     */
    private void planLaunchPage() {
        mLaunchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startHomeActivity();
            }
        },delayTime);
    }

    /**
     * Each call updates the Resources with a Configuration reset by setToDefaults before returning
     * them, so any field that setToDefaults defines, such as font scale, is pinned to its default
     * for this activity.
     */
    @Override
    public Resources getResources() {

        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }

    public void startHomeActivity() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back needs two presses within 2000 ms: with firstTime 0, a press at 5000 shows the toast and
     * records 5000; a press at 6500 is 1500 later and ends the process. Every other key is
     * consumed too, since the method returns true for all keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, R.string.quit_app, Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                System.exit(0);
            }
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message drops the delayed HomeActivity launch if the splash is
        // destroyed before it fires.
        mLaunchHandler.removeCallbacksAndMessages(null);
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            mPrivacyDialog.dismiss();
        }
    }

    public void showPrivacyProtocolDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        // Kept in the field so onDestroy can dismiss it while it is showing.
        mPrivacyDialog = dialog;

        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View layout = inflater.inflate(R.layout.dialog_user_agreement, null);

        TextView userPrivacyProtocolTx = (TextView) layout.findViewById(R.id.user_privacy_protocol_text);
        TextView userUseProtocolTx = (TextView) layout.findViewById(R.id.user_use_protocol_text);

        TextView disagreeTx = (TextView) layout.findViewById(R.id.dialog_disagree_text);
        TextView agreeTx = (TextView) layout.findViewById(R.id.dialog_agree_text);


        // Locale.getScript gives the script subtag, which may be an empty string; if it throws,
        // the fallback builds a string of language_country followed by the ISO3 codes instead.
        String locale = null, language = null, country = null, variant = null;
        Locale defaultLocale = null;
        try {
            locale = "" + Locale.getDefault().getScript();
        } catch (Throwable ignored) {
            defaultLocale = Locale.getDefault();
            try {
                language = "" + defaultLocale.getISO3Language();
            } catch (Throwable ignored1) {
                language = null;
            }
            locale = defaultLocale.getLanguage();
            try {
                country = defaultLocale.getISO3Country();
            } catch (Throwable ignored1) {
                country = null;
            }
            variant = defaultLocale.getCountry();
            locale = locale + "_" + variant + " " + language + "_" + country;
        }
        // The user-use agreement link shows only for Simplified Chinese. With a script, language
        // zh plus script Hans qualifies, as for zh-Hans-CN; with an empty script, language zh plus
        // country CN qualifies, as for plain zh-CN. On the fallback path a string such as "zh_CN
        // zho_CHN" holds no Hans, so the link stays hidden.
        boolean fromHans = (TextUtils.isEmpty(locale) && Utils.getLanguage().contains("zh") && Utils.getCountry().contains("CN"))
                || (!TextUtils.isEmpty(locale) && Utils.getLanguage().contains("zh") && locale.contains("Hans"));

        if (fromHans)
            userUseProtocolTx.setVisibility(View.VISIBLE);
        else
            userUseProtocolTx.setVisibility(View.GONE);

        userPrivacyProtocolTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent5 = new Intent(WelcomeActivityNew.this, UserPrivacyProtocolActivity.class);
                startActivity(intent5);
            }
        });
        userUseProtocolTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent6 = new Intent(WelcomeActivityNew.this, UserUseProtocolActivity.class);
                startActivity(intent6);
            }
        });
        disagreeTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // Accepting closes the dialog and stores the flag so later launches skip it, then
        // initializes the application environment; an initEnv failure is only logged and the
        // launch still goes ahead, with the shorter 500 ms delay.
        agreeTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                savePrivacyOption();
                try {
                    ((BTNotificationApplication) getApplication()).initEnv();
                } catch (Throwable e) {
                    Log.w(TAG, "((BTNotificationApplication) getApplication()).initEnv(): " + e, e);
                }
                delayTime = 500;
                launchPage();
            }
        });

        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null)
            return;
        dialogWindow.setGravity(Gravity.CENTER);
        // Neither an outside touch nor back can close the dialog, so the agree and disagree
        // buttons are the only ways out of it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Finishes the activities held in activityList, then ends the process; the disagree button
     * calls it.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * commit writes synchronously and its result is returned, so the flag is stored before the
     * launch is scheduled.
     */
    public boolean savePrivacyOption() {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_IS_SHOW_PRIVACY_TIP, false);
        final boolean b = editor.commit();
        return b;
    }

    /**
     * The preferences object is fetched lazily and cached in a field shared with
     * savePrivacyOption; a missing key reads as true, so a fresh install shows the dialog.
     */
    public boolean isShouldShowPrivacyProtocolDialog() {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return mSharedPreferences.getBoolean(KEY_IS_SHOW_PRIVACY_TIP, true);
    }
}
