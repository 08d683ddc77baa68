/*
 * Publishes one launcher shortcut, id "open-ai-chat", that opens MainActivity on a section=ai deep
 * link, and can ask the launcher to pin it. setAccentColor stores a validated "#rrggbb" accent in
 * private preferences, then refreshShortcuts republishes unless the shortcut exists with the same
 * recorded accent and brand marker. A rejected publish posts an UpdateShortcutsTask to the main
 * looper 60 seconds later. That task is kept in pendingUpdate so a later refresh can cancel it.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.beldaria.learning.MainActivity;
import com.beldaria.learning.R;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class AiShortcuts {

   public static final AiShortcuts INSTANCE;

   /**
    * Matches '#' plus exactly six hex digits of either case: "#A1b2C3" passes, while "#abc" fails.
    */
   public static final Regex hexColorPattern;

   public static final Handler mainHandler;

   /**
    * The retry waiting on mainHandler, or null; it is cleared before each publish attempt and set
    * only after a failed one.
    */
   public static UpdateShortcutsTask pendingUpdate;

   static {
      INSTANCE = new AiShortcuts();
      hexColorPattern = new Regex("^#[0-9a-fA-F]{6}$");
      mainHandler = new Handler(Looper.getMainLooper());
   }

   /**
    * Callers check for API 25 first, which ShortcutInfo.Builder needs. The adaptive flag, true
    * from API 26, goes to createAccentIcon and also picks the adaptive Icon factory, so the bitmap
    * and the icon type agree.
    */
   public static final ShortcutInfo buildShortcut(Context context, String accent) {
      boolean adaptive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

      Drawable drawable = context.getDrawable(R.drawable.beldaria_ai_shortcut_foreground);
      Icon icon;
      if (drawable != null) {
         // mutate gives this drawable its own state, so drawing the icon cannot change other
         // drawables loaded from the same resource.
         drawable = drawable.mutate();
         Bitmap bitmap = InboxShortcuts.createAccentIcon(InboxShortcuts.INSTANCE, accent, adaptive, drawable, 4);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            icon = Icon.createWithAdaptiveBitmap(bitmap);
         } else {
            icon = Icon.createWithBitmap(bitmap);
         }

         return new ShortcutInfo.Builder(context, "open-ai-chat").setShortLabel("AI Chat").setLongLabel("Open Compass AI Chat").setActivity(new ComponentName(context, MainActivity.class)).setIcon(icon).setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("beldaria:///?section=ai"), context, MainActivity.class)).build();
      } else {
         Checks.fail("Required value was null.");
         return null;
      }
   }

   /**
    * Returns the stored accent only while it still matches hexColorPattern; a missing or malformed
    * value such as "blue" falls back to the fixed default.
    */
   public static String getAccentColor(Context context) {
      SharedPreferences preferences = context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE);
      String accent = preferences.getString("ai-shortcut-accent", null);
      if (accent != null) {
         accent = hexColorPattern.matches(accent) ? accent : null;
         if (accent != null) {
            return accent;
         }
      }

      return "#a49af5";
   }

   /**
    * "requested" means pinning is supported and the launcher accepted the request, not that the
    * user placed the shortcut; other sections and older APIs get "unsupported".
    */
   public static String requestPinShortcut(Context context, String section) {
      context.getClass();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && section.equals("ai")) {
         ShortcutManager manager = context.getSystemService(ShortcutManager.class);
         if (manager.isRequestPinShortcutSupported() && manager.requestPinShortcut(buildShortcut(context, getAccentColor(context)), null)) {
            return "requested";
         }
      }

      return "unsupported";
   }

   public final synchronized void refreshShortcuts(Context context) {
      context.getClass();
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
         return;
      }

      // Publishing is best-effort; runtime failures are ignored.
      try {
         ShortcutManager manager = context.getSystemService(ShortcutManager.class);
         String accent = getAccentColor(context);
         List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
         boolean exists = false;
         if (!shortcuts.isEmpty()) {
            Iterator<ShortcutInfo> iterator = shortcuts.iterator();

            while (iterator.hasNext()) {
               if (Intrinsics.areEqual(iterator.next().getId(), "open-ai-chat")) {
                  exists = true;
                  break;
               }
            }
         }

         // Returns early only when all three tests hold. A changed accent fails the second test,
         // because the recorded value comes from the last successful publish, so the shortcut is
         // rebuilt.
         if (exists
            && Intrinsics.areEqual(context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE).getString("ai-shortcut-published-accent", null), accent)
            && Intrinsics.areEqual(context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE).getString("ai-shortcut-brand", null), "compass")) {
            return;
         }

         UpdateShortcutsTask pending = pendingUpdate;
         if (pending != null) {
            mainHandler.removeCallbacks(pending);
         }

         pendingUpdate = null;
         List list = CollectionsKt.listOf(buildShortcut(context, accent));
         boolean published;
         // updateShortcuts only changes shortcuts that are already published, so a new one must go
         // through addDynamicShortcuts.
         if (exists) {
            published = manager.updateShortcuts(list);
         } else {
            published = manager.addDynamicShortcuts(list);
         }

         // These values are recorded only on success, so after a failed publish the early-return
         // test stays false for the next refresh.
         if (published) {
            context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE).edit().putString("ai-shortcut-published-accent", accent).putString("ai-shortcut-brand", "compass").apply();
         } else {
            // Retry later when the launcher rejected the update.
            Context applicationContext = context.getApplicationContext();
            UpdateShortcutsTask retry = new UpdateShortcutsTask(applicationContext, 6);
            mainHandler.postDelayed(retry, 60000L);
            pendingUpdate = retry;
         }
      } catch (RuntimeException e) {
      }
   }

   /**
    * Invalid values are ignored without a refresh. Lowercasing lets "#ABCDEF" match a stored
    * "#abcdef" and skip the write; the refresh runs either way and decides for itself whether to
    * republish.
    */
   public final synchronized void setAccentColor(Context context, String accent) {
      context.getClass();
      if (!hexColorPattern.matches(accent)) {
         return;
      }

      accent = accent.toLowerCase(Locale.ROOT);
      if (!getAccentColor(context).equals(accent)) {
         context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE).edit().putString("ai-shortcut-accent", accent).apply();
      }

      this.refreshShortcuts(context);
   }
}
