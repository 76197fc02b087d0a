/*
 * Tests the WhereTo screen, where tapping the flag frame runs an animation that ends within three
 * seconds on a city, its country and, when flagMap has an entry for that country, its flag
 * drawable. wait advances main-looper time so the animation and its posted steps run. One test
 * checks that flags and countries match over many taps; the other checks that a tap during the
 * animation starts no second one.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WhereToTest {

    private static String text(WhereTo where, int id) {
        return ((TextView) where.findViewById(id)).getText().toString();
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void eachTapGivesADestinationWithItsOwnCountrysFlag() {
        WhereTo where = Robolectric.buildActivity(WhereTo.class).setup().get();
        Map<Integer, String> flagOwners = new HashMap<>();
        Set<String> citiesWithFlag = new HashSet<>();
        // One pass over the 149 shuffled destinations shows every country in the list.
        for (int tap = 0; tap < 149; tap++) {
            where.findViewById(R.id.imgFlagFrame).performClick();
            // The city stays empty until the animation ends.
            assertEquals("", text(where, R.id.tvCity));
            wait(3000);
            assertEquals("You should go to", text(where, R.id.tvTitle));
            String country = text(where, R.id.tvCountry);
            // flagMap maps a country name to a drawable resource name; countries with no entry are
            // skipped by the flag checks.
            String card = where.flagMap.get(country);
            if (card != null) {
                // getIdentifier turns the resource name into the drawable id, which is compared
                // with the id the ImageView's drawable was created from.
                int flag = where.getResources().getIdentifier(card, "drawable", where.getPackageName());
                ImageView shown = where.findViewById(R.id.imgFlag);
                assertEquals(flag, shadowOf(shown.getDrawable()).getCreatedFromResId());
                // put returns the country this flag was last shown for, so one flag shown for two
                // different countries fails the check.
                String owner = flagOwners.put(flag, country);
                assertEquals(owner == null ? country : owner, country);
                citiesWithFlag.add(text(where, R.id.tvCity));
            }
        }
        // Abu Dhabi and Skopje must each come up with a flag within the 149 taps.
        assertTrue(citiesWithFlag.containsAll(Arrays.asList("Abu Dhabi", "Skopje")));
    }

    @Test
    public void aTapDuringTheAnimationStartsNoSecondOne() {
        WhereTo where = Robolectric.buildActivity(WhereTo.class).setup().get();
        where.findViewById(R.id.imgFlagFrame).performClick();
        // The second tap lands at 1 s, inside the animation, and must not restart it.
        wait(1000);
        where.findViewById(R.id.imgFlagFrame).performClick();
        assertEquals("", text(where, R.id.tvCity));
        // 3 s after the first tap a city is shown; 5 s more with no tap leave it unchanged, so no
        // second animation was queued.
        wait(2000);
        String city = text(where, R.id.tvCity);
        assertEquals("You should go to", text(where, R.id.tvTitle));
        wait(5000);
        assertEquals(city, text(where, R.id.tvCity));
    }
}
