/*
 * Handles a reminder alarm's broadcast by posting the notification for the intent's trip key and
 * lead index; a missing lead extra falls back to 0, the one-year reminder.
 */
package fenvedex.tools.vacationcountdown.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by a trip reminder's alarm; posts its notification.
 */
public class TripReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationHelper(context).showReminder(intent.getStringExtra(NotificationHelper.EXTRA_TRIP),
                intent.getIntExtra(NotificationHelper.EXTRA_LEAD, 0));
    }
}
