/*
 * Static helpers for an Android vacation countdown app: screen metrics and unit conversion,
 * connectivity checks, a name-entry dialog, alarm instants computed before a stored trip,
 * locale-based date patterns and language codes, status bar and window background setup, and
 * messaging topic subscription. The default SharedPreferences are the shared state: the
 * savePreferences overloads write them, the dialog stores the entered name there,
 * calculateAlarmTime reads a trip's date and time from keys suffixed with the vacation id, and
 * subscribeNotificationTopic keeps its current topic there. All methods are static, and none keeps
 * state in the class itself.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;
import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

public class Utils {

    /**
     * Reads the default display's metrics through the WindowManager service, so the result is in
     * raw pixels.
     */
    public static int getDeviceWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Returns true only when the service exists and its active network is connected or connecting;
     * with no active network it returns false.
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager conMg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMg != null) {
            NetworkInfo netInfo = conMg.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnectedOrConnecting());
        }
        return false;
    }

    /**
     * Shows a dialog that can only be left through its buttons, pre-filled with inputDefaultText;
     * Save copies the text into textV and stores it under the preference key "name", and Cancel
     * changes neither.
     */
    public static void showDialog(final Context context,String inputDefaultText,final TextView textV){

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View mView = layoutInflaterAndroid.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context,R.style.Dialog1);
        alertDialogBuilderUserInput.setView(mView);

        final EditText userInputDialogEditText = mView.findViewById(R.id.userInputDialog);
        userInputDialogEditText.setText(inputDefaultText);

        alertDialogBuilderUserInput.setCancelable(false)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        textV.setText(userInputDialogEditText.getText().toString());
                        // Written with apply(), so the in-memory preferences change at once and
                        // the disk write happens in the background.
                        savePreferences("name",""+userInputDialogEditText.getText().toString(),context);
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        // The window size is set after show() so it overrides the size the dialog applies when it
        // is shown.
        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
        // Height is 40% of the screen, e.g. 1920 px becomes (int)(1920 / 2.5) = 768 px; width is
        // the full screen width.
        int devHM = (int)(Utils.getDeviceHeight(context)/2.5);
        alertDialogAndroid.getWindow().setLayout(Utils.getDeviceWidth(context), devHM);
        alertDialogAndroid.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Each getAlarm wrapper passes a fixed code to calculateAlarmTime, and the code alone selects
     * the offset: this one uses 1 for 24 hours, while getAlarm1Hour uses 9 and getAlarm23h59m uses
     * 99.
     */
    public static long getAlarm24Hours(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 1,context);
    }

    public static long getAlarm1Hour(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 9, context);
    }

    public static long getAlarm7Days(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 3, context);
    }

    public static long getAlarm3Days(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 2, context);
    }

    public static long getAlarm10Days(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 4, context);
    }

    public static long getAlarm1Month(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 5, context);
    }

    public static long getAlarm2Months(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 6, context);
    }

    public static long getAlarm100Days(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 7, context);
    }

    public static long getAlarm5Hours(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 8, context);
    }

    public static long getAlarm3Months(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 10, context);
    }

    public static long getAlarm4Months(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 11, context);
    }

    public static long getAlarm5Months(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 12, context);
    }

    public static long getAlarm6Months(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 13, context);
    }

    public static long getAlarm7Months(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 14, context);
    }

    public static long getAlarm8Months(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 15, context);
    }

    public static long getAlarm9Months(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 16, context);
    }

    public static long getAlarm1Year(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 17, context);
    }

    public static long getAlarm300Days(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 18, context);
    }

    public static long getAlarm20Days(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 19, context);
    }

    public static long getAlarm40Days(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 20, context);
    }

    public static long getAlarm2Weeks(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 21, context);
    }

    public static long getAlarm23h59m(Context context,String uniqueVacId){
        return calculateAlarmTime(uniqueVacId, 99, context);
    }

    /**
     * Builds the trip's date and time from the preferences stored for uniqueVacId, subtracts the
     * offset chosen by alarmVal and returns the result as epoch milliseconds.
     */
    public static long calculateAlarmTime(String uniqueVacId, int alarmVal, Context context){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        // Calendar months count from 0 while Joda months count from 1, so one is added before the
        // current month is used.
        nowMonth = nowMonth + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        int nowHour =calendar.get(Calendar.HOUR_OF_DAY);
        int nowMin =calendar.get(Calendar.MINUTE);

        // Missing keys fall back to the current hour, minute and year, but month and day fall back
        // to 1, so a trip with no stored date becomes January 1 of this year.
        int tHour = sharedPreferences.getInt("triphour" + uniqueVacId, nowHour);
        int tMin = sharedPreferences.getInt("tripmin" + uniqueVacId, nowMin);
        int year = sharedPreferences.getInt("year" + uniqueVacId, nowYear);
        int month = sharedPreferences.getInt("month" + uniqueVacId, 1);
        int day = sharedPreferences.getInt("day" + uniqueVacId, 1);

        // Built in Joda's default time zone from local fields; an invalid stored combination such
        // as day 31 in a 30-day month makes the constructor throw.
        DateTime currentVDateTime = new DateTime(year, month, day,tHour,tMin);

        // Codes not handled by the switch keep this 24-hour default, the same result as code 1.
        DateTime durationTime = currentVDateTime.minus(Period.hours(24));

        switch (alarmVal) {
            case 1:
                durationTime = currentVDateTime.minus(Period.hours(24));
                break;
            case 2:
                durationTime = currentVDateTime.minus(Period.days(3));
                break;
            case 3:
                durationTime = currentVDateTime.minus(Period.days(7));
                break;
            case 4:
                durationTime = currentVDateTime.minus(Period.days(10));
                break;
            case 5:
                // Joda month arithmetic clamps to the last valid day, so a trip on day 31 minus
                // one month lands on day 30 in a 30-day month.
                durationTime = currentVDateTime.minus(Period.months(1));
                break;
            case 6:
                durationTime = currentVDateTime.minus(Period.months(2));
                break;
            case 7:
                durationTime = currentVDateTime.minus(Period.days(100));
                break;
            case 8:
                // Example: a trip stored at 10:30 on day 15 gives 05:30 on day 15 for code 8.
                durationTime = currentVDateTime.minus(Period.hours(5));
                break;
            case 9:
                durationTime = currentVDateTime.minus(Period.hours(1));
                break;
            case 10:
                durationTime = currentVDateTime.minus(Period.months(3));
                break;
            case 11:
                durationTime = currentVDateTime.minus(Period.months(4));
                break;
            case 12:
                durationTime = currentVDateTime.minus(Period.months(5));
                break;
            case 13:
                durationTime = currentVDateTime.minus(Period.months(6));
                break;
            case 14:
                durationTime = currentVDateTime.minus(Period.months(7));
                break;
            case 15:
                durationTime = currentVDateTime.minus(Period.months(8));
                break;
            case 16:
                durationTime = currentVDateTime.minus(Period.months(9));
                break;
            case 17:
                durationTime = currentVDateTime.minus(Period.years(1));
                break;
            case 18:
                durationTime = currentVDateTime.minus(Period.days(300));
                break;
            case 19:
                durationTime = currentVDateTime.minus(Period.days(20));
                break;
            case 20:
                durationTime = currentVDateTime.minus(Period.days(40));
                break;
            case 21:
                durationTime = currentVDateTime.minus(Period.weeks(2));
                break;
            // Two subtractions, one after the other: a trip at 10:30 on day 15 gives 10:29 on day
            // 14.
            case 99:
                //alarm 23h 59m  before trip event
                durationTime = currentVDateTime.minus(Period.hours(24)).minus(Period.minutes(1));
        }

        // Converting to the zone of the JVM's default TimeZone keeps the same instant, so
        // getMillis returns the alarm's epoch time.
        return durationTime.toDateTime(DateTimeZone.forTimeZone(TimeZone.getDefault())).getMillis();
    }

    /**
     * Picks a numeric pattern by prefix of the locale string: "de_DE" gives dd.MM.yyyy, "ja_JP"
     * gives yyyy/MM/dd, and any other locale such as "fr_FR" keeps the month-first default.
     */
    public static SimpleDateFormat setLocaleDateFormat(Locale locale){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");

        if(locale.toString().startsWith("de_")){
            simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        }else if(locale.toString().startsWith("es_")){
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        }else if(locale.toString().startsWith("ja_")){
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        }else if(locale.toString().startsWith("ko")){
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        }else if(locale.toString().startsWith("pt_")){
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        }

        return simpleDateFormat;
    }

    /**
     * Each overload writes a single key to the default preferences with apply(), so callers read
     * the new value back at once even before it reaches disk.
     */
    public static void savePreferences(String key, String value, Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public static void savePreferences(String key, boolean value, Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    public static void savePreferences(String key, int value, Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    /**
     * Clears translucent status and asks the window to draw system bar backgrounds, which
     * setStatusBarColor needs before the chosen color is shown.
     */
    public static void changeStatusBarColor(Activity a){
        Window window = a.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(a, R.color.blacktrans50));
    }

    /**
     * Does the same work as changeStatusBarColor, with the same flags and the same color.
     */
    public static void setStatusBarColor(Activity a){
        Window window = a.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(a, R.color.blacktrans50));
    }

    /**
     * Rounds to the nearest pixel: with density 2.75, 10 dp gives 27.5, which rounds to 28 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Adds 0.5 before truncating to round: with density 2.75, 28 px gives 10.18 + 0.5, truncated
     * to 10 dp.
     */
    public static int pixelToDP(Context context, int pixel) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int)((pixel / metrics.density) + 0.5f);
    }

    /**
     * Unlike isConnectedToNetwork, this uses the ConnectivityManager without checking it for null
     * first.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Loads the user's stored image for slot cSelection from its content URI as the window
     * background; an empty stored path or a failed open or read falls back to the gray28 color.
     */
    public static void setupUserBG(int cSelection, Activity a, Context context) {
        String storeImgPath = CropSavedPref.getStoredImagePath(context, cSelection);
        if (storeImgPath.isEmpty()) {
            a.getWindow().setBackgroundDrawableResource(R.color.gray28);
        } else {
            Uri imageUri = Uri.parse(storeImgPath);
            // try-with-resources closes the stream after decoding; a FileNotFoundException from
            // openInputStream is an IOException and takes the fallback branch.
            try (InputStream in = a.getContentResolver().openInputStream(imageUri)) {
                Drawable d = Drawable.createFromStream(in, imageUri.toString());
                a.getWindow().setBackgroundDrawable(d);
            } catch (IOException e) {
                a.getWindow().setBackgroundDrawableResource(R.color.gray28);
            }
        }
    }

    /**
     * Positions 0, 1 and 2 select bgChoice1, bgChoice2 or bgChoice3 and custom slots 1 to 3; any
     * other position keeps the bg passed in and slot 0. The returned value is the drawable
     * resource that was applied.
     */
    public static int getBackgroundTheme(Activity a,Context context,int bg,int position,int bgChoice1,int bgChoice2,int bgChoice3){

        int customSelection = 0;

        // Called before Misc.setUserTheme, so the references that call looks up are set first.
        Misc.setImgReferences();

        if (position == 0) {
            bg = Misc.setUserTheme(bgChoice1);
            customSelection = 1;
        } else if (position == 1) {
            bg = Misc.setUserTheme(bgChoice2);
            customSelection = 2;
        } else if (position == 2) {
            bg = Misc.setUserTheme(bgChoice3);
            customSelection = 3;
        }

        Drawable themeBackground = ContextCompat.getDrawable(context, bg);
        // The theme drawable is applied first; the user image below then replaces it only when the
        // chosen value is 47.
        a.getWindow().setBackgroundDrawable(new CenterCropDrawable(themeBackground));

        if (position == 0) {
            if (bgChoice1 == 47) {
                setupUserBG(customSelection, a, context);
            }
        } else if (position == 1) {
            if (bgChoice2 == 47) {
                setupUserBG(customSelection, a, context);
            }
        } else if (position == 2) {
            if (bgChoice3 == 47) {
                setupUserBG(customSelection, a, context);
            }
        }
        return bg;
    }

    /**
     * Estimates the physical diagonal in inches from pixels and dpi; for example, 1080×1920 px at
     * 420 dpi is about 2.57 by 4.57 inches, roughly 5.2 inches diagonal, so the result is false.
     */
    public static boolean isTablet(Context context) {
        try {
            // Compute screen size
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            // Tablet devices should have a screen size of at least 6 inches
            return size >= 6;
        } catch(Throwable t) {
            Log.e("Failed to compute", t.toString());
            return false;
        }
    }

    /**
     * Subscribes the device to a per-language topic such as "vacation_de_android", stores that
     * name under "topic" and unsubscribes from the previously stored topic when it differs.
     */
    public static void subscribeNotificationTopic(SharedPreferences sharedPreferences, Activity activity) {

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Leaves "test_android" on every call, whether or not the device was subscribed to it.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("test_android");

        // The previous topic is read from the passed preferences but the new one is written to the
        // default preferences, so the change check only sees the last topic when the caller passes
        // the default preferences.
        String savedDevLang = sharedPreferences.getString("topic", "");
        String currLang;

        // Matches by language prefix without an underscore, so "de" and "de_AT" both map to "de";
        // unmatched locales, including Russian, use "en".
        if (Locale.getDefault().toString().startsWith("de")) {
            currLang = "de";
        } else if (Locale.getDefault().toString().startsWith("es")) {
            currLang = "es";
        } else if (Locale.getDefault().toString().startsWith("pt")) {
            currLang = "pt";
        } else if (Locale.getDefault().toString().startsWith("fr")) {
            currLang = "fr";
        } else {
            currLang = "en";
        }

        String newTopicName = "vacation_" + currLang + "_android";

        savePreferences("topic", newTopicName, activity);

        // Subscribes on every call, even when the topic is unchanged.
        FirebaseMessaging.getInstance().subscribeToTopic(newTopicName);

        // Example: a stored "vacation_en_android" with a German locale subscribes to
        // "vacation_de_android" and then unsubscribes from the English topic; an empty stored
        // value means there is no old topic to leave.
        if (!savedDevLang.equals(newTopicName)) {
            FirebaseMessaging.getInstance().subscribeToTopic(newTopicName);
            if (!savedDevLang.equals("")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(savedDevLang);
            }
        }
    }

    /**
     * Uses the same prefix tests as the topic selection, but also returns "ru" for Russian
     * locales; all others give "en".
     */
    public static String getLanguage(){
        if (Locale.getDefault().toString().startsWith("de")) {
            return "de";
        } else if (Locale.getDefault().toString().startsWith("es")) {
            return "es";
        } else if (Locale.getDefault().toString().startsWith("pt")) {
            return "pt";
        } else if (Locale.getDefault().toString().startsWith("fr")) {
            return "fr";
        } else if (Locale.getDefault().toString().startsWith("ru")) {
            return "ru";
        } else {
            return "en";
        }
    }

}
