/*
 * Shows one of three countdowns, chosen by the int preference selectedCD, and reads every display
 * option from the default shared preferences under keys that carry that countdown's suffix.
 * onCreate binds the views and buttons. Each onResume redraws through showCountdown and starts a
 * one-second ticker that recomputes the time left, and onPause stops it, so the ticker runs only
 * while the screen is visible. The countdown buttons write selectedCD and redraw at once.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

/**
 * The main screen: the selected countdown's destination and the time left to its trip.
 */
public class MainActivity extends Activity {
    /** Key suffix and settings screen of countdowns 1, 2 and 3 ("selectedCD" 0, 1, 2). */
    private static final String[] CD_IDS = {"", "2", "3"};
    /**
     * Indexed by selectedCD, in the same order as CD_IDS.
     */
    private static final Class<?>[] SETTINGS = {Settings1.class, SettingsCD2.class, Settings3.class};
    /**
     * These three arrays are parallel: index 1 is the showHours switch, the word hours and 3600
     * seconds.
     */
    private static final String[] UNIT_KEYS = {"showDays", "showHours", "showMins", "showSecs"};
    private static final String[] UNIT_NAMES = {"days", "hours", "minutes", "seconds"};
    private static final long[] UNIT_SECONDS = {86400, 3600, 60, 1};
    /** Where "modernpos" 0, 1 and 2 place a modern-style countdown. */
    private static final int[] MODERN_POSITIONS = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};

    SharedPreferences sP;
    TextView title, destination, countdown;
    View suitcase;
    LinearLayout countdownBox;
    /**
     * Cached by showCountdown; showTimeLeft and the settings button index arrays with it, so
     * showCountdown must run first, which onResume ensures.
     */
    int selectedCD;
    /**
     * Bound to the main looper, so ticks run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showTimeLeft();
            // Reposts itself each second; onPause removing it is the only thing that ends the
            // loop.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        title = findViewById(R.id.title);
        destination = findViewById(R.id.destination);
        countdown = findViewById(R.id.countdown);
        suitcase = findViewById(R.id.suitcase);
        countdownBox = findViewById(R.id.countdownBox);

        // Falls back to the app's name when no name has been saved.
        title.setText(sP.getString("name", getString(R.string.app_name)));
        title.setOnClickListener(v -> Utils.showDialog(this, title.getText().toString(), title));
        int[] cdButtons = {R.id.cd1, R.id.cd2, R.id.cd3};
        for (int i = 0; i < cdButtons.length; i++) {
            // A copy of the loop index that each click lambda can capture.
            final int cd = i;
            findViewById(cdButtons[i]).setOnClickListener(v -> {
                Utils.savePreferences("selectedCD", cd, this);
                showCountdown();
            });
        }
        // Settings come back to a new main screen when they close, so this one finishes.
        findViewById(R.id.settings).setOnClickListener(v -> {
            startActivity(new Intent(this, SETTINGS[selectedCD]));
            finish();
        });
        findViewById(R.id.packingList).setOnClickListener(v -> startActivity(new Intent(this, PList.class)));
        findViewById(R.id.whereTo).setOnClickListener(v -> startActivity(new Intent(this, WhereTo.class)));

        Utils.subscribeNotificationTopic(sP, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCountdown();
        // Posted at once, so the first tick does not wait a second.
        handler.post(ticker);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(ticker);
    }

    private void showCountdown() {
        // The default 0 selects countdown 1, whose keys carry no suffix.
        selectedCD = sP.getInt("selectedCD", 0);
        String cdID = CD_IDS[selectedCD];
        Utils.getBackgroundTheme(this, this, R.drawable.bg1, selectedCD, sP.getInt("theme", 0),
                sP.getInt("themeCD2", 0), sP.getInt("themeCD3", 0));
        destination.setText(sP.getString("place" + cdID, ""));
        destination.setVisibility(sP.getBoolean("showDest" + cdID, true) ? View.VISIBLE : View.GONE);
        // Only cdstyle 1 is modern; any other value gives the classic layout.
        boolean modern = sP.getInt("cdstyle" + cdID, 0) == 1;
        // The suitcase can show only in the classic style.
        suitcase.setVisibility(!modern && sP.getBoolean("showSuitcase" + cdID, true) ? View.VISIBLE : View.GONE);
        // modernpos defaults to 1, the centre; the classic style is always centred.
        int position = modern ? MODERN_POSITIONS[sP.getInt("modernpos" + cdID, 1)] : Gravity.CENTER_VERTICAL;
        countdownBox.setGravity(Gravity.CENTER_HORIZONTAL | position);
        showTimeLeft();
    }

    /**
     * Each unit kept shows what is left of the time after the larger ones; a unit that is off
     * counts into the next smaller one shown. Zero once the trip moment has passed.
     */
    private void showTimeLeft() {
        String cdID = CD_IDS[selectedCD];
        Calendar trip = Calendar.getInstance();
        // Any missing date part falls back to the current value. The month is stored as 1 to 12
        // and Calendar counts from 0, hence the -1. Seconds are set to 0.
        trip.set(sP.getInt("year" + cdID, trip.get(Calendar.YEAR)),
                sP.getInt("month" + cdID, trip.get(Calendar.MONTH) + 1) - 1,
                sP.getInt("day" + cdID, trip.get(Calendar.DAY_OF_MONTH)),
                sP.getInt("triphour" + cdID, trip.get(Calendar.HOUR_OF_DAY)),
                sP.getInt("tripmin" + cdID, trip.get(Calendar.MINUTE)), 0);
        // Calendar keeps the current milliseconds unless they are cleared, so this makes the trip
        // fall on a whole minute.
        trip.set(Calendar.MILLISECOND, 0);
        // Whole seconds left; a past trip gives a negative number, which is clamped to 0.
        long left = Math.max(0, (trip.getTimeInMillis() - System.currentTimeMillis()) / 1000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < UNIT_KEYS.length; i++) {
            if (sP.getBoolean(UNIT_KEYS[i] + cdID, true)) {
                // With 90061 seconds left and every unit on, this shows 1 of each unit; with hours
                // off it shows 1 days, 61 minutes and 1 seconds.
                text.append(left / UNIT_SECONDS[i]).append(' ').append(UNIT_NAMES[i]).append('\n');
                left %= UNIT_SECONDS[i];
            }
        }
        // trim removes the last newline; with every unit switched off the text is empty.
        countdown.setText(text.toString().trim());
    }
}
