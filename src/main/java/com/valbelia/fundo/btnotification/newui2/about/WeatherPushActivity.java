/*
 * Lets the user enter one low, high and current temperature, a weather phenomenon and an address.
 * It expands them into multi-day and hourly test series and pushes them to the connected watch. A
 * sticky device-connectivity event drives the screen: it records the device category and a weather
 * compatibility code, and bleUpdateView or mtkUpdateView then show, hide or enable fields and size
 * the phenomenon spinner for that code. Pressing push runs prepareDataAndPush, which parses the
 * form and routes by category either to push/doPush (FunDo with an asynchronous callback) or to
 * mtkPush/doMtkPush (a text command written directly through KCTBluetoothManager). Both paths
 * derive their series by adding a day or hour offset to each base value, write a preview into the
 * description view, and share one progress dialog.
 */
package com.valbelia.fundo.btnotification.newui2.about;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvelio.fundo.Callback;
import com.obvelio.fundo.FunDo;
import com.obvelio.fundo.VersionUtils;
import com.obvelio.fundo.activity.BaseActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.utils.ButtonUtils;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.PinyinUtils;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the connection-derived state (deviceCategory, compatWeatherVersionCode,
 * compatProtocolVersion) between the connectivity event and a later push, so a push uses the
 * values left by the last connected event.
 */
