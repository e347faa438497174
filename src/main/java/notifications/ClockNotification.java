/*
 * Builds a single-layout clock notification. populateClockViews fills the title, the message, an
 * optional timer bitmap and a click intent on the clock root. buildNotification then sets that one
 * view as the custom content view; the expanded view argument is passed as null and never read. On
 * Android 12 and later the system decoration style is applied. Below that the style is cleared and
 * the layout's own app header, icon, name and time are filled in by hand.
 */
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.NotificationData;
import res.Layouts;
import res.ViewIds;

public class ClockNotification extends RemoteNotificationBase {

    /**
     * Populate views for clock notification
     * @param layout RemoteViews layout
     * @param data Notification data
     * @param pendingIntent Click handler intent
     */
    private void populateClockViews(RemoteViews layout, NotificationData data, PendingIntent pendingIntent) {
        // Title
        String title = data.getTitle();
        if (!TextUtils.isEmpty(title)) {
            setText(layout, ViewIds.title, title);
        }
        
        // Headline/body text
        String message = data.getMessage();
        if (!TextUtils.isEmpty(message)) {
            setText(layout, ViewIds.message, message);
        }
        
        // Timer image
        Bitmap timerImage = data.getTimerImage();
        if (timerImage != null) {
            setVisibility(layout, ViewIds.timerImage, View.VISIBLE);
            setImageBitmap(layout, ViewIds.timerImage, timerImage);
        }
        
        // Click handler
        setClickIntent(layout, ViewIds.clockRoot, pendingIntent);
    }
    
    @Override
    public Notification createNotification(NotificationData data, Context context,
                                        NotificationCompat.Builder builder, PendingIntent clickPendingIntent) {
        // Create remote view
        RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutResId());
        
        // Populate view
        populateClockViews(view, data, clickPendingIntent);
        
        // Build and return notification
        return buildNotification(data, view, null, builder);
    }
    
    @Override
    protected Notification buildNotification(NotificationData data, RemoteViews compactView, 
                                           RemoteViews expandedView, NotificationCompat.Builder builder) {
        builder.setCustomContentView(compactView)
                .setTicker(data.getTitle())
                .setAutoCancel(true);
        
        // Apply different style based on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Use DecoratedCustomViewStyle for Android 12+
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            // With the style cleared, the code writes the app icon, name and time into the legacy
            // layout itself. That layout is the one getLayoutResId picks under the same version
            // test.
            builder.setStyle(null);
            
            // Handle special layout fields for pre-Android 12 devices
            setVisibility(compactView, ViewIds.appHeader, View.VISIBLE);
            setImageBitmap(compactView, ViewIds.appIcon, data.getAppIcon());
            setText(compactView, ViewIds.appName, data.getAppName());
            
            // Set time manually for older devices
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String currentTime = dateFormat.format(new Date());
            setText(compactView, ViewIds.time, currentTime);
        }
                
        return builder.build();
    }
    
    public int getLayoutResId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Layouts.clock;
        } else {
            return Layouts.clockLegacy;
        }
    }
}
