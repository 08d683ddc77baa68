package unnamed;

import kotlin.text.StringsKt;

public final class TextMatching {

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean sameText(String a, String b) {
        return StringsKt.equals(a, b, true);
    }
}
