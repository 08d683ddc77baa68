/*
 * Throws Kotlin's exception for a when expression with no matching branch.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class Unreachable {

    public static void noBranch() {
        throw new NoWhenBranchMatchedException();
    }
}
