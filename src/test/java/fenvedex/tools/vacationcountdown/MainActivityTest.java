/*
 * Drives MainActivity with Robolectric against values written straight into default shared
 * preferences. Per-countdown keys take the suffix "" for the first countdown and "2" for the
 * second, and display switches such as showHours and showMins are shared. storeTrip writes a trip
 * moment and checkShown parses the rendered countdown text against the time left. The tests then
 * click through countdown switching, screen navigation and the rename dialog.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every helper and test writes here, and each screen built afterwards reads these values
     * during its setup.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Stores the trip moment of countdown cdID at the given distance from now, to the minute; returns it. */
    private long storeTrip(String cdID, int days, int hours, int minutes) {
        Calendar trip = Calendar.getInstance();
        trip.add(Calendar.DAY_OF_MONTH, days);
        trip.add(Calendar.HOUR_OF_DAY, hours);
        trip.add(Calendar.MINUTE, minutes);
        // The month is stored 1-based as Calendar.MONTH + 1, and only year, month, day, hour and
        // minute are kept, so the target the screen rebuilds has no seconds.
        prefs.edit().putInt("year" + cdID, trip.get(Calendar.YEAR)).putInt("month" + cdID, trip.get(Calendar.MONTH) + 1)
                .putInt("day" + cdID, trip.get(Calendar.DAY_OF_MONTH)).putInt("triphour" + cdID, trip.get(Calendar.HOUR_OF_DAY))
                .putInt("tripmin" + cdID, trip.get(Calendar.MINUTE)).commit();
        // Zeroing seconds and milliseconds makes the returned value equal the minute the screen
        // rebuilds from the stored fields; for example, now 12:00:37 plus 4 minutes is stored as
        // 12:04 and returned as 12:04:00.
        trip.set(Calendar.SECOND, 0);
        trip.set(Calendar.MILLISECOND, 0);
        return trip.getTimeInMillis();
    }

    /**
     * Checks that the countdown shows the given units, each but the first below the next larger
     * unit shown, adding up to the seconds left while the screen was built; returns the first value.
     */
    private static long checkShown(String shown, long tripMillis, long before, String... units) {
        // The two lists are parallel: the index of a unit's name picks its length in seconds.
        long[] seconds = {86400, 3600, 60, 1};
        java.util.List<String> names = java.util.Arrays.asList("days", "hours", "minutes", "seconds");
        String[] lines = shown.split("\n");
        assertEquals(units.length, lines.length);
        long total = 0;
        long bound = Long.MAX_VALUE;
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split(" ");
            // Each line reads "<value> <unit>", for example "10 days", and the units must appear
            // in the expected order.
            assertEquals(units[i], parts[1]);
            long value = Long.parseLong(parts[0]);
            long unit = seconds[names.indexOf(parts[1])];
            // Each amount must stay below the next larger unit that is shown; with only days and
            // seconds shown, the seconds must stay below 86400, so hidden hours and minutes are
            // folded into the seconds rather than dropped.
            assertTrue(value * unit < bound);
            bound = unit;
            total += value * unit;
        }
        long after = System.currentTimeMillis();
        // The sum must lie between the seconds left just before the screen was built and just
        // after, less one for integer truncation; for the first trip that is at most 10*86400 +
        // 3*3600 + 4*60 = 875040, less the seconds storeTrip cut off.
        assertTrue(total <= (tripMillis - before) / 1000 && total >= (tripMillis - after) / 1000 - 1);
        // Returning the leading value lets the caller check the largest unit exactly, for example
        // 10 days.
        return Long.parseLong(lines[0].split(" ")[0]);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void countdownShowsTheKeptUnitsAndStopsAtZero() {
        // "place" with no suffix is the first countdown's destination.
        prefs.edit().putString("place", "Paris").commit();
        long trip = storeTrip("", 10, 3, 4);
        long before = System.currentTimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Paris", text(main, R.id.destination));
        // With no unit switches stored, all four units are shown.
        assertEquals(10, checkShown(text(main, R.id.countdown), trip, before, "days", "hours", "minutes", "seconds"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.suitcase).getVisibility());

        // Hours and minutes off: they count into the seconds.
        prefs.edit().putBoolean("showHours", false).putBoolean("showMins", false).commit();
        before = System.currentTimeMillis();
        // The activity is rebuilt so that it reads the changed switches during setup.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(10, checkShown(text(main, R.id.countdown), trip, before, "days", "seconds"));

        // A modern-style countdown 2 at position 2, whose trip has passed.
        prefs.edit().putInt("selectedCD", 1).putInt("cdstyle2", 1).putInt("modernpos2", 2).commit();
        // A trip one day in the past must render as all zeros, never as negative values.
        storeTrip("2", -1, 0, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("0 days\n0 hours\n0 minutes\n0 seconds", text(main, R.id.countdown));
        // In this state the suitcase is GONE, and modern position 2 puts the countdown box at the
        // bottom.
        assertEquals(View.GONE, main.findViewById(R.id.suitcase).getVisibility());
        assertEquals(Gravity.BOTTOM, ((LinearLayout) main.findViewById(R.id.countdownBox)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsBecomeDpByDividingByTheDensity() {
        // At xhdpi the density is 2, so 32 pixels give 16 dp.
        assertEquals(16, Utils.pixelToDP(RuntimeEnvironment.getApplication(), 32));
    }

    @Test
    public void switchesCountdownsOpensScreensAndRenamesItself() {
        prefs.edit().putString("place", "Paris").putString("place2", "Tokyo").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the activity subscribes it to the "vacation_en_android" messaging topic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("vacation_en_android"));
        assertEquals(main.getString(R.string.app_name), text(main, R.id.title));

        // Tapping the second countdown stores index 1 and shows its destination from "place2".
        main.findViewById(R.id.cd2).performClick();
        assertEquals(1, prefs.getInt("selectedCD", 0));
        assertEquals("Tokyo", text(main, R.id.destination));

        main.findViewById(R.id.packingList).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own start.
        assertEquals(PList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.whereTo).performClick();
        assertEquals(WhereTo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.title).performClick();
        // Tapping the title opens an AlertDialog with a text field for the new name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText("Summer");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted before the title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Summer", text(main, R.id.title));
        // The name is saved under "name" with no countdown suffix, even while countdown 2 is
        // selected.
        assertEquals("Summer", prefs.getString("name", ""));

        main.findViewById(R.id.settings).performClick();
        // With countdown 2 selected, the settings button opens SettingsCD2.
        assertEquals(SettingsCD2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
