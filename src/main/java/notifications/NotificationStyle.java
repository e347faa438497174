package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import model.NotificationData;

/**
 * Contract for every style: turn NotificationData into a built Notification, using the caller's
 * builder and click intent.
 */
public interface NotificationStyle {
    /**
     * Create a notification with this style
     * @param data Notification content
     * @param context Application context
     * @param builder Notification CompatBuilder
     * @param clickPendingIntent Click handler intent
     * @return Built notification
     */
    Notification createNotification(NotificationData data, Context context, 
                                   NotificationCompat.Builder builder, PendingIntent clickPendingIntent);
}
