package fenvedex.tools.vacationcountdown.userimage;

import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

/**
 * The own picture of each countdown, stored as a uri string under "backgroundImageCD" + slot
 * (slot 1, 2 or 3).
 */
public class CropSavedPref {

    /**
     * "" when the slot holds no picture.
     */
    public static String getStoredImagePath(Context context, int slot) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("backgroundImageCD" + slot, "");
    }

    public static void setStoredImagePath(Context context, int slot, Uri uri) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("backgroundImageCD" + slot, uri.toString()).apply();
    }
}
