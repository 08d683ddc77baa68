/*
 * A Kotlin one-argument function that tests reference identity against the stored controller: kind
 * 0 compares a TabsScreenFragment's e0 field, and any other kind compares the argument itself.
 */
package unnamed;

import com.swmansion.rnscreens.gamma.tabs.screen.TabsScreenFragment;

import kotlin.jvm.functions.Function1;

public final class IdentityPredicate implements Function1 {
    public final int kind;
    public final TabsController controller;

    public IdentityPredicate(TabsController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object obj) {
        // Identity (==), not equals, is used, so a distinct but equal controller yields false; an
        // argument of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                TabsScreenFragment fragment = (TabsScreenFragment) obj;
                return fragment.e0 == this.controller;
            default:
                TabsController other = (TabsController) obj;
                return other == this.controller;
        }
    }
}
