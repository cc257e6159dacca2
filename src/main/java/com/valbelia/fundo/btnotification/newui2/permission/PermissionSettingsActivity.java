/*
 * Shows which of the app's permissions and system settings are granted or switched on, and opens
 * the matching system settings page when a row is tapped. onCreate builds the visible rows from
 * getConfigMap through PermissionEntity.getShowDatas, then binds the views and adapter, then wires
 * the listeners, each step using what the previous one set up. Every onResume re-queries each
 * grant or setting and writes it into the shared catalogue entities the adapter displays, then
 * redraws once. A tapped row's Tag picks one of the static jump helpers, which log and swallow any
 * failure to start the settings screen.
 */
package com.valbelia.fundo.btnotification.newui2.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obvelio.fundo.activity.BaseActivity;
import com.obvelio.utils.Log;
import com.obvelio.utils.NotificationListenerUtils;
import com.obvelio.utils.PermissionUtils;
import com.valbelia.bluetooth.utils.Utils;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.utils.ButtonUtils;
import com.mtk.app.notification.NeNotificationService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限设置页
 */
public class PermissionSettingsActivity extends BaseActivity {
    private static final String TAG = PermissionSettingsActivity.class.getSimpleName();
    LinearLayout llTitleLayout;
    TextView tvLeft;
    TextView tvRight;
    TextView tvTitle;
    ImageView ivLeft;
    ImageView ivRight;
    LinearLayout llLeft;
    LinearLayout llRight;
    LinearLayout llMiddle;
    View titleDivider;
    RecyclerView rvList;

    PermissionAdapter permissionAdapter;
    /**
     * Holds the same shared PermissionEntity instances as the catalogue, so updates made by
     * refreshItemStatus appear here without rebuilding the list.
     */
    List<PermissionEntity> permissionEntities;

