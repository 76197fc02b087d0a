package fenvedex.tools.vacationcountdown.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import fenvedex.tools.vacationcountdown.R;
import fenvedex.tools.vacationcountdown.Utils;

/**
 * Trip reminders: an alarm at each lead time before a trip, and the notification it posts.
 */
public class NotificationHelper {
    static final String CHANNEL_ID = "trip_reminders";
    static final String EXTRA_TRIP = "trip";
    static final String EXTRA_LEAD = "lead";
    /**
     * The lead times, in the order of the alarm times in setupNotifications.
     */
    static final String[] LEAD_TIMES = {"1 year", "300 days", "9 months", "8 months", "7 months",
            "6 months", "5 months", "4 months", "100 days", "3 months", "2 months", "40 days",
            "1 month", "20 days", "2 weeks", "10 days", "7 days", "3 days", "24 hours",
            "23 hours 59 minutes", "5 hours", "1 hour"};
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Sets an alarm at each lead time still ahead of the trip tripKey ("", "2" or "3"), in place
     * of the ones set before for that trip; those already past are cancelled.
     */
    public void setupNotifications(String tripKey, Context context) {
        long[] times = {Utils.getAlarm1Year(context, tripKey), Utils.getAlarm300Days(context, tripKey),
                Utils.getAlarm9Months(context, tripKey), Utils.getAlarm8Months(context, tripKey),
                Utils.getAlarm7Months(context, tripKey), Utils.getAlarm6Months(context, tripKey),
                Utils.getAlarm5Months(context, tripKey), Utils.getAlarm4Months(context, tripKey),
                Utils.getAlarm100Days(context, tripKey), Utils.getAlarm3Months(context, tripKey),
                Utils.getAlarm2Months(context, tripKey), Utils.getAlarm40Days(context, tripKey),
                Utils.getAlarm1Month(context, tripKey), Utils.getAlarm20Days(context, tripKey),
                Utils.getAlarm2Weeks(context, tripKey), Utils.getAlarm10Days(context, tripKey),
                Utils.getAlarm7Days(context, tripKey), Utils.getAlarm3Days(context, tripKey),
                Utils.getAlarm24Hours(context, tripKey), Utils.getAlarm23h59m(context, tripKey),
                Utils.getAlarm5Hours(context, tripKey), Utils.getAlarm1Hour(context, tripKey)};
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        for (int lead = 0; lead < times.length; lead++) {
            Intent intent = new Intent(context, TripReminderReceiver.class)
                    .putExtra(EXTRA_TRIP, tripKey).putExtra(EXTRA_LEAD, lead);
            PendingIntent alarm = PendingIntent.getBroadcast(context, requestCode(tripKey, lead), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (times[lead] > now) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, times[lead], alarm);
            } else {
                alarmManager.cancel(alarm);
            }
        }
    }

    /**
     * Posts the reminder naming the trip's destination and the lead time.
     */
    void showReminder(String tripKey, int lead) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Trip reminders", NotificationManager.IMPORTANCE_DEFAULT));
        String place = PreferenceManager.getDefaultSharedPreferences(context).getString("place" + tripKey, "");
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.suitcase)
                .setContentTitle(place)
                .setContentText(LEAD_TIMES[lead] + " until your trip to " + place)
                .setAutoCancel(true)
                .build();
        manager.notify(requestCode(tripKey, lead), notification);
    }

    /**
     * Unique for each trip ("" is 0, "2" is 50, "3" is 51 as hash codes) and lead time.
     */
    private static int requestCode(String tripKey, int lead) {
        return tripKey.hashCode() * 32 + lead;
    }
}
