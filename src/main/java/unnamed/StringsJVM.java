package unnamed;

import kotlin.text.StringsKt;

// A set mask bit means the argument takes its default: 2 startIndex, 4 case-sensitive.
public final class StringsJVM {

    public static int lastIndexOf(String s, char ch, int startIndex, int mask) {
        return StringsKt.lastIndexOf(s, ch, (mask & 2) != 0 ? s.length() - 1 : startIndex, (mask & 4) == 0);
    }

    public static int indexOf(String s, char ch, int startIndex, int mask) {
        return StringsKt.indexOf(s, ch, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0);
    }

    public static boolean contains(String s, char ch) {
        return s.indexOf(ch) >= 0;
    }
}