    /**
     * Obtained in initView, which runs in onCreate before the first onResume reads it in
     * refreshItem.
     */
    LocationManager locationManager;


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops taps that follow an earlier one too quickly; only the left title-bar area is
            // handled, and it closes the screen.
            if (ButtonUtils.isFastDoubleClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.ll_left) {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui2_aty_permission_settings);
        // initData must come first because initView builds the adapter from permissionEntities,
        // and initEvent needs llLeft and the adapter that initView creates.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        permissionEntities = PermissionEntity.getShowDatas(getConfigMap());
        if (permissionEntities == null) {
            permissionEntities = new ArrayList<>();
        }
    }

    private void initView() {
        llTitleLayout = findViewById(R.id.ll_title_layout);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        tvTitle = findViewById(R.id.tv_title);
        ivLeft = findViewById(R.id.iv_left);
        ivRight = findViewById(R.id.iv_right);
        llLeft = findViewById(R.id.ll_left);
        llRight = findViewById(R.id.ll_right);
        llMiddle = findViewById(R.id.ll_middle);
        titleDivider = findViewById(R.id.title_divider);


        // Configures the title bar: title text shown, left icon shown, right icon hidden, divider
        // shown.
        llMiddle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.permission_settings_text));
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        titleDivider.setVisibility(View.VISIBLE);


        rvList = findViewById(R.id.rv_list);
        permissionAdapter = new PermissionAdapter(permissionEntities);
        // Inflated without a parent; it is added only while the adapter has no header, so the list
        // gets at most one header.
        View headerView = LayoutInflater.from(this).inflate(R.layout.ui2_permission_settings_header, null);
        if (permissionAdapter.getHeaderLayoutCount() == 0) {
            permissionAdapter.addHeaderView(headerView);
        }
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(permissionAdapter);

        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
    }


    private void initEvent() {
        llLeft.setOnClickListener(clickListener);
        permissionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                // Rejects positions outside the row list before indexing it, so a stray position
                // cannot throw.
                if (position >= 0 && position < permissionEntities.size()) {
                    PermissionEntity entity = permissionEntities.get(position);
                    if (entity != null) {
                        jump(entity);
                    }
                }
            }
        });
    }

    private void jump(PermissionEntity entity) {
        if (entity == null) {
            return;
        }
        PermissionEntity.Tag tag = entity.getTag();
        // Four tags each open their own system screen; all seven runtime-permission tags open this
        // app's details page instead.
        switch (tag) {
            case NOTIFICATION: {
                jumpToNotificationListener(this);
                break;
            }
            case ACCESSIBILITY: {
                jumpToAccessibility(this);
                break;
            }
            case STATUS_NOTIFICATION: {
                jumpToNotification(this);
                break;
            }
            case LOCATION: {
                jumpToLocation(this);
                break;
            }
            case PHONE:
            case DIAL:
            case SMS:
            case CONTACTS:
            case CALL_LOG:
            case CAMERA:
            case STORAGE: {
                jumpToAppDetail(this);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from a settings page opened
        // by jump, so each row reflects what was changed there.
        refreshItem();
    }


    private void refreshItemStatus(PermissionEntity.Tag tag, boolean status, boolean isNotify) {
        // The lookup goes through the full catalogue, so updating this entity also updates the
        // identical object held in permissionEntities.
        PermissionEntity entity = PermissionEntity.getItemByTag(tag);
        if (entity != null) {
            entity.setEnable(status);
            // Callers pass false for every update but the last, giving a single redraw per
            // refresh.
            if (isNotify) {
                permissionAdapter.notifyDataSetChanged();
            }
        }
    }


    private void refreshItem() {
        // The first four rows query system settings through helpers; the rest check one runtime
        // permission each. SMS is updated as well although getConfigMap hides it, because the
        // lookup covers the whole catalogue.
        refreshItemStatus(PermissionEntity.Tag.NOTIFICATION, NotificationListenerUtils.isEnabled(getApplicationContext()), false);
        refreshItemStatus(PermissionEntity.Tag.ACCESSIBILITY, isAccessibilitySettingsOn(this), false);
        refreshItemStatus(PermissionEntity.Tag.STATUS_NOTIFICATION, isStatusNotificationEnabled(this), false);
        refreshItemStatus(PermissionEntity.Tag.LOCATION, PermissionUtils.isLocationServiceEnable(locationManager), false);
        refreshItemStatus(PermissionEntity.Tag.PHONE, hasPermission(Manifest.permission.READ_PHONE_STATE), false);
        refreshItemStatus(PermissionEntity.Tag.DIAL, hasPermission(Manifest.permission.CALL_PHONE), false);
        refreshItemStatus(PermissionEntity.Tag.SMS, hasPermission(Manifest.permission.READ_SMS), false);
        refreshItemStatus(PermissionEntity.Tag.CONTACTS, hasPermission(Manifest.permission.READ_CONTACTS), false);
        refreshItemStatus(PermissionEntity.Tag.CALL_LOG, hasPermission(Manifest.permission.READ_CALL_LOG), false);
        refreshItemStatus(PermissionEntity.Tag.CAMERA, hasPermission(Manifest.permission.CAMERA), false);
        // Only this final call notifies the adapter, after all eleven entities have been set.
        refreshItemStatus(PermissionEntity.Tag.STORAGE, hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE), true);

    }


    private Map<Enum, Boolean> getConfigMap() {

        // Insertion order here is the on-screen row order; a false value hides the row, so SMS is
        // left out and ten rows appear.
        Map<Enum, Boolean> map = new LinkedHashMap<>();
        map.put(PermissionEntity.Tag.NOTIFICATION, true);
        map.put(PermissionEntity.Tag.ACCESSIBILITY, true);
        map.put(PermissionEntity.Tag.STATUS_NOTIFICATION, true);
        map.put(PermissionEntity.Tag.LOCATION, true);
        map.put(PermissionEntity.Tag.PHONE, true);
        map.put(PermissionEntity.Tag.DIAL, true);
        map.put(PermissionEntity.Tag.SMS, false);
        map.put(PermissionEntity.Tag.CONTACTS, true);
        map.put(PermissionEntity.Tag.CALL_LOG, true);
        map.put(PermissionEntity.Tag.CAMERA, true);
        map.put(PermissionEntity.Tag.STORAGE, true);
        return map;
    }

    /**
     * 是否拥有某个权限
     *
     * @param permissionName 权限名称
     * @return true 有该权限，false 没有该权限
     */
    private boolean hasPermission(String permissionName) {
        boolean permissionGranted = true;
        // Apps targeting API 23 or higher use the plain grant check; for older targets
        // PermissionChecker also takes app-op state into account, because install-time grants
        // would otherwise always report granted.
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            permissionGranted = ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED;
        } else {
            int check = PermissionChecker.checkSelfPermission(this, permissionName);
            permissionGranted = check == PackageManager.PERMISSION_GRANTED;
        }
        return permissionGranted;
    }


    private boolean isStatusNotificationEnabled(Context context) {
        boolean isOpened = false;
        try {
            // Any exception from the query is printed and treated as disabled, so the method
            // returns false.
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    private boolean isAccessibilitySettingsOn(Context mContext) {

        int accessibilityEnabled = 0;
        // Target entry in the enabled-services setting: this package name, a slash, then the
        // service's canonical class name.
        String service = getPackageName() + "/" + NeNotificationService.class.getCanonicalName();
        try {
            // If the setting is absent, the catch leaves accessibilityEnabled at 0 and the method
            // ends up returning false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "isAccessibilitySettingsOn: accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "isAccessibilitySettingsOn: Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // Only the value 1 means accessibility is on; any other value skips the service scan and
        // returns false.
        if (accessibilityEnabled == 1) {
            Log.v(TAG, "isAccessibilitySettingsOn: ***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // The setting is a colon-separated list, e.g. "a/x.Y:b/z.W" splits into "a/x.Y"
                // and "b/z.W". Each part is compared case-insensitively with service, and the
                // first match returns true.
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "isAccessibilitySettingsOn: -------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "isAccessibilitySettingsOn: We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "isAccessibilitySettingsOn: ***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }


    //go to accessibility
    private static void jumpToAccessibility(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // A failure to start the screen, such as no activity handling the action, is caught
            // and logged, leaving the user on this screen; the other jump helpers behave the same
            // way.
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.d(TAG, "jumpToAccessibility: " + Utils.getThrowableMessage(e));
        }
    }


    //go to NotificationListenerSettings
    private static void jumpToNotificationListener(Activity activity) {
        try {
            // Opens the system list of notification listener services, which is where the
            // NOTIFICATION row's state is changed.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.d(TAG, "jumpToNotificationListener: " + Utils.getThrowableMessage(e));
        }
    }

    //go to application detail's page
    private static void jumpToAppDetail(Activity activity) {
        try {
            Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI built from this app's own package name opens this app's details page
            // rather than a general app list.
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(localIntent);
        } catch (Throwable e) {
            Log.d(TAG, "jumpToAppDetail: " + Utils.getThrowableMessage(e));
        }
    }


    //go to notification page
    private static void jumpToNotification(Activity activity) {
        try {
            Intent intent = null;
            // On API 26 and above the per-app notification page is tried first. If no activity
            // resolves that intent, it is cleared so the app details page below is used instead;
            // below API 26 that page is the only path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    intent = null;
                }
            }
            if (intent == null) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            }
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.d(TAG, "jumpToNotification: " + Utils.getThrowableMessage(e));
        }
    }


    //go to location source settings
    private static void jumpToLocation(Activity activity) {
        try {
            // Opens the device-wide location services page, matching the LOCATION row, whose state
            // comes from PermissionUtils.isLocationServiceEnable rather than from a runtime
            // permission.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.d(TAG, "jumpToLocation: " + Utils.getThrowableMessage(e));
        }
    }


}
