/*
 * Robolectric tests that run the greenDAO queries the screens use, against tables reached through
 * DBHelper's DAOs and session. Each test inserts rows for device MAC, adds decoys for OTHER or
 * with future times, then checks that the filters, order and limit pick the expected rows. Dates
 * and hours are stored as zero-padded text, so equality, between and ordering on them compare
 * strings; some columns hold Date values instead. Helpers bp, temperature and run build rows with
 * the fields each query reads.
 */
package com.pelrinor.weloopbtsmartdevice.util;

import com.pelrinor.weloopbtsmartdevice.data.greendao.Bloodpressure;
import com.pelrinor.weloopbtsmartdevice.data.greendao.ContactsData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.HearData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.RunData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.SleepData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Stress;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Temperature;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.BloodpressureDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.ContactsDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.HearDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.RunDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.SleepDataDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.StressDao;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.TemperatureDao;

import org.greenrobot.greendao.query.QueryBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The query shapes the screens run, on the tables DaoMaster creates, reached through DBHelper. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    /**
     * The device the queries ask for; rows under OTHER must never be returned.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final String OTHER = "AA:BB:CC:DD:EE:02";
    /**
     * One hour in milliseconds, used to place readings before and after now.
     */
    private static final long HOUR = 3600000L;

    private DBHelper db;
    /**
     * Fixed when the test object is built; the queries compare against a new Date() taken later,
     * so a row stamped with now counts as past.
     */
    private final Date now = new Date();
    /**
     * Zero-padded fixed-width patterns with ASCII digits make text order match time order, which
     * the lt/le/orderDesc conditions on the string columns rely on.
     */
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    @Before
    public void setUp() {
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeCardsTakeTheDeviceNewestPastReading() {
        // Blood pressure: an older day, a future reading and another device's newer reading.
        bp(MAC, new Date(now.getTime() - 48 * HOUR), "110");
        // The expected answer: today's date (or yesterday's in the first second of a day) and an
        // hour just before now.
        bp(MAC, new Date(now.getTime() - 1000), "120");
        // Excluded either way: on today's date its hour is after now, and after midnight its date
        // is greater than today.
        bp(MAC, new Date(now.getTime() + HOUR), "130");
        // Newest of all, but another device's reading, so the Mac condition removes it.
        bp(OTHER, now, "140");
        String date = ymd.format(now);
        String hour = hms.format(now);
        QueryBuilder<Bloodpressure> queryBuilder = db.getBloodpressureDao().queryBuilder();
        // Keeps MAC rows dated before today, or today with an hour at or before now, then sorts by
        // date and hour descending and keeps one: 110 is older, 130 is future, 140 is OTHER,
        // leaving 120.
        List<Bloodpressure> list = queryBuilder.
                where(BloodpressureDao.Properties.Mac.eq(MAC))
                .whereOr(BloodpressureDao.Properties.Date.lt(date),
                        queryBuilder.and(BloodpressureDao.Properties.Date.eq(date),
                                BloodpressureDao.Properties.Hour.le(hour))).
                        orderDesc(BloodpressureDao.Properties.Date, BloodpressureDao.Properties.Hour)
                .limit(1).build()
                .list();
        assertEquals("120", list.get(0).getHeightBlood());

        // Heart: up to six rows, newest first, none in the future.
        for (int i = -8; i <= 1; i++) {
            // Ten rows at -8 h to +1 h with heartbeats 62 to 71, so each value shows its hour
            // offset.
            HearData h = new HearData(null, MAC, null, null, new Date(now.getTime() + i * HOUR), null, String.valueOf(70 + i), 1);
            db.getHearDao().insert(h);
        }
        List<HearData> hearts = db.getHearDao().queryBuilder().where(HearDataDao.Properties.Mac.eq(MAC))
                .where(HearDataDao.Properties.Time.le(new Date())).orderDesc(HearDataDao.Properties.Time).limit(6).build().list();
        // The +1 h row (71) fails Time <= now, leaving 62 to 70; newest first and limited to six
        // gives 70, 69, 68, 67, 66, 65.
        assertEquals(6, hearts.size());
        assertEquals("70", hearts.get(0).getHeartbeat());
        assertEquals("65", hearts.get(5).getHeartbeat());

        // Stress: TimeMillis is a Date column.
        db.getStressDao().insert(new Stress(null, MAC, date, new Date(now.getTime() - HOUR), new byte[]{1}));
        // One hour ahead, so the le(new Date()) filter drops it and the past row, raw {1}, is the
        // one returned.
        db.getStressDao().insert(new Stress(null, MAC, date, new Date(now.getTime() + HOUR), new byte[]{2}));
        List<Stress> stress = db.getStressDao().queryBuilder()
                .where(StressDao.Properties.Mac.eq(MAC))
                .where(StressDao.Properties.TimeMillis.le(new Date()))
                .orderDesc(StressDao.Properties.TimeMillis)
                .limit(1)
                .build()
                .list();
        assertEquals(1, stress.get(0).getStressRaw()[0]);

        // Temperature: manual or automatic readings that have a body temperature.
        temperature(now.getTime() - 3 * HOUR, 0, 36.5);
        // Mode 1 is allowed, but its null body temperature fails isNotNull.
        temperature(now.getTime() - 2 * HOUR, 1, null);
        // The newest row, but mode 2 is outside in(0, 1), so the older 36.5 row wins.
        temperature(now.getTime() - HOUR, 2, 37.9);
        // Calls list() on the QueryBuilder directly, which builds the query itself, unlike the
        // other queries here.
        List<Temperature> datas = db.getTemperatureDao().queryBuilder()
                .where(TemperatureDao.Properties.Mac.eq(MAC))
                .where(TemperatureDao.Properties.Time.le(new Date()))
                .where(TemperatureDao.Properties.MeasureMode.in(0, 1))
                .where(TemperatureDao.Properties.BodyTemperature.isNotNull())
                .orderDesc(TemperatureDao.Properties.Time)
                .limit(1)
                .list();
        assertEquals(36.5, datas.get(0).getBodyTemperature(), 0.001);
    }

    @Test
    public void reportsReadTheirDateRange() {
        // March 11 is left out, so the range query below finds only the two ends.
        String[] days = {"2024-03-09", "2024-03-10", "2024-03-12", "2024-03-13"};
        for (int i = 0; i < days.length; i++) {
            // Time is i hours after the epoch, so the later day also has the later Time and the
            // desc order can be checked by date.
            db.getHearDao().insert(new HearData(null, MAC, days[i], "10:00:00", new Date(i * HOUR), days[i] + " 10", "80", 0));
            db.getSleepDao().insert(new SleepData(null, MAC, null, days[i] + " 23:00:00", days[i] + " 23:30:00", "1800000", days[i], null, null, null, "2"));
        }
        // Another device's row on a day inside the range, removed only by the Mac condition.
        db.getHearDao().insert(new HearData(null, OTHER, "2024-03-10", "10:00:00", new Date(9 * HOUR), null, "90", 0));

        // Heart report, week: between both ends, newest first.
        List<HearData> list = db.getHearDao().queryBuilder().where(HearDataDao.Properties.Date.between("2024-03-10", "2024-03-12")).orderDesc(HearDataDao.Properties.Time).where(HearDataDao.Properties.Mac.eq(MAC)).build().list();
        // between is inclusive on both string ends: "2024-03-10" and "2024-03-12" match, and
        // "2024-03-09" and "2024-03-13" fall outside.
        assertEquals(2, list.size());
        assertEquals("2024-03-12", list.get(0).getDate());
        assertEquals("2024-03-10", list.get(1).getDate());

        // Sleep: the night ending on a day reads that day and the day before, in id order.
        List<SleepData> sleeps = db.getSleepDao().queryBuilder().
                where(SleepDataDao.Properties.Mac.eq(MAC)).
                where(SleepDataDao.Properties.Date.in("2024-03-12", "2024-03-13")).
                orderAsc(SleepDataDao.Properties.Id).build().list();
        // Date in the two days matches the 12th and 13th; ascending id follows insertion order, so
        // the 12th comes first.
        assertEquals(2, sleeps.size());
        assertEquals("2024-03-12 23:00:00", sleeps.get(0).getStarttimes());

        // Steps on a watch of type 3: hourly rows by bin time, day totals where Step is "0".
        db.getRunDao().insert(run("11", "120"));
        // Inserted after "11", so getting 90 first below comes from the bin-time sort and not from
        // insertion order.
        db.getRunDao().insert(run("09", "90"));
        // Step "0" marks the day-total row that the hourly query excludes and the totals query
        // selects.
        db.getRunDao().insert(run("23", "0"));
        List<RunData> hours = db.getRunDao().queryBuilder().where(RunDataDao.Properties.Mac.eq(MAC))
                .where(RunDataDao.Properties.Step.notEq("0")).where(RunDataDao.Properties.Date.eq("2024-03-12"))
                .orderAsc(RunDataDao.Properties.BinTime).list();
        // With hours padded to two digits, ascending bin-time text puts 09 (90) before 11 (120).
        assertEquals("90", hours.get(0).getStep());
        assertEquals("120", hours.get(1).getStep());
        List<RunData> totals = db.getRunDao().queryBuilder().where(RunDataDao.Properties.Mac.eq(MAC))
                .where(RunDataDao.Properties.Date.eq("2024-03-12"))
                .where(RunDataDao.Properties.Step.eq("0")).list();
        // DayStep is not computed by the query; run() sets "210" (120 + 90) on the Step "0" row
        // only.
        assertEquals("210", totals.get(0).getDayStep());
    }

    @Test
    public void contactsAreAddedEditedAndDeleted() {
        ContactsDataDao dao = db.getDaoSession().getContactsDataDao();
        ContactsData contactsData = new ContactsData();
        contactsData.setMac(MAC);
        contactsData.setName("Ann");
        contactsData.setPhone("5551234");
        // insertOrReplace stores the new row and writes its generated id back into contactsData,
        // which the copy below reuses.
        dao.insertOrReplace(contactsData);
        assertEquals(1, dao.queryBuilder().where(ContactsDataDao.Properties.Phone.eq("5551234")).count());

        // The edit dialog hands back a copy of the row.
        ContactsData edited = new ContactsData(contactsData.getId(), MAC, "Ann B", "5551234");
        dao.update(edited);
        assertEquals("Ann B", dao.loadAll().get(0).getName());

        // Deleting through the copy works because the delete goes by its id, which equals the
        // stored row's.
        dao.delete(edited);
        assertEquals(0, dao.count());
    }

    private void bp(String mac, Date time, String high) {
        // Splits the time into the text date and hour columns that the blood pressure query
        // compares; "80" is the same on every row.
        db.getBloodpressureDao().insert(new Bloodpressure(null, mac, ymd.format(time), hms.format(time), high, "80"));
    }

    private void temperature(long time, int mode, Double body) {
        // The ymd date string and the Date time are both taken from the same millisecond value, so
        // the two columns agree.
        db.getTemperatureDao().insert(new Temperature(null, MAC, ymd.format(new Date(time)), new Date(time), null, mode, body, 33.0));
    }

    private RunData run(String hour, String step) {
        // Only the Step "0" total row gets a DayStep; hourly rows leave it null.
        String dayStep = step.equals("0") ? "210" : null;
        return new RunData(null, MAC, "2024-03-12", hour + ":00:00", "2024-03-12 " + hour, step, null, null, dayStep, null, null);
    }
}
