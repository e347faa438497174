/*
 * Builds a notification from two custom layouts. The compact layout carries a colored logo bar,
 * the message and the large icon. The expanded layout carries headline texts, two accent-colored
 * promo bitmaps and a main image scaled to a fixed size. createNotification inflates both
 * RemoteViews, fills the compact one through populateHeaderViews and the expanded one through
 * populateBigImageViews, then passes both to buildNotification, which sets them on the caller's
 * builder under DecoratedCustomViewStyle and builds. Optional fields change a view only when their
 * value is non-empty or non-null, and both layouts get the same click intent on their root view.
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

public class BigImageNotification extends RemoteNotificationBase {

    /**
     * Populate views for big image notification (shown in expanded view)
     * @param context Application context
     * @param layout RemoteViews layout
     * @param data Notification data
     * @param pendingIntent Click handler intent
     */
    private void populateBigImageViews(Context context, RemoteViews layout, NotificationData data, PendingIntent pendingIntent) {
        // Big image headline
        String headline = data.getImageHeadline();
        // The image headline view is revealed and filled only when there is text for it; a null or
        // empty headline leaves that view as the layout defines it.
        if (!TextUtils.isEmpty(headline)) {
            setVisibility(layout, ViewIds.imageHeadline, View.VISIBLE);
            setText(layout, ViewIds.imageHeadline, headline);
        }
        
        // Headline title
        String headlineTitle = data.getHeadlineTitle();
        if (!TextUtils.isEmpty(headlineTitle)) {
            setText(layout, ViewIds.headlineTitle, headlineTitle);
        }
        
        // Promo icons
        String accentColor = data.getAccentColor();
        // Promo bitmaps are drawn only when an accent color is given; an empty color leaves both
        // promo views untouched.
        if (!TextUtils.isEmpty(accentColor)) {
            // Sizes in dp converted to pixels
            int iconWidth = DisplayUtils.dpToPx(context, 80);
            int iconHeight = DisplayUtils.dpToPx(context, 30);
            int radius = DisplayUtils.dpToPx(context, 10);
            // offset is one and a half radii truncated to an int: a 20 px radius gives 30, and a
            // 21 px radius gives 31 (31.5 cut down). The diameter, radius * 2, is passed alongside
            // it.
            int offset = (int)(radius * 1.5);
            
            // Left promo icon
            Bitmap leftIcon = BitmapUtils.createPromoIconBitmap(iconWidth, iconHeight, offset, radius * 2, accentColor);
            // Right promo icon (same as left)
            Bitmap rightIcon = BitmapUtils.createPromoIconBitmap(iconWidth, iconHeight, offset, radius * 2, accentColor);
            
            // Each promo view is revealed and filled only when its own bitmap is non-null, with
            // left and right checked separately.
            if (leftIcon != null) {
                setVisibility(layout, ViewIds.leftPromoIcon, View.VISIBLE);
                setImageBitmap(layout, ViewIds.leftPromoIcon, leftIcon);
            }
            
            if (rightIcon != null) {
                setVisibility(layout, ViewIds.rightPromoIcon, View.VISIBLE);
                setImageBitmap(layout, ViewIds.rightPromoIcon, rightIcon);
            }
        }
        
        // Text content (headline, caption)
        String headlineText = data.getHeadline();
        // Headline and caption are written with no emptiness check, so these two views are always
        // overwritten with whatever the data holds.
        setText(layout, ViewIds.headline, headlineText);
        
        String caption = data.getCaption();
        setText(layout, ViewIds.caption, caption);
        
        // Image (main content)
        setVisibility(layout, ViewIds.contentImage, View.VISIBLE);
        // The content image view is made visible before this check, so it shows whether or not an
        // image is supplied; only its bitmap depends on the check.
        Bitmap image = data.getImage();
        if (image != null) {
            // Scale to a fixed size
            Bitmap resizedImage = Bitmap.createScaledBitmap(
                image, 
                DisplayUtils.dpToPx(context, 360), 
                DisplayUtils.dpToPx(context, 208), 
                false
            );
            setImageBitmap(layout, ViewIds.contentImage, resizedImage);
        }
        
        // Apply colors
        if (!TextUtils.isEmpty(data.getImageHeadlineColor())) {
            // setTextColor skips any string that Color.parseColor rejects, so a malformed color
            // here keeps the layout's own color.
            setTextColor(layout, ViewIds.imageHeadline, data.getImageHeadlineColor());
        }
        
        if (!TextUtils.isEmpty(data.getHeadlineTitleColor())) {
            setTextColor(layout, ViewIds.headlineTitle, data.getHeadlineTitleColor());
        }
        
        if (!TextUtils.isEmpty(data.getBodyTextColor())) {
            // A single body color covers both headline and caption.
            setTextColor(layout, ViewIds.headline, data.getBodyTextColor());
            setTextColor(layout, ViewIds.caption, data.getBodyTextColor());
        }
        
        // Click handler
        setClickIntent(layout, ViewIds.root, pendingIntent);
    }
    
    /**
     * Populate views for header (shown in compact view)
     * @param context Application context
     * @param layout RemoteViews layout
     * @param data Notification data
     * @param pendingIntent Click handler intent
     */
    private void populateHeaderViews(Context context, RemoteViews layout, NotificationData data, PendingIntent pendingIntent) {
        // Logo
        String logoColor = data.getBackgroundColor();
        // The logo is tinted with the background color, not the accent color, and is drawn as a
        // 100 x 17 dp bitmap with 3 dp corners.
        if (!TextUtils.isEmpty(logoColor)) {
            // Create logo bitmap
            int logoWidth = DisplayUtils.dpToPx(context, 100);
            int logoHeight = DisplayUtils.dpToPx(context, 17);
            int logoRadius = DisplayUtils.dpToPx(context, 3);
            
            Bitmap logo = BitmapUtils.createRoundedRectBitmap(logoWidth, logoHeight, logoRadius, logoColor);
            setVisibility(layout, ViewIds.logo, View.VISIBLE);
            setImageBitmap(layout, ViewIds.logo, logo);
        }
        
        // Title/text
        String message = data.getMessage();
        if (!TextUtils.isEmpty(message)) {
            setText(layout, ViewIds.message, message);
        }
        
        // Large icon
        Bitmap largeIcon = data.getLargeIcon();
        if (largeIcon != null) {
            setVisibility(layout, ViewIds.compactLargeIcon, View.VISIBLE);
            setImageBitmap(layout, ViewIds.compactLargeIcon, largeIcon);
        }
        
        // Apply message color
        if (!TextUtils.isEmpty(data.getMessageColor())) {
            setTextColor(layout, ViewIds.message, data.getMessageColor());
        }
        
        // Click handler
        setClickIntent(layout, ViewIds.root, pendingIntent);
    }
    
    @Override
    public Notification createNotification(NotificationData data, Context context,
                                        NotificationCompat.Builder builder, PendingIntent clickPendingIntent) {
        // Create remote views for both layouts
        RemoteViews compactView = new RemoteViews(context.getPackageName(), getCompactLayoutResId());
        // The compact layout id depends on the SDK level, while the expanded one is always
        // Layouts.bigImage.
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), getLayoutResId());
        
        // Populate both layouts
        populateHeaderViews(context, compactView, data, clickPendingIntent);
        populateBigImageViews(context, expandedView, data, clickPendingIntent);
        
        // Build and return notification
        return buildNotification(data, compactView, expandedView, builder);
    }
    
    @Override
    protected Notification buildNotification(NotificationData data, RemoteViews compactView, RemoteViews expandedView, NotificationCompat.Builder builder) {
        // The caller's builder is changed in place. The expanded view serves as both the legacy
        // content view and the big content view, the compact view becomes the custom content view,
        // and setAutoCancel(true) dismisses the notification when it is tapped.
        builder.setContent(expandedView)
                .setCustomContentView(compactView)
                .setCustomBigContentView(expandedView)
                .setTicker(data.getTitle())
                .setAutoCancel(true);
        
        // Apply DecoratedCustomViewStyle for this notification style
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                
        return builder.build();
    }
    
    public int getLayoutResId() {
        return Layouts.bigImage;
    }
    
    /**
     * Get appropriate compact layout based on Android version
     * @return Compact layout resource ID
     */
    public int getCompactLayoutResId() {
        // VERSION_CODES.S is Android 12 (API 31); devices at or above it get decoratedCompact and
        // older ones decoratedCompactLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Layouts.decoratedCompact;
        } else {
            return Layouts.decoratedCompactLegacy;
        }
    }
}
