/*
 * Shows a body-temperature chart and a surface-temperature chart for the day, week, month or year
 * picked in a date selector, above a list of manual readings grouped by month. Once the lazy view
 * is built, startQueryData reads stored readings on an IO thread. It groups them into chart
 * entries in a fresh TemperatureReportEntity, reloads the latest-reading fields, and passes the
 * entity to refreshUI on the main thread. refreshUI resets each chart's axes, then fits the y
 * range to the data and installs data sets and markers. The view type, unit flag and sampling
 * interval are fragment fields that every step reads, so initData must run first.
 */
package com.valbelia.fundo.btnotification.newui3.temperature;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.base.MyLazyFragment;
import com.valbelia.fundo.btnotification.newui2.temperature.TemperatureManualListActivity;
import com.valbelia.fundo.btnotification.newui2.temperature.TemperatureManualListBean;
import com.valbelia.fundo.btnotification.newui2.temperature.TemperatureManualMeasureListAdapter;
import com.valbelia.fundo.view.MultiMarkerView;
import com.valbelia.fundo.view.SelectDateView;
import com.valbelia.fundo.view.SingleMarkerView;
import com.valbelia.utils.ButtonUtils;
import com.valbelia.utils.DateUtils;
import com.valbelia.utils.PtrCLog;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Temperature;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.TemperatureDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.Log;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Builds its views in onCreateViewLazy and starts the first query from lazyLoadData. The query
 * reads its range from selectDateView, so it depends on the view having been built before the load
 * step.
 */
public class TemperatureDetailFragmentUI3 extends MyLazyFragment {

    private static final String TAG = TemperatureDetailFragmentUI3.class.getSimpleName();
    /**
     * Message code handled by mHandler. lazyLoadData posts it with zero delay, so the list
     * animation runs on a later main-loop pass rather than inside the load call itself.
     */
    private static final int MSG_SHOW_CONTENT = 9;
    /**
     * Set in initData from the shared DBHelper instance. Every query method dereferences it, so no
     * query may start before initData has run.
     */
    DBHelper mDbHelper = null;
    /**
     * Number of line data sets per chart: the day view draws one series of slot averages; the
     * other views draw a low series at index 0 and a high series at index 1.
     */
    private static final int DAY_LINE_COUNT = 1;
    private static final int OTHER_LINE_COUNT = 2;

    /**
     * Default body-temperature y range in Celsius. setChart applies it, and updateChart keeps it
     * when the rounded bounds of the data are not both positive.
     */
    private static final int DEFAULT_Y_MIN_VALUE_C = 34;
    private static final int DEFAULT_Y_MAX_VALUE_C = 42;
    /**
     * Fahrenheit counterpart: 34 and 42 °C convert to 93.2 and 107.6 °F, so 92 to 108 covers that
     * span with whole numbers.
     */
    private static final int DEFAULT_Y_MIN_VALUE_F = 92;
    private static final int DEFAULT_Y_MAX_VALUE_F = 108;

    /**
     * Default surface-temperature y range in Celsius, much wider than the body range because
     * surface values spread further.
     */
    private static final int DEFAULT_Y_MIN_VALUE_C_SURFACE = 0;
    private static final int DEFAULT_Y_MAX_VALUE_C_SURFACE = 50;
    /**
     * Fahrenheit version of the surface range: 0 °C and 50 °C are exactly 32 °F and 122 °F.
     */
    private static final int DEFAULT_Y_MIN_VALUE_F_SURFACE = 32;
    private static final int DEFAULT_Y_MAX_VALUE_F_SURFACE = 122;

    /**
     * X-axis sizes for the week view (seven days, positions 0 to 6) and the year view (twelve
     * months, positions 0 to 11); setChart uses each value minus one as the axis maximum.
     */
    private static final int DEFAULT_WEEK_X_MAX_VALUE = 7;
    private static final int DEFAULT_YEAR_X_MAX_VALUE = 12;
    /**
     * Day-view slot count for a ten-minute interval: 1440 / 10 + 1 = 145, the same value initData
     * recomputes into mDayMaxValueX.
     */
    private static final int DEFAULT_DAY_X_MAX_VALUE = 145;
    /**
     * Default sampling interval in minutes. It sets both the width of a day-view slot and the
     * spacing of the day-axis labels.
     */
    private static final int DEFAULT_AUTO_MEASURE_TIME_MINUTE = 10;

    /**
     * Every branch tests it with "0".equals(mDataType) and the like, so a null or unexpected value
     * matches no branch and leaves the x axis, labels and data unset.
     */
    String mDataType = "";//0，日图；1，周报表；2，月报表；3，年报表；

    private ImageView ivInfoChart;
    private TextView tvInfoChart;
    private ImageView ivInfoAppendChart;
    SelectDateView selectDateView;
    View gradientBg;
    LinearLayout llChartContent;
    TextView tvRecentTemperature;
    TextView tvRecentTemperatureTime;
    LineChart chartTemperature;
    LinearLayout llChartContentSurface;
    TextView tvRecentTemperatureSurface;
    TextView tvRecentTemperatureTimeSurface;
    LineChart chartTemperatureSurface;
    ListView lvManual;
    TemperatureManualMeasureListAdapter mManualMeasureListAdapter;
    TextView tvNoManualMeasureData;


    /**
     * Used as an integer divisor in initData, in dealTemperatureData's slot index and in the day
     * label step, so it must stay a positive number of minutes.
     */
    int mFrequencyTime = DEFAULT_AUTO_MEASURE_TIME_MINUTE;//测量频率,如间隔10分钟自动测量温度；

    /**
     * Number of day-view x slots. The day x axis runs from 0 to mDayMaxValueX - 1, which is 0 to
     * 144 at the default interval.
     */
    int mDayMaxValueX = DEFAULT_DAY_X_MAX_VALUE;

    /**
     * Address of the current device, read once in initData. The automatic and manual list queries
     * filter on it.
     */
    String mDeviceMac;

    /**
     * Formats for the latest-measure time: year-first is used for Chinese locales and day-first
     * otherwise, as chosen in showRecentMeasureTime.
     */
    SimpleDateFormat sdfLastData = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdfLastDataForeign = Utils.setSimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * True when the stored unit preference is "NO". Every stored Celsius value is then converted
     * with C × 1.8 + 32 before it is charted or displayed.
     */
    boolean mIsUnitF;

    TextView tvTemperatureUnit;
    TextView tvNoData;
    TextView tvTemperatureUnitSurface;
    TextView tvNoDataSurface;
    TextView tvManualRecordTitle;


    /**
     * Set by lazyLoadData and cleared by the handler, so the list animation plays once per lazy
     * load even if more MSG_SHOW_CONTENT messages arrive.
     */
    boolean mIsNeedShowAnimation;
    /**
     * Bound to the main looper so handleMessage may touch views. Returning false passes the
     * message on to the Handler's own handleMessage, which is not overridden here.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_CONTENT://显示内容

                    if (mIsNeedShowAnimation) {
                        mIsNeedShowAnimation = false;
                        //显示动画
                        showAnimation(lvManual);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Holds the subscription of the query in flight. It is cleared at the start of each
     * startQueryData and in onDestroy, so a result from an earlier or abandoned query is dropped
     * instead of reaching refreshUI.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Latest body value in Celsius, together with the surface value and time below. They are
     * seeded from the fragment arguments and overwritten by queryLastTemperatureData on the IO
     * thread before each refresh; a value of 0 or below is shown as "--".
     */
    double mLastTemperature;
    double mLastTemperatureSurface;
    Date mLastMeasureTime;

    /**
     * Creates the fragment without arguments. The fields read in onCreate keep their defaults
     * unless the caller sets arguments, and an empty mDataType selects no chart branch.
     */
    public static TemperatureDetailFragmentUI3 newInstance() {
        return new TemperatureDetailFragmentUI3();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取的数据
        Bundle args = getArguments();
        // Reads the view type and the latest-reading values passed in. Missing doubles default to
        // 0, which showRecentTemperature treats as no reading. A missing time leaves
        // mLastMeasureTime null, so the time labels are hidden.
        if (args != null) {
            mDataType = args.getString("TYPE_DATA");
            mLastTemperature = args.getDouble("EXTRA_LAST_TEMPERATURE", 0d);
            mLastTemperatureSurface = args.getDouble("EXTRA_LAST_TEMPERATURE_SURFACE", 0d);
            mLastMeasureTime = (Date) args.getSerializable("EXTRA_LAST_MEASURE_TIME");
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The order of the three calls matters. initData sets the unit flag, slot count and
        // database helper that initView's prepare uses when drawing the placeholder charts, and
        // initEvent needs selectDateView, which initView looks up.
        setContentView(R.layout.ui3_fragment_temperature);

        initData();

        initView();

        initEvent();

    }


    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();

        // Arms the one-shot animation and posts its message, then loads the range the date
        // selector currently shows.
        mIsNeedShowAnimation = true;
        sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 0);

        startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
    }

    private void initData() {
        // One slot per interval plus a closing slot: with 10 minutes, 1440 / 10 + 1 = 145; with 15
        // minutes, 96 + 1 = 97.
        mDayMaxValueX = 1440 / mFrequencyTime + 1;
        // The preference defaults to "YES", so Celsius is used until the user stores "NO".
        String temperatureUnit = (String) SharedPreUtil.getParam(getActivity(), "USER", "UNIT_TEMPERATURE", "YES");
        mIsUnitF = temperatureUnit.equals("NO");
        // Creates the helper only once per fragment instance, so a rebuilt view reuses the same
        // helper.
        if (mDbHelper == null) {
            mDbHelper = DBHelper.getInstance(BTNotificationApplication.getInstance());
        }
        mDeviceMac = SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance());

    }

    /**
     * Looks up the views, most of which live in a header inflated into the manual list. It ends
     * with prepare, which draws placeholder charts before any data is queried.
     */
    private void initView() {

        gradientBg = findViewById(R.id.gradient_bg);


        lvManual = (ListView) findViewById(R.id.lv_manual_measure);
        // Inflated without a parent because the ListView attaches it as a header, so the charts
        // scroll together with the manual rows.
        View containerHeader = LayoutInflater.from(getActivity()).inflate(R.layout.ui3_layout_temperature_header, null);
        // Adds the header only when none is present yet, and does so before prepare sets the
        // adapter on the list.
        if (lvManual.getHeaderViewsCount() == 0) {
            lvManual.addHeaderView(containerHeader);
        }
        tvTemperatureUnit = containerHeader.findViewById(R.id.tv_temperature_unit);//温度单位
        tvNoData = containerHeader.findViewById(R.id.tv_no_data);//无数据

        llChartContent = containerHeader.findViewById(R.id.ll_chart_content);//图表内容
        tvRecentTemperature = containerHeader.findViewById(R.id.tv_recent_temperature);
        tvRecentTemperatureTime = containerHeader.findViewById(R.id.tv_recent_temperature_time);
        chartTemperature = containerHeader.findViewById(R.id.chart_temperature);
        //皮肤温
        tvTemperatureUnitSurface = containerHeader.findViewById(R.id.tv_temperature_unit_surface);//温度单位 皮肤温
        tvNoDataSurface = containerHeader.findViewById(R.id.tv_no_data_surface);//无数据 皮肤温
        llChartContentSurface = containerHeader.findViewById(R.id.ll_chart_content_surface);//图表内容  皮肤温
        tvRecentTemperatureSurface = containerHeader.findViewById(R.id.tv_recent_temperature_surface);
        tvRecentTemperatureTimeSurface = containerHeader.findViewById(R.id.tv_recent_temperature_time_surface);
        chartTemperatureSurface = containerHeader.findViewById(R.id.chart_temperature_surface);

        // Chart title row inside the header; its icon and text are set further down.
        View viewChartInfo = containerHeader.findViewById(R.id.sub_title_chart);
        ivInfoChart = viewChartInfo.findViewById(R.id.iv_info);
        tvInfoChart = viewChartInfo.findViewById(R.id.tv_info);
        ivInfoAppendChart = viewChartInfo.findViewById(R.id.iv_info_append);

        selectDateView = containerHeader.findViewById(R.id.select_date_view);

        tvManualRecordTitle = containerHeader.findViewById(R.id.tv_manual_record_title);//手动记录标题
        tvNoManualMeasureData = containerHeader.findViewById(R.id.tv_no_manual_measure_data);//无手动测量记录

        // Passes the view type so the selector computes a day, week, month or year range. prepare,
        // startQueryData, setChart and dealTemperatureData all read their ranges from it.
        selectDateView.setDataType(mDataType);

        //图表信息布局设置
        ivInfoChart.setImageResource(R.drawable.icon_tw_details);
        tvInfoChart.setText(R.string.body_temperature);
        // Reads the arrow colour from the current theme attribute, falling back to white when the
        // attribute has no colour. The array is recycled after the single read.
        TypedArray typedArrayBtnBgColor = getActivity().obtainStyledAttributes(new int[]{
                R.attr.style_temperature_detail_arrow_color
        });
        if (null != typedArrayBtnBgColor) {
            int btnBgColor = typedArrayBtnBgColor.getColor(0, Color.parseColor("#ffffff"));
            selectDateView.setArrowColor(btnBgColor);
            typedArrayBtnBgColor.recycle();
        }

        //设置渐变色
        setGradientBg(gradientBg, new int[]{getResources().getColor(R.color.temperature_detail_bg_start_color_health_card), getResources().getColor(R.color.temperature_detail_bg_end_color_health_card)});

        prepare();
    }

    /**
     * Sets the unit captions and builds a placeholder entity holding only the axis labels for the
     * current range. It wires the manual list adapter to that entity's empty list and draws the
     * charts from it, so the screen shows axes before the first query returns.
     */
    private void prepare() {
        if (mIsUnitF) {
            tvTemperatureUnit.setText(getResources().getString(R.string.temp_unit_2));
            tvTemperatureUnitSurface.setText(getResources().getString(R.string.temp_surface_unit_2));
        } else {
            tvTemperatureUnit.setText(getResources().getString(R.string.temp_unit_1));
            tvTemperatureUnitSurface.setText(getResources().getString(R.string.temp_surface_unit_1));
        }

        TemperatureReportEntity entity = new TemperatureReportEntity();
        Calendar startCalendar = selectDateView.getStartCalendar();
        Date startDate = startCalendar.getTime();
        // The day labels run from 00:00 to 23:59 of the selected start day, one per mFrequencyTime
        // minutes. These match the slots dealTemperatureData indexes into.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(startDate);
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(startDate);
        calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
        calendarEnd.set(Calendar.MINUTE, 59);
        entity.dayLabels = DateUtils.getMinutes(calendarStart.getTime(), calendarEnd.getTime(), mFrequencyTime);
        // Week and month labels come from the same day list; only the list matching mDataType is
        // read later by the formatters and markers.
        entity.weekLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        entity.monthLabels = DateUtils.getDays(selectDateView.getStartDate(), selectDateView.getEndDate());
        entity.yearLabels = DateUtils.getMonths(selectDateView.getStartDate(), selectDateView.getEndDate());

        showRecentUI();

        // The adapter starts with the placeholder's empty list; updateManualContent swaps in each
        // query's month rows later.
        mManualMeasureListAdapter = new TemperatureManualMeasureListAdapter(getActivity(), entity.manualListBeans);
        lvManual.setAdapter(mManualMeasureListAdapter);
        mManualMeasureListAdapter.setAdapterItemClickListener(new TemperatureManualMeasureListAdapter.AdapterItemClickListener() {
            @Override
            public void onItemClick(View view, TemperatureManualListBean data, int position) {
                // Ignores the tap when ButtonUtils reports a fast repeated click, so a double tap
                // opens only one detail screen.
                if (ButtonUtils.isFastDoubleClick()) {
                    return;
                }
                // Posted as a sticky event, so the list activity started next can still receive
                // the chosen month row after it registers with the bus.
                EventBus.getDefault().postSticky(data);

                startActivity(new Intent(getActivity(), TemperatureManualListActivity.class));
            }
        });
        refreshUI(entity);
    }

    /**
     * Refreshes both latest-value labels and both time labels from the mLast fields. refreshUI
     * calls it last, so the values just read by queryLastTemperatureData are the ones shown.
     */
    private void showRecentUI() {
        showRecentTemperature();
        showRecentTemperatureSurface();
        showRecentMeasureTime();
    }


    /**
     * Returns an empty builder for null or empty input. Otherwise it appends a space and the unit
     * symbol, then enlarges and bolds only the number. For "36.5" the result is "36.5 ℃", with
     * characters 0 to 3 at 1.5 times size.
     */
    private SpannableStringBuilder formatRecentValue(String value) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        if (TextUtils.isEmpty(value)) {
            return str;
        }
        String unit = mIsUnitF ? "℉" : "℃";
        str.append(value).append(" ").append(unit);
        RelativeSizeSpan largeSpan = new RelativeSizeSpan(1.5f);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        int start = 0;
        int end = value.length();
        // The spans cover only the number's characters; the unit text appended earlier lies
        // outside them and keeps the normal size and weight.
        str.setSpan(largeSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return str;
    }

    /**
     * Starts from "--", so the label is reset even when no connectivity state exists. A value is
     * shown only if the service reports a state, the device is bound and the last body value is
     * above 0. In Fahrenheit, 36.5 converts to 36.5 × 1.8 + 32 = 97.7 before formatting.
     */
    private void showRecentTemperature() {
        tvRecentTemperature.setText(formatRecentValue("--"));
        // Connection state comes from the running MainService instance; getInstance is
        // dereferenced directly, so the service must already be running when the labels are
        // refreshed.
        MessageEvent.DeviceConnectivity connectivity = MainService.getInstance().getDeviceConnectivity();
        if (null != connectivity) {
            if (connectivity.bounded) {
                if (mLastTemperature > 0) {
                    if (mIsUnitF) {
                        tvRecentTemperature.setText(formatRecentValue(Utils.setformat(1, mLastTemperature * 1.8f + 32)));
                    } else {
                        tvRecentTemperature.setText(formatRecentValue(Utils.setformat(1, mLastTemperature)));
                    }
                } else {
                    tvRecentTemperature.setText(formatRecentValue("--"));
                }
            } else {
                tvRecentTemperature.setText(formatRecentValue("--"));
            }
        }
    }

    /**
     * Same rules as showRecentTemperature, applied to the surface value. A reading of 33 converts
     * to 33 × 1.8 + 32 = 91.4 before formatting when Fahrenheit is selected.
     */
    private void showRecentTemperatureSurface() {
        tvRecentTemperatureSurface.setText(formatRecentValue("--"));
        MessageEvent.DeviceConnectivity connectivity = MainService.getInstance().getDeviceConnectivity();
        if (null != connectivity) {
            if (connectivity.bounded) {
                if (mLastTemperatureSurface > 0) {
                    if (mIsUnitF) {
                        tvRecentTemperatureSurface.setText(formatRecentValue(Utils.setformat(1, mLastTemperatureSurface * 1.8f + 32)));
                    } else {
                        tvRecentTemperatureSurface.setText(formatRecentValue(Utils.setformat(1, mLastTemperatureSurface)));
                    }
                } else {
                    tvRecentTemperatureSurface.setText(formatRecentValue("--"));
                }
            } else {
                tvRecentTemperatureSurface.setText(formatRecentValue("--"));
            }
        }
    }


    /**
     * Shows one shared time under both charts, since the body and surface values come from the
     * same record. With no time, both labels are hidden and set to the no-value text, so no
     * earlier time remains in them.
     */
    private void showRecentMeasureTime() {
        if (null != mLastMeasureTime) {
            tvRecentTemperatureTime.setVisibility(View.VISIBLE);
            tvRecentTemperatureTimeSurface.setVisibility(View.VISIBLE);
            // The language check uses contains("zh"), so any Chinese variant gets the year-first
            // format; every other language gets the day-first one.
            if (Utils.getLanguage().contains("zh")) {
                tvRecentTemperatureTime.setText(sdfLastData.format(mLastMeasureTime));
                tvRecentTemperatureTimeSurface.setText(sdfLastData.format(mLastMeasureTime));
            } else {
                tvRecentTemperatureTime.setText(sdfLastDataForeign.format(mLastMeasureTime));
                tvRecentTemperatureTimeSurface.setText(sdfLastDataForeign.format(mLastMeasureTime));
            }
        } else {
            tvRecentTemperatureTime.setVisibility(View.GONE);
            tvRecentTemperatureTimeSurface.setVisibility(View.GONE);
            tvRecentTemperatureTime.setText(getResources().getString(R.string.no_value));
            tvRecentTemperatureTimeSurface.setText(getResources().getString(R.string.no_value));
        }
    }

    /**
     * Both arrows reload the charts with the range the selector supplies. setChart's month axis
     * and dealTemperatureData's day start also read the selector's own start and end, which must
     * match these calendars.
     */
    private void initEvent() {
        selectDateView.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View view, Calendar startCalendar, Calendar endCalendar) {
                startQueryData(startCalendar, endCalendar);
            }

            @Override
            public void onNextClick(View view, Calendar startCalendar, Calendar endCalendar) {
                startQueryData(startCalendar, endCalendar);
            }
        });
    }

    /**
     * 图表设置
     *
     * @param temperatureReportEntity
     */
    private void setChart(TemperatureReportEntity temperatureReportEntity) {
        // Resets the body chart's look and axes to the defaults for the current view type;
        // updateChart runs afterwards and narrows the y range to the data. Touch stays on for
        // marker highlights, while drag, scale and pinch are off, so the whole range stays in
        // view.
        chartTemperature.setNoDataText("");
        chartTemperature.setNoDataTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        chartTemperature.setBackgroundColor(getResources().getColor(R.color.transparent));
        chartTemperature.getDescription().setEnabled(false);
        chartTemperature.setTouchEnabled(true);
        chartTemperature.setDragEnabled(false);
        chartTemperature.setScaleEnabled(false);
        chartTemperature.setPinchZoom(false);
        chartTemperature.setGridBackgroundColor(getResources().getColor(R.color.temperature_detail_chart_grid_background_start_color));
        chartTemperature.setDrawGridBackground(false);
        // Touches up to 300 dp from a point still highlight it, so the marker opens even on sparse
        // week or year charts.
        chartTemperature.setMaxHighlightDistance(300);

        XAxis xAxis = chartTemperature.getXAxis();

        // Day view: 25 forced labels over slots 0 to 144 at the default interval, which places one
        // label every 6 slots, i.e. every hour.
        if ("0".equals(mDataType)) {
            xAxis.setLabelCount(25, true);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(mDayMaxValueX - 1);
        } else if ("1".equals(mDataType)) {
            xAxis.setLabelCount(DEFAULT_WEEK_X_MAX_VALUE - 1);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(DEFAULT_WEEK_X_MAX_VALUE - 1);
        } else if ("2".equals(mDataType)) {
            // Month view: the slot count comes from the selector's span. updateChart later
            // replaces it with monthLabels.size() - 1, taken from the labels actually built for
            // the query.
            int diffDays = DateUtils.daysBetween(selectDateView.getStartCalendar().getTime(), selectDateView.getEndCalendar().getTime()) - 1;
            xAxis.setLabelCount(diffDays);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(diffDays);
        } else if ("3".equals(mDataType)) {
            xAxis.setLabelCount(DEFAULT_YEAR_X_MAX_VALUE - 1);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(DEFAULT_YEAR_X_MAX_VALUE - 1);
        }

        xAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        xAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // With labels switched off, the formatter below produces no visible axis text on the body
        // chart; the surface chart uses the same label rules with labels drawn.
        xAxis.setDrawLabels(false);//不显示X轴标签
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Dashed axis line: 10 px drawn, then a 10 px gap, repeating.
        xAxis.setAxisLineDashedLine(new DashPathEffect(new float[]{10, 10, 10, 10}, 0));
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d(TAG, "Temperature Report x,value=" + value);
                // Rounds the axis value to the nearest slot index before looking up a label.
                // Indices beyond the label list, and positions not chosen by the rules below, give
                // an empty label.
                int intValue = Math.round(value);
                String labelValue = "";
                if ("0".equals(mDataType)) {//日
                    // Day labels appear every 36 / (mFrequencyTime / 10) slots, plus the last
                    // slot. With 10 minutes that is every 36 slots, i.e. indices 0, 36, 72 and
                    // 108, six hours apart. The division is integer, so the interval must be at
                    // least 10 minutes.
                    if (intValue < temperatureReportEntity.dayLabels.size() && (intValue % (36 / (mFrequencyTime / 10)) == 0 || intValue == temperatureReportEntity.dayLabels.size() - 1)) {
                        String labelOne = temperatureReportEntity.dayLabels.get(intValue);
                        // Keeps the last five characters of the day label. The final slot is shown
                        // as "23:00" instead of its own text.
                        labelValue = labelOne.substring(labelOne.length() - 5);
                        if (intValue == temperatureReportEntity.dayLabels.size() - 1) {
                            labelValue = "23:00";
                        }
                    }
                } else if ("1".equals(mDataType)) {//周
                    if (intValue < temperatureReportEntity.weekLabels.size()) {
                        labelValue = temperatureReportEntity.weekLabels.get(intValue);
                    }
                } else if ("2".equals(mDataType)) {//月
                    // Month labels appear only at the first, middle and last day: with 30 labels,
                    // at indices 0, 15 and 29.
                    if (intValue < temperatureReportEntity.monthLabels.size() && (intValue == 0 || intValue == temperatureReportEntity.monthLabels.size() / 2 || intValue == temperatureReportEntity.monthLabels.size() - 1)) {
                        labelValue = temperatureReportEntity.monthLabels.get(intValue);
                    }
                } else if ("3".equals(mDataType)) {//年
                    if (intValue < temperatureReportEntity.yearLabels.size()) {
                        labelValue = temperatureReportEntity.yearLabels.get(intValue);
                    }
                }

                return labelValue;
            }
        });

        YAxis yAxis = chartTemperature.getAxisLeft();
        // Six is only a starting value; the unit branch below replaces it.
        yAxis.setLabelCount(6, false);
        yAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        yAxis.setGridColor(getResources().getColor(R.color.common_divider_color_deep_white));
        yAxis.setDrawGridLines(false);

        yAxis.setDrawAxisLine(false);
        // Fahrenheit asks for 16 labels over 92 to 108, Celsius for 8 over 34 to 42. The formatter
        // below derives its step from this count.
        if (mIsUnitF) {
            yAxis.setLabelCount(16, false);
            yAxis.setAxisMinimum(DEFAULT_Y_MIN_VALUE_F);
            yAxis.setAxisMaximum(DEFAULT_Y_MAX_VALUE_F);
        } else {
            yAxis.setLabelCount(8, false);
            yAxis.setAxisMinimum(DEFAULT_Y_MIN_VALUE_C);
            yAxis.setAxisMaximum(DEFAULT_Y_MAX_VALUE_C);
        }
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d(TAG, "Temperature Report y,value=" + value);
                // Negative axis values get no label.
                if (value < 0) {
                    return "";
                }
                int intValue = Math.round(value);
                int so = yAxis.getLabelCount();
                // The step follows the current label count: above 8 gives 4, above 4 gives 2,
                // otherwise 1. The Fahrenheit default of 16 prints 92, 96, 100, 104 and 108. The
                // Celsius default of 8 prints 34, 36, 38, 40 and 42. A fitted count of 3 from
                // updateChart prints every whole value.
                int true_step = so > 8 ? 4 : (so > 4 ? 2 : 1);
                if (intValue % true_step == 0) {
                    return String.valueOf(intValue);
                }
                return "";
            }
        });

        // Only the left axis carries the scale; the right one is turned off.
        YAxis rightYaxis = chartTemperature.getAxisRight();
        rightYaxis.setEnabled(false);
        Legend lineChartLegend = chartTemperature.getLegend();
        lineChartLegend.setEnabled(false); //不显示说明

        // Re-applied on every setup because the gradient is tied to the chart's current content
        // rectangle, which depends on layout.
        setGridBackground();

        chartTemperature.invalidate();
    }

    /**
     * Same setup as setChart, for the surface chart, with three differences: x-axis labels are
     * drawn, the y range defaults to 0 to 50 °C or 32 to 122 °F, and the label formatter allows a
     * step of 10.
     */
    private void setChartSurface(TemperatureReportEntity temperatureReportEntity) {
        chartTemperatureSurface.setNoDataText("");
        chartTemperatureSurface.setNoDataTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        chartTemperatureSurface.setBackgroundColor(getResources().getColor(R.color.transparent));
        chartTemperatureSurface.getDescription().setEnabled(false);
        chartTemperatureSurface.setTouchEnabled(true);
        chartTemperatureSurface.setDragEnabled(false);
        chartTemperatureSurface.setScaleEnabled(false);
        chartTemperatureSurface.setPinchZoom(false);
        chartTemperatureSurface.setGridBackgroundColor(getResources().getColor(R.color.temperature_detail_chart_grid_background_start_color));
        chartTemperatureSurface.setDrawGridBackground(false);
        chartTemperatureSurface.setMaxHighlightDistance(300);

        XAxis xAxis = chartTemperatureSurface.getXAxis();
        if ("0".equals(mDataType)) {
            xAxis.setLabelCount(25, true);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(mDayMaxValueX - 1);
        } else if ("1".equals(mDataType)) {
            xAxis.setLabelCount(DEFAULT_WEEK_X_MAX_VALUE - 1);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(DEFAULT_WEEK_X_MAX_VALUE - 1);
        } else if ("2".equals(mDataType)) {
            int diffDays = DateUtils.daysBetween(selectDateView.getStartCalendar().getTime(), selectDateView.getEndCalendar().getTime()) - 1;
            xAxis.setLabelCount(diffDays);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(diffDays);
        } else if ("3".equals(mDataType)) {
            xAxis.setLabelCount(DEFAULT_YEAR_X_MAX_VALUE - 1);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(DEFAULT_YEAR_X_MAX_VALUE - 1);
        }

        xAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        xAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Unlike the body chart, the surface chart shows its x labels, so the day, week, month and
        // year label rules below are what the user sees under both charts.
        xAxis.setDrawLabels(true);
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineDashedLine(new DashPathEffect(new float[]{10, 10, 10, 10}, 0));
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d("Temperature Report x,", "value=" + value);
                int intValue = Math.round(value);
                String labelValue = "";
                if ("0".equals(mDataType)) {//日
                    // Same spacing rule as the body chart: at 10 minutes, labels at slots 0, 36,
                    // 72 and 108 and at the last slot, which reads "23:00".
                    if (intValue < temperatureReportEntity.dayLabels.size() && (intValue % (36 / (mFrequencyTime / 10)) == 0 || intValue == temperatureReportEntity.dayLabels.size() - 1)) {
                        String labelOne = temperatureReportEntity.dayLabels.get(intValue);
                        labelValue = labelOne.substring(labelOne.length() - 5);
                        if (intValue == temperatureReportEntity.dayLabels.size() - 1) {
                            labelValue = "23:00";
                        }
                    }
                } else if ("1".equals(mDataType)) {//周
                    if (intValue < temperatureReportEntity.weekLabels.size()) {
                        labelValue = temperatureReportEntity.weekLabels.get(intValue);
                    }
                } else if ("2".equals(mDataType)) {//月
                    if (intValue < temperatureReportEntity.monthLabels.size() && (intValue == 0 || intValue == temperatureReportEntity.monthLabels.size() / 2 || intValue == temperatureReportEntity.monthLabels.size() - 1)) {
                        labelValue = temperatureReportEntity.monthLabels.get(intValue);
                    }
                } else if ("3".equals(mDataType)) {//年
                    if (intValue < temperatureReportEntity.yearLabels.size()) {
                        labelValue = temperatureReportEntity.yearLabels.get(intValue);
                    }
                }

                return labelValue;
            }
        });

        YAxis yAxis = chartTemperatureSurface.getAxisLeft();
        yAxis.setLabelCount(6, false);
        yAxis.setTextColor(getResources().getColor(R.color.common_sub_text_color_white));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setAxisLineColor(getResources().getColor(R.color.common_divider_color_deep_white));
        yAxis.setGridColor(getResources().getColor(R.color.common_divider_color_deep_white));
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        // Fahrenheit asks for 90 labels over 32 to 122, Celsius for 50 over 0 to 50. Both counts
        // exceed 20, so the formatter prints multiples of 10: 40 to 120, or 0 to 50.
        if (mIsUnitF) {
            yAxis.setLabelCount(90, false);
            yAxis.setAxisMinimum(DEFAULT_Y_MIN_VALUE_F_SURFACE);
            yAxis.setAxisMaximum(DEFAULT_Y_MAX_VALUE_F_SURFACE);
        } else {
            yAxis.setLabelCount(50, false);
            yAxis.setAxisMinimum(DEFAULT_Y_MIN_VALUE_C_SURFACE);
            yAxis.setAxisMaximum(DEFAULT_Y_MAX_VALUE_C_SURFACE);
        }
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d("Temperature Report y,", "value=" + value);
                if (value < 0) {
                    return "";
                }
                int intValue = Math.round(value);
                int so = yAxis.getLabelCount();
                // Adds a step of 10 for counts above 20; the lower tiers match the body chart. A
                // data-fitted range of 30 to 34 gives a count of 4 and therefore a step of 1.
                int true_step = so > 20 ? 10 : (so > 8 ? 4 : (so > 4 ? 2 : 1));
                if (intValue % true_step == 0) {
                    return String.valueOf(intValue);
                }
                return "";
            }
        });

        YAxis rightYaxis = chartTemperatureSurface.getAxisRight();
        rightYaxis.setEnabled(false);
        Legend lineChartLegend = chartTemperatureSurface.getLegend();
        lineChartLegend.setEnabled(false); //不显示说明
        setGridBackgroundSurface();
        chartTemperatureSurface.invalidate();
    }

    /**
     * Builds a vertical gradient from the top to the bottom of the chart's content rectangle and
     * sets it on the grid-background paint. Nothing is done if the chart returns no paint or
     * viewport handler.
     */
    private void setGridBackground() {
        Paint paint = chartTemperature.getPaint(Chart.PAINT_GRID_BACKGROUND);
        ViewPortHandler handler = chartTemperature.getViewPortHandler();
        if (null != paint && null != handler) {
            // Both x coordinates use the left edge, so the gradient runs straight down; CLAMP
            // extends the end colours past the rectangle.
            LinearGradient ltg = new LinearGradient(handler.getContentRect().left, handler.getContentRect().top,
                    handler.getContentRect().left, handler.getContentRect().bottom,
                    new int[]{
                            getResources().getColor(R.color.temperature_detail_chart_grid_background_start_color),
                            getResources().getColor(R.color.temperature_detail_chart_grid_background_end_color)
                    },
                    new float[]{0f, 1f},
                    Shader.TileMode.CLAMP);
            paint.setShader(ltg);
        }
    }

    /**
     * Surface twin of setGridBackground, using the surface colour pair.
     */
    private void setGridBackgroundSurface() {
        Paint paint = chartTemperatureSurface.getPaint(Chart.PAINT_GRID_BACKGROUND);
        ViewPortHandler handler = chartTemperatureSurface.getViewPortHandler();
        if (null != paint && null != handler) {
            LinearGradient ltg = new LinearGradient(handler.getContentRect().left, handler.getContentRect().top,
                    handler.getContentRect().left, handler.getContentRect().bottom,
                    new int[]{
                            getResources().getColor(R.color.temperature_detail_chart_grid_background_start_surface_color),
                            getResources().getColor(R.color.temperature_detail_chart_grid_background_end_surface_color)
                    },
                    new float[]{0f, 1f},
                    Shader.TileMode.CLAMP);
            paint.setShader(ltg);
        }
    }

    /**
     * Installs a marker that matches the view type. The day marker gets the slot labels. The
     * others also get the high and low entry lists, the same list objects the data sets plot.
     */
    private void setMarkerView(TemperatureReportEntity temperatureReportEntity) {
        if ("0".equals(mDataType)) {//日
            SingleMarkerView markerView = new SingleMarkerView(getActivity(), R.layout.ui3_temperature_single_marker_view, temperatureReportEntity.dayLabels);
            markerView.setChartView(chartTemperature);
            chartTemperature.setMarker(markerView);
        } else if ("1".equals(mDataType)) {//周
            MultiMarkerView markerView = new MultiMarkerView(getActivity(), R.layout.ui3_temperature_multi_marker_view, temperatureReportEntity.weekLabels, temperatureReportEntity.showHighTemperatureData, temperatureReportEntity.showLowTemperatureData);
            markerView.setChartView(chartTemperature);
            chartTemperature.setMarker(markerView);
        } else if ("2".equals(mDataType)) {//月
            MultiMarkerView markerView = new MultiMarkerView(getActivity(), R.layout.ui3_temperature_multi_marker_view, temperatureReportEntity.monthLabels, temperatureReportEntity.showHighTemperatureData, temperatureReportEntity.showLowTemperatureData);
            markerView.setChartView(chartTemperature);
            chartTemperature.setMarker(markerView);
        } else if ("3".equals(mDataType)) {//年
            MultiMarkerView markerView = new MultiMarkerView(getActivity(), R.layout.ui3_temperature_multi_marker_view, temperatureReportEntity.yearLabels, temperatureReportEntity.showHighTemperatureData, temperatureReportEntity.showLowTemperatureData);
            markerView.setChartView(chartTemperature);
            chartTemperature.setMarker(markerView);
        }
    }

    /**
     * Surface counterpart of setMarkerView. The week, month and year markers use the surface
     * layout and the surface high and low lists, while the day marker shares the body chart's
     * layout.
     */
    private void setMarkerViewSurface(TemperatureReportEntity temperatureReportEntity) {
        if ("0".equals(mDataType)) {//日
            SingleMarkerView markerView = new SingleMarkerView(getActivity(), R.layout.ui3_temperature_single_marker_view, temperatureReportEntity.dayLabels);
            markerView.setChartView(chartTemperatureSurface);
            chartTemperatureSurface.setMarker(markerView);
        } else if ("1".equals(mDataType)) {//周
            MultiMarkerView markerView = new MultiMarkerView(getActivity(), R.layout.ui3_temperature_multi_marker_view_surface, temperatureReportEntity.weekLabels, temperatureReportEntity.showHighTemperatureDataSurface, temperatureReportEntity.showLowTemperatureDataSurface);
            markerView.setChartView(chartTemperatureSurface);
            chartTemperatureSurface.setMarker(markerView);
        } else if ("2".equals(mDataType)) {//月
            MultiMarkerView markerView = new MultiMarkerView(getActivity(), R.layout.ui3_temperature_multi_marker_view_surface, temperatureReportEntity.monthLabels, temperatureReportEntity.showHighTemperatureDataSurface, temperatureReportEntity.showLowTemperatureDataSurface);
            markerView.setChartView(chartTemperatureSurface);
            chartTemperatureSurface.setMarker(markerView);
        } else if ("3".equals(mDataType)) {//年
            MultiMarkerView markerView = new MultiMarkerView(getActivity(), R.layout.ui3_temperature_multi_marker_view_surface, temperatureReportEntity.yearLabels, temperatureReportEntity.showHighTemperatureDataSurface, temperatureReportEntity.showLowTemperatureDataSurface);
            markerView.setChartView(chartTemperatureSurface);
            chartTemperatureSurface.setMarker(markerView);
        }
    }

    /**
     * @Purpose:计算平均值
     */
    private double computeAvg(List<Double> valueArrayList) {
        // Returns 0.0 for null or empty input. The sum is kept in a float, so [36.5, 37.0] gives
        // 73.5 / 2 = 36.75, with float precision on longer lists.
        double re = 0.0;
        if (valueArrayList == null || valueArrayList.size() == 0) {
            return re;
        }
        float tmpApi = 0;
        for (double value : valueArrayList) {
            tmpApi += value;
        }

        return tmpApi / valueArrayList.size();

    }

    /**
     * @Purpose:计算最大值
     */
    private double computeMax(List<Double> valueArrayList) {
        // Seeds max from the first element rather than from 0, so a list of any sign works; null
        // or empty input returns 0. Example: [36.8, 37.4, 36.9] gives 37.4.
        double max = 0;
        if (valueArrayList != null && valueArrayList.size() > 0) {
            max = valueArrayList.iterator().next();
            for (double value : valueArrayList) {
                if (max < value) {
                    max = value;
                }
            }
        }
        return max;
    }

    /**
     * @Purpose:计算最小值
     */
    private double computeMin(List<Double> valueArrayList) {
        // Mirror of computeMax: [36.8, 37.4, 36.9] gives 36.8, and null or empty input gives 0.
        double min = 0;
        if (valueArrayList != null && valueArrayList.size() > 0) {
            min = valueArrayList.iterator().next();
            for (double value : valueArrayList) {
                if (min > value) {
                    min = value;
                }
            }
        }
        return min;
    }


    /**
     * @Purpose:从数据库查询所有手动测量数据
     */
    private List<Temperature> queryAllTemperatureManualMeasureDataFromDb() {
        // Fetches every manual reading (measure mode 0) of the current device that has a body
        // value and a time not in the future. Results come newest first and span all dates rather
        // than the selected range. Returns null if the query throws, and dealAllManualData accepts
        // null.
        List<Temperature> temperatureList = null;
        try {

            QueryBuilder queryBuilder = mDbHelper.getTemperatureDao().queryBuilder()
                    .where(TemperatureDao.Properties.Mac.eq(mDeviceMac))
                    .where(TemperatureDao.Properties.Time.le(new Date()))
                    .where(TemperatureDao.Properties.BodyTemperature.isNotNull())
                    .where(TemperatureDao.Properties.MeasureMode.eq(0))
                    .orderDesc(TemperatureDao.Properties.Time);

            temperatureList = queryBuilder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temperatureList;
    }

    /**
     * Takes the single newest manual or automatic reading (modes 0 and 1) with a body value up to
     * now and copies its body value, surface value and time into the mLast fields. It runs on the
     * IO thread inside startQueryData, before the entity is emitted, so showRecentUI in refreshUI
     * sees the new values. The fields stay unchanged when nothing is found or the query throws.
     */
    private void queryLastTemperatureData() {
        try {

            // Reads the stored address again, so this query follows the address stored now, while
            // the other queries use the one read in initData.
            String deviceMac = SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance());

            QueryBuilder queryBuilder = mDbHelper.getTemperatureDao().queryBuilder()
                    .where(TemperatureDao.Properties.Mac.eq(deviceMac))
                    .where(TemperatureDao.Properties.Time.le(new Date()))
                    .where(TemperatureDao.Properties.MeasureMode.in(0, 1))//手动跟自动
                    .where(TemperatureDao.Properties.BodyTemperature.isNotNull())
                    .orderDesc(TemperatureDao.Properties.Time)
                    .limit(1);
            List<Temperature> temperatureList = queryBuilder.list();
            if (temperatureList != null && temperatureList.size() > 0) {
                Temperature item = temperatureList.get(0);
                if (null != item) {
                    mLastTemperature = item.getBodyTemperature();
                    mLastTemperatureSurface = item.getSurfaceTemperature();
                    mLastMeasureTime = item.getTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param startTime
     * @param endTime
     * @return
     * @Purpose:查询温度自动测量数据
     */
    private List<Temperature> queryTemperatureAutoMeasureDataFromDB(String startTime, String endTime) {
        // Loads automatic readings (mode 1) of the current device that have a body value, for the
        // yyyy-MM-dd range. Returns null if the query throws.
        List<Temperature> TemperatureAutoMeasureDataList = null;
        try {
            QueryBuilder queryBuilder;
            // A single day uses an equality match on the date column and sorts by time. A range
            // uses an inclusive BETWEEN on the date strings and sorts by date, then time. Both
            // give dealTemperatureData the ascending order its grouping relies on, since it
            // compares each record only with the current group key.
            if (startTime.equals(endTime)) {
                queryBuilder = mDbHelper.getTemperatureDao().queryBuilder()
                        .where(TemperatureDao.Properties.Mac.eq(mDeviceMac))
                        .where(TemperatureDao.Properties.BodyTemperature.isNotNull())
                        .where(TemperatureDao.Properties.MeasureMode.eq(1))
                        .where(TemperatureDao.Properties.Date.eq(endTime))
                        .orderAsc(TemperatureDao.Properties.Time);
            } else {
                queryBuilder = mDbHelper.getTemperatureDao().queryBuilder()
                        .where(TemperatureDao.Properties.Mac.eq(mDeviceMac))
                        .where(TemperatureDao.Properties.BodyTemperature.isNotNull())
                        .where(TemperatureDao.Properties.MeasureMode.eq(1))
                        .where(TemperatureDao.Properties.Date.between(startTime, endTime))
                        .orderAsc(TemperatureDao.Properties.Date, TemperatureDao.Properties.Time);
            }

            TemperatureAutoMeasureDataList = queryBuilder.list();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return TemperatureAutoMeasureDataList;
    }


    /**
     * Wraps a recycled Message with only the what code set and posts it to mHandler after the
     * given delay.
     */
    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending animation messages and disposes the running query, so no callback touches
        // views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mCompositeDisposable.clear();
    }


    /**
     * Reloads the current range when an instant reading arrives that is valid, is manual or
     * automatic, and has a body value; other events are ignored. It runs on the main thread, which
     * the selector access needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTemperatureInstant(MessageEvent.BodyTemperature.OnInstantMeasure event) {
        if (event != null && event.entity != null && event.entity.isValid() && (event.entity.getMeasureMode() == 1 || event.entity.getMeasureMode() == 0)
                && event.entity.getBodyTemperature() != null) {

            startQueryData(selectDateView.getStartCalendar(), selectDateView.getEndCalendar());
        }
    }

    /**
     * Runs the queries and the grouping off the main thread and delivers one entity to refreshUI
     * on the main thread. A new entity is built per call, so results of earlier calls are never
     * mutated.
     */
    private void startQueryData(Calendar startCalendar, Calendar endCalendar) {
        // Disposes any query still running, so its result cannot overwrite the chart for the newer
        // range.
        mCompositeDisposable.clear();
        // Dates are formatted in the same yyyy-MM-dd form that the date column is compared with.
        // Equal start and end strings select the single-day query.
        SimpleDateFormat simple_dateFormat = Utils.setSimpleDateFormat("yyyy-MM-dd");
        final String startDate, endDate;
        startDate = simple_dateFormat.format(startCalendar.getTime());
        endDate = simple_dateFormat.format(endCalendar.getTime());
        Observable<TemperatureReportEntity> observable = Observable.create(new ObservableOnSubscribe<TemperatureReportEntity>() {
            @Override
            public void subscribe(ObservableEmitter<TemperatureReportEntity> emitter) throws Exception {
                // Builds everything on the IO thread in this order: automatic readings, chart
                // grouping, manual grouping, then the latest reading. One item is emitted and
                // onComplete is not signalled. An exception thrown here goes to onError, which
                // only logs, so the screen keeps its previous content.
                TemperatureReportEntity temperatureReportEntity = new TemperatureReportEntity();
                temperatureReportEntity.temperatureList = queryTemperatureAutoMeasureDataFromDB(startDate, endDate);

                dealTemperatureData(temperatureReportEntity, startDate, endDate);
                dealAllManualData(temperatureReportEntity, queryAllTemperatureManualMeasureDataFromDb());
                queryLastTemperatureData();
                emitter.onNext(temperatureReportEntity);
            }
        });
        Observer<TemperatureReportEntity> observer = new Observer<TemperatureReportEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so onDestroy, or the next query, can dispose a query still running.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(TemperatureReportEntity temperatureReportEntity) {
                refreshUI(temperatureReportEntity);
            }

            @Override
            public void onError(Throwable e) {
                PtrCLog.d(TAG, "onError");
            }

            @Override
            public void onComplete() {
                PtrCLog.d(TAG, "onComplete");
            }
        };
        // subscribeOn runs the database work on the IO scheduler; observeOn delivers onNext on the
        // main thread, where refreshUI touches views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .subscribe(observer);
    }

    /**
     * The order matters. setChart and setChartSurface reset the axes to defaults, and
     * updateManualContent swaps the list data. updateChart and updateChartSurface then fit the y
     * range and install data and markers, and the header and latest-value labels are refreshed
     * last.
     */
    private void refreshUI(TemperatureReportEntity temperatureReportEntity) {
        setChart(temperatureReportEntity);
        setChartSurface(temperatureReportEntity);

        updateManualContent(temperatureReportEntity);

        updateChart(temperatureReportEntity);
        updateChartSurface(temperatureReportEntity);
        refreshManualMeasureContent(temperatureReportEntity);
        refreshHeaderContent(temperatureReportEntity);
        showRecentUI();
    }

    /**
     * Fits the body chart's y range to the data, copies the label-keyed entries into the plotted
     * lists, then builds the line data, grid gradient and marker.
     */
    private void updateChart(TemperatureReportEntity temperatureReportEntity) {
        double axisMin = 0, axisMax = 0;
        boolean isNotEmpty = temperatureReportEntity.allTemperatureValueList != null && !temperatureReportEntity.allTemperatureValueList.isEmpty();
        // Empty data gives 0 for both bounds. These become -1 and 1 below and fail the positive
        // test, so setChart's default range stays.
        axisMin = isNotEmpty ? Collections.min(temperatureReportEntity.allTemperatureValueList) : 0;
        axisMax = isNotEmpty ? Collections.max(temperatureReportEntity.allTemperatureValueList) : 0;

        double avg = 0;
        if (isNotEmpty) {
            for (int i = 0; i < temperatureReportEntity.allTemperatureValueList.size(); i++) {
                avg += Double.parseDouble(String.valueOf(temperatureReportEntity.allTemperatureValueList.get(i)));
            }
            //计算平均值
            int size = temperatureReportEntity.allTemperatureValueList.size();
            avg = avg / size;


        }

        XAxis xAxis = chartTemperature.getXAxis();
        // The month axis length comes from the labels dealTemperatureData built for this query: 31
        // labels give positions 0 to 30.
        if ("2".equals(mDataType)) {
            int diffDays = temperatureReportEntity.monthLabels.size() - 1;
            xAxis.setLabelCount(diffDays);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(diffDays);
        }

        //设置y轴
        YAxis yAxis = chartTemperature.getAxisLeft();
        // The cast truncates. A minimum of 36.4 gives 35 and a maximum of 37.8 gives 38, so the
        // range is 35 to 38 with a label count of 3. A minimum below 2 makes the lower bound 0 or
        // less, which keeps the defaults.
        axisMin = (int) (axisMin - 1);
        axisMax = (int) (axisMax + 1);
        if (axisMin > 0 && axisMax > 0) {
            yAxis.setLabelCount((int) (axisMax - axisMin));
            yAxis.setAxisMinimum((float) axisMin);
            yAxis.setAxisMaximum((float) axisMax);
        }
        //填充数据并刷新显示
        fillChartData(temperatureReportEntity, (float) axisMin, false);
        // The day view plots one series of slot averages; the other views plot a low series and a
        // high series.
        if ("0".equals(mDataType)) {
            setChartData(temperatureReportEntity, DAY_LINE_COUNT);
        } else {
            setChartData(temperatureReportEntity, OTHER_LINE_COUNT);
        }

        setGridBackground();
        setMarkerView(temperatureReportEntity);
        chartTemperature.invalidate();
    }

    /**
     * Same fitting and filling as updateChart, for the surface series: readings of 31.2 to 33.9
     * give a range of 30 to 34 with a label count of 4.
     */
    private void updateChartSurface(TemperatureReportEntity temperatureReportEntity) {
        double axisMin = 0, axisMax = 0;
        boolean isNotEmpty = temperatureReportEntity.allTemperatureValueListSurface != null && !temperatureReportEntity.allTemperatureValueListSurface.isEmpty();
        axisMin = isNotEmpty ? Collections.min(temperatureReportEntity.allTemperatureValueListSurface) : 0;
        axisMax = isNotEmpty ? Collections.max(temperatureReportEntity.allTemperatureValueListSurface) : 0;

        double avg = 0;
        if (isNotEmpty) {
            for (int i = 0; i < temperatureReportEntity.allTemperatureValueListSurface.size(); i++) {
                avg += Double.parseDouble(String.valueOf(temperatureReportEntity.allTemperatureValueListSurface.get(i)));
            }
            //计算平均值
            int size = temperatureReportEntity.allTemperatureValueListSurface.size();
            avg = avg / size;


        }

        XAxis xAxis = chartTemperatureSurface.getXAxis();
        if ("2".equals(mDataType)) {
            int diffDays = temperatureReportEntity.monthLabels.size() - 1;
            xAxis.setLabelCount(diffDays);
            xAxis.setAxisMinimum(0);
            xAxis.setAxisMaximum(diffDays);
        }

        //设置y轴
        YAxis yAxis = chartTemperatureSurface.getAxisLeft();
        axisMin = (int) (axisMin - 1);
        axisMax = (int) (axisMax + 1);
        if (axisMin > 0 && axisMax > 0) {
            yAxis.setLabelCount((int) (axisMax - axisMin));
            yAxis.setAxisMinimum((float) axisMin);
            yAxis.setAxisMaximum((float) axisMax);
        }


        //填充数据并刷新显示
        fillChartDataSurface(temperatureReportEntity, (float) axisMin, false);
        if ("0".equals(mDataType)) {
            setChartDataSurface(temperatureReportEntity, DAY_LINE_COUNT);
        } else {
            setChartDataSurface(temperatureReportEntity, OTHER_LINE_COUNT);
        }

        setGridBackgroundSurface();
        setMarkerViewSurface(temperatureReportEntity);
        chartTemperatureSurface.invalidate();
    }


    /**
     * 手动测量
     *
     * @param temperatureReportEntity
     */
    private void updateManualContent(TemperatureReportEntity temperatureReportEntity) {
        // Replaces the adapter's list with this query's month rows and redraws the list.
        mManualMeasureListAdapter.setDatas(temperatureReportEntity.manualListBeans);
        mManualMeasureListAdapter.notifyDataSetChanged();
    }

    /**
     * Both branches show the two chart areas and hide both no-data texts, so the axes stay visible
     * for a range without readings.
     */
    private void refreshHeaderContent(TemperatureReportEntity temperatureReportEntity) {
        if (temperatureReportEntity.temperatureList != null && temperatureReportEntity.temperatureList.size() > 0) {
            llChartContent.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.INVISIBLE);
            llChartContentSurface.setVisibility(View.VISIBLE);
            tvNoDataSurface.setVisibility(View.INVISIBLE);
        } else {
            llChartContent.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.INVISIBLE);
            llChartContentSurface.setVisibility(View.VISIBLE);
            tvNoDataSurface.setVisibility(View.INVISIBLE);
        }
    }


    private void refreshManualMeasureContent(TemperatureReportEntity temperatureReportEntity) {
        // Replaces a null list with an empty one so the check below sees a list. The title shows
        // only when at least one month row exists; the no-data text stays hidden either way.
        if (temperatureReportEntity.manualListBeans == null) {
            temperatureReportEntity.manualListBeans = new ArrayList<>();
        }
        if (temperatureReportEntity.manualListBeans != null && temperatureReportEntity.manualListBeans.size() > 0) {
            tvManualRecordTitle.setVisibility(View.VISIBLE);
            tvNoManualMeasureData.setVisibility(View.GONE);
        } else {
            tvManualRecordTitle.setVisibility(View.GONE);
            tvNoManualMeasureData.setVisibility(View.GONE);
        }
    }

    /**
     * 手动测量数据（按月分组）
     */
    private void dealAllManualData(TemperatureReportEntity temperatureReportEntity, List<Temperature> allBloodDataList) {
        // Groups newest-first manual readings by month into TemperatureManualListBean rows. A row
        // is added as soon as its month starts. When the month changes or the list ends, it is
        // completed with the average, the bin time of its first (newest) kept reading and a copy
        // of its readings. Readings of 0 or below start or join a month without being kept;
        // clearing first lets the entity be refilled.
        temperatureReportEntity.manualListBeans.clear();
        double temperatureValue = 0;
        List<Double> temperatureValueList = new ArrayList<>();
        String manualDate = "";
        List<Temperature> temperatureList = new ArrayList<>();
        TemperatureManualListBean manualListBean = null;
        boolean open = false;
        if (allBloodDataList != null) {
            // For readings in months A, A, B, the first A opens a row, the second joins it, and B
            // completes A with two readings and opens its own row with one.
            for (int i = 0; i < allBloodDataList.size(); i++) {
                Temperature bodyTemperature = allBloodDataList.get(i);
                if (bodyTemperature != null) {
                    // The group key is the first seven characters of the date string, the
                    // year-month part when the date is stored as yyyy-MM-dd. The list is ordered
                    // by time, so equal keys arrive next to each other.
                    String DateMonth = bodyTemperature.getDate().substring(0, 7);
                    temperatureValue = Double.parseDouble(Utils.setformat(1, bodyTemperature.getBodyTemperature().doubleValue()));
                    // Same month: add the reading to the open group and mark the group as needing
                    // completion at the end.
                    if (manualDate.equals(DateMonth)) {
                        if (temperatureValue > 0) {
                            temperatureValueList.add(temperatureValue);
                            temperatureList.add(bodyTemperature);
                        }
                        open = true;
                    } else {
                        // Month changed: finish the previous row with its final average, time and
                        // a copy of its readings, so clearing the working lists next leaves the
                        // row intact.
                        if (manualListBean != null) {
                            manualListBean.avgTemperature = computeAvg(temperatureValueList);
                            manualListBean.time = null != temperatureList.get(0) ? temperatureList.get(0).getBinTime() : null;
                            List<Temperature> temperatureList2 = new ArrayList<>(temperatureList);
                            manualListBean.manualList = temperatureList2;
                        }
                        manualDate = DateMonth;
                        temperatureValueList.clear();
                        temperatureList.clear();
                        if (temperatureValue > 0) {
                            temperatureValueList.add(temperatureValue);
                            temperatureList.add(bodyTemperature);
                        }

                        // Starts the new row and adds it to the result right away. If no further
                        // reading of this month follows, the values set here are final.
                        manualListBean = new TemperatureManualListBean();
                        manualListBean.avgTemperature = computeAvg(temperatureValueList);
                        manualListBean.time = null != temperatureList.get(0) ? temperatureList.get(0).getBinTime() : null;
                        List<Temperature> temperatureList2 = new ArrayList<>(temperatureList);
                        manualListBean.manualList = temperatureList2;
                        temperatureReportEntity.manualListBeans.add(manualListBean);

                        open = false;
                    }
                }

            }
        }

        // The last month is finished here only if it received more than one reading; a
        // single-reading month was already complete when it was created.
        if (open && manualListBean != null) {
            manualListBean.avgTemperature = computeAvg(temperatureValueList);
            manualListBean.time = null != temperatureList.get(0) ? temperatureList.get(0).getBinTime() : null;
            List<Temperature> temperatureList2 = new ArrayList<>(temperatureList);
            manualListBean.manualList = temperatureList2;
        }


    }


    /**
     * 处理温度自动测量数据
     *
     * @param temperatureReportEntity
     * @param startDateStr
     * @param endDateStr
     */
    private void dealTemperatureData(TemperatureReportEntity temperatureReportEntity, String startDateStr, String endDateStr) {
        // Turns the automatic readings into chart entries keyed by label, for body and surface
        // alike, after clearing every output collection so the entity can be refilled. Values are
        // converted to Fahrenheit when mIsUnitF is set and grouped by consecutive equal keys:
        // minute, day or month by view type. Each group becomes one entry whose y is fixed when
        // the group closes: the average for the day view, otherwise a max and min pair.
        temperatureReportEntity.showInstantTemperatureData.clear();
        temperatureReportEntity.showHighTemperatureData.clear();
        temperatureReportEntity.showLowTemperatureData.clear();
        temperatureReportEntity.allTemperatureValueList.clear();
        temperatureReportEntity.instantTemperatureDataMap.clear();
        temperatureReportEntity.highTemperatureDataMap.clear();
        temperatureReportEntity.lowTemperatureDataMap.clear();
        //temperature surface
        temperatureReportEntity.showInstantTemperatureDataSurface.clear();
        temperatureReportEntity.showHighTemperatureDataSurface.clear();
        temperatureReportEntity.showLowTemperatureDataSurface.clear();
        temperatureReportEntity.allTemperatureValueListSurface.clear();
        temperatureReportEntity.instantTemperatureDataMapSurface.clear();
        temperatureReportEntity.highTemperatureDataMapSurface.clear();
        temperatureReportEntity.lowTemperatureDataMapSurface.clear();


        // A failed query leaves null here; an empty list then yields empty maps and empty charts.
        if (temperatureReportEntity.temperatureList == null) {
            temperatureReportEntity.temperatureList = new ArrayList<>();
        }


        List<Temperature> allTemperatureDataList = new ArrayList<>();
        //去除重复数据
        Map<Long, Temperature> temperatureDataMap = new LinkedHashMap<>();
        for (Temperature temperature : temperatureReportEntity.temperatureList) {
            temperatureDataMap.put(temperature.getTime().getTime(), temperature);
        }
        for (Map.Entry<Long, Temperature> entry : temperatureDataMap.entrySet()) {
            allTemperatureDataList.add(entry.getValue());
        }
        // Working lists for the open group; only values above 0 are kept in them.
        List<Double> tempValueList = new ArrayList<Double>();//体温数值
        List<Double> temperatureValueListSurface = new ArrayList<Double>();//皮肤温数值
        double temperatureValueOne = 0;
        double temperatureValueTwo = 0;
        double temperatureValueSurface = 0;
        double temperatureValueSurfaceTwo = 0;
        // Key of the open group. It starts empty, so the first record opens a group.
        String bloodSlidingDate = "";//当前分组的时间

        // The entries of the open group, kept so their y can be set once the group is complete;
        // each is created with the group's first value.
        Entry showInstantEntry = null;
        Entry showLowEntry = null;
        Entry showHighEntry = null;
        Entry showInstantEntrySurface = null;
        Entry showLowEntrySurface = null;
        Entry showHighEntrySurface = null;
        // True once the open group has taken a second record, which means its y must be recomputed
        // after the loop.
        boolean open = false;
        if ("0".equals(mDataType)) {//日
            // The day is taken from the selector's start date, not from the startDateStr argument,
            // so both must name the same day for the positions to land on the right labels.
            Date startDate = DateUtils.parseDate(selectDateView.getStartDate());//当前显示时间
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(startDate);
            calendarStart.set(Calendar.HOUR_OF_DAY, 0);
            calendarStart.set(Calendar.MINUTE, 0);
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(startDate);
            calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
            calendarEnd.set(Calendar.MINUTE, 59);
            // Rebuilds the 00:00 to 23:59 slot labels for that day; the positions computed below
            // index into this list.
            temperatureReportEntity.dayLabels = DateUtils.getMinutes(calendarStart.getTime(), calendarEnd.getTime(), mFrequencyTime);
            // Records are grouped by minute, so several readings within the same minute are
            // averaged into one point.
            SimpleDateFormat sdfMinute = Utils.setSimpleDateFormat("yyyy-MM-dd HH:mm");


            for (int i = 0; i < allTemperatureDataList.size(); i++) {
                Temperature bodyTemperature = allTemperatureDataList.get(i);
                if (bodyTemperature != null) {

                    Calendar calendarTemperatureEnd = Calendar.getInstance();
                    calendarTemperatureEnd.setTime(bodyTemperature.getTime());
                    String dateHour = sdfMinute.format(calendarTemperatureEnd.getTime());
                    // The value is rounded before conversion: 36.5 °C becomes 36.5 × 1.8 + 32 =
                    // 97.7 °F, computed through a float and formatted again.
                    temperatureValueOne = Double.parseDouble(Utils.setformat(1, bodyTemperature.getBodyTemperature().doubleValue()));

                    if (mIsUnitF) {
                        temperatureValueTwo = Double.parseDouble(Utils.setformat(1, (float) (temperatureValueOne * 1.8 + 32)));
                    } else {
                        temperatureValueTwo = temperatureValueOne;
                    }


                    // The surface value is converted the same way; 32 °C becomes 32 × 1.8 + 32 =
                    // 89.6 °F.
                    temperatureValueSurface = Double.parseDouble(Utils.setformat(1, bodyTemperature.getSurfaceTemperature().doubleValue()));
                    if (mIsUnitF) {
                        temperatureValueSurfaceTwo = Double.parseDouble(Utils.setformat(1, (float) (temperatureValueSurface * 1.8 + 32)));
                    } else {
                        temperatureValueSurfaceTwo = temperatureValueSurface;
                    }

                    if (bloodSlidingDate.equals(dateHour)) {
                        if (temperatureValueTwo > 0) {
                            tempValueList.add(temperatureValueTwo);
                        }
                        if (temperatureValueSurfaceTwo > 0) {
                            temperatureValueListSurface.add(temperatureValueSurfaceTwo);
                        }
                        open = true;
                    } else {
                        // Closing the previous minute group: its entry's y becomes the average of
                        // the kept values, so readings of 36.4 and 36.6 give 36.5.
                        if (null != showInstantEntry) {
                            showInstantEntry.setY((float) computeAvg(tempValueList));
                        }
                        if (null != showInstantEntrySurface) {
                            showInstantEntrySurface.setY((float) computeAvg(temperatureValueListSurface));
                        }

                        open = false;
                        bloodSlidingDate = dateHour;
                        tempValueList.clear();
                        temperatureValueListSurface.clear();
                        if (temperatureValueTwo > 0) {
                            tempValueList.add(temperatureValueTwo);
                        }
                        if (temperatureValueSurfaceTwo > 0) {
                            temperatureValueListSurface.add(temperatureValueSurfaceTwo);
                        }


                        // Slot index from minutes since midnight: 08:25 gives (8 × 60 + 25) / 10 =
                        // 50. Readings at 08:21 and 08:25 start separate groups, but both use the
                        // label of slot 50, so the later entry replaces the earlier one in the
                        // map.
                        int position = (calendarTemperatureEnd.get(Calendar.HOUR_OF_DAY) * 60 + calendarTemperatureEnd.get(Calendar.MINUTE)) / mFrequencyTime;
                        showInstantEntry = new Entry(position, (float) temperatureValueTwo);
                        showInstantEntrySurface = new Entry(position, (float) temperatureValueSurfaceTwo);

                        temperatureReportEntity.instantTemperatureDataMap.put(temperatureReportEntity.dayLabels.get(position), showInstantEntry);
                        temperatureReportEntity.instantTemperatureDataMapSurface.put(temperatureReportEntity.dayLabels.get(position), showInstantEntrySurface);
                    }
                    // Every kept value, whatever its group, also feeds the totals updateChart uses
                    // to fit the y range.
                    if (temperatureValueTwo > 0) {
                        temperatureReportEntity.allTemperatureValueList.add(temperatureValueTwo);
                    }
                    if (temperatureValueSurfaceTwo > 0) {
                        temperatureReportEntity.allTemperatureValueListSurface.add(temperatureValueSurfaceTwo);
                    }

                }

            }
            // The last group has no following record to close it, so its average is set here; a
            // one-record group already holds its single value.
            if (open) {
                if (null != showInstantEntry) {
                    showInstantEntry.setY((float) computeAvg(tempValueList));
                }
                if (null != showInstantEntrySurface) {
                    showInstantEntrySurface.setY((float) computeAvg(temperatureValueListSurface));
                }
            }
        } else if ("1".equals(mDataType)) {//周
            //获取周图标数据
            temperatureReportEntity.weekLabels = DateUtils.getDays(startDateStr, endDateStr);


            // Week view: the labels come from the query's own date strings, and each record is
            // grouped by its calendar day.
            for (int i = 0; i < allTemperatureDataList.size(); i++) {
                Temperature bodyTemperature = allTemperatureDataList.get(i);
                if (bodyTemperature != null) {

                    // The group key is the first ten characters of the date string, i.e. one
                    // calendar day.
                    String dateDay = bodyTemperature.getDate().substring(0, 10);
                    temperatureValueOne = Double.parseDouble(Utils.setformat(1, bodyTemperature.getBodyTemperature().doubleValue()));

                    if (mIsUnitF) {
                        temperatureValueTwo = Double.parseDouble(Utils.setformat(1, (float) (temperatureValueOne * 1.8 + 32)));
                    } else {
                        temperatureValueTwo = temperatureValueOne;
                    }

                    temperatureValueSurface = Double.parseDouble(Utils.setformat(1, bodyTemperature.getSurfaceTemperature().doubleValue()));

                    if (mIsUnitF) {
                        temperatureValueSurfaceTwo = Double.parseDouble(Utils.setformat(1, (float) (temperatureValueSurface * 1.8 + 32)));
                    } else {
                        temperatureValueSurfaceTwo = temperatureValueSurface;
                    }

                    if (bloodSlidingDate.equals(dateDay)) {
                        if (temperatureValueTwo > 0) {
                            tempValueList.add(temperatureValueTwo);
                        }
                        if (temperatureValueSurfaceTwo > 0) {
                            temperatureValueListSurface.add(temperatureValueSurfaceTwo);
                        }
                        open = true;
                    } else {
                        // Closing the previous day: high gets the largest kept value and low the
                        // smallest, so 36.4, 37.1 and 36.8 give 37.1 and 36.4. If no value above 0
                        // was kept, both become 0.
                        if (null != showHighEntry) {
                            showHighEntry.setY((float) computeMax(tempValueList));
                        }
                        if (null != showLowEntry) {
                            showLowEntry.setY((float) computeMin(tempValueList));
                        }
                        if (null != showHighEntrySurface) {
                            showHighEntrySurface.setY((float) computeMax(temperatureValueListSurface));
                        }
                        if (null != showLowEntrySurface) {
                            showLowEntrySurface.setY((float) computeMin(temperatureValueListSurface));
                        }

                        open = false;
                        bloodSlidingDate = dateDay;
                        tempValueList.clear();
                        temperatureValueListSurface.clear();
                        if (temperatureValueTwo > 0) {
                            tempValueList.add(temperatureValueTwo);
                        }
                        if (temperatureValueSurfaceTwo > 0) {
                            temperatureValueListSurface.add(temperatureValueSurfaceTwo);
                        }

                        // The index is one less than the number of labels getDays lists from the
                        // range start to the record's date. It uses the same function that built
                        // weekLabels, so the index and the label line up.
                        int position = DateUtils.getDays(startDateStr, bodyTemperature.getDate()).size() - 1;

                        // High and low start at the first value and are widened when the day
                        // closes. The same entry objects sit in the maps, so the later setY calls
                        // reach them.
                        showHighEntry = new Entry(position, (float) temperatureValueTwo);
                        showLowEntry = new Entry(position, (float) temperatureValueTwo);
                        showHighEntrySurface = new Entry(position, (float) temperatureValueSurfaceTwo);
                        showLowEntrySurface = new Entry(position, (float) temperatureValueSurfaceTwo);

                        temperatureReportEntity.highTemperatureDataMap.put(temperatureReportEntity.weekLabels.get(position), showHighEntry);
                        temperatureReportEntity.lowTemperatureDataMap.put(temperatureReportEntity.weekLabels.get(position), showLowEntry);

                        temperatureReportEntity.highTemperatureDataMapSurface.put(temperatureReportEntity.weekLabels.get(position), showHighEntrySurface);
                        temperatureReportEntity.lowTemperatureDataMapSurface.put(temperatureReportEntity.weekLabels.get(position), showLowEntrySurface);
                    }
                    if (temperatureValueTwo > 0) {
                        temperatureReportEntity.allTemperatureValueList.add(temperatureValueTwo);
                    }
                    if (temperatureValueSurfaceTwo > 0) {
                        temperatureReportEntity.allTemperatureValueListSurface.add(temperatureValueSurfaceTwo);
                    }

                }

            }
            // The final day is closed here, as in the day view.
            if (open) {
                if (null != showHighEntry) {
                    showHighEntry.setY((float) computeMax(tempValueList));
                }
                if (null != showLowEntry) {
                    showLowEntry.setY((float) computeMin(tempValueList));
                }
                if (null != showHighEntrySurface) {
                    showHighEntrySurface.setY((float) computeMax(temperatureValueListSurface));
                }
                if (null != showLowEntrySurface) {
                    showLowEntrySurface.setY((float) computeMin(temperatureValueListSurface));
                }
            }
        } else if ("2".equals(mDataType)) {//月
            //获取今月图标数据
            temperatureReportEntity.monthLabels = DateUtils.getDays(startDateStr, endDateStr);

            // Month view: the same per-day grouping as the week view, over the month's day labels.
            for (int i = 0; i < allTemperatureDataList.size(); i++) {
                Temperature bpValue = allTemperatureDataList.get(i);
                if (bpValue != null) {

                    String dateDay = bpValue.getDate().substring(0, 10);
                    temperatureValueOne = Double.parseDouble(Utils.setformat(1, bpValue.getBodyTemperature().doubleValue()));
                    if (mIsUnitF) {
                        temperatureValueTwo = Double.parseDouble(Utils.setformat(1, (float) (temperatureValueOne * 1.8 + 32)));
                    } else {
                        temperatureValueTwo = temperatureValueOne;
                    }

                    temperatureValueSurface = Double.parseDouble(Utils.setformat(1, bpValue.getSurfaceTemperature().doubleValue()));

                    if (mIsUnitF) {
                        temperatureValueSurfaceTwo = Double.parseDouble(Utils.setformat(1, (float) (temperatureValueSurface * 1.8 + 32)));
                    } else {
                        temperatureValueSurfaceTwo = temperatureValueSurface;
                    }

                    if (bloodSlidingDate.equals(dateDay)) {
                        if (temperatureValueTwo > 0) {
                            tempValueList.add(temperatureValueTwo);
                        }
                        if (temperatureValueSurfaceTwo > 0) {
                            temperatureValueListSurface.add(temperatureValueSurfaceTwo);
                        }
                        open = true;
                    } else {
                        if (null != showHighEntry) {
                            showHighEntry.setY((float) computeMax(tempValueList));
                        }
                        if (null != showLowEntry) {
                            showLowEntry.setY((float) computeMin(tempValueList));
                        }
                        if (null != showHighEntrySurface) {
                            showHighEntrySurface.setY((float) computeMax(temperatureValueListSurface));
                        }
                        if (null != showLowEntrySurface) {
                            showLowEntrySurface.setY((float) computeMin(temperatureValueListSurface));
                        }

                        open = false;
                        bloodSlidingDate = dateDay;
                        tempValueList.clear();
                        temperatureValueListSurface.clear();
                        if (temperatureValueTwo > 0) {
                            tempValueList.add(temperatureValueTwo);
                        }
                        if (temperatureValueSurfaceTwo > 0) {
                            temperatureValueListSurface.add(temperatureValueSurfaceTwo);
                        }

                        // The index is computed as in the week view, counting the day labels from
                        // the range start to the record's date.
                        int position = DateUtils.getDays(startDateStr, bpValue.getDate()).size() - 1;

                        showHighEntry = new Entry(position, (float) temperatureValueTwo);
                        showLowEntry = new Entry(position, (float) temperatureValueTwo);
                        showHighEntrySurface = new Entry(position, (float) temperatureValueSurfaceTwo);
                        showLowEntrySurface = new Entry(position, (float) temperatureValueSurfaceTwo);

                        temperatureReportEntity.highTemperatureDataMap.put(temperatureReportEntity.monthLabels.get(position), showHighEntry);
                        temperatureReportEntity.lowTemperatureDataMap.put(temperatureReportEntity.monthLabels.get(position), showLowEntry);
                        temperatureReportEntity.highTemperatureDataMapSurface.put(temperatureReportEntity.monthLabels.get(position), showHighEntrySurface);
                        temperatureReportEntity.lowTemperatureDataMapSurface.put(temperatureReportEntity.monthLabels.get(position), showLowEntrySurface);
                    }
                    if (temperatureValueTwo > 0) {
                        temperatureReportEntity.allTemperatureValueList.add(temperatureValueTwo);
                    }
                    if (temperatureValueSurfaceTwo > 0) {
                        temperatureReportEntity.allTemperatureValueListSurface.add(temperatureValueSurfaceTwo);
                    }

                }

            }
            if (open) {
                if (null != showHighEntry) {
                    showHighEntry.setY((float) computeMax(tempValueList));
                }
                if (null != showLowEntry) {
                    showLowEntry.setY((float) computeMin(tempValueList));
                }
                if (null != showHighEntrySurface) {
                    showHighEntrySurface.setY((float) computeMax(temperatureValueListSurface));
                }
                if (null != showLowEntrySurface) {
                    showLowEntrySurface.setY((float) computeMin(temperatureValueListSurface));
                }
            }
        } else if ("3".equals(mDataType)) {//年
            //获取今年图表数据
            temperatureReportEntity.yearLabels = DateUtils.getMonths(startDateStr, endDateStr);

            // Year view: records are grouped by month using the first seven characters of the date
            // string, over the month labels from getMonths.
            for (int i = 0; i < allTemperatureDataList.size(); i++) {
                Temperature bodyTemperature = allTemperatureDataList.get(i);
                if (bodyTemperature != null) {

                    String dateDay = bodyTemperature.getDate().substring(0, 7);
                    temperatureValueOne = Double.parseDouble(Utils.setformat(1, bodyTemperature.getBodyTemperature().doubleValue()));
                    if (mIsUnitF) {
                        temperatureValueTwo = Double.parseDouble(Utils.setformat(1, (float) (temperatureValueOne * 1.8 + 32)));
                    } else {
                        temperatureValueTwo = temperatureValueOne;
                    }

                    temperatureValueSurface = Double.parseDouble(Utils.setformat(1, bodyTemperature.getSurfaceTemperature().doubleValue()));

                    if (mIsUnitF) {
                        temperatureValueSurfaceTwo = Double.parseDouble(Utils.setformat(1, (float) (temperatureValueSurface * 1.8 + 32)));
                    } else {
                        temperatureValueSurfaceTwo = temperatureValueSurface;
                    }

                    if (bloodSlidingDate.equals(dateDay)) {
                        if (temperatureValueTwo > 0) {
                            tempValueList.add(temperatureValueTwo);
                        }
                        if (temperatureValueSurfaceTwo > 0) {
                            temperatureValueListSurface.add(temperatureValueSurfaceTwo);
                        }
                        open = true;
                    } else {
                        if (null != showHighEntry) {
                            showHighEntry.setY((float) computeMax(tempValueList));
                        }
                        if (null != showLowEntry) {
                            showLowEntry.setY((float) computeMin(tempValueList));
                        }
                        if (null != showHighEntrySurface) {
                            showHighEntrySurface.setY((float) computeMax(temperatureValueListSurface));
                        }
                        if (null != showLowEntrySurface) {
                            showLowEntrySurface.setY((float) computeMin(temperatureValueListSurface));
                        }

                        open = false;
                        bloodSlidingDate = dateDay;
                        tempValueList.clear();
                        temperatureValueListSurface.clear();
                        if (temperatureValueTwo > 0) {
                            tempValueList.add(temperatureValueTwo);
                        }
                        if (temperatureValueSurfaceTwo > 0) {
                            temperatureValueListSurface.add(temperatureValueSurfaceTwo);
                        }

                        // The month index is one less than the number of months getMonths lists
                        // from the range start to the record's date, matching the yearLabels
                        // positions.
                        int position = DateUtils.getMonths(startDateStr, bodyTemperature.getDate()).size() - 1;
                        showHighEntry = new Entry(position, (float) temperatureValueTwo);
                        showLowEntry = new Entry(position, (float) temperatureValueTwo);
                        showHighEntrySurface = new Entry(position, (float) temperatureValueSurfaceTwo);
                        showLowEntrySurface = new Entry(position, (float) temperatureValueSurfaceTwo);

                        temperatureReportEntity.highTemperatureDataMap.put(temperatureReportEntity.yearLabels.get(position), showHighEntry);
                        temperatureReportEntity.lowTemperatureDataMap.put(temperatureReportEntity.yearLabels.get(position), showLowEntry);
                        temperatureReportEntity.highTemperatureDataMapSurface.put(temperatureReportEntity.yearLabels.get(position), showHighEntrySurface);
                        temperatureReportEntity.lowTemperatureDataMapSurface.put(temperatureReportEntity.yearLabels.get(position), showLowEntrySurface);
                    }
                    if (temperatureValueTwo > 0) {
                        temperatureReportEntity.allTemperatureValueList.add(temperatureValueTwo);
                    }
                    if (temperatureValueSurfaceTwo > 0) {
                        temperatureReportEntity.allTemperatureValueListSurface.add(temperatureValueSurfaceTwo);
                    }

                }

            }
            if (open) {
                if (null != showHighEntry) {
                    showHighEntry.setY((float) computeMax(tempValueList));
                }
                if (null != showLowEntry) {
                    showLowEntry.setY((float) computeMin(tempValueList));
                }
                if (null != showHighEntrySurface) {
                    showHighEntrySurface.setY((float) computeMax(temperatureValueListSurface));
                }
                if (null != showLowEntrySurface) {
                    showLowEntrySurface.setY((float) computeMin(temperatureValueListSurface));
                }
            }
        }


    }

    /**
     * Copies entries from the label-keyed maps into the plotted lists in label order, so each list
     * is sorted by x as the line chart expects. When isFillZero is set, a missing label gets an
     * entry at defaultValue. Both calls pass false, so a missing label leaves a gap that the line
     * spans. The lists are appended to, never cleared here, so a refilled entity relies on
     * dealTemperatureData having cleared them.
     */
    private void fillChartData(TemperatureReportEntity temperatureReportEntity, float defaultValue, boolean isFillZero) {
        if ("0".equals(mDataType)) {
            for (int i = 0; i < temperatureReportEntity.dayLabels.size(); i++) {
                // Day view: looks up each slot label, giving at most one entry per slot.
                Entry tempMaxEntry = temperatureReportEntity.instantTemperatureDataMap.get(temperatureReportEntity.dayLabels.get(i));
                if (tempMaxEntry == null) {
                    if (isFillZero) {
                        tempMaxEntry = new Entry(i, defaultValue);
                        temperatureReportEntity.showInstantTemperatureData.add(tempMaxEntry);
                    }
                } else {
                    temperatureReportEntity.showInstantTemperatureData.add(tempMaxEntry);
                }
            }
        } else if ("1".equals(mDataType)) {
            for (int i = 0; i < temperatureReportEntity.weekLabels.size(); i++) {
                // Other views fill the high and low lists independently from their two maps.
                Entry tempValue = temperatureReportEntity.highTemperatureDataMap.get(temperatureReportEntity.weekLabels.get(i));
                Entry tempMinEntry = temperatureReportEntity.lowTemperatureDataMap.get(temperatureReportEntity.weekLabels.get(i));
                if (tempValue == null) {
                    if (isFillZero) {
                        tempValue = new Entry(i, defaultValue);
                        temperatureReportEntity.showHighTemperatureData.add(tempValue);
                    }
                } else {
                    temperatureReportEntity.showHighTemperatureData.add(tempValue);
                }
                if (tempMinEntry == null) {
                    if (isFillZero) {
                        tempMinEntry = new Entry(i, defaultValue);
                        temperatureReportEntity.showLowTemperatureData.add(tempMinEntry);
                    }
                } else {
                    temperatureReportEntity.showLowTemperatureData.add(tempMinEntry);
                }
            }
        } else if ("2".equals(mDataType)) {
            for (int i = 0; i < temperatureReportEntity.monthLabels.size(); i++) {
                Entry tempValue = temperatureReportEntity.highTemperatureDataMap.get(temperatureReportEntity.monthLabels.get(i));
                Entry tempMinEntry = temperatureReportEntity.lowTemperatureDataMap.get(temperatureReportEntity.monthLabels.get(i));
                if (tempValue == null) {
                    if (isFillZero) {
                        tempValue = new Entry(i, defaultValue);
                        temperatureReportEntity.showHighTemperatureData.add(tempValue);
                    }
                } else {
                    temperatureReportEntity.showHighTemperatureData.add(tempValue);
                }
                if (tempMinEntry == null) {
                    if (isFillZero) {
                        tempMinEntry = new Entry(i, defaultValue);
                        temperatureReportEntity.showLowTemperatureData.add(tempMinEntry);
                    }
                } else {
                    temperatureReportEntity.showLowTemperatureData.add(tempMinEntry);
                }
            }
        } else if ("3".equals(mDataType)) {
            for (int i = 0; i < temperatureReportEntity.yearLabels.size(); i++) {
                Entry tempValue = temperatureReportEntity.highTemperatureDataMap.get(temperatureReportEntity.yearLabels.get(i));
                Entry tempMinEntry = temperatureReportEntity.lowTemperatureDataMap.get(temperatureReportEntity.yearLabels.get(i));
                if (tempValue == null) {
                    if (isFillZero) {
                        tempValue = new Entry(i, defaultValue);
                        temperatureReportEntity.showHighTemperatureData.add(tempValue);
                    }
                } else {
                    temperatureReportEntity.showHighTemperatureData.add(tempValue);
                }
                if (tempMinEntry == null) {
                    if (isFillZero) {
                        tempMinEntry = new Entry(i, defaultValue);
                        temperatureReportEntity.showLowTemperatureData.add(tempMinEntry);
                    }
                } else {
                    temperatureReportEntity.showLowTemperatureData.add(tempMinEntry);
                }
            }
        }
    }

    /**
     * Surface twin of fillChartData: reads the surface maps and writes the surface lists.
     */
    private void fillChartDataSurface(TemperatureReportEntity temperatureReportEntity, float defaultValue, boolean isFillZero) {
        if ("0".equals(mDataType)) {
            for (int i = 0; i < temperatureReportEntity.dayLabels.size(); i++) {
                Entry tempMaxEntry = temperatureReportEntity.instantTemperatureDataMapSurface.get(temperatureReportEntity.dayLabels.get(i));
                if (tempMaxEntry == null) {
                    if (isFillZero) {
                        tempMaxEntry = new Entry(i, defaultValue);
                        temperatureReportEntity.showInstantTemperatureDataSurface.add(tempMaxEntry);
                    }
                } else {
                    temperatureReportEntity.showInstantTemperatureDataSurface.add(tempMaxEntry);
                }
            }
        } else if ("1".equals(mDataType)) {
            for (int i = 0; i < temperatureReportEntity.weekLabels.size(); i++) {
                Entry tempValue = temperatureReportEntity.highTemperatureDataMapSurface.get(temperatureReportEntity.weekLabels.get(i));
                Entry tempMinEntry = temperatureReportEntity.lowTemperatureDataMapSurface.get(temperatureReportEntity.weekLabels.get(i));
                if (tempValue == null) {
                    if (isFillZero) {
                        tempValue = new Entry(i, defaultValue);
                        temperatureReportEntity.showHighTemperatureDataSurface.add(tempValue);
                    }
                } else {
                    temperatureReportEntity.showHighTemperatureDataSurface.add(tempValue);
                }
                if (tempMinEntry == null) {
                    if (isFillZero) {
                        tempMinEntry = new Entry(i, defaultValue);
                        temperatureReportEntity.showLowTemperatureDataSurface.add(tempMinEntry);
                    }
                } else {
                    temperatureReportEntity.showLowTemperatureDataSurface.add(tempMinEntry);
                }
            }
        } else if ("2".equals(mDataType)) {
            for (int i = 0; i < temperatureReportEntity.monthLabels.size(); i++) {
                Entry tempValue = temperatureReportEntity.highTemperatureDataMapSurface.get(temperatureReportEntity.monthLabels.get(i));
                Entry tempMinEntry = temperatureReportEntity.lowTemperatureDataMapSurface.get(temperatureReportEntity.monthLabels.get(i));
                if (tempValue == null) {
                    if (isFillZero) {
                        tempValue = new Entry(i, defaultValue);
                        temperatureReportEntity.showHighTemperatureDataSurface.add(tempValue);
                    }
                } else {
                    temperatureReportEntity.showHighTemperatureDataSurface.add(tempValue);
                }
                if (tempMinEntry == null) {
                    if (isFillZero) {
                        tempMinEntry = new Entry(i, defaultValue);
                        temperatureReportEntity.showLowTemperatureDataSurface.add(tempMinEntry);
                    }
                } else {
                    temperatureReportEntity.showLowTemperatureDataSurface.add(tempMinEntry);
                }
            }
        } else if ("3".equals(mDataType)) {
            for (int i = 0; i < temperatureReportEntity.yearLabels.size(); i++) {
                Entry tempValue = temperatureReportEntity.highTemperatureDataMapSurface.get(temperatureReportEntity.yearLabels.get(i));
                Entry tempMinEntry = temperatureReportEntity.lowTemperatureDataMapSurface.get(temperatureReportEntity.yearLabels.get(i));
                if (tempValue == null) {
                    if (isFillZero) {
                        tempValue = new Entry(i, defaultValue);
                        temperatureReportEntity.showHighTemperatureDataSurface.add(tempValue);
                    }
                } else {
                    temperatureReportEntity.showHighTemperatureDataSurface.add(tempValue);
                }
                if (tempMinEntry == null) {
                    if (isFillZero) {
                        tempMinEntry = new Entry(i, defaultValue);
                        temperatureReportEntity.showLowTemperatureDataSurface.add(tempMinEntry);
                    }
                } else {
                    temperatureReportEntity.showLowTemperatureDataSurface.add(tempMinEntry);
                }
            }
        }
    }


    /**
     * @param lineCount
     * @Purpose:填充LineDataSet
     */
    private void setChartData(TemperatureReportEntity temperatureReportEntity, int lineCount) {
        // Attaches the plotted lists to the body chart. If the entity already holds enough data
        // sets, their values are replaced and the chart recomputes; otherwise new sets are built,
        // styled and wrapped in a fresh LineData. The day view has one set; other views have low
        // at index 0 and high at index 1.
        LineDataSet lineDataSet = null;
        //填充数据的Y值
        if (temperatureReportEntity.dataSets != null && temperatureReportEntity.dataSets.size() >= lineCount) {
            for (int i = 0; i < lineCount; i++) {
                lineDataSet = (LineDataSet) temperatureReportEntity.dataSets.get(i);
                if (lineDataSet == null) {
                    continue;
                }
                List<Entry> yVals = null;
                if (lineCount == DAY_LINE_COUNT) {//日
                    if (i == 0) {
                        yVals = temperatureReportEntity.showInstantTemperatureData;
                    }//瞬时温度
                } else if (lineCount == OTHER_LINE_COUNT) {//其他
                    if (i == 0) {
                        yVals = temperatureReportEntity.showLowTemperatureData;
                    }
                    //低温度
                    else if (i == 1) {
                        yVals = temperatureReportEntity.showHighTemperatureData;
                    }//高温度
                }
                if (yVals != null) {
                    lineDataSet.setValues(yVals);
                }
            }
            // Re-reads the chart's existing LineData, so this path needs setData to have run
            // earlier for this chart.
            LineData data = (LineData) chartTemperature.getData();
            data.notifyDataChanged();
            chartTemperature.notifyDataSetChanged();
        } else {
            // Starts from an empty list so the new LineData holds exactly lineCount sets.
            temperatureReportEntity.dataSets.clear();
            for (int i = 0; i < lineCount; i++) {
                lineDataSet = null;
                if (lineCount == DAY_LINE_COUNT) {//日
                    if (i == 0) {
                        lineDataSet = new LineDataSet(temperatureReportEntity.showInstantTemperatureData, "temperature data");
                        lineDataSet.setColor(getResources().getColor(R.color.temperature_detail_chart_instant_color));
                        lineDataSet.setCircleColor(getResources().getColor(R.color.temperature_detail_chart_instant_color));
                    }
                    //瞬时温度
                } else if (lineCount == OTHER_LINE_COUNT) {//其他
                    if (i == 0) {
                        lineDataSet = new LineDataSet(temperatureReportEntity.showLowTemperatureData, "low temperature data");
                        lineDataSet.setColor(getResources().getColor(R.color.temperature_detail_chart_low_color));
                        lineDataSet.setCircleColor(getResources().getColor(R.color.temperature_detail_chart_low_color));
                    }
                    //低温度
                    else if (i == 1) {
                        lineDataSet = new LineDataSet(temperatureReportEntity.showHighTemperatureData, "high temperature data");
                        lineDataSet.setColor(getResources().getColor(R.color.temperature_detail_chart_high_color));
                        lineDataSet.setCircleColor(getResources().getColor(R.color.temperature_detail_chart_high_color));
                    }

                    //高温度
                }

                /*
                 * 设置折线
                 * */
                //模式为 水平贝塞尔曲线
                lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                // Horizontal Bezier smoothing with intensity 0.2 eases the curve between
                // neighbouring points.
                lineDataSet.setCubicIntensity(0.2f);
                lineDataSet.setDrawFilled(true);
                lineDataSet.setDrawCircles(true);
                lineDataSet.setLineWidth(1);
                lineDataSet.setCircleRadius(2);
                lineDataSet.setCircleHoleRadius(1);
                lineDataSet.setDrawCircleHole(true);
                //设置高亮的线
                lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);
                lineDataSet.setHighLightColor(getResources().getColor(R.color.common_divider_color_deep_white));//设置高亮线颜色
                // Older devices get a flat fill colour instead of the drawable; a fill alpha of 65
                // out of 255 is set for the fill.
                if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                    // fill drawable only supported on api level 18 and above
                    lineDataSet.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_temperature_detail));
                } else {
                    lineDataSet.setFillColor(getResources().getColor(R.color.temperature_detail_chart_fill_start_color));
                }
                lineDataSet.setFillAlpha(65);//透明度
                lineDataSet.setDrawVerticalHighlightIndicator(true);
                lineDataSet.setDrawHorizontalHighlightIndicator(false);
                // The fill reaches down to the current left-axis minimum, so it follows the range
                // updateChart set rather than stopping at y = 0.
                lineDataSet.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return chartTemperature.getAxisLeft().getAxisMinimum();
                    }
                });
                if (lineDataSet != null) {
                    temperatureReportEntity.dataSets.add(lineDataSet);
                }

            }

            // 创建LineData对象 属于LineChart折线图的数据集合
            LineData data = new LineData(temperatureReportEntity.dataSets);
            //不显示数值
            data.setValueTextSize(9f);
            // Readings are read through the marker on highlight rather than from printed values,
            // which is why highlighting is enabled.
            data.setDrawValues(false);
            data.setHighlightEnabled(true);
            chartTemperature.setData(data);
        }

    }

    /**
     * @param lineCount
     * @Purpose:填充LineDataSet
     */
    private void setChartDataSurface(TemperatureReportEntity temperatureReportEntity, int lineCount) {
        // Surface twin of setChartData, using the surface lists, colours and fill drawable, and
        // filling down to the surface axis minimum.
        LineDataSet lineDataSetSurface = null;
        //填充数据的Y值
        if (temperatureReportEntity.dataSetsSurface != null && temperatureReportEntity.dataSetsSurface.size() >= lineCount) {
            for (int i = 0; i < lineCount; i++) {
                lineDataSetSurface = (LineDataSet) temperatureReportEntity.dataSetsSurface.get(i);
                if (lineDataSetSurface == null) {
                    continue;
                }
                List<Entry> yVals = null;
                if (lineCount == DAY_LINE_COUNT) {//日
                    if (i == 0) {
                        yVals = temperatureReportEntity.showInstantTemperatureDataSurface;
                    }//瞬时温度
                } else if (lineCount == OTHER_LINE_COUNT) {//其他
                    if (i == 0) {
                        yVals = temperatureReportEntity.showLowTemperatureDataSurface;
                    }
                    //低温度
                    else if (i == 1) {
                        yVals = temperatureReportEntity.showHighTemperatureDataSurface;
                    }//高温度
                }
                if (yVals != null) {
                    lineDataSetSurface.setValues(yVals);
                }
            }
            LineData data = (LineData) chartTemperatureSurface.getData();
            data.notifyDataChanged();
            chartTemperatureSurface.notifyDataSetChanged();
        } else {
            temperatureReportEntity.dataSetsSurface.clear();
            for (int i = 0; i < lineCount; i++) {
                lineDataSetSurface = null;
                if (lineCount == DAY_LINE_COUNT) {//日
                    if (i == 0) {
                        lineDataSetSurface = new LineDataSet(temperatureReportEntity.showInstantTemperatureDataSurface, "temperature data");
                        lineDataSetSurface.setColor(getResources().getColor(R.color.temperature_detail_chart_instant_surface_color));
                        lineDataSetSurface.setCircleColor(getResources().getColor(R.color.temperature_detail_chart_instant_surface_color));
                    }
                    //瞬时温度
                } else if (lineCount == OTHER_LINE_COUNT) {//其他
                    if (i == 0) {
                        lineDataSetSurface = new LineDataSet(temperatureReportEntity.showLowTemperatureDataSurface, "low temperature data");
                        lineDataSetSurface.setColor(getResources().getColor(R.color.temperature_detail_chart_low_surface_color));
                        lineDataSetSurface.setCircleColor(getResources().getColor(R.color.temperature_detail_chart_low_surface_color));
                    }
                    //低温度
                    else if (i == 1) {
                        lineDataSetSurface = new LineDataSet(temperatureReportEntity.showHighTemperatureDataSurface, "high temperature data");
                        lineDataSetSurface.setColor(getResources().getColor(R.color.temperature_detail_chart_high_surface_color));
                        lineDataSetSurface.setCircleColor(getResources().getColor(R.color.temperature_detail_chart_high_surface_color));
                    }

                    //高温度
                }

                /*
                 * 设置折线
                 * */
                //模式为 水平贝塞尔曲线
                lineDataSetSurface.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                lineDataSetSurface.setCubicIntensity(0.2f);
                lineDataSetSurface.setDrawFilled(true);
                lineDataSetSurface.setDrawCircles(true);
                lineDataSetSurface.setLineWidth(1);
                lineDataSetSurface.setCircleRadius(2);
                lineDataSetSurface.setCircleHoleRadius(1);
                lineDataSetSurface.setDrawCircleHole(true);
                //设置高亮的线
                lineDataSetSurface.enableDashedHighlightLine(10f, 5f, 0f);
                lineDataSetSurface.setHighLightColor(getResources().getColor(R.color.common_divider_color_deep_white));//设置高亮线颜色
                if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                    // fill drawable only supported on api level 18 and above
                    lineDataSetSurface.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_temperature_detail_surface));
                } else {
                    lineDataSetSurface.setFillColor(getResources().getColor(R.color.temperature_detail_chart_fill_start_surface_color));
                }
                lineDataSetSurface.setFillAlpha(65);//透明度
                lineDataSetSurface.setDrawVerticalHighlightIndicator(true);
                lineDataSetSurface.setDrawHorizontalHighlightIndicator(false);
                lineDataSetSurface.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return chartTemperatureSurface.getAxisLeft().getAxisMinimum();
                    }
                });
                if (lineDataSetSurface != null) {
                    temperatureReportEntity.dataSetsSurface.add(lineDataSetSurface);
                }

            }

            // 创建LineData对象 属于LineChart折线图的数据集合
            LineData data = new LineData(temperatureReportEntity.dataSetsSurface);
            //不显示数值
            data.setValueTextSize(9f);
            data.setDrawValues(false);
            data.setHighlightEnabled(true);
            chartTemperatureSurface.setData(data);
        }

    }


    /**
     * Holds one query's results and the chart objects built from them; startQueryData and prepare
     * each create a new one per refresh. The label lists index the x axis, the maps key entries by
     * label, the show lists are what the charts plot, and the all-value lists feed the y-range
     * fit.
     */
    private class TemperatureReportEntity {
        List<Temperature> temperatureList;
        /**
         * Month rows for the manual list; updateManualContent hands this list object to the
         * adapter.
         */
        ArrayList<TemperatureManualListBean> manualListBeans;

        /**
         * Axis labels. dealTemperatureData fills only the list matching the view type, while
         * prepare fills all four for the placeholder.
         */
        List<String> dayLabels;
        List<String> weekLabels;
        List<String> monthLabels;
        List<String> yearLabels;

        //charts
        List<ILineDataSet> dataSets;
        /**
         * Entries actually plotted, appended by fillChartData in label order.
         */
        List<Entry> showHighTemperatureData;
        List<Entry> showLowTemperatureData;
        List<Entry> showInstantTemperatureData;
        /**
         * Label-to-entry maps: instant for the day view, high and low for the others. They are
         * HashMaps, so the plotting order comes from the label lists rather than the maps.
         */
        Map<String, Entry> instantTemperatureDataMap;
        Map<String, Entry> highTemperatureDataMap;
        Map<String, Entry> lowTemperatureDataMap;
        //charts surface
        List<ILineDataSet> dataSetsSurface;
        List<Entry> showHighTemperatureDataSurface;
        List<Entry> showLowTemperatureDataSurface;
        List<Entry> showInstantTemperatureDataSurface;
        Map<String, Entry> instantTemperatureDataMapSurface;
        Map<String, Entry> highTemperatureDataMapSurface;
        Map<String, Entry> lowTemperatureDataMapSurface;

        //for temperature
        LinkedList<Double> allTemperatureValueList;
        //for temperature surface
        LinkedList<Double> allTemperatureValueListSurface;

        double lastTemperature;
        double lastTemperatureSurface;


        /**
         * Creates every collection empty, so callers can add and clear without null checks;
         * temperatureList is later replaced by the query result.
         */
        public TemperatureReportEntity() {

            allTemperatureValueList = new LinkedList<>();
            if (temperatureList == null) {
                temperatureList = new ArrayList<>();
            }
            if (manualListBeans == null) {
                manualListBeans = new ArrayList<>();
            }

            if (dayLabels == null) {
                dayLabels = new ArrayList<>();
            }
            if (weekLabels == null) {
                weekLabels = new ArrayList<>();
            }
            if (monthLabels == null) {
                monthLabels = new ArrayList<>();
            }
            if (yearLabels == null) {
                yearLabels = new ArrayList<>();
            }


            if (dataSets == null) {
                dataSets = new ArrayList<>();
            }
            if (showHighTemperatureData == null) {
                showHighTemperatureData = new ArrayList<>();
            }
            if (showLowTemperatureData == null) {
                showLowTemperatureData = new ArrayList<>();
            }
            if (showInstantTemperatureData == null) {
                showInstantTemperatureData = new ArrayList<>();
            }
            if (instantTemperatureDataMap == null) {
                instantTemperatureDataMap = new HashMap<>();
            }
            if (highTemperatureDataMap == null) {
                highTemperatureDataMap = new HashMap<>();
            }
            if (lowTemperatureDataMap == null) {
                lowTemperatureDataMap = new HashMap<>();
            }
            //temperature surface
            allTemperatureValueListSurface = new LinkedList<>();
            if (dataSetsSurface == null) {
                dataSetsSurface = new ArrayList<>();
            }
            if (showHighTemperatureDataSurface == null) {
                showHighTemperatureDataSurface = new ArrayList<>();
            }
            if (showLowTemperatureDataSurface == null) {
                showLowTemperatureDataSurface = new ArrayList<>();
            }
            if (showInstantTemperatureDataSurface == null) {
                showInstantTemperatureDataSurface = new ArrayList<>();
            }
            if (instantTemperatureDataMapSurface == null) {
                instantTemperatureDataMapSurface = new HashMap<>();
            }
            if (highTemperatureDataMapSurface == null) {
                highTemperatureDataMapSurface = new HashMap<>();
            }
            if (lowTemperatureDataMapSurface == null) {
                lowTemperatureDataMapSurface = new HashMap<>();
            }
        }
    }
}
