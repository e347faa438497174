/*
 * Builds a standard notification whose compact and expanded layouts receive identical content.
 * createNotification runs populateStandardViews on each layout, then uses the inherited
 * buildNotification. populateStandardViews sets the title and message when they are non-empty,
 * applies the background color to the root, and reveals the large icon. It also fills a header
 * text and a rounded header icon drawn in the accent color. Because population runs once per
 * layout, the header bitmap is created twice.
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

import model.NotificationData;
import res.Layouts;
import res.ViewIds;
import util.BitmapUtils;
import util.DisplayUtils;

public class StandardNotification extends RemoteNotificationBase {

    /**
     * Populate views for standard notification
     * @param context Application context
     * @param layout RemoteViews layout
     * @param data Notification data
     * @param pendingIntent Click handler intent
     */
    private void populateStandardViews(Context context, RemoteViews layout, NotificationData data, PendingIntent pendingIntent) {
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
        
        // Background color
        String bgColor = data.getBackgroundColor();
        if (!TextUtils.isEmpty(bgColor)) {
            // setBackgroundColor ignores a string that Color.parseColor rejects, so the root keeps
            // the layout's color.
            setBackgroundColor(layout, ViewIds.root, bgColor);
        }
        
        // Large icon
        Bitmap largeIcon = data.getLargeIcon();
        if (largeIcon != null) {
            setVisibility(layout, ViewIds.largeIcon, View.VISIBLE);
            setImageBitmap(layout, ViewIds.largeIcon, largeIcon);
        }
        
        // Header and header icon
        String headerText = data.getHeaderText();
        String headerIconColor = data.getAccentColor();
        // Header text and header icon are checked independently, so either can appear without the
        // other.
        if (!TextUtils.isEmpty(headerText)) {
            setText(layout, ViewIds.headerText, headerText);
        }
        if (!TextUtils.isEmpty(headerIconColor)) {
            // Convert dp to pixels for consistent sizing
            int widthPx = DisplayUtils.dpToPx(context, 64);
            int heightPx = DisplayUtils.dpToPx(context, 34);
            // The 17 dp radius is exactly half the 34 dp height of the 64 dp wide bitmap.
            int radiusPx = DisplayUtils.dpToPx(context, 17);
            Bitmap headerIcon = BitmapUtils.createRoundedRectBitmap(widthPx, heightPx, radiusPx, headerIconColor);
            if (headerIcon != null) {
                // The container view is made visible, but the bitmap is set on the separate
                // headerIcon view.
                setVisibility(layout, ViewIds.headerIconContainer, View.VISIBLE);
                setImageBitmap(layout, ViewIds.headerIcon, headerIcon);
            }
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
        populateStandardViews(context, compactView, data, clickPendingIntent);
        // The same routine fills the expanded layout, so both views show the same fields.
        populateStandardViews(context, expandedView, data, clickPendingIntent);
        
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
        // VERSION_CODES.S is Android 12 (API 31); it decides between standardCompact and
        // standardCompactLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Layouts.standardCompact;
        } else {
            return Layouts.standardCompactLegacy;
        }
    }
}
