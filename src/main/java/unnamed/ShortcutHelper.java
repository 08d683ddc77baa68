package unnamed;

import android.content.pm.ShortcutInfo;

public final class ShortcutHelper {

    public static ShortcutInfo toShortcutInfo(Object shortcut) {
        return (ShortcutInfo) shortcut;
    }
}
