/*
 * Checks the temperature report's day page against three readings written for yesterday. setUp
 * routes Rx io work onto the trampoline before any report query can run, then saves the watch MAC,
 * starts MainService and inserts the rows. Each test opens a fresh activity, steps its day tab
 * back once and idles the main looper before reading the charts and labels. tearDown destroys the
 * service and resets the io handler.
 */
package com.valbelia.fundo.btnotification.newui3.temperature;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Temperature;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The temperature report as home opens it, over Temperature rows written through DBHelper's DAO. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureDetailActivityUI3Test {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this is today at construction and setUp moves
     * it back exactly one day.
     */
    private final Calendar yesterday = Calendar.getInstance();
    private ServiceController<MainService> service;

    @Before
    public void setUp() {
        // the report queries on Schedulers.io(); run them in line so the main looper delivers them
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        SharedPreUtil.savePre(app, "USER", "MAC", MAC);
        // a bound watch: the latest values show
        service = Robolectric.buildService(MainService.class).create();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The first two readings share the 08:00 minute and the slot x = 8 * 6 = 48. The third
        // falls in slot 13 * 6 + 47 / 10 = 82 and is the latest reading.
        reading(8, 0, 0, 36.5, 33.2);
        reading(8, 0, 30, 36.7, 33.4);
        reading(13, 47, 0, 37.0, 34.0);
    }

    @After
    public void tearDown() {
        service.destroy();
        // Restores the default io scheduler so the trampoline does not carry over into other
        // tests.
        RxJavaPlugins.reset();
    }

    private void reading(int hour, int minute, int second, double body, double skin) {
        // The clone leaves the shared day untouched while each reading sets its own time.
        // Milliseconds are zeroed so the stored time is a whole second, as the 13:47:00 label
        // expects.
        Calendar time = (Calendar) yesterday.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, second);
        time.set(Calendar.MILLISECOND, 0);
        // Formatted with an English locale so the digits are ASCII.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(time.getTime());
        DBHelper.getInstance(app).getTemperatureDao().insert(new Temperature(null, MAC, date, time.getTime(), null, 1, body, skin));
    }

    /** Opens the report, steps the day tab back to yesterday and returns the day page. */
    private View yesterdayPage() {
        TemperatureDetailActivityUI3 activity = Robolectric.buildActivity(TemperatureDetailActivityUI3.class,
                new Intent(app, TemperatureDetailActivityUI3.class)).setup().get();
        View page = activity.mFragments.get(0).getView();
        page.findViewById(R.id.select_date_view).findViewById(R.id.iv_last).performClick();
        // Runs what the step back posted to the main looper, so the page shows yesterday's data on
        // return.
        ShadowLooper.idleMainLooper();
        return page;
    }

    /**
     * xy holds x, y pairs in order. The chart must have one data set with exactly that many
     * entries, with x compared exactly and y within 0.01.
     */
    private static void assertLine(View page, int chartId, float... xy) {
        LineChart chart = page.findViewById(chartId);
        assertEquals(1, chart.getData().getDataSetCount());
        assertEquals(xy.length / 2, chart.getData().getDataSetByIndex(0).getEntryCount());
        for (int i = 0; i < xy.length / 2; i++) {
            Entry entry = chart.getData().getDataSetByIndex(0).getEntryForIndex(i);
            assertEquals(xy[2 * i], entry.getX(), 0f);
            assertEquals(xy[2 * i + 1], entry.getY(), 0.01f);
        }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void dayLinesInCelsiusThenFahrenheit() {
        // one point per 10-minute slot, the readings of one minute averaged
        View page = yesterdayPage();
        assertEquals("Body temperature (℃)", text(page, R.id.tv_temperature_unit));
        assertLine(page, R.id.chart_temperature, 48, 36.6f, 82, 37.0f);
        assertLine(page, R.id.chart_temperature_surface, 48, 33.3f, 82, 34.0f);
        assertEquals(35f, ((LineChart) page.findViewById(R.id.chart_temperature)).getAxisLeft().getAxisMinimum(), 0f);
        assertEquals("37.0 ℃", text(page, R.id.tv_recent_temperature));
        assertEquals("34.0 ℃", text(page, R.id.tv_recent_temperature_surface));
        // The time label shows the day as dd-MM-yyyy, unlike the yyyy-MM-dd the rows store.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(yesterday.getTime()) + " 13:47:00",
                text(page, R.id.tv_recent_temperature_time));

        // Storing "NO" for this setting switches the report to Fahrenheit. A new activity is then
        // built so the page is drawn under it.
        SharedPreUtil.savePre(app, "USER", "UNIT_TEMPERATURE", "NO");
        page = yesterdayPage();
        assertEquals("Skin temperature (℉)", text(page, R.id.tv_temperature_unit_surface));
        // each reading is converted and rounded before the average: 97.7 and 98.1
        assertLine(page, R.id.chart_temperature, 48, 97.9f, 82, 98.6f);
        // Skin: 33.2 and 33.4 become 91.8 and 92.1, which average 91.95, and 34.0 becomes 93.2.
        assertLine(page, R.id.chart_temperature_surface, 48, 91.95f, 82, 93.2f);
        assertEquals("98.6 ℉", text(page, R.id.tv_recent_temperature));
    }
}
