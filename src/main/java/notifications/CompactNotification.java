package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import model.NotificationData;
import res.Layouts;
import res.ViewIds;

/**
 * Same as the standard style but without header text or header icon. The expanded view also uses
 * Layouts.standard.
 */
public class CompactNotification extends RemoteNotificationBase {

    /**
     * Populate views for compact notification
     * @param layout RemoteViews layout
     * @param data Notification data
     * @param pendingIntent Click handler intent
     */
    private void populateCompactViews(RemoteViews layout, NotificationData data, PendingIntent pendingIntent) {
        // Title
        String title = data.getTitle();
        // Null or empty title and message are skipped, so the layout's own text remains.
        if (!TextUtils.isEmpty(title)) {
            setText(layout, ViewIds.title, title);
        }
        
        // Message
        String message = data.getMessage();
        if (!TextUtils.isEmpty(message)) {
            setText(layout, ViewIds.message, message);
        }
        
        // Background color
        String bgColor = data.getBackgroundColor();
        if (!TextUtils.isEmpty(bgColor)) {
            setBackgroundColor(layout, ViewIds.root, bgColor);
        }
        
        // Large icon
        Bitmap largeIcon = data.getLargeIcon();
        // The large icon view is made visible only when a bitmap is supplied.
        if (largeIcon != null) {
            setVisibility(layout, ViewIds.largeIcon, View.VISIBLE);
            setImageBitmap(layout, ViewIds.largeIcon, largeIcon);
        }
        
        // Click handler
        setClickIntent(layout, ViewIds.root, pendingIntent);
    }
    
    @Override
    public Notification createNotification(NotificationData data, Context context,
                                        NotificationCompat.Builder builder, PendingIntent clickPendingIntent) {
        // Create remote views for both layouts
        RemoteViews compactView = new RemoteViews(context.getPackageName(), getCompactLayoutResId());
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), getLayoutResId());
        
        // Populate both layouts
        populateCompactViews(compactView, data, clickPendingIntent);
        // The same populate step runs on both layouts, so compact and expanded content match.
        populateCompactViews(expandedView, data, clickPendingIntent);
        
        // Build and return notification
        return buildNotification(data, compactView, expandedView, builder);
    }
    
    public int getLayoutResId() {
        return Layouts.standard;
    }
    
    /**
     * Get appropriate compact layout based on Android version
     * @return Compact layout resource ID
     */
    public int getCompactLayoutResId() {
        // Android 12 (S) and later use standardCompact. Earlier versions use
        // standardCompactLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Layouts.standardCompact;
        } else {
            return Layouts.standardCompactLegacy;
        }
    }
}
