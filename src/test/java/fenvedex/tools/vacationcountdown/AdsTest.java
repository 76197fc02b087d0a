/*
 * Checks that each of the three screens that host ads shows one banner until a true boolean is
 * stored in default shared preferences under the key given by the R.string.skuremoveads resource.
 * After that, every screen shows an empty banner. The helper builds each screen fresh, so every
 * check reads whatever preferences are stored at that moment.
 */
package fenvedex.tools.vacationcountdown;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** How many banners the screen's ad container shows. */
    private static int banners(Class<? extends Activity> screen, int container) {
        // setup() drives the activity through create, start and resume, so ad work done in any of
        // those stages is finished before the container is read.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup ads = activity.findViewById(container);
        // The container must hold exactly one child, an AdView, whether or not ads are removed;
        // only the AdView's own child count switches between 1 and 0.
        assertEquals(1, ads.getChildCount());
        return ((AdView) ads.getChildAt(0)).getChildCount();
    }

    @Test
    public void bannerShowsUnlessTheRemoveAdsPurchaseIsStored() {
        assertEquals(1, banners(PList.class, R.id.adContainerPlist));
        assertEquals(1, banners(WhereTo.class, R.id.adContainerWhere));
        assertEquals(1, banners(Settings1.class, R.id.adContainerS1));

        // commit() writes synchronously, so the screens built right after already see the flag.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.skuremoveads), true).commit();
        assertEquals(0, banners(PList.class, R.id.adContainerPlist));
        assertEquals(0, banners(WhereTo.class, R.id.adContainerWhere));
        assertEquals(0, banners(Settings1.class, R.id.adContainerS1));
    }
}