public class WeatherPushActivity extends BaseActivity {
    private static final String TAG = WeatherPushActivity.class.getSimpleName();
    /**
     * Formats the date field of each day entry in the level 1 text weather command.
     */
    private final SimpleDateFormat mSdf_yyyyMMdd = Utils.setSimpleDateFormat("yyyy-MM-dd");
    private ArrayAdapter<String> weatherPhenomenonSpinnerAdapter;
    /**
     * Backing list of the spinner adapter; setWeatherPhenomenonMax clears and refills it in place,
     * so the adapter keeps the same list object.
     */
    private final List<String> weatherPhenomenonStringList = new ArrayList<>();
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.curr_temp_edit)
    EditText currTempEdit;
    @BindView(R.id.geo_address_edit)
    AppCompatEditText geoAddressEdit;
    @BindView(R.id.geo_address_TextInputLayout)
    TextInputLayout geoAddressTextInputLayout;
    @BindView(R.id.high_temp_edit)
    EditText highTempEdit;
    @BindView(R.id.high_temp_TextInputLayout)
    TextInputLayout highTempTextInputLayout;
    @BindView(R.id.low_temp_edit)
    EditText lowTempEdit;
    @BindView(R.id.low_temp_TextInputLayout)
    TextInputLayout lowTempTextInputLayout;
    @BindView(R.id.weather_compat_info)
    TextView weatherCompatInfoTextView;
    @BindView(R.id.desc)
    TextView descTextView;
    @BindView(R.id.push_button)
    Button pushButton;
    @BindView(R.id.weather_phenomenon)
    Spinner weatherPhenomenon;
    @BindView(R.id.weather_phenomenon_label)
    AppCompatTextView weatherPhenomenonLabel;
    @BindView(R.id.base_group)
    Group baseGroup;
    @BindView(R.id.curr_temp_TextInputLayout)
    TextInputLayout currTempTextInputLayout;
    private Unbinder mUnBinder;
    /**
     * Full phenomenon label array from resources; the spinner shows only its first N entries, and
     * the selected spinner position is the phenomenon code sent to the device.
     */
    private String[] phenomenonStringArr;
    /**
     * -1 means no compatibility code is known; it is overwritten from the sticky WeatherCompatInfo
     * event or, for category 1, from KCTBluetoothManager, and it selects both the form layout and
     * the push level.
     */
    private int compatWeatherVersionCode = -1;
    /**
     * Compared with "v1.1.60" to choose between levels 0 and 1 on category 1 devices.
     */
    private String compatProtocolVersion = "";
    /**
     * Set from the connected device; it stays 0 until a connected event arrives, and only 1 and 2
     * lead to a push.
     */
    private int deviceCategory;
    /**
     * Created lazily by showProgressDialog and reused for every later push.
     */
    private ProgressDialog progressDialog;

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui2_aty_weather_push);
        // Binding must happen before initView, which touches the bound views; the Unbinder is kept
        // so onDestroy can release the bindings.
        setUnBinder(ButterKnife.bind(this));
        initView();
        initEvent();
        // Registered last because a sticky subscription can deliver the last DeviceConnectivity
        // event during registration, and its handler needs the views and spinner adapter that
        // initView prepares.
        registerEventBus();
    }

    private void initView() {
        title.setText("天气推送");

        // The adapter starts on an empty list; setWeatherPhenomenonMax(4) fills it with the first
        // four labels, and selection 3 picks the last of them. The array needs at least six
        // entries, the largest max used, or subList throws.
        phenomenonStringArr = getResources().getStringArray(R.array.weatherPhenomenonArray);
        weatherPhenomenonSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                weatherPhenomenonStringList);
        weatherPhenomenonSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weatherPhenomenon.setAdapter(weatherPhenomenonSpinnerAdapter);
        setWeatherPhenomenonMax(4);
        weatherPhenomenon.setSelection(3);
    }

    private void initEvent() {
    }

    @OnClick({R.id.ic_back, R.id.push_button})
    public void onClick(View view) {
        // Drops rapid repeat taps so one press cannot start two pushes.
        if (ButtonUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ic_back:
                finish();
                break;
            case R.id.push_button:
                // state 2: connected
                if (MainService.getDeviceConnectivity(this).state != 2) {
                    toast(R.string.not_connected);
                    break;
                }
                prepareDataAndPush();
                break;
        }
    }

    /**
     * Sticky main-thread handler. An event without a device, not bonded, or not in state 2
     * disables the form and clears the preview; otherwise category 1 or 2 picks a layout, and any
     * other category hides the form.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDeviceConnectivity(MessageEvent.DeviceConnectivity deviceConnectivity) {
        if (deviceConnectivity.leDevice == null || !deviceConnectivity.bounded ||
                deviceConnectivity.state != 2) {
            weatherCompatInfoTextView.setText("设备未连接");
            pushButton.setEnabled(false);
            lowTempTextInputLayout.setEnabled(false);
            highTempTextInputLayout.setEnabled(false);
            weatherPhenomenonLabel.setEnabled(false);
            weatherPhenomenon.setEnabled(false);
            currTempTextInputLayout.setEnabled(false);
            geoAddressTextInputLayout.setEnabled(false);
            descTextView.setText("");
            return;
        }
        deviceCategory = deviceConnectivity.leDevice.getDeviceCategory();

        // The code comes from the latest sticky WeatherCompatInfo; a non-numeric compat string
        // resets it to -1, and with no such event the previous value is kept.
        MessageEvent.WeatherCompatInfo weatherCompatInfo = EventBus.getDefault().getStickyEvent
                (MessageEvent.WeatherCompatInfo.class);
        if (weatherCompatInfo != null) {
            try {
                compatWeatherVersionCode = Integer.parseInt(weatherCompatInfo.compat);
            } catch (Throwable ignore) {
                compatWeatherVersionCode = -1;
            }
        }

        // Only category 1 also reads the stored protocol version, which the level 0/1 choice
        // needs.
        switch (deviceCategory) {
            case 1:
                // ble
                if (compatWeatherVersionCode < 0) {
                    // Only category 1 falls back to the manager's reported support type when the
                    // event gave no usable code.
                    compatWeatherVersionCode = KCTBluetoothManager.getInstance().getWeatherSupportType();
                }
                compatProtocolVersion = SharedPreUtil.getDeviceProtocolVersion(this);
                bleUpdateView();
                break;
            case 2:
                // mtk
                mtkUpdateView();
                break;
            default:
                weatherCompatInfoTextView.setText("设备不支持");
                baseGroup.setVisibility(View.GONE);
                weatherPhenomenon.setEnabled(false);
                currTempTextInputLayout.setVisibility(View.GONE);
                geoAddressTextInputLayout.setVisibility(View.GONE);
                pushButton.setVisibility(View.GONE);
                break;
        }
    }

    private void bleUpdateView() {
        // Each case shows or hides the current-temperature and address fields and sets the spinner
        // to 4 or 6 phenomena, in step with the level that push later picks for the same code;
        // unlisted codes hide the whole form.
        switch (compatWeatherVersionCode) {
            case 2:
                weatherCompatInfoTextView.setText("支持地理地址，支持当前气温，支持晴阴雨雪，最多 7 天");
                baseGroup.setVisibility(View.VISIBLE);
                lowTempTextInputLayout.setEnabled(true);
                highTempTextInputLayout.setEnabled(true);
                weatherPhenomenonLabel.setEnabled(true);
                setWeatherPhenomenonMax(4);
                weatherPhenomenon.setEnabled(true);
                currTempTextInputLayout.setVisibility(View.VISIBLE);
                currTempTextInputLayout.setEnabled(true);
                geoAddressTextInputLayout.setVisibility(View.VISIBLE);
                geoAddressTextInputLayout.setEnabled(true);
                pushButton.setVisibility(View.VISIBLE);
                pushButton.setEnabled(true);
                break;
            case 4:
                weatherCompatInfoTextView.setText("支持逐小时天气，支持雾和多云，支持当前气温，支持晴阴雨雪，最多 7 天");
                baseGroup.setVisibility(View.VISIBLE);
                lowTempTextInputLayout.setEnabled(true);
                highTempTextInputLayout.setEnabled(true);
                weatherPhenomenonLabel.setEnabled(true);
                setWeatherPhenomenonMax(6);
                weatherPhenomenon.setEnabled(true);
                currTempTextInputLayout.setVisibility(View.VISIBLE);
                currTempTextInputLayout.setEnabled(true);
                geoAddressTextInputLayout.setVisibility(View.GONE);
                pushButton.setVisibility(View.VISIBLE);
                pushButton.setEnabled(true);
                break;
            case 3:
                weatherCompatInfoTextView.setText("支持雾和多云，支持当前气温，支持晴阴雨雪，最多 3 天");
                baseGroup.setVisibility(View.VISIBLE);
                lowTempTextInputLayout.setEnabled(true);
                highTempTextInputLayout.setEnabled(true);
                weatherPhenomenonLabel.setEnabled(true);
                setWeatherPhenomenonMax(6);
                weatherPhenomenon.setEnabled(true);
                currTempTextInputLayout.setVisibility(View.VISIBLE);
                currTempTextInputLayout.setEnabled(true);
                geoAddressTextInputLayout.setVisibility(View.GONE);
                pushButton.setVisibility(View.VISIBLE);
                pushButton.setEnabled(true);
                break;
            case -1:
            case 0:
            case 1:
                // Same protocol-version test as in push, so the current-temperature field is shown
                // exactly when level 1, rather than level 0, will be sent.
                if (VersionUtils.versionCompare(compatProtocolVersion, "v1.1.60") >= 0) {
                    weatherCompatInfoTextView.setText("支持当前气温，支持晴阴雨雪，最多 3 天");
                    currTempTextInputLayout.setVisibility(View.VISIBLE);
                    currTempTextInputLayout.setEnabled(true);
                } else {
                    weatherCompatInfoTextView.setText("支持晴阴雨雪，最多 3 天");
                    currTempTextInputLayout.setVisibility(View.GONE);
                }
                baseGroup.setVisibility(View.VISIBLE);
                lowTempTextInputLayout.setEnabled(true);
                highTempTextInputLayout.setEnabled(true);
                weatherPhenomenonLabel.setEnabled(true);
                setWeatherPhenomenonMax(4);
                weatherPhenomenon.setEnabled(true);
                geoAddressTextInputLayout.setVisibility(View.GONE);
                pushButton.setVisibility(View.VISIBLE);
                pushButton.setEnabled(true);
                break;
            default:
                weatherCompatInfoTextView.setText("设备错误，或者APP过旧不支持");
                baseGroup.setVisibility(View.GONE);
                weatherPhenomenon.setEnabled(false);
                currTempTextInputLayout.setVisibility(View.GONE);
                geoAddressTextInputLayout.setVisibility(View.GONE);
                pushButton.setVisibility(View.GONE);
                break;
        }
    }

    private void mtkUpdateView() {
        // MTK layouts. Code 0 hides the form. Code -1 shows every field because mtkPush sends both
        // a level 1 and a level 2 command for it. Unknown codes hide the form.
        switch (compatWeatherVersionCode) {
            case 1:
                weatherCompatInfoTextView.setText("支持高低气温，40多种天气类型，地理地址，最多 3 天");
                currTempTextInputLayout.setVisibility(View.VISIBLE);
                currTempTextInputLayout.setEnabled(true);
                baseGroup.setVisibility(View.VISIBLE);
                lowTempTextInputLayout.setEnabled(true);
                highTempTextInputLayout.setEnabled(true);
                weatherPhenomenonLabel.setEnabled(true);
                setWeatherPhenomenonMax(6);
                weatherPhenomenon.setEnabled(true);
                geoAddressTextInputLayout.setVisibility(View.GONE);
                pushButton.setVisibility(View.VISIBLE);
                pushButton.setEnabled(true);
                break;
            case 0:
                weatherCompatInfoTextView.setText("设备明确告知不支持");
                baseGroup.setVisibility(View.GONE);
                weatherPhenomenon.setEnabled(false);
                currTempTextInputLayout.setVisibility(View.GONE);
                geoAddressTextInputLayout.setVisibility(View.GONE);
                pushButton.setVisibility(View.GONE);
                break;
            case 2:
                weatherCompatInfoTextView.setText("支持当前气温，高低气温，晴阴雨雪雾和多云，最多 3 天");
                baseGroup.setVisibility(View.VISIBLE);
                lowTempTextInputLayout.setEnabled(true);
                highTempTextInputLayout.setEnabled(true);
                weatherPhenomenonLabel.setEnabled(true);
                setWeatherPhenomenonMax(6);
                weatherPhenomenon.setEnabled(true);
                currTempTextInputLayout.setVisibility(View.VISIBLE);
                currTempTextInputLayout.setEnabled(true);
                geoAddressTextInputLayout.setVisibility(View.VISIBLE);
                geoAddressTextInputLayout.setEnabled(true);
                pushButton.setVisibility(View.VISIBLE);
                pushButton.setEnabled(true);
                break;
            case 3:
                weatherCompatInfoTextView.setText("支持逐小时天气，当前气温，高低气温，晴阴雨雪雾和多云，最多 7 天");
                baseGroup.setVisibility(View.VISIBLE);
                lowTempTextInputLayout.setEnabled(true);
                highTempTextInputLayout.setEnabled(true);
                weatherPhenomenonLabel.setEnabled(true);
                setWeatherPhenomenonMax(6);
                weatherPhenomenon.setEnabled(true);
                currTempTextInputLayout.setVisibility(View.VISIBLE);
                currTempTextInputLayout.setEnabled(true);
                geoAddressTextInputLayout.setVisibility(View.GONE);
                pushButton.setVisibility(View.VISIBLE);
                pushButton.setEnabled(true);
                break;
            case -1:
                weatherCompatInfoTextView.setText("不明确：支持（高低气温，40多种天气类型，地理地址）|（当前气温，高低气温，晴阴雨雪雾和多云）最多 3 天");
                baseGroup.setVisibility(View.VISIBLE);
                lowTempTextInputLayout.setEnabled(true);
                highTempTextInputLayout.setEnabled(true);
                weatherPhenomenonLabel.setEnabled(true);
                setWeatherPhenomenonMax(6);
                weatherPhenomenon.setEnabled(true);
                currTempTextInputLayout.setVisibility(View.VISIBLE);
                currTempTextInputLayout.setEnabled(true);
                geoAddressTextInputLayout.setVisibility(View.VISIBLE);
                geoAddressTextInputLayout.setEnabled(true);
                pushButton.setVisibility(View.VISIBLE);
                pushButton.setEnabled(true);
                break;
            default:
                weatherCompatInfoTextView.setText("设备错误，或者APP过旧不支持");
                baseGroup.setVisibility(View.GONE);
                weatherPhenomenon.setEnabled(false);
                currTempTextInputLayout.setVisibility(View.GONE);
                geoAddressTextInputLayout.setVisibility(View.GONE);
                pushButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads the form and dispatches by device category. Low, high and current temperature must all
     * parse as integers; a hidden current temperature counts as 0. An empty or
     * non-numeric field shows a toast and returns before the progress dialog appears.
     */
    private void prepareDataAndPush() {
        // 最低气温
        String lowTempString = lowTempEdit.getText().toString();
        int lowTemp;
        try {
            // Integer.parseInt also rejects decimals such as "12.5" and surrounding spaces, so the
            // field needs a whole number, optionally negative.
            lowTemp = Integer.parseInt(lowTempString);
        } catch (Throwable ignore) {
            toast("无效的最低气温");
            return;
        }
        // 最低气温结束

        // 最高气温
        String highTempString = highTempEdit.getText().toString();
        int highTemp;
        try {
            highTemp = Integer.parseInt(highTempString);
        } catch (Throwable ignore) {
            toast("无效的最高气温");
            return;
        }
        // 最高气温结束

        // 天气现象
        int phenomenon = weatherPhenomenon.getSelectedItemPosition();
        // 天气现象 结束

        // 当前气温
        String currTempString = currTempTextInputLayout.getVisibility() == View.VISIBLE ? currTempEdit.getText().toString() : "0";
        int currTemp;
        try {
            currTemp = Integer.parseInt(currTempString);
        } catch (Throwable ignore) {
            toast("无效的当前气温");
            return;
        }
        // 当前气温结束

        // 地理地址
        String geoAddress = geoAddressEdit.getText().toString();
        // 地理地址结束

        int[] lowTempArr = {lowTemp};
        // The single values are wrapped in one-element arrays; both push paths read only index 0
        // and expand it into series themselves.
        int[] highTempArr = {highTemp};
        int[] phenomenonArr = {phenomenon};

        // Opened before dispatch. The category 1 path closes it from the FunDo callback, and the
        // category 2 path closes it right after the synchronous send.
        showProgressDialog("请稍后...");
        switch (deviceCategory) {
            case 1:
                push(lowTempArr, highTempArr, phenomenonArr, currTemp, geoAddress);
                break;
            case 2:
                mtkPush(lowTempArr, highTempArr, phenomenonArr, currTemp, geoAddress);
                // doMtkPush writes the command and returns without waiting for a reply, so the
                // dialog is closed immediately.
                dismissProgressDialog();
                break;
        }
    }

    private void push(int[] lowTempArr, int[] highTempArr, int[] phenomenonArr, int currTemp, String geoAddress) {
        // Codes -1, 0 and 1 share the older formats, and the protocol version decides between
        // level 1 (at or above "v1.1.60") and level 0. Codes 2 to 4 map straight to the level with
        // the same number.
        switch (compatWeatherVersionCode) {
            case 1:
            case 0:
            case -1:
                if (VersionUtils.versionCompare(compatProtocolVersion, "v1.1.60") >= 0) {
                    Log.i(TAG, "push: 支持当前气温，支持晴阴雨雪，最多 3 天");
                    doPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 1);
                } else {
                    Log.i(TAG, "push: 支持晴阴雨雪，3 天");
                    doPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 0);
                }
                break;
            case 2:
                Log.i(TAG, "push: 支持地理地址，支持当前气温，支持晴阴雨雪，最多 7 天");
                doPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 2);
                break;
            case 3:
                Log.i(TAG, "push: 支持雾和多云，支持当前气温，支持晴阴雨雪，最多 3 天");
                doPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 3);
                break;
            case 4:
                Log.i(TAG, "push: 支持逐小时天气，支持雾和多云，支持当前气温，支持晴阴雨雪，最多 7 天");
                doPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 4);
                break;
            default:
                toast("设备错误，或者APP过旧不支持");
                break;
        }
    }

    /**
     * Builds the level-specific series, writes a preview to descTextView, then sends everything
     * through FunDo.pushWeather. Each callback branch closes the progress dialog.
     */
    public void doPush(String geoAddress, int currTemp, final int[] lowTempArr, int[] highTempArr, int[] phenomenonArr, int weatherCompatLevel) {
        Log.i(TAG, "doPush currTemp=" + currTemp + " geo=" + geoAddress);
        // 1. 算出有多少天的数据
        final int days;
        final int hours;
        final int phenomenonLen;
        // Level table: how many hourly points, how many days of phenomena, and how many phenomenon
        // codes the series cycles through. Levels 0, 1 and unknown values use 0 hours, 3 days and
        // 4 codes.
        switch (weatherCompatLevel) {
            case 2:
                hours = 0;
                days = 7;
                phenomenonLen = 4;
                break;
            case 3:
                hours = 0;
                days = 3;
                phenomenonLen = 6;
                break;
            case 4:
                hours = 7;
                days = 7;
                phenomenonLen = 6;
                break;
            case 0:
            case 1:
            default:
                hours = 0;
                days = 3;
                phenomenonLen = 4;
                break;
        }
        // 1. end
        int[] currTempArr = {currTemp};
        int[] phenomenonArr2 = {phenomenonArr[0]};
        List<Integer> list = new ArrayList<>();
        // Hourly series add the hour index to the base values and wrap phenomena with modulo.
        // Example at level 4 (7 hours, 6 codes), currTemp 20, phenomenon 3: temperatures 20 to 26
        // and phenomena 3,4,5,0,1,2,3.
        if (hours > 0) {
            for (int i = 0; i < hours; i++) {
                list.add(currTemp + i);
            }
            currTempArr = toIntArray(list);
            list.clear();
            for (int i = 0; i < hours; i++) {
                list.add((phenomenonArr[0] + i) % phenomenonLen);
            }
            phenomenonArr2 = toIntArray(list);
            list.clear();
        }
        // Both temperature series always hold seven entries, the base plus 0 to 6, whatever the
        // level's day count; low 10 gives 10,11,…,16.
        int[] lowTempArr2 =
                {
                    lowTempArr[0],
                    lowTempArr[0] + 1,
                    lowTempArr[0] + 2,
                    lowTempArr[0] + 3,
                    lowTempArr[0] + 4,
                    lowTempArr[0] + 5,
                    lowTempArr[0] + 6
                };
        int[] highTempArr2 =
                {
                    highTempArr[0],
                    highTempArr[0] + 1,
                    highTempArr[0] + 2,
                    highTempArr[0] + 3,
                    highTempArr[0] + 4,
                    highTempArr[0] + 5,
                    highTempArr[0] + 6
                };
        int[] phenomenonArr3;
        // Example with phenomenon 3, 3 days and 4 codes: (3+0)%4, (3+1)%4, (3+2)%4 gives 3,0,1.
        if (days > 0) {
            for (int i = 0; i < days; i++) {
                list.add((phenomenonArr[0] + i) % phenomenonLen);
            }
            phenomenonArr3 = toIntArray(list);
            list.clear();
        } else {
            phenomenonArr3 = phenomenonArr2;
        }
        // 3. 更新预览
        String[] weatherPhenomenonArray2 = getResources().getStringArray(R.array.weatherPhenomenonArray2);
        StringBuilder descStringBuilder = new StringBuilder("天气现象：");
        for (int p : phenomenonArr3) {
            descStringBuilder.append(String.format(Locale.ENGLISH, "%4s", weatherPhenomenonArray2[p]));
        }
        descStringBuilder.append("\n最低气温：");
        for (int low : lowTempArr2) {
            descStringBuilder.append(String.format(Locale.ENGLISH, "%5d", low));
        }
        descStringBuilder.append("\n最高气温：");
        for (int high : highTempArr2) {
            descStringBuilder.append(String.format(Locale.ENGLISH, "%5d", high));
        }
        if (hours > 0) {
            descStringBuilder.append("\n逐时气温：");
            for (int c : currTempArr) {
                descStringBuilder.append(String.format(Locale.ENGLISH, "%5d", c));
            }
            descStringBuilder.append("\n逐时气象：");
            for (int p : phenomenonArr2) {
                descStringBuilder.append(String.format(Locale.ENGLISH, "%4s", weatherPhenomenonArray2[p]));
            }
        }
        descTextView.setText(descStringBuilder.toString());
        // 4. 推送
        FunDo.with(this).pushWeather(geoAddress, currTemp, currTempArr,
                phenomenonArr2, lowTempArr2, highTempArr2, phenomenonArr3, weatherCompatLevel
        ).enqueue(new Callback<Boolean>() {
            @Override
            public void onDone(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> pktRecv, Boolean result) {
                Log.i(TAG, "doPush pushWeather onDone: result=" + result);
                dismissProgressDialog();
                // A null result counts as a failure.
                if (result != null && result) {
                    toast("推送成功");
                } else {
                    toast("推送失败");
                }
            }

            @Override
            public void onUnsupported(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> pktRecv) {
                Log.w(TAG, "doPush pushWeather onUnsupported");
                toast("推送失败：设备不支持");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(BluetoothLeDevice device, Conn conn, Cmd cmd, Throwable error) {
                // Timeouts are logged as a warning without a stack trace, and other errors are
                // logged in full; both go to onPushError for the user message.
                if (error instanceof TimeoutException) {
                    Log.w(TAG, "doPush pushWeather onFailure: timeout");
                } else {
                    Log.e(TAG, "doPush pushWeather onFailure", error);
                }
                onPushError(error);
            }
        });
    }

    private void mtkPush(int[] lowTempArr, int[] highTempArr, int[] phenomenonArr, int currTemp, String geoAddress) {
        // Code 0 only logs here. Code -1 sends a level 1 command and then a level 2 command, one
        // after the other. Unknown codes only show a toast.
        switch (compatWeatherVersionCode) {
            case 2:
                Log.i(TAG, "mtkPush: 支持当前气温，高低气温，晴阴雨雪雾和多云，最多 3 天");
                doMtkPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 2);
                break;
            case 3:
                Log.i(TAG, "mtkPush: 支持逐小时天气，当前气温，高低气温，晴阴雨雪雾和多云，最多 7 天");
                doMtkPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 3);
                break;
            case 1:
                Log.i(TAG, "mtkPush: 支持高低气温，40多种天气类型，地理地址，最多 3 天");
                doMtkPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 1);
                break;
            case 0:
                Log.i(TAG, "mtkPush: 设备明确告知不支持");
                break;
            case -1:
                Log.i(TAG, "mtkPush: 不明确：支持（高低气温，40多种天气类型，地理地址）|（当前气温，高低气温，晴阴雨雪雾和多云）最多 3 天");
                doMtkPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 1);
                doMtkPush(geoAddress, currTemp, lowTempArr, highTempArr, phenomenonArr, 2);
                break;
            default:
                toast("设备错误，或者APP过旧不支持");
                break;
        }
    }

    /**
     * Level 0 is refused with a toast before anything is built. Unlike doPush, phenomenon codes
     * always wrap at 6, and the preview lists only the first days entries of each temperature
     * series.
     */
    private void doMtkPush(String geoAddress, int currTemp, int[] lowTempArr, int[] highTempArr, int[] phenomenonArr, int weatherCompatLevel) {
        Log.i(TAG, "doPush currTemp=" + currTemp + " geo=" + geoAddress);
        if (weatherCompatLevel == 0) {
            //设备明确告知不支持
            toast("手表不支持");
            return;
        }
        // region 1. 算出有多少天的数据
        final int days;
        final int hours;
        // Level 3 uses 7 hourly points and 7 days; levels 1, 2 and any other value use no hourly
        // data and 3 days.
        switch (weatherCompatLevel) {
            case 3:
                hours = 7;
                days = 7;
                break;
            case 1:
            case 2:
            default:
                hours = 0;
                days = 3;
                break;
        }
        // endregion 1. end
        // * 分天数据组装
        int[] currTempArr = {currTemp};
        int[] phenomenonArr2 = {phenomenonArr[0]};
        List<Integer> list = new ArrayList<>();
        if (hours > 0) {
            for (int i = 0; i < hours; i++) {
                list.add(currTemp + i);
            }
            currTempArr = toIntArray(list);
            list.clear();
            for (int i = 0; i < hours; i++) {
                list.add((phenomenonArr[0] + i) % 6);
            }
            phenomenonArr2 = toIntArray(list);
            list.clear();
        }
        int[] lowTempArr2 =
                {
                    lowTempArr[0],
                    lowTempArr[0] + 1,
                    lowTempArr[0] + 2,
                    lowTempArr[0] + 3,
                    lowTempArr[0] + 4,
                    lowTempArr[0] + 5,
                    lowTempArr[0] + 6
                };
        int[] highTempArr2 =
                {
                    highTempArr[0],
                    highTempArr[0] + 1,
                    highTempArr[0] + 2,
                    highTempArr[0] + 3,
                    highTempArr[0] + 4,
                    highTempArr[0] + 5,
                    highTempArr[0] + 6
                };
        int[] phenomenonArr3;
        if (days > 0) {
            for (int i = 0; i < days; i++) {
                list.add((phenomenonArr[0] + i) % 6);
            }
            phenomenonArr3 = toIntArray(list);
            list.clear();
        } else {
            phenomenonArr3 = phenomenonArr2;
        }
        // get data for preview
        String[] weatherPhenomenonArray2 = getResources().getStringArray(R.array.weatherPhenomenonArray2);
        StringBuilder descStringBuilder = new StringBuilder("天气现象：");
        for (int p : phenomenonArr3) {
            descStringBuilder.append(String.format(Locale.ENGLISH, "%4s", weatherPhenomenonArray2[p]));
        }
        descStringBuilder.append("\n最低气温：");
        for (int i = 0; i < days; i++) {
            descStringBuilder.append(String.format(Locale.ENGLISH, "%5d", lowTempArr2[i]));
        }
        descStringBuilder.append("\n最高气温：");
        for (int i = 0; i < days; i++) {
            descStringBuilder.append(String.format(Locale.ENGLISH, "%5d", highTempArr2[i]));
        }
        if (hours > 0) {
            descStringBuilder.append("\n逐时气温：");
            for (int c : currTempArr) {
                descStringBuilder.append(String.format(Locale.ENGLISH, "%5d", c));
            }
            descStringBuilder.append("\n逐时气象：");
            for (int p : phenomenonArr2) {
                descStringBuilder.append(String.format(Locale.ENGLISH, "%4s", weatherPhenomenonArray2[p]));
            }
        }
        descTextView.setText(descStringBuilder.toString());
        // get data end
        //
        // compose cmd
        StringBuilder commandString = new StringBuilder();
        // Level 2 sends the current temperature followed by days low|high|phenomenon triples.
        // Example with currTemp 20, low 10, high 20, phenomenon 3:
        // "SETNEW,4,20,10|20|3,11|21|4,12|22|5".
        switch (weatherCompatLevel) {
            case 2:
                commandString.append("SETNEW,4,");
                commandString.append(currTemp).append(",");
                for (int i = 0; i < days; i++) {
                    commandString
                            .append(lowTempArr2[i])
                            .append("|")
                            .append(highTempArr2[i])
                            .append("|")
                            .append(phenomenonArr3[i]);
                    if (i != days - 1) {
                        commandString.append(",");
                    }
                }
                break;
            case 3:
                // Level 3 lists the hour count, the hourly temp|phenomenon pairs, then the day
                // count and the daily low|high|phenomenon triples, for example
                // "GETNEW,3,7,20|3,21|4,…,7,10|20|3,…".
                commandString.append("GETNEW,3,");
                commandString.append(hours);
                for (int i = 0; i < hours; i++) {
                    commandString
                            .append(",")
                            .append(currTempArr[i])
                            .append("|")
                            .append(phenomenonArr2[i]);
                }
                commandString.append(",")
                        .append(days);
                for (int i = 0; i < days; i++) {
                    commandString
                            .append(",")
                            .append(lowTempArr2[i])
                            .append("|")
                            .append(highTempArr2[i])
                            .append("|")
                            .append(phenomenonArr3[i]);
                }
                break;
            case 1:
                commandString.append("WEATHER;");
                String geoAddressPinYin = "";
                // The address is converted to pinyin; an empty address or a failed conversion
                // falls back to the fixed code "CQ".
                if (!TextUtils.isEmpty(geoAddress)) {
                    try {
                        geoAddressPinYin = PinyinUtils.chineseToPinYinF(this, geoAddress);
                    } catch (Throwable err) {
                        Log.w(TAG, "doMtkPush: PinyinUtils.chineseToPinYinF(this, " + geoAddress + ") " + err, err);
                    }
                }
                commandString.append(TextUtils.isEmpty(geoAddressPinYin) ? "CQ" : geoAddressPinYin);
                commandString.append(";");
                String splitChar = "";
                // Starts from yesterday at 08:00 so the first add inside the loop lands on today;
                // each later entry is one day further on.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                for (int i = 0; i < days; i++) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    String yyyyMMddDate = mSdf_yyyyMMdd.format(calendar.getTime());
                    // Each day carries the weekday (Calendar's DAY_OF_WEEK minus 1, so Sunday is 0
                    // and Saturday 6), date, low, high and phenomenon. Days are joined by "|", and
                    // splitChar is empty only before the first day.
                    commandString.append(splitChar)
                            .append(calendar.get(Calendar.DAY_OF_WEEK) - 1)
                            .append(",")
                            .append(yyyyMMddDate)
                            .append(",")
                            .append(lowTempArr2[i])
                            .append(",")
                            .append(highTempArr2[i])
                            .append(",")
                            .append(phenomenonArr3[i]);
                    splitChar = "|";
                }
                break;
            default:
                break;
        }
        // begin send cmd
        Log.i(TAG, "doMtkPush: cmd=" + commandString);
        // Sent as UTF-8 bytes with no reply handling, so the toast only confirms that the call
        // returned.
        KCTBluetoothManager.getInstance().sendCommand_a2d(commandString.toString().getBytes(com.obvelio.fundo.Utils.UTF_8));
        toast("已发送");
    }

    public void setUnBinder(Unbinder unBinder) {
        mUnBinder = unBinder;
    }

    @Override
    protected void onDestroy() {
        // Null-checked because setUnBinder is the only place the field is set.
        if (mUnBinder != null) {
            mUnBinder.unbind();
        }
        super.onDestroy();
    }

    private void onPushError(Throwable error) {
        dismissProgressDialog();
        // Timeouts get a fixed message; other errors show their getMessage text, which prints as
        // "null" when the error has no message.
        if (error instanceof TimeoutException) {
            toast("推送失败：超时");
        } else {
            toast("推送失败：" + error.getMessage());
        }
    }

    /**
     * Replaces the spinner entries with the first max labels, so max must not exceed the resource
     * array length; notifyDataSetChanged makes the spinner redraw from the mutated list.
     */
    private void setWeatherPhenomenonMax(int max) {
        weatherPhenomenonStringList.clear();
        weatherPhenomenonStringList.addAll(Arrays.asList(phenomenonStringArr).subList(0, max));
        weatherPhenomenonSpinnerAdapter.notifyDataSetChanged();
    }

    private int[] toIntArray(List<Integer> list) {
        // The stream path needs API 24 (N), and older devices use the loop; both throw on a null
        // element when unboxing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return list.stream().mapToInt(Integer::intValue).toArray();
        } else {
            int [] ret = new int[list.size()];
            int i = 0;
            for (Integer e: list) {
                ret[i++] = e;
            }
            return ret;
        }
    }

    private void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    /**
     * Synchronized with dismissProgressDialog. The dialog is created once and made non-cancelable
     * so that only code can close it, then reused with a new message each time.
     */
    private synchronized void showProgressDialog(CharSequence charSequence) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(charSequence);
        progressDialog.show();
    }

    private boolean progressDialogIsShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so each callback branch
     * may call it.
     */
    private synchronized void dismissProgressDialog() {
        if (progressDialogIsShowing()) {
            progressDialog.dismiss();
        }
    }
}
