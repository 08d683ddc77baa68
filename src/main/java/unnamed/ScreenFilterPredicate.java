/*
 * A predicate over a ScreenStack's children, chosen by kind; every kind rejects the stack's
 * current top. Kind 0 takes a ScreenStackFragment and also requires c() to be true. Kind 1 and any
 * other value take a ScreenItem and test only that it is not the top.
 */
package unnamed;

import com.swmansion.rnscreens.ScreenStackFragment;

import kotlin.jvm.functions.Function1;

public final class ScreenFilterPredicate implements Function1 {

    public final int kind;

    public final ScreenStack owner;

    public ScreenFilterPredicate(int kind, ScreenStack owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        boolean result = false;
        switch (this.kind) {
            case 0:
                ScreenStackFragment fragment = (ScreenStackFragment) value;
                fragment.getClass();
                // This is an identity comparison, not equals.
                result = fragment != this.owner.top && fragment.c();
                break;
            case 1:
                ScreenItem item = (ScreenItem) value;
                item.getClass();
                result = item != this.owner.top;
                break;
            default:
                ScreenItem other = (ScreenItem) value;
                other.getClass();
                result = other != this.owner.top;
        }

        return result;
    }
}
