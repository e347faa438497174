/*
 * Builds a decorated notification from two custom layouts. populateHeaderViews fills the compact
 * layout with a logo bar tinted by the background color, the message, the large icon and the
 * message color. populateDecoratedViews fills the expanded layout with the large icon as headline
 * icon, the headline title, two accent-colored promo bitmaps, headline and caption, and a main
 * image scaled to 180 x 104 dp. buildNotification then puts both views on the caller's builder
 * under DecoratedCustomViewStyle and builds. The same large icon bitmap and the same click intent
 * appear in both layouts.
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

public class DecoratedNotification extends RemoteNotificationBase {

    /**
     * Populate views for decorated notification (shown in expanded view)
     * @param context Application context
     * @param layout RemoteViews layout
     * @param data Notification data
     * @param pendingIntent Click handler intent
     */
    private void populateDecoratedViews(Context context, RemoteViews layout, NotificationData data, PendingIntent pendingIntent) {
        // Headline large icon
        Bitmap headlineLargeIcon = data.getLargeIcon();
        // The large icon fills the headline icon here and is used again by populateHeaderViews for
        // the compact view.
        if (headlineLargeIcon != null) {
            setVisibility(layout, ViewIds.headlineLargeIcon, View.VISIBLE);
            setImageBitmap(layout, ViewIds.headlineLargeIcon, headlineLargeIcon);
        }
        
        // Headline title
        String headlineTitle = data.getHeadlineTitle();
        if (!TextUtils.isEmpty(headlineTitle)) {
            setText(layout, ViewIds.headlineTitle, headlineTitle);
        }
        
        // Promo icons
        String accentColor = data.getAccentColor();
        if (!TextUtils.isEmpty(accentColor)) {
            // Sizes in dp converted to pixels
            int iconWidth = DisplayUtils.dpToPx(context, 80);
            int iconHeight = DisplayUtils.dpToPx(context, 30);
            int radius = DisplayUtils.dpToPx(context, 10);
            // offset is 1.5 radii truncated: a 10 px radius gives 15, and an 11 px radius gives 16
            // (16.5 cut down). The diameter, radius * 2, is passed alongside it.
            int offset = (int)(radius * 1.5);
            
            // Left promo icon
            Bitmap leftIcon = BitmapUtils.createPromoIconBitmap(iconWidth, iconHeight, offset, radius * 2, accentColor);
            // Right promo icon (same as left)
            Bitmap rightIcon = BitmapUtils.createPromoIconBitmap(iconWidth, iconHeight, offset, radius * 2, accentColor);
            
            // Each promo view is revealed only when its own bitmap is non-null, with left and
            // right checked separately.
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
        String headline = data.getHeadline();
        // Headline and caption are set without an emptiness check, so they always overwrite the
        // layout's text.
        setText(layout, ViewIds.headline, headline);
        
        String caption = data.getCaption();
        setText(layout, ViewIds.caption, caption);
        
        // Image (main content)
        setVisibility(layout, ViewIds.contentImage, View.VISIBLE);
        // The content image view was made visible above, whatever the outcome of this check.
        Bitmap image = data.getImage();
        if (image != null) {
            // Scale to a fixed size
            Bitmap resizedImage = Bitmap.createScaledBitmap(
                image, 
                DisplayUtils.dpToPx(context, 180), 
                DisplayUtils.dpToPx(context, 104), 
                false
            );
            // The image is stretched to exactly 180 x 104 dp, ignoring the source aspect ratio,
            // and sampled nearest-neighbour because filter is false.
            setImageBitmap(layout, ViewIds.contentImage, resizedImage);
        }
        
        // Apply colors
        if (!TextUtils.isEmpty(data.getHeadlineTitleColor())) {
            // setTextColor skips strings that Color.parseColor cannot read, leaving the layout's
            // color.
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
        // The logo is drawn only when a background color is set, as a 100 x 17 dp bitmap with 3 dp
        // corners in that color.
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
            // The message color is applied whether or not a message was set above.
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
        // Layouts.decorated.
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), getLayoutResId());
        
        // Populate both layouts
        populateHeaderViews(context, compactView, data, clickPendingIntent);
        populateDecoratedViews(context, expandedView, data, clickPendingIntent);
        
        // Build and return notification
        return buildNotification(data, compactView, expandedView, builder);
    }
    
    @Override
    protected Notification buildNotification(NotificationData data, RemoteViews compactView, RemoteViews expandedView, NotificationCompat.Builder builder) {
        // The caller's builder is changed in place. The expanded view serves as both the legacy
        // content view and the big content view, and setAutoCancel(true) dismisses the
        // notification on tap.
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
        return Layouts.decorated;
    }
    
    /**
     * Get appropriate compact layout based on Android version
     * @return Compact layout resource ID
     */
    public int getCompactLayoutResId() {
        // VERSION_CODES.S is Android 12 (API 31); older devices get decoratedCompactLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Layouts.decoratedCompact;
        } else {
            return Layouts.decoratedCompactLegacy;
        }
    }
}
