/*
 * A Runnable that refreshes one set of launcher shortcuts for the given context. Kind 1 updates
 * the inbox shortcuts, kind 6 refreshes the AI ones, and any other kind does nothing.
 */
package unnamed;

import android.content.Context;

public final class UpdateShortcutsTask implements Runnable {

    public final Context context;

    public final int kind;

    public UpdateShortcutsTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                InboxShortcuts.INSTANCE.updateShortcuts(context);
                break;
            case 6:
                AiShortcuts.INSTANCE.refreshShortcuts(context);
                break;
        }
    }
}
