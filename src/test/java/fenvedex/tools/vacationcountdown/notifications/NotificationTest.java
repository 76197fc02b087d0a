/*
 * Robolectric tests that saving the settings screen schedules one alarm per lead time still ahead
 * of the stored trip and drops earlier ones, that firing the ten-day alarm posts a notification
 * naming the place, and that alarm times follow the calendar at a month's end. Each test writes
 * the trip into default SharedPreferences and compares the shadow AlarmManager's trigger times
 * with Utils.calculateAlarmTime for the countdown key "".
 */
package fenvedex.tools.vacationcountdown.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import fenvedex.tools.vacationcountdown.R;
import fenvedex.tools.vacationcountdown.Settings1;
import fenvedex.tools.vacationcountdown.Utils;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and alarms start empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    /** Countdown 1's trip to Rome, days ahead at 10:00. */
    private void storeTrip(int days) {
        Calendar trip = Calendar.getInstance();
        trip.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH counts from zero, while the stored month counts from one: a trip in March
        // is stored as 3.
        prefs.edit().putString("place", "Rome").putInt("year", trip.get(Calendar.YEAR)).putInt("month", trip.get(Calendar.MONTH) + 1)
                .putInt("day", trip.get(Calendar.DAY_OF_MONTH)).putInt("triphour", 10).putInt("tripmin", 0).commit();
    }

    private Set<Long> scheduled() {
        // A TreeSet sorts the trigger times and merges equal ones, so the size checks below are
        // what catch duplicates.
        return alarms.getScheduledAlarms().stream().map(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs)
                .collect(Collectors.toCollection(TreeSet::new));
    }

    private Set<Long> expected(int... codes) {
        Set<Long> times = new TreeSet<>();
        for (int code : codes) {
            times.add(Utils.calculateAlarmTime("", code, context));
        }
        return times;
    }

    @Test
    public void savingSchedulesEachLeadTimeStillAheadInPlaceOfTheOldOnes() {
        storeTrip(12);
        Settings1 settings = Robolectric.buildActivity(Settings1.class).setup().get();
        settings.findViewById(R.id.save).performClick();
        // 10 days, 7 days, 3 days, 24 hours, 23 h 59 min, 5 hours and 1 hour before.
        assertEquals(expected(4, 3, 2, 1, 99, 8, 9), scheduled());
        assertEquals(7, alarms.getScheduledAlarms().size());

        storeTrip(25);
        Robolectric.buildActivity(Settings1.class).setup().get().findViewById(R.id.save).performClick();
        assertEquals(expected(19, 21, 4, 3, 2, 1, 99, 8, 9), scheduled());
        // With the trip 25 days ahead, two longer lead times join the seven; a list of nine, not
        // sixteen, shows the first save's alarms were replaced rather than added to.
        assertEquals(9, alarms.getScheduledAlarms().size());
    }

    @Test
    public void firedReminderPostsANotificationNamingTheTripAndLeadTime() throws Exception {
        storeTrip(12);
        new NotificationHelper(context).setupNotifications("", context);
        long tenDays = Utils.getAlarm10Days(context, "");
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == tenDays) {
                // Sends the PendingIntent of the alarm due ten days before the trip, as the system
                // would when it fires.
                alarm.operation.send();
            }
        }
        // Runs queued main-thread work so the broadcast is handled and the notification posted
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Rome", posted.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("10 days until your trip to Rome"));
    }

    @Test
    public void alarmTimesClampToTheMonthAndAnUnknownCodeMeans24Hours() {
        prefs.edit().putInt("year", 2027).putInt("month", 3).putInt("day", 31).putInt("triphour", 10).putInt("tripmin", 0).commit();
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2027, Calendar.FEBRUARY, 28, 10, 0);
        // 2027 is not a leap year, so for a trip on March 31 at 10:00 the expected time for code 5
        // is February 28 at 10:00, the month's last day.
        assertEquals(expected.getTimeInMillis(), Utils.calculateAlarmTime("", 5, context));
        expected.set(2027, Calendar.MARCH, 30, 10, 0);
        // 42 is no known code, and the expected time is 24 hours before the trip: March 30 at
        // 10:00.
        assertEquals(expected.getTimeInMillis(), Utils.calculateAlarmTime("", 42, context));
    }
}
