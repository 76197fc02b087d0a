/*
 * Shows a grid of background themes for one of three countdowns and records the chosen theme in
 * the default shared preferences. onCreate reads the theme names and SKU arrays from resources,
 * picks the settings screen and key suffix from the "callingActivity" extra, builds one ThemeModel
 * per theme with a lock flag, and wires the click listener. A tap on a free or unlocked theme
 * stores its position under that countdown's keys and opens its settings screen. A tap on a locked
 * premium theme opens settings with a "premiumThemePosition" extra. Position 47 opens a document
 * picker, whose result flows through onActivityResult into handleImageSelection.
 */
package fenvedex.tools.vacationcountdown.bgtheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import fenvedex.tools.vacationcountdown.R;
import fenvedex.tools.vacationcountdown.Settings1;
import fenvedex.tools.vacationcountdown.Settings3;
import fenvedex.tools.vacationcountdown.SettingsCD2;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;

@SuppressWarnings("ALL")
public class ChooseTheme extends AppCompatActivity {

    // Request code for cropping the image
    private static final int REQUEST_CROP_CODE = 888;
    /**
     * Parallel to skus by index, so grid position i uses themeNames[i] and skus[i].
     */
    String[] themeNames;
    String[] skus;
    GridView themeGV;
    ImageView lock;
    Context context;
    /**
     * Suffix added to preference keys for the calling countdown: "" for the first, "2" or "3" for
     * the others. It is set in onCreate.
     */
    String cdID;
    SharedPreferences sP;
    /**
     * Read once in onCreate. When true, it unlocks every theme at position 13 and above.
     */
    boolean hasPurchasedPremiumVersion;
    /**
     * Settings screen that belongs to the calling countdown.
     */
    private Class<? extends Activity> settingsactivity;
    /**
     * Request code that onActivityResult matches to recognise the picker result started by
     * imageChooser.
     */
    int SELECT_PICTURE = 200;
    // Holds the launcher for the crop activity result
    private ActivityResultLauncher<Intent> mCropActivityResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_themes);

        // The loop below indexes skus with the same i as themeNames, so skus must be at least as
        // long as themeNames.
        themeNames = getResources().getStringArray(R.array.bgthemes);
        skus = getResources().getStringArray(R.array.themeskus);

        themeGV = findViewById(R.id.themegrid);
        lock = findViewById(R.id.lock);

        context = this;

        // Use SharedPreferences instance
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        hasPurchasedPremiumVersion = sP.getBoolean("premium1", false);

        settingsactivity = Settings1.class;

        // Defaults to 1 when the extra is missing, so the first countdown is assumed.
        int cdid = getIntent().getIntExtra("callingActivity", 1);

        if (cdid == 1) {
            settingsactivity = Settings1.class;

            cdID = "";
        } else if (cdid == 2) {
            settingsactivity = SettingsCD2.class;

            cdID = "2";

        } else if (cdid == 3) {
            settingsactivity = Settings3.class;

            cdID = "3";

        }

        // Initialize the ActivityResultLauncher for cropping
        mCropActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        if (result.getData() != null) {
                            Uri resultUri = result.getData().getData();
                            InputStream inputStream;
                            try {
                                inputStream = this.getContentResolver().openInputStream(resultUri);
                                Drawable image = Drawable.createFromStream(inputStream, resultUri.toString());

                                this.getWindow().setBackgroundDrawable(image);

                                //store the user's choice in preferences
                                CropSavedPref.setStoredImagePath(this, 1, resultUri);
                                savePreferences("userImageSet" + cdID, true);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        ArrayList<ThemeModel> themeModels = new ArrayList<>();

        for (int i = 0; i < themeNames.length; i++) {
            Log.d("81125", "lentghs themennames is " + themeNames.length);
            // Positions 0 to 12 are free. From 13 on, a theme is locked unless premium was bought
            // or its own SKU flag is true in preferences. Example: position 20, no premium and
            // skus[20] stored false, gives isLocked true.
            boolean isPremiumTheme = (i >= 13);
            boolean purchased = hasPurchasedPremiumVersion || isThemePurchased(skus[i]);
            boolean isLocked = isPremiumTheme && !purchased;

            int drawableId = getDrawableIdForTheme(i);

            // Position 47 is the slot for the user's own image and is never shown locked.
            if (i == 47) {
                isLocked = false;
            }
            themeModels.add(new ThemeModel(themeNames[i], skus[i], drawableId, isLocked));
        }

        // Create the adapter with the context (this)
        ThemeAdapter themeAdapter = new ThemeAdapter(context, themeModels);
        themeGV.setAdapter(themeAdapter);

        themeGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Handle item click logic

                Log.d("SaturdayTheme", "clicked on " + position);
                // Purchase state for the single SKU is read again at click time, while
                // hasPurchasedPremiumVersion keeps the value read in onCreate.
                boolean isThemePurchased = isThemePurchased(skus[position]);
                //this determines whether a theme is premium

                boolean isPremiumTheme = position >= 13;

                // Checked before the lock test so the own-image slot opens the picker even though
                // 47 is past the premium threshold.
                if (position == 47) {

                    // Launch the image chooser intent when the option is selected

                    imageChooser();

                    return;
                }

                boolean isUnlocked = hasPurchasedPremiumVersion || isThemePurchased;

                // Locked premium themes go to the settings screen with the chosen position

                if (isPremiumTheme && !isUnlocked) {

                    // This Settings1 intent is replaced for countdowns 2 and 3, so the locked
                    // position reaches the matching settings screen.
                    Intent intent = new Intent(ChooseTheme.this, Settings1.class);
                    intent.putExtra("premiumThemePosition", position);

                    if (cdID.equals("2")) {
                        intent = new Intent(v.getContext(), SettingsCD2.class);
                        intent.putExtra("premiumThemePosition", position);
                    }

                    if (cdID.equals("3")) {

                        intent = new Intent(v.getContext(), Settings3.class);
                        intent.putExtra("premiumThemePosition", position);

                    }

                    startActivity(intent);

                } else if (cdID.equals("")) {

                    // If the theme is unlocked or not a premium theme, start the activity

                    Intent intent = new Intent(v.getContext(), Settings1.class);
                    intent.putExtra("position", position);

                    // Countdown 1 keeps its choice under "theme". Countdowns 2 and 3 each write a
                    // "themeCD" key and a "theme" key with their suffix.
                    savePreferences("theme", position);

                    startActivity(intent);

                } else if (cdID.equals("2")) {

                    Intent intent = new Intent(v.getContext(), SettingsCD2.class);

                    // Both keys receive the same position.
                    savePreferences("themeCD2", position);
                    savePreferences("theme2", position);
                    intent.putExtra("position", position);

                    startActivity(intent);
                } else if (cdID.equals("3")) {

                    Intent intent = new Intent(v.getContext(), Settings3.class);
                    savePreferences("themeCD3", position);
                    savePreferences("theme3", position);
                    intent.putExtra("position", position);

                    startActivity(intent);

                }

            }
        });
    }

    /**
     * Uses ACTION_OPEN_DOCUMENT with openable image types so the returned URI can later take a
     * persistable read grant in handleImageSelection.
     */
    void imageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    // Maps a theme position to its background drawable, or -1 if out of range
    public static int getDrawableIdForTheme(int position) {

        // Rebuilt on each call. Index i holds bg(i+1) for 0 to 46, and ownimg2 sits at 47 to match
        // the own-image slot. Example: position 0 returns bg1, and position 48 returns -1.
        int[] drawables = {

                R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14, R.drawable.bg15, R.drawable.bg16, R.drawable.bg17, R.drawable.bg18, R.drawable.bg19, R.drawable.bg20, R.drawable.bg21, R.drawable.bg22, R.drawable.bg23, R.drawable.bg24, R.drawable.bg25, R.drawable.bg26, R.drawable.bg27, R.drawable.bg28, R.drawable.bg29, R.drawable.bg30, R.drawable.bg31, R.drawable.bg32, R.drawable.bg33, R.drawable.bg34, R.drawable.bg35, R.drawable.bg36, R.drawable.bg37, R.drawable.bg38, R.drawable.bg39, R.drawable.bg40, R.drawable.bg41, R.drawable.bg42, R.drawable.bg43, R.drawable.bg44, R.drawable.bg45, R.drawable.bg46, R.drawable.bg47, R.drawable.ownimg2,

        };

        if (position >= 0 && position < drawables.length) {
            return drawables[position];
        } else {
            return -1;
        }
    }

    /**
     * Each SKU is stored as a boolean preference key, and a missing key counts as not purchased.
     */
    private boolean isThemePurchased(String sku) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        return preferences.getBoolean(sku, false);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the picker request is handled. A cancel from any request only
        // logs. Any other result, including RESULT_OK for a different request code, logs and shows
        // the error toast.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            logAndReport("Selected image URI: " + selectedImageUri);

            if (selectedImageUri != null) {
                handleImageSelection(selectedImageUri);
            } else {
                logAndReport("Selected image URI is null");
                showTemporaryError();
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.d("6624", "Image selection was canceled");
        } else {
            logAndReport("Unexpected result code: " + resultCode);
            showTemporaryError();
        }
    }

    /**
     * Writes each message both to logcat and to the Crashlytics log, so picker problems show up in
     * crash reports.
     */
    private void logAndReport(String message) {
        Log.d("6624", message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    private void handleImageSelection(Uri selectedImageUri) {
        try {
            // A persistable grant keeps the URI readable after restarts. If it throws, nothing is
            // saved, no screen is opened and the temporary error is shown.
            getContentResolver().takePersistableUriPermission(selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Log.d("5624", "Setting up CD " + cdID);

            // Position 47 is saved under the same keys as a normal theme choice, and the URI
            // string is saved under the countdown's backgroundImageCD key. The settings screen
            // then opens with position 47. Example: cdID "2" writes 47 to themeCD2 and theme2 and
            // stores the URI in backgroundImageCD2.
            switch (cdID) {
                case "":
                    savePreferences("theme", 47);
                    savePreferences("backgroundImageCD1", selectedImageUri.toString());

                    startActivity(new Intent(this, Settings1.class).putExtra("position", 47));
                    break;
                case "2":
                    savePreferences("themeCD2", 47);
                    savePreferences("theme2", 47);
                    savePreferences("backgroundImageCD2", selectedImageUri.toString());

                    startActivity(new Intent(this, SettingsCD2.class).putExtra("position", 47));
                    break;
                case "3":
                    savePreferences("themeCD3", 47);
                    savePreferences("theme3", 47);
                    savePreferences("backgroundImageCD3", selectedImageUri.toString());

                    startActivity(new Intent(this, Settings3.class).putExtra("position", 47));
                    break;
                // An unexpected suffix is only logged. Nothing is saved and no screen opens.
                default:
                    FirebaseCrashlytics.getInstance().log("Unknown cdID: " + cdID);
                    break;
            }
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().log("Could not take persistable URI permission: " + e.getMessage());
            showTemporaryError();
        }
    }

    /**
     * Shown for a null URI, an unexpected result code or a refused permission grant.
     */
    private void showTemporaryError() {
        Toast.makeText(this, "There is a temporary error in loading your image. Please try again later or choose another image for now.", Toast.LENGTH_LONG).show();
    }

    /**
     * All three overloads write to the default preferences with apply(), which saves in the
     * background and returns without reporting a failure.
     */
    private void savePreferences(String key, String value) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void savePreferences(String key, int value) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void savePreferences(String key, boolean value) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
