/*
 * Drives the settings screens Settings1 and its subclass SettingsCD2 with Robolectric, reading and
 * writing default shared preferences directly. One helper opens the date picker from cal1, sets a
 * date, confirms it and idles the main looper so the listener runs. Others read a view's text or
 * the class of the next started activity. The tests cover validation toasts, the first countdown's
 * unsuffixed keys, the second countdown's keys with suffix "2", and the rules that tie the unit
 * boxes, style radios and switches to their preferences.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Calendar.add rolls the month and year over as needed, so any offset yields a valid date.
     */
    private static Calendar daysAhead(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        return date;
    }

    private static void pickDate(Settings1 settings, Calendar date) {
        settings.findViewById(R.id.cal1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based like Calendar.MONTH, so the fields pass straight
        // through.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback that the positive button posted before the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Settings1 settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static String next(Settings1 settings) {
        // Removes the recorded start it returns, so each call sees the next intent.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsAreCheckedSavedAndShownAgain() {
        prefs.edit().putString("place", "Rome").commit();
        Settings1 settings = Robolectric.buildActivity(Settings1.class).setup().get();
        assertEquals("Rome", text(settings, R.id.placename));

        ((EditText) settings.findViewById(R.id.placename)).setText("");
        settings.findViewById(R.id.save).performClick();
        assertEquals(settings.getString(R.string.enterdest), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        String shownDate = text(settings, R.id.eventdatefield1);
        // A date two days back is refused with the futuredate toast; the shown date stays and no
        // "day" key is written.
        pickDate(settings, daysAhead(-2));
        assertEquals(settings.getString(R.string.futuredate), ShadowToast.getTextOfLatestToast());
        assertEquals(shownDate, text(settings, R.id.eventdatefield1));
        assertFalse(prefs.contains("day"));

        Calendar trip = daysAhead(30);
        pickDate(settings, trip);
        settings.findViewById(R.id.time1).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 is later stored as triphour 14 and tripmin 30.
        timePicker.updateTime(14, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) settings.findViewById(R.id.placename)).setText("Lisbon");
        settings.findViewById(R.id.save).performClick();
        assertEquals(MainActivity.class.getName(), next(settings));
        // The first countdown uses unsuffixed keys, and the month is stored 1-based: a trip with
        // Calendar.MONTH 2 is stored as 3.
        assertEquals(trip.get(Calendar.DAY_OF_MONTH), prefs.getInt("day", 0));
        assertEquals(trip.get(Calendar.MONTH) + 1, prefs.getInt("month", 0));
        assertEquals(14, prefs.getInt("triphour", 0));
        assertEquals(30, prefs.getInt("tripmin", 0));

        settings = Robolectric.buildActivity(Settings1.class).setup().get();
        assertEquals("Lisbon", text(settings, R.id.placename));
        // The rebuilt screen shows the stored date in the format Utils.setLocaleDateFormat gives
        // for the default locale.
        assertEquals(Utils.setLocaleDateFormat(Locale.getDefault()).format(trip.getTime()), text(settings, R.id.eventdatefield1));
    }

    @Test
    public void countdownTwoKeepsItsOwnKeys() {
        // Values for the first countdown, checked at the end to show the second countdown left
        // them alone.
        prefs.edit().putString("place", "Rome").putInt("day", 3).commit();
        Settings1 settings = Robolectric.buildActivity(Settings1.class).setup().get();
        settings.findViewById(R.id.trip2).performClick();
        assertEquals(SettingsCD2.class.getName(), next(settings));

        // SettingsCD2 is held as Settings1 because it extends it; its destination starts empty
        // because "place2" is unset.
        Settings1 second = Robolectric.buildActivity(SettingsCD2.class).setup().get();
        assertEquals("", text(second, R.id.placename));
        Calendar trip = daysAhead(5);
        pickDate(second, trip);
        ((EditText) second.findViewById(R.id.placename)).setText("Oslo");
        second.findViewById(R.id.reltheme).performClick();
        // The theme button passes callingActivity 2 so the chooser knows which countdown it
        // serves.
        assertEquals(2, shadowOf(second).getNextStartedActivity().getIntExtra("callingActivity", 0));
        // Leaving through the general button saves the second countdown's place and date under
        // "place2" and "day2".
        second.findViewById(R.id.general).performClick();
        assertEquals(Settings1.class.getName(), next(second));
        assertEquals("Oslo", prefs.getString("place2", ""));
        assertEquals(trip.get(Calendar.DAY_OF_MONTH), prefs.getInt("day2", 0));
        assertEquals("Rome", prefs.getString("place", ""));
        assertEquals(3, prefs.getInt("day", 0));
    }

    @Test
    public void unitsStyleAndSwitchesKeepTheirRules() {
        Settings1 settings = Robolectric.buildActivity(Settings1.class).setup().get();
        CheckBox days = settings.findViewById(R.id.cbdays);
        CheckBox hours = settings.findViewById(R.id.cbhours);
        CheckBox mins = settings.findViewById(R.id.cbmins);
        CheckBox secs = settings.findViewById(R.id.cbsecs);

        // Days on and hours off: minutes off and disabled.
        hours.performClick();
        assertFalse(mins.isEnabled());
        assertFalse(prefs.getBoolean("showMins", true));
        hours.performClick();
        assertTrue(mins.isEnabled());

        // Minutes can't be turned off while hours and seconds are on.
        mins.performClick();
        assertTrue(mins.isChecked());
        assertTrue(prefs.getBoolean("showMins", false));

        // Seconds turned on while hours are on bring minutes back.
        days.performClick();
        // Once days and seconds are clicked off, minutes may be unchecked, since the rule above
        // applies only while seconds are on.
        secs.performClick();
        mins.performClick();
        assertFalse(mins.isChecked());
        secs.performClick();
        assertTrue(mins.isChecked());
        assertTrue(prefs.getBoolean("showMins", false));
        assertFalse(prefs.getBoolean("showDays", true));

        settings.findViewById(R.id.radiomodern).performClick();
        // The modern radio stores cdstyle 1 and reveals the position choice.
        assertEquals(1, prefs.getInt("cdstyle", 0));
        assertTrue(settings.findViewById(R.id.relposition).isShown());
        settings.findViewById(R.id.rbottom).performClick();
        // The bottom option stores modernpos 2, the value that MainActivityTest expects to put the
        // countdown box at the bottom.
        assertEquals(2, prefs.getInt("modernpos", 1));

        settings.findViewById(R.id.suitcaseSwitch).performClick();
        settings.findViewById(R.id.destSwitch).performClick();
        // One click on each switch stores false under showSuitcase and showDest.
        assertFalse(prefs.getBoolean("showSuitcase", true));
        assertFalse(prefs.getBoolean("showDest", true));
    }
}
