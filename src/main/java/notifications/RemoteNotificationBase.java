package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import model.NotificationData;

/**
 * Base for styles that render into RemoteViews. Subclasses fill a compact and an expanded layout
 * and hand both to buildNotification. The helpers wrap RemoteViews setters so every style uses the
 * same call shape.
 */
public abstract class RemoteNotificationBase implements NotificationStyle {
    
    /**
     * Helper to build the notification with common settings
     * @param data Notification data
     * @param compactView Compact layout
     * @param expandedView Expanded layout
     * @param builder Notification builder
     * @return Built notification
     */
    protected Notification buildNotification(NotificationData data, RemoteViews compactView, RemoteViews expandedView, NotificationCompat.Builder builder) {
        // The expanded view goes to both setContent and setCustomBigContentView, and the compact
        // view goes to setCustomContentView. Auto-cancel removes the notification when it is
        // tapped.
        builder.setContent(expandedView)
                .setCustomContentView(compactView)
                .setCustomBigContentView(expandedView)
                .setTicker(data.getTitle())
                .setAutoCancel(true);
                
        return builder.build();
    }
    
    /**
     * Set background color helper
     * @param view RemoteViews
     * @param resId View ID
     * @param color Color string
     */
    protected void setBackgroundColor(RemoteViews view, int resId, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; the view
        // then keeps the layout's own color.
        try {
            view.setInt(resId, "setBackgroundColor", Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {
        }
    }
    
    /**
     * Set image bitmap helper
     * @param view RemoteViews
     * @param resId View ID
     * @param bitmap Image bitmap
     */
    protected void setImageBitmap(RemoteViews view, int resId, Bitmap bitmap) {
        view.setImageViewBitmap(resId, bitmap);
    }
    
    /**
     * Set click handler helper
     * @param view RemoteViews
     * @param resId View ID
     * @param pendingIntent Click pending intent
     */
    protected void setClickIntent(RemoteViews view, int resId, PendingIntent pendingIntent) {
        view.setOnClickPendingIntent(resId, pendingIntent);
    }
    
    /**
     * Set text color helper
     * @param view RemoteViews
     * @param resId View ID
     * @param color Color string
     */
    protected void setTextColor(RemoteViews view, int resId, String color) {
        // The method is invoked by name, so the target view must have a setTextColor(int) setter.
        // An unparsable color string leaves the layout's own color.
        try {
            view.setInt(resId, "setTextColor", Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {
        }
    }
    
    /**
     * Set text helper
     * @param view RemoteViews
     * @param resId View ID
     * @param text Text content
     */
    protected void setText(RemoteViews view, int resId, String text) {
        view.setTextViewText(resId, text);
    }
    
    /**
     * Set visibility helper
     * @param view RemoteViews
     * @param resId View ID
     * @param visibility Visibility value
     */
    protected void setVisibility(RemoteViews view, int resId, int visibility) {
        view.setViewVisibility(resId, visibility);
    }
}
