/*
 * Tests the first-run screen Pre, which takes a destination and a trip date. save clears all
 * preferences, builds a fresh Pre, types the place, picks a date through the DatePickerDialog
 * opened from cal1 and presses savePRE. The tests then check the latest toast and whether
 * MainActivity was started. A stored "place" makes Pre go straight to MainActivity, and the
 * privacy button opens a view intent for the pplink string.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /** Types the destination, picks the date daysAhead from today and presses save. */
    private Pre save(String place, int daysAhead) {
        // Clearing first gives every call the same starting state; a stored "place" would make Pre
        // jump straight to MainActivity, as the second test shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Pre pre = Robolectric.buildActivity(Pre.class).setup().get();
        ((EditText) pre.findViewById(R.id.destInput)).setText(place);
        pre.findViewById(R.id.cal1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, daysAhead);
        // The month is zero-based here, as in Calendar.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener before save is pressed, so the chosen date is the one that
        // gets checked.
        shadowOf(Looper.getMainLooper()).idle();
        pre.findViewById(R.id.savePRE).performClick();
        return pre;
    }

    @Test
    public void validInputMovesOnAndEachInvalidCaseGivesItsToast() {
        // An empty place with today's date expects enterdestdate, a past date expects futuredate,
        // and an empty place with a future date expects enterdest; none of them starts an
        // activity.
        Pre pre = save("", 0);
        assertEquals(pre.getString(R.string.enterdestdate), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pre).getNextStartedActivity());

        pre = save("Paris", -3);
        assertEquals(pre.getString(R.string.futuredate), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pre).getNextStartedActivity());

        pre = save("", 10);
        assertEquals(pre.getString(R.string.enterdest), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pre).getNextStartedActivity());

        // Valid input starts MainActivity, finishes Pre and stores the month 1-based along with
        // the day.
        pre = save("Paris", 10);
        assertEquals(MainActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pre.isFinishing());
        Calendar trip = Calendar.getInstance();
        trip.add(Calendar.DAY_OF_MONTH, 10);
        assertEquals(trip.get(Calendar.MONTH) + 1, PreferenceManager.getDefaultSharedPreferences(pre).getInt("month", 0));
        assertEquals(trip.get(Calendar.DAY_OF_MONTH), PreferenceManager.getDefaultSharedPreferences(pre).getInt("day", 0));
    }

    @Test
    public void storedDestinationSkipsSetupAndPrivacyButtonOpensItsLink() {
        Pre pre = Robolectric.buildActivity(Pre.class).setup().get();
        // The privacy button starts ACTION_VIEW with the pplink string as its data.
        pre.findViewById(R.id.ppButton).performClick();
        Intent link = shadowOf(pre).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(pre.getString(R.string.pplink), link.getDataString());

        // The commit comes before the rebuild so the new Pre reads the place during setup.
        PreferenceManager.getDefaultSharedPreferences(pre).edit().putString("place", "Paris").commit();
        pre = Robolectric.buildActivity(Pre.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pre.isFinishing());
    }
}
