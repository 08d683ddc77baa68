/*
 * Publishes a dynamic launcher shortcut and redraws home-screen widgets using an accent color
 * stored in the "beldaria-native" preferences. setAccentColor validates and stores the color, then
 * calls refreshWidgets, which redraws every InboxWidget and calls updateShortcuts. updateShortcuts
 * republishes the "capture-inbox-live" shortcut only when the recorded published accent differs or
 * the shortcut is absent. The synchronized methods lock the receiving object, and Java monitors
 * are reentrant, so their nested calls do not block. pendingUpdate and mainHandler are static
 * state shared for delayed retries.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.beldaria.learning.CaptureActivity;
import com.beldaria.learning.InboxWidget;
import com.beldaria.learning.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class InboxShortcuts {

    /**
     * Holds the last retry task posted to mainHandler so that a later update can cancel it.
     */
    public static UpdateShortcutsTask pendingUpdate;
    public static final InboxShortcuts INSTANCE = new InboxShortcuts();
    /**
     * Bound to the main looper, so retry tasks run on the UI thread whichever thread called
     * updateShortcuts.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Below API 25 it calls Checks.fail and returns null.
     */
    public final ShortcutInfo createShortcut(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Checks.fail("Check failed.");
            return null;
        }
        // Mask 12 sets bits 4 and 8, so fullCircle is false and the drawable is dropped, giving a
        // plus with 15 px strokes and 60 px arms; on API 26+ the whole bitmap is filled.
        Bitmap icon = createAccentIcon(this, getAccentColor(context), Build.VERSION.SDK_INT >= Build.VERSION_CODES.O, null, 12);
        Icon shortcutIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Icon.createWithAdaptiveBitmap(icon) : Icon.createWithBitmap(icon);
        return new ShortcutInfo.Builder(context, "capture-inbox-live").setShortLabel("Inbox").setLongLabel("Add to Inbox").setActivity(new ComponentName(context, MainActivity.class)).setIcon(shortcutIcon).setIntent(new Intent(context, CaptureActivity.class).setAction("com.beldaria.learning.CAPTURE_INBOX")).build();
    }

    /**
     * Below API 25 ShortcutManager does not exist, so the method returns at once. Any
     * RuntimeException is swallowed, which leaves the recorded accent unchanged so the next call
     * tries again.
     */
    public final synchronized void updateShortcuts(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            String accentColor = getAccentColor(context);
            SharedPreferences prefs = context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE);
            // getAccentColor never returns an empty string, so this empty default means the first
            // call never skips publishing.
            String publishedAccent = prefs.getString("inbox-published-accent", "");
            // Skip when the shortcut is already published with the current accent.
            if (Intrinsics.areEqual(publishedAccent, accentColor)) {
                // A matching accent alone is not enough; the id must also still be among the
                // dynamic shortcuts.
                List<ShortcutInfo> dynamicShortcuts = shortcutManager.getDynamicShortcuts();
                if (!dynamicShortcuts.isEmpty()) {
                    Iterator<ShortcutInfo> it = dynamicShortcuts.iterator();
                    while (it.hasNext()) {
                        if (Intrinsics.areEqual(it.next().getId(), "capture-inbox-live")) {
                            return;
                        }
                    }
                }
            }
            // Cancels the earlier retry first, so retries posted here do not pile up.
            UpdateShortcutsTask updateShortcutsTask = pendingUpdate;
            if (updateShortcutsTask != null) {
                mainHandler.removeCallbacks(updateShortcutsTask);
            }
            if (shortcutManager.isRateLimitingActive()) {
                // Retry in a minute while the launcher is rate limiting.
                UpdateShortcutsTask retryTask = new UpdateShortcutsTask(context, 1);
                mainHandler.postDelayed(retryTask, 60000L);
                pendingUpdate = retryTask;
            } else {
                // The accent is recorded only when addDynamicShortcuts reports success, so a
                // rejected add is attempted again on the next call.
                if (shortcutManager.addDynamicShortcuts(CollectionsKt.listOf(createShortcut(context)))) {
                    context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE).edit().putString("inbox-published-accent", accentColor).apply();
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * onUpdate runs only when at least one InboxWidget is placed; the shortcut check runs in
     * either case.
     */
    public final synchronized void refreshWidgets(Context context) {
        Context applicationContext = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(applicationContext);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(applicationContext, InboxWidget.class));
        if (appWidgetIds.length != 0) {
            new InboxWidget().onUpdate(applicationContext, appWidgetManager, appWidgetIds);
        }
        updateShortcuts(applicationContext);
    }

    /**
     * A missing or malformed value falls back to "#a49af5"; a valid value is returned with its
     * stored case.
     */
    public static String getAccentColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE);
        String accent = prefs.getString("inbox-accent", "#a49af5");
        if (accent != null && Pattern.compile("^#[0-9a-fA-F]{6}$").matcher(accent).matches()) {
            return accent;
        }
        return "#a49af5";
    }

    /**
     * Draws a 324x324 icon. Bits of defaultsMask override the arguments: 2 turns the fill off, 4
     * selects the smaller circle and longer, thicker arms, and 8 ignores the drawable.
     */
    public static Bitmap createAccentIcon(InboxShortcuts inboxShortcuts, String accentColor, boolean fillBackground, Drawable drawable, int defaultsMask) {
        boolean fill = (defaultsMask & 2) != 0 ? false : fillBackground;
        boolean fullCircle = (defaultsMask & 4) == 0;
        Drawable glyph = (defaultsMask & 8) != 0 ? null : drawable;
        Bitmap bitmap = Bitmap.createBitmap(324, 324, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = Color.parseColor(accentColor);
        paint.setColor(color);
        if (fill) {
            canvas.drawColor(color);
        } else {
            // Radius 162 touches the bitmap edges; radius 150 leaves a 12 px margin.
            canvas.drawCircle(324 / 2f, 324 / 2f, fullCircle ? 162.0f : 150.0f, paint);
        }
        // Each sRGB channel is converted to linear light before the luminance weights are applied.
        Iterable channels = CollectionsKt.listOf(new Integer[]{Color.red(color), Color.green(color), Color.blue(color)});
        ArrayList linearChannels = new ArrayList(CollectionsKt.collectionSizeOrDefault(channels, 10));
        Iterator it = channels.iterator();
        while (it.hasNext()) {
            double channel = ((Number) it.next()).intValue() / 255.0d;
            linearChannels.add(Double.valueOf(channel <= 0.04045d ? channel / 12.92d : Math.pow((channel + 0.055d) / 1.055d, 2.4d)));
        }
        // Relative luminance of the accent picks a dark or white foreground.
        paint.setColor(((((Number) linearChannels.get(0)).doubleValue() * 0.2126d) + (((Number) linearChannels.get(1)).doubleValue() * 0.7152d) + (((Number) linearChannels.get(2)).doubleValue() * 0.0722d)) > 0.179d ? Color.rgb(23, 24, 28) : Color.WHITE);
        // For the default #a49af5 the linear channels come to about 0.371, 0.323 and 0.913, giving
        // a luminance near 0.376, which is above 0.179, so the foreground is rgb(23,24,28).
        if (glyph != null) {
            glyph.setTint(paint.getColor());
            glyph.setBounds(84, 84, 240, 240);
            glyph.draw(canvas);
        } else {
            // When fullCircle is true, the plus uses 12 px strokes and arms of 60 × 0.675 = 40.5
            // px on each side of the center.
            float strokeWidth = fullCircle ? 12.0f : 15.0f;
            float center = 162;
            float armLength = fullCircle ? 60.0f * 0.675f : 60.0f;
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(center - armLength, center, center + armLength, center, paint);
            canvas.drawLine(center, center - armLength, center, center + armLength, paint);
        }
        return bitmap;
    }

    /**
     * Input that is not "#" plus six hex digits is ignored with no refresh. Lowercasing lets
     * "#A49AF5" match a stored "#a49af5". The refresh runs even when the value is unchanged;
     * updateShortcuts then skips republishing.
     */
    public final synchronized void setAccentColor(Context context, String accentColor) {
        if (!Pattern.compile("^#[0-9a-fA-F]{6}$").matcher(accentColor).matches()) {
            return;
        }
        String lowerCase = accentColor.toLowerCase(Locale.ROOT);
        if (!getAccentColor(context).equals(lowerCase)) {
            SharedPreferences prefs = context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE);
            prefs.edit().putString("inbox-accent", lowerCase).apply();
        }
        refreshWidgets(context);
    }
}
