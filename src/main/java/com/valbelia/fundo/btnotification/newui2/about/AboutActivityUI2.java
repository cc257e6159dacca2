/*
 * Shows the app name and installed version name, hides the update row, and maps taps by view id to
 * closing or to the privacy, user-agreement, version-detail and weather-push screens. onCreate
 * sets the layout, calls ButterKnife.bind, then writes to the view fields; onDestroy releases the
 * Unbinder that bind returned.
 */
package com.valbelia.fundo.btnotification.newui2.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvelio.fundo.activity.BaseActivity;
import com.pelrinor.weloopbtsmartdevice.activity.UserPrivacyProtocolActivity;
import com.pelrinor.weloopbtsmartdevice.activity.UserUseProtocolActivity;
import com.pelrinor.weloopbtsmartdevice.main.VersionDetail;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.CirclePointView;

/**
 * About screen: the app's name and version, the privacy policy and user agreement, the version
 * detail (which holds the log upload) and the developer weather push. There is no update server,
 * so the update row stays hidden.
 */
public class AboutActivityUI2 extends BaseActivity {
    /**
     * Of these, onCreate reads only tvTitle, tvAppName, tvVersionName, dividerCheckNewVersion and
     * llCheckNewVersion, all after ButterKnife.bind.
     */
    TextView tvLeft;
    TextView tvRight;
    TextView tvTitle;
    ImageView ivLeft;
    ImageView ivRight;
    LinearLayout llLeft;
    LinearLayout llRight;
    LinearLayout llMiddle;
    View titleDivider;
    ImageView ivAboutLogo;
    TextView tvAppName;
    TextView tvVersionName;
    View dividerCheckNewVersion;
    LinearLayout llCheckNewVersion;
    CirclePointView redPoint;
    TextView tvCheckNewVersion;
    TextView tvPrivacyPrivacy;
    TextView tvUserPolicy;
    View dividerUserPolicy;
    TextView uploadLogTextView;
    TextView devEnvTextView;

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui2_aty_about);
        mUnbinder = ButterKnife.bind(this);
        tvTitle.setText(R.string.about);
        tvAppName.setText(R.string.app_name);
        String versionName;
        try {
            // Reads the version of this app's own installed package.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws the checked NameNotFoundException, so the name falls back to
            // empty and the label still formats with it.
            versionName = "";
        }
        tvVersionName.setText(getString(R.string.version_name_format, versionName));
        // Hiding the divider too leaves no stray line where the row was.
        dividerCheckNewVersion.setVisibility(View.GONE);
        llCheckNewVersion.setVisibility(View.GONE);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_privacy_policy:
                startActivity(new Intent(this, UserPrivacyProtocolActivity.class));
                break;
            case R.id.tv_user_policy:
                startActivity(new Intent(this, UserUseProtocolActivity.class));
                break;
            case R.id.upload_log:
                startActivity(new Intent(this, VersionDetail.class));
                break;
            case R.id.dev_env:
                startActivity(new Intent(this, WeatherPushActivity.class));
                break;
            // Any other id falls to default and does nothing.
            default:
                break;
        }
    }

    public boolean onLongClick(View view) {
        // Returns false, so a long press is not consumed here.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate ended before bind returned, so unbind is skipped.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroy();
    }
}
