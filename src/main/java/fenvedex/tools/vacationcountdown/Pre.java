/*
 * First-run setup screen that asks for a destination and a trip date, then stores them in the
 * default SharedPreferences. If a "place" is already saved, it opens MainActivity and finishes
 * straight away. Otherwise, the date picker writes the chosen year, month and day into mCalendar,
 * and the display text is formatted from it. On save, the fields are written to preferences, and
 * MainActivity opens only if the destination is not empty and the date falls after today.
 * Otherwise a toast explains what to fix.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Pre extends Activity {
    private TextView mDateDisplay;
    private int mYear;
    private int mMonth;
    private int mDay;
    Context context;
    Calendar mCalendar;
    Calendar now;
    SimpleDateFormat dateFormat;
    /**
     * Used for the date text shown on screen, which is also the text stored as "eventDate".
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    EditText destInput;
    int criticalUpdateVersion = 21;
    View dummy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre);

        String place = PreferenceManager.getDefaultSharedPreferences(this).getString("place", "");

        context = this;
        dateFormat = new SimpleDateFormat(DATE_FORMAT);
        mCalendar = Calendar.getInstance();
        now = Calendar.getInstance();


        // An empty string means setup has not been done yet.
        if (!place.isEmpty()) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
        }

        // capture our View elements
        final Calendar cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        mDateDisplay = findViewById(R.id.dateInput);
        ImageButton calButton = findViewById(R.id.cal1);
        Button ppButton = findViewById(R.id.ppButton);

        // add a click listener to the button
        calButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker(v);
            }
        });

        // display the current date (this method is below)
        updateDisplay();

        final Button saveButton = findViewById(R.id.savePRE);

        destInput = findViewById(R.id.destInput);
        dummy = findViewById(R.id.focus_thief);
        // Focus goes to this view, so destInput is not focused when the screen opens.
        dummy.requestFocus();

        destInput.setSingleLine(true);
        destInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        destInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, the keyboard is hidden and the caret removed. Returning false lets the
                // default Done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    destInput.clearFocus();
                    destInput.setCursorVisible(false);

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(destInput.getWindowToken(),0);

                }
                return false;
            }
        });

        ppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( getResources().getString(R.string.pplink)));
                startActivity(intent);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All these values are saved before the checks below. An empty place or a past
                // date is therefore stored even when the screen stays open.
                String place = destInput.getText().toString();
                savePreferences("place", place);
                // Calendar.MONTH counts from 0, so adding 1 stores months as 1 to 12. For example,
                // March is stored as 3.
                int month = mCalendar.get(Calendar.MONTH) + 1;
                String monthName = Misc.getMonthName(month);
                // Only the date is ever changed by the picker. Hour and minute therefore come from
                // when the screen was created.
                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                savePreferences("triphour", hour);
                savePreferences("month", month);
                savePreferences("monthname", monthName);
                savePreferences("year", mCalendar.get(Calendar.YEAR));
                savePreferences("day", mCalendar.get(Calendar.DAY_OF_MONTH));
                // The minute is stored twice: as a String under "minute" and as an int under
                // "tripmin".
                savePreferences("minute", "" + mCalendar.get(Calendar.MINUTE));
                int min = mCalendar.get(Calendar.MINUTE);
                savePreferences("tripmin", min);

                savePreferences("eventDate", mDateDisplay.getText().toString());

                boolean future = true;
                // Choosing today's date is rejected even though mCalendar is still a little ahead
                // of now. Otherwise, any date before now is rejected.
                if ((now.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) && (now.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH)) && (now.get(Calendar.DAY_OF_MONTH) == mCalendar.get(Calendar.DAY_OF_MONTH)))
                    future = false;
                else if (mCalendar.before(now))
                    future = false;
                else
                    future = true;

                boolean isEmpty = place.isEmpty();
                // The failure cases are checked in order. A bad date together with an empty place
                // gets one combined message rather than two.
                if (future && !isEmpty) {
                    Intent intent = new Intent(v.getContext(), MainActivity.class);
                    startActivity(intent);
                    finish();

                } else if (!future && isEmpty) {
                    Toast.makeText(Pre.this, getResources().getString(R.string.enterdestdate), Toast.LENGTH_LONG).show();
                } else if (!future) {
                    Toast.makeText(Pre.this, getResources().getString(R.string.futuredate), Toast.LENGTH_LONG).show();
                } else if (isEmpty) {
                    Toast.makeText(Pre.this, getResources().getString(R.string.enterdest), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    // updates the date in the TextView
    private void updateDisplay() {
        mDateDisplay.setText(
                new StringBuilder()
                        .append(dateFormat.format(mCalendar.getTime())));
    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // monthOfYear counts from 0, like Calendar.MONTH, so it is set without adjustment.
                // The stored fields also seed the picker the next time it opens.
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;

                    mCalendar.set(Calendar.YEAR, mYear);
                    mCalendar.set(Calendar.MONTH, mMonth);
                    mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                    // A pattern of four or more M letters gives the full month name, and
                    // Locale.ENGLISH keeps it in English. The save button later overwrites this
                    // with Misc.getMonthName.
                    String monthName = new SimpleDateFormat("MMMMMMMMM", Locale.ENGLISH).format(mCalendar.getTime());
                    Log.d("", monthName);
                    savePreferences("monthname", monthName);

                    updateDisplay();
                }
            };

    /**
     * Each overload opens the default preferences and calls apply(), which writes to disk
     * asynchronously without reporting failure.
     */
    private void savePreferences(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void savePreferences(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void savePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void showDatePicker(View v) {

        // Opens at the last chosen date, or at today before any choice. Cancelling leaves
        // mCalendar unchanged.
        DatePickerDialog datePicker = new DatePickerDialog(v.getContext(), R.style.DateDialogTheme1, mDateSetListener, mYear, mMonth, mDay);
        datePicker.setCancelable(true);
        datePicker.show();
    }
}
