/*
 * Tests the theme chooser ChooseTheme together with the settings screens and MainActivity. chooser
 * builds it with a callingActivity extra naming the countdown, choose clicks a grid position and
 * locked reads the adapter's item. A free theme is saved at once under "themeCD" plus the
 * countdown, and a locked one goes through billing in the settings screen. Position 47 opens a
 * document picker whose result is stored under "backgroundImageCD" plus the countdown, as
 * CropSavedPref reads it. The last test follows the crop flow from Settings1 through
 * CropperActivity and uCrop back to a CenterCropDrawable background.
 */
package fenvedex.tools.vacationcountdown.bgtheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import fenvedex.tools.vacationcountdown.MainActivity;
import fenvedex.tools.vacationcountdown.R;
import fenvedex.tools.vacationcountdown.Settings1;
import fenvedex.tools.vacationcountdown.Settings3;
import fenvedex.tools.vacationcountdown.SettingsCD2;
import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;
import fenvedex.tools.vacationcountdown.userimage.CropperActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static ChooseTheme chooser(int countdown) {
        // The countdown number travels as the "callingActivity" extra; SettingsCD2 sends 2, as
        // SettingsTest checks.
        return Robolectric.buildActivity(ChooseTheme.class, new Intent().putExtra("callingActivity", countdown)).setup().get();
    }

    private static void choose(ChooseTheme chooser, int position) {
        GridView grid = chooser.findViewById(R.id.themegrid);
        // getView builds a fresh cell for the position and hands it, with an id equal to the
        // position, to the grid's item-click listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static boolean locked(ChooseTheme chooser, int position) {
        return ((ThemeAdapter) ((GridView) chooser.findViewById(R.id.themegrid)).getAdapter()).getItem(position).isLocked();
    }

    private static String themeName(Class<? extends Settings1> settings) {
        // The settings screen is built anew so it reads the stored theme during setup.
        return ((TextView) Robolectric.buildActivity(settings).setup().get().findViewById(R.id.themenamex)).getText().toString();
    }

    /** A real JPEG of the given size in the app's cache. */
    private static Uri image(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is encoded as a real JPEG, so decoding it gives back the requested
            // width and height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void freeThemeIsSavedForTheCallingCountdown() {
        ChooseTheme chooser = chooser(2);
        // Positions 5 and 47 are free, and position 20 is locked.
        assertFalse(locked(chooser, 5));
        assertTrue(locked(chooser, 20));
        assertFalse(locked(chooser, 47));
        choose(chooser, 5);
        assertEquals(SettingsCD2.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        // A free pick stores its position under themeCD2 and returns to SettingsCD2; names are
        // 1-based, so position 5 shows as "Theme 6", while countdown 1, with no theme stored,
        // shows "Theme 1".
        assertEquals(5, prefs.getInt("themeCD2", 0));
        assertEquals("Theme 6", themeName(SettingsCD2.class));
        assertEquals("Theme 1", themeName(Settings1.class));
    }

    @Test
    public void lockedThemeGoesThroughBillingAndStaysLockedUntilBought() throws Exception {
        ChooseTheme chooser = chooser(2);
        choose(chooser, 20);
        Intent purchase = shadowOf(chooser).getNextStartedActivity();
        // A locked pick sends the position to the settings screen as premiumThemePosition, and
        // building SettingsCD2 with that intent starts the purchase.
        assertEquals(20, purchase.getIntExtra("premiumThemePosition", -1));
        Settings1 settings = Robolectric.buildActivity(SettingsCD2.class, purchase).setup().get();
        // Idling lets the billing client run its launch before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The product id is "bg" plus the position plus one, so position 20 maps to bg21, in line
        // with the 1-based theme names.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(log -> log.msg.equals("launchBillingFlow bg21")));
        // Launching the flow alone grants nothing: no bg21 flag, no stored theme, and the position
        // stays locked.
        assertFalse(prefs.getBoolean("bg21", false));
        assertEquals(0, prefs.getInt("theme2", 0));
        assertTrue(locked(chooser(2), 20));

        // The listener is read by reflection from the field purchasesUpdatedListener and given an
        // OK result holding one bg21 purchase with purchaseState 1.
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(settings, "purchasesUpdatedListener");
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productIds\":[\"bg21\"],\"purchaseState\":1,\"purchaseToken\":\"token\"}", "")));
        // The purchase stores bg21 as true, saves the theme under both theme2 and themeCD2,
        // returns to SettingsCD2 and unlocks position 20.
        assertTrue(prefs.getBoolean("bg21", false));
        assertEquals(20, prefs.getInt("theme2", 0));
        assertEquals(20, prefs.getInt("themeCD2", 0));
        assertEquals(SettingsCD2.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(locked(chooser(2), 20));
    }

    @Test
    public void ownPictureIsStoredForItsCountdownAndShownAsItsBackground() throws Exception {
        ChooseTheme chooser = chooser(3);
        choose(chooser, 47);
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        // Position 47 opens a chooser that wraps ACTION_OPEN_DOCUMENT for picking the picture.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        Uri picture = image("own.jpg", 30, 60);
        // The picked uri is stored as backgroundImageCD3, theme3 is set to 47, and the flow
        // returns to Settings3.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(Settings3.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertEquals(picture.toString(), prefs.getString("backgroundImageCD3", ""));
        assertEquals(47, prefs.getInt("theme3", 0));

        // selectedCD is zero-based, so 2 selects the third countdown, whose picture becomes the
        // window background at its own 30 by 60 size.
        prefs.edit().putInt("selectedCD", 2).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) main.getWindow().getDecorView().getBackground()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(60, shown.getHeight());
    }

    @Test
    public void croppedPictureComesBackAsTheSettingsBackground() throws Exception {
        Settings1 settings = Robolectric.buildActivity(Settings1.class).setup().get();
        // The change button starts CropperActivity for a result, and the same intent is used below
        // to deliver that result back.
        settings.findViewById(R.id.change).performClick();
        ShadowActivity.IntentForResult toCropper = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CropperActivity.class.getName(), toCropper.intent.getComponent().getClassName());

        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, toCropper.intent).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivity();
        // CropperActivity starts an ACTION_PICK during setup.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image("picked.jpg", 200, 100)));

        // Done shows a "ProgressDialog" fragment and starts UCropActivity.
        cropper.findViewById(R.id.buttonDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cropper.getFragmentManager().findFragmentByTag("ProgressDialog") != null);
        Intent crop = shadowOf(cropper).getNextStartedActivity();
        assertEquals(com.yalantis.ucrop.UCropActivity.class.getName(), crop.getComponent().getClassName());
        DisplayMetrics screen = cropper.getResources().getDisplayMetrics();
        // The crop's aspect ratio must equal the screen's width divided by its height.
        assertEquals((float) screen.widthPixels / screen.heightPixels,
                crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1), 0.0001);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A 90 by 160 JPEG is written at the path of uCrop's output uri, so the uri returned below
        // names a readable image.
        Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(output.getPath()));
        // On uCrop's OK result the cropper finishes with RESULT_OK, and once the looper idles the
        // progress fragment is gone.
        shadowOf(cropper).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        assertTrue(cropper.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cropper.getFragmentManager().findFragmentByTag("ProgressDialog") == null);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // Handing the cropper's result intent back to Settings1 stores the output uri under
        // backgroundImageCD1 and sets a CenterCropDrawable on its content view.
        shadowOf(settings).receiveResult(toCropper.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertEquals(output.toString(), prefs.getString("backgroundImageCD1", ""));
        assertTrue(settings.findViewById(android.R.id.content).getBackground() instanceof CenterCropDrawable);
    }
}
