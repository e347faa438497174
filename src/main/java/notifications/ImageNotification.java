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
 * Text and the click target are shared between both layouts, but each layout gets its own images.
 */
public class ImageNotification extends RemoteNotificationBase {

    /**
     * Populate views for image notification
     * @param layout RemoteViews layout
     * @param data Notification data
     * @param pendingIntent Click handler intent
     */
    private void populateImageViews(RemoteViews layout, NotificationData data, PendingIntent pendingIntent) {
        // Title
        String title = data.getTitle();
        if (!TextUtils.isEmpty(title)) {
            setText(layout, ViewIds.title, title);
        }
        
        // Message
        String message = data.getMessage();
        if (!TextUtils.isEmpty(message)) {
            setText(layout, ViewIds.message, message);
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
        
        // Populate both layouts with text content
        populateImageViews(compactView, data, clickPendingIntent);
        // Populating sets only title, message and click. The images below are written per layout
        // afterwards.
        populateImageViews(expandedView, data, clickPendingIntent);
        
        // Set images
        
        // Large icon (compact layout only)
        Bitmap largeIcon = data.getLargeIcon();
        // The large icon is written only to the compact view. The expanded view's largeIcon is
        // never touched.
        if (largeIcon != null) {
            setVisibility(compactView, ViewIds.largeIcon, View.VISIBLE);
            setImageBitmap(compactView, ViewIds.largeIcon, largeIcon);
        }
        
        // Big Image (compact layout)
        Bitmap bigImage = data.getBigImage();
        // The compact image comes from getBigImage, while the expanded view's same id is filled
        // from getImage. Neither call changes visibility.
        if (bigImage != null) {
            setImageBitmap(compactView, ViewIds.image, bigImage);
        }
        
        // Image (expanded layout)
        Bitmap image = data.getImage();
        if (image != null) {
            setImageBitmap(expandedView, ViewIds.image, image);
        }
        
        // Build and return notification
        return buildNotification(data, compactView, expandedView, builder);
    }
    
    public int getLayoutResId() {
        return Layouts.image;
    }
    
    /**
     * Get appropriate compact layout based on Android version
     * @return Compact layout resource ID
     */
    public int getCompactLayoutResId() {
        // Android 12 (S) and later use imageCompact. Earlier versions use imageCompactLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Layouts.imageCompact;
        } else {
            return Layouts.imageCompactLegacy;
        }
    }
}
