/*
 * Gathers unrelated helpers in one class whose instances differ only in the kind field. The
 * helpers cover URL percent-encoding, percent-decoding and query splitting and joining; toolbar
 * title and accessibility role lookups; a file queue of shared notes in the app's inbox-captures
 * folder; cipher-suite lookups; SSL socket adapter selection; WebView boundary stubs; and
 * type-system queries that forward to TypeOps with this object as context. The three static
 * synchronized capture methods all lock the class, so within one process saving, reading and
 * deleting captures never interleave. A consumer reads a capture with findInboxCaptureJson and
 * then removes it with deleteInboxCapture to reach the next one. register and getOrCreate share
 * the static CipherSuiteEntry.instances map.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beldaria.learning.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.CollectionToArray;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getReturnType, convert and toString read kind. Every other method behaves the same for
 * every instance, so any of the shared constants can serve wherever one of these interfaces is
 * needed.
 */
public class NativeBridge implements SocketAdapterFactory, TypeSystemContext, WebViewFactoryBridge, ValueConverter,
        EventCallback, TypeFilter, TypeObserver, SourceMarker {
    /**
     * Shared instances built with kinds 1 to 3 and 5 to 12. VARIANT_5 and VARIANT_6 are the only
     * ones whose kind changes a result. The rest get STRING from getReturnType and URI-to-string
     * from convert.
     */
    public static final NativeBridge VARIANT_1 = new NativeBridge(1);
    public static final NativeBridge VARIANT_2 = new NativeBridge(2);
    public static final NativeBridge VARIANT_3 = new NativeBridge(3);
    /**
     * Zero-length array returned by getSupportedFeatures; one instance can be shared because an
     * empty array has no elements to change.
     */
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final NativeBridge VARIANT_5 = new NativeBridge(5);
    public static final NativeBridge VARIANT_6 = new NativeBridge(6);
    public static final NativeBridge VARIANT_7 = new NativeBridge(7);
    public static final NativeBridge VARIANT_8 = new NativeBridge(8);
    public static final NativeBridge VARIANT_9 = new NativeBridge(9);
    public static final NativeBridge VARIANT_10 = new NativeBridge(10);
    public static final NativeBridge VARIANT_11 = new NativeBridge(11);
    public static final NativeBridge VARIANT_12 = new NativeBridge(12);
    /**
     * Fixed at construction. Values 5 and 6 change getReturnType and convert, and 29 changes
     * toString; every other value takes their default branches.
     */
    public final int kind;

    /**
     * The no-argument constructor uses kind 14, which takes the default branch in getReturnType,
     * convert and toString.
     */
    public NativeBridge() {
        kind = 14;
    }

    // Bits in mask select defaults: 1 pos, 2 limit, 8 alreadyEncoded, 0x10 strict, 0x20 plusIsSpace, 0x40 unicodeAllowed.
    public static String canonicalize(String input, int pos, int limit, String encodeSet, int mask) {
        // Returns input[pos, limit) with code points that must not stay literal percent-escaped. A
        // first pass only scans, and if nothing needs changing the plain substring comes back
        // without building a buffer. Otherwise the prefix already scanned is copied once, and the
        // second loop carries on from the same index.
        boolean unicodeAllowed = false;
        if ((mask & 1) != 0) {
            pos = 0;
        }
        if ((mask & 2) != 0) {
            limit = input.length();
        }
        // These four flags are on when their bit is clear, so a set bit turns a feature off.
        // Example: mask 3 means pos 0, limit input.length(), and all four flags on. Mask 0x23 also
        // stops treating '+' specially.
        boolean alreadyEncoded = (mask & 8) == 0;
        boolean strict = (mask & 0x10) == 0;
        boolean plusIsSpace = (mask & 0x20) == 0;
        if ((mask & 0x40) == 0) {
            unicodeAllowed = true;
        }
        int index = pos;
        while (index < limit) {
            int codePoint = input.codePointAt(index);
            // A code point may stay as it is when all of these hold: it is not a control character
            // or DEL; it is ASCII or unicodeAllowed is on; it is absent from encodeSet; it is not
            // a '%' unless alreadyEncoded holds and either strict is off or two hex digits follow;
            // and it is not a '+' while plusIsSpace is on. The second loop repeats this test but
            // handles '+' first.
            if (codePoint >= 32 && codePoint != 127 && (codePoint < 128 || unicodeAllowed)
                    && !StringsJVM.contains(encodeSet, (char) codePoint)
                    && (codePoint != '%' || alreadyEncoded && (!strict || isPercentEncoded(index, limit, input)))
                    && (codePoint != '+' || !plusIsSpace)) {
                index += Character.charCount(codePoint);
                continue;
            }
            // This is the first code point that must change. Everything before it is known to be
            // literal and is copied in one piece.
            TextBuffer out = new TextBuffer();
            out.writeSubstring(pos, index, input);
            // Created only when some code point has to be escaped. It is drained completely after
            // each write, so it is empty again before the next code point goes in.
            TextBuffer utf8Buffer = null;
            int current;
            for (; index < limit; index += Character.charCount(current)) {
                current = input.codePointAt(index);
                // Already-encoded input drops tabs, line feeds, form feeds and carriage returns.
                if (!alreadyEncoded || current != '\t' && current != '\n' && current != '\f' && current != '\r') {
                    // With plusIsSpace on, a '+' stays literal for alreadyEncoded input and
                    // becomes %2B otherwise. That way percentDecode with plusIsSpace on reads it
                    // back as '+' rather than a space.
                    if (current == '+' && plusIsSpace) {
                        out.writeString(alreadyEncoded ? "+" : "%2B");
                    } else if (current >= 32 && current != 127 && (current < 128 || unicodeAllowed)
                            && !StringsJVM.contains(encodeSet, (char) current)
                            && (current != '%' || alreadyEncoded && (!strict || isPercentEncoded(index, limit, input)))) {
                        out.writeCodePoint(current);
                    } else {
                        if (utf8Buffer == null) {
                            utf8Buffer = new TextBuffer();
                        }
                        // The code point's bytes go into the scratch buffer and are read back one
                        // at a time, each becoming one %XX escape.
                        utf8Buffer.writeCodePoint(current);
                        while (!utf8Buffer.isExhausted()) {
                            byte value = utf8Buffer.readByte();
                            // Each byte drained from the scratch buffer becomes '%' plus two hex
                            // digits, high nibble first. For example, byte 0x20 gives '%',
                            // DIGITS[2], DIGITS[0].
                            out.writeByteValue('%');
                            char[] digits = HexTable.DIGITS;
                            // value is a signed byte, so it is masked with 0xff before shifting to
                            // keep the index in 0..15. Example: byte -61 (0xC3) gives 195 >> 4 =
                            // 12 for the first digit and -61 & 0xf = 3 for the second, so
                            // DIGITS[12] then DIGITS[3].
                            out.writeByteValue(digits[(value & 0xff) >> 4 & 0xf]);
                            out.writeByteValue(digits[value & 0xf]);
                        }
                    }
                }
            }
            return out.readString();
        }
        // Reached only when the first pass found nothing to change.
        return input.substring(pos, limit);
    }

    /**
     * Ports are known only for lower-case "http" and "https"; any other scheme, including "HTTP",
     * gives -1. A null scheme throws NullPointerException, as any switch on a null String does.
     */
    public static int defaultPort(String scheme) {
        switch (scheme) {
            case "http":
                return 80;
            case "https":
                return 443;
            default:
                return -1;
        }
    }

    /**
     * Searches only the toolbar's direct children and returns the first TextView whose text
     * matches the title under TextUtils.equals. Returns null when no child matches, including when
     * the title view sits inside a nested container.
     */
    public static TextView findTitleView(Toolbar toolbar) {
        int childCount = toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView view = (TextView) child;
                if (TextUtils.equals(view.getText(), toolbar.getTitle())) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Maps 0 to 11 onto spacing types in the listed order. Any other value is reported through
     * SoftErrors.raise; if that call returns, the caller gets null and must handle it.
     */
    public static SpacingType spacingTypeFromInt(int value) {
        switch (value) {
            case 0:
                return SpacingType.LEFT;
            case 1:
                return SpacingType.TOP;
            case 2:
                return SpacingType.RIGHT;
            case 3:
                return SpacingType.BOTTOM;
            case 4:
                return SpacingType.START;
            case 5:
                return SpacingType.END;
            case 6:
                return SpacingType.HORIZONTAL;
            case 7:
                return SpacingType.VERTICAL;
            case 8:
                return SpacingType.ALL;
            case 9:
                return SpacingType.BLOCK;
            case 10:
                return SpacingType.BLOCK_END;
            case 11:
                return SpacingType.BLOCK_START;
            default:
                SoftErrors.raise("Unknown spacing type: " + value);
                return null;
        }
    }

    public static AccessibilityRole roleFromValue(String value) {
        // Walks ALL_ROLES from index 0 and returns the first role whose enum name equals value
        // ignoring case, so "button" and "BUTTON" both give BUTTON. With no match, the value is
        // reported through SoftErrors.raise, and null comes back if that call returns.
        IndexedIterator iterator = new IndexedIterator(0, AccessibilityRole.ALL_ROLES);
        while (iterator.hasNext()) {
            AccessibilityRole role = (AccessibilityRole) iterator.next();
            if (StringsKt.equals(role.name(), value, true)) {
                return role;
            }
        }
        SoftErrors.raise("Invalid accessibility role value: ".concat(value));
        return null;
    }

    public static AccessibilityRole getAccessibilityRole(View view) {
        // A Role tag under R.id.role wins over the R.id.accessibility_role tag. If a Role tag is
        // present but its ordinal is not listed below, the result is null and the
        // accessibility_role tag is never consulted.
        Role tag = (Role) view.getTag(R.id.role);
        if (tag != null) {
            // Keyed by Role declaration order, so inserting or reordering Role constants silently
            // changes which AccessibilityRole each tag maps to.
            switch (tag.ordinal()) {
                case 0:
                    return AccessibilityRole.ALERT;
                case 5:
                    return AccessibilityRole.BUTTON;
                case 7:
                    return AccessibilityRole.CHECKBOX;
                case 9:
                    return AccessibilityRole.COMBOBOX;
                case 19:
                    return AccessibilityRole.GRID;
                case 21:
                    return AccessibilityRole.HEADER;
                case 22:
                    return AccessibilityRole.IMAGE;
                case 23:
                    return AccessibilityRole.LINK;
                case 24:
                    return AccessibilityRole.LIST;
                case 30:
                    return AccessibilityRole.MENU;
                case 31:
                    return AccessibilityRole.MENUBAR;
                case 32:
                    return AccessibilityRole.MENUITEM;
                case 35:
                    return AccessibilityRole.NONE;
                case 39:
                    return AccessibilityRole.PROGRESSBAR;
                case 40:
                    return AccessibilityRole.RADIO;
                case 41:
                    return AccessibilityRole.RADIOGROUP;
                case 46:
                    return AccessibilityRole.SCROLLBAR;
                case 47:
                    return AccessibilityRole.SEARCH;
                case 49:
                    return AccessibilityRole.ADJUSTABLE;
                case 50:
                    return AccessibilityRole.SPINBUTTON;
                case 52:
                    return AccessibilityRole.SUMMARY;
                case 53:
                    return AccessibilityRole.SWITCH;
                case 54:
                    return AccessibilityRole.TAB;
                case 56:
                    return AccessibilityRole.TABLIST;
                case 59:
                    return AccessibilityRole.TIMER;
                case 60:
                    return AccessibilityRole.TOOLBAR;
                default:
                    return null;
            }
        }
        // Used only when no Role tag is set. The cast throws ClassCastException if this tag holds
        // anything other than an AccessibilityRole.
        return (AccessibilityRole) view.getTag(R.id.accessibility_role);
    }

    public static String getClassName(AccessibilityRole role) {
        // Keyed by AccessibilityRole declaration order. Every ordinal from 0 to 39 has a class
        // name, seventeen of them the generic android.view.View. Reordering or adding constants
        // changes the mapping, and ordinals past 39 reach the default branch.
        switch (role.ordinal()) {
            case 0:
            case 4:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 25:
            case 26:
            case 27:
            case 28:
            case 39:
                return "android.view.View";
            case 1:
                return "android.widget.Button";
            case 2:
                return "android.widget.Spinner";
            case 3:
                return "android.widget.ToggleButton";
            case 5:
                return "android.widget.EditText";
            case 6:
                return "android.widget.ImageView";
            case 7:
                return "android.widget.ImageButton";
            case 8:
                return "android.inputmethodservice.Keyboard$Key";
            case 9:
                return "android.widget.TextView";
            case 10:
                return "android.widget.SeekBar";
            case 14:
                return "android.widget.CheckBox";
            case 20:
                return "android.widget.RadioButton";
            case 23:
                return "android.widget.SpinButton";
            case 24:
                return "android.widget.Switch";
            case 29:
                return "android.widget.AbsListView";
            case 30:
                return "android.widget.GridView";
            case 31:
                return "androidx.viewpager.widget.ViewPager";
            case 32:
                return "android.widget.ScrollView";
            case 33:
                return "android.widget.HorizontalScrollView";
            case 34:
                return "android.view.ViewGroup";
            case 35:
                return "android.webkit.WebView";
            case 36:
                return "androidx.drawerlayout.widget.DrawerLayout";
            case 37:
                return "android.widget.SlidingDrawer";
            case 38:
                return "com.android.internal.view.menu.IconMenuView";
            default:
                // The null return is reached only if Unreachable.noBranch returns normally.
                Unreachable.noBranch();
                return null;
        }
    }

    // True when input has a '%' followed by two hex digits at pos.
    public static boolean isPercentEncoded(int pos, int limit, String input) {
        // The characters at pos, pos + 1 and pos + 2 must all lie before limit. Example: input
        // "a%4" with pos 1 and limit 3 gives end 3, which is not below limit, so the result is
        // false without reading past the string.
        int end = pos + 2;
        return end < limit && input.charAt(pos) == '%' && HexParsing.parseHexDigit(input.charAt(pos + 1)) != -1
                && HexParsing.parseHexDigit(input.charAt(end)) != -1;
    }

    // Bits in mask select defaults: 1 pos, 2 limit, 4 plusIsSpace.
    public static String percentDecode(int pos, int limit, int mask, String encoded) {
        // plusIsSpace is on unless bit 4 is set. As in canonicalize, a first pass looks for '%' or
        // a space-meaning '+' and returns the plain substring when it finds neither.
        boolean plusIsSpace = false;
        if ((mask & 1) != 0) {
            pos = 0;
        }
        if ((mask & 2) != 0) {
            limit = encoded.length();
        }
        if ((mask & 4) == 0) {
            plusIsSpace = true;
        }
        int index = pos;
        while (index < limit) {
            char c = encoded.charAt(index);
            if (c != '%' && (c != '+' || !plusIsSpace)) {
                index++;
                continue;
            }
            // Copies the untouched prefix, then decodes from the first special character onward.
            TextBuffer out = new TextBuffer();
            out.writeSubstring(pos, index, encoded);
            while (index < limit) {
                int codePoint = encoded.codePointAt(index);
                int lowIndex;
                // Each valid %XX adds the one byte (high << 4) + low; for example, "%2F" gives 2 *
                // 16 + 15 = 47. A '%' without two hex digits before limit falls through and is
                // copied literally, so malformed escapes survive decoding unchanged.
                if (codePoint == '%' && (lowIndex = index + 2) < limit) {
                    int high = HexParsing.parseHexDigit(encoded.charAt(index + 1));
                    int low = HexParsing.parseHexDigit(encoded.charAt(lowIndex));
                    if (high != -1 && low != -1) {
                        out.writeByteValue((high << 4) + low);
                        // charCount('%') is 1, so index becomes index + 3, just past the two hex
                        // digits.
                        index = Character.charCount(codePoint) + lowIndex;
                        continue;
                    }
                } else if (codePoint == '+' && plusIsSpace) {
                    // A '+' becomes a space only while plusIsSpace is on; otherwise it falls
                    // through and is copied.
                    out.writeByteValue(' ');
                    index++;
                    continue;
                }
                out.writeCodePoint(codePoint);
                index += Character.charCount(codePoint);
            }
            return out.readString();
        }
        return encoded.substring(pos, limit);
    }

    // Splits a query into alternating names and values; a name without '=' gets a null value.
    public static ArrayList toQueryNamesAndValues(String query) {
        // Produces a flat list of 2n entries, each name followed by its value. Example: "a=1&b"
        // gives ["a", "1", "b", null]. Because the loop runs while pos <= length, the empty string
        // gives ["", null], and a trailing '&' adds a final "" name with a null value.
        ArrayList list = new ArrayList<>();
        int ampersand;
        for (int pos = 0; pos <= query.length(); pos = ampersand + 1) {
            ampersand = StringsJVM.indexOf(query, '&', pos, 4);
            if (ampersand == -1) {
                ampersand = query.length();
            }
            int equalsIndex = StringsJVM.indexOf(query, '=', pos, 4);
            // An '=' past the current '&' belongs to a later pair, so "a&b=2" gives a with null.
            // Only the first '=' splits a pair, so "a=b=c" gives name "a" and value "b=c".
            if (equalsIndex != -1 && equalsIndex <= ampersand) {
                list.add(query.substring(pos, equalsIndex));
                list.add(query.substring(equalsIndex + 1, ampersand));
            } else {
                list.add(query.substring(pos, ampersand));
                list.add(null);
            }
        }
        return list;
    }

    public static void appendQuery(StringBuilder builder, List list) {
        // Rebuilds a query from a name/value list like the one toQueryNamesAndValues makes,
        // visiting indices 0, 2, 4 and so on. The list must have even length; with an odd length,
        // list.get(index + 1) on the last name throws IndexOutOfBoundsException. Example: ["a",
        // "1", "b", null] appends "a=1&b". Nothing is encoded here.
        IntProgression progression = RangesKt.step(RangesKt.until(0, list.size()), 2);
        int index = progression.getFirst();
        int last = progression.getLast();
        int step = progression.getStep();
        // Guards the empty progression. For an empty list, last is below first, so nothing is
        // appended.
        if (step >= 0 ? index <= last : index >= last) {
            while (true) {
                String name = (String) list.get(index);
                String value = (String) list.get(index + 1);
                if (index > 0) {
                    builder.append('&');
                }
                builder.append(name);
                // A null value writes the bare name, so a name without '=' survives a round trip
                // through toQueryNamesAndValues.
                if (value != null) {
                    builder.append('=');
                    builder.append(value);
                }
                if (index == last) {
                    return;
                }
                index += step;
            }
        }
    }

    public static final CipherSuiteEntry register(NativeBridge bridge, String javaName) {
        // Always creates a fresh entry and stores it under javaName, replacing any earlier entry
        // with that name. Later getOrCreate calls for that name return this one.
        CipherSuiteEntry suite = new CipherSuiteEntry(javaName);
        CipherSuiteEntry.instances.put(javaName, suite);
        return suite;
    }

    @Override
    public boolean isAnyConstructor(ConstructorRef constructor) {
        return TypeOps.isAnyConstructor(constructor);
    }

    public float getDensity(float value) {
        // Returns 1.0 for every argument, so values scaled by it stay unchanged.
        return 1.0F;
    }

    @Override
    public boolean areEqualConstructors(ConstructorRef first, ConstructorRef second) {
        return TypeOps.areEqualConstructors(first, second);
    }

    @Override
    public boolean isNothing(TypeHandle type) {
        // A Nothing constructor alone is not enough; a nullable Nothing type gives false.
        return TypeOps.isNothingConstructor(typeConstructor(type)) && !TypeOps.isNullableType(type);
    }

    @Override
    public boolean isCapturedType(TypeHandle type) {
        // Unwraps a definitely-not-null wrapper through originalIfNotNull before asking TypeOps,
        // so a not-null captured type still counts as captured. Types that are not simple give
        // false.
        SimpleTypeNode simple = TypeOps.asSimpleType(type);
        return (simple != null ? TypeOps.asCapturedType(this, originalIfNotNull(simple)) : null) != null;
    }

    // Queues a shared note (with an optional downscaled JPEG) as a JSON file in the inbox-captures folder.
    public static synchronized void saveInboxCapture(Context context, String title, String notes, Uri imageUri)
            throws IOException, JSONException {
        // The folder lives in the app's private files directory; mkdirs changes nothing when it
        // already exists.
        File directory = new File(context.getFilesDir(), "inbox-captures");
        directory.mkdirs();
        // Only .json files count toward the limit, so images and leftover .tmp files do not.
        // listFiles returns null when the folder cannot be listed, and that counts as zero.
        File[] files = directory.listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String extension = "";
                // Takes the text after the last '.'. A name with no dot has an empty extension and
                // is not counted.
                int dot = StringsJVM.lastIndexOf(name, '.', 0, 6);
                if (dot != -1) {
                    extension = name.substring(dot + 1, name.length());
                }
                if (extension.equals("json")) {
                    count++;
                }
            }
        }
        // Allows at most 50 queued captures. With 50 already present, the call fails before
        // anything is written.
        if (count >= 50) {
            throw new IllegalArgumentException("Inbox capture queue is full. Open Compass to sync it first.");
        }
        // A random UUID string is 36 characters of hex digits and dashes, which is the shape
        // deleteInboxCapture demands of an id.
        String id = UUID.randomUUID().toString();
        File imageFile = null;
        try {
            if (imageUri != null) {
                // Only content: URIs are accepted. A file: URI is rejected, and so is one with no
                // scheme, because Intrinsics.areEqual finds a null scheme unequal.
                if (!Intrinsics.areEqual(imageUri.getScheme(), "content")) {
                    throw new IllegalArgumentException("Only shared image content is supported.");
                }
                // This first pass uses inJustDecodeBounds, which fills only outWidth and
                // outHeight, so the image size is learned without allocating pixels. closeFinally
                // closes the stream whether or not decoding throws.
                BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                int sampleSize = 1;
                boundsOptions.inJustDecodeBounds = true;
                InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(boundsStream, e);
                    throw e;
                }
                CloseableKt.closeFinally(boundsStream, null);
                // Non-positive dimensions mean the decoder could not read the stream as an image.
                if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) {
                    throw new IllegalArgumentException("This image could not be read.");
                }
                // Doubles sampleSize until both sides divided by it are at most 2400. Example:
                // 5000 x 3000 tries 1 (5000 is too big) and 2 (2500 is too big), then stops at 4,
                // decoding about 1250 x 750.
                for (; boundsOptions.outWidth / sampleSize > 2400 || boundsOptions.outHeight / sampleSize > 2400; sampleSize *= 2) {}
                // The first stream was consumed and closed, so the content is opened again for the
                // real decode.
                InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
                Bitmap bitmap;
                try {
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = sampleSize;
                    bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(imageStream, e);
                    throw e;
                }
                CloseableKt.closeFinally(imageStream, null);
                // decodeStream returns null when it cannot decode, and that case is reported as
                // IllegalStateException.
                if (bitmap == null) {
                    throw new IllegalStateException("This image could not be read.");
                }
                // The image takes the capture's id, so the JSON and its image can be found and
                // deleted together.
                imageFile = new File(directory, id + ".jpg");
                // The bitmap is recycled on both the success and the failure path, after the
                // output stream has been closed.
                try {
                    FileOutputStream output = new FileOutputStream(imageFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(output, e);
                        throw e;
                    }
                    output.close();
                } catch (Throwable e) {
                    bitmap.recycle();
                    throw e;
                }
                bitmap.recycle();
                long length = imageFile.length();
                // The written JPEG must be between 1 and 6291456 bytes (6 MiB). An empty or larger
                // file fails here, and the catch below deletes it.
                if (1L > length || length >= 6291457L) {
                    throw new IllegalArgumentException("Shared image is too large.");
                }
            }
            // The owner comes from the app's private preferences. A missing value becomes the
            // empty string, which leaves the capture unclaimed until findInboxCaptureJson assigns
            // an owner.
            String storedOwner = context.getSharedPreferences("beldaria-native", Context.MODE_PRIVATE).getString("owner", "");
            String owner = storedOwner == null ? "" : storedOwner;
            JSONObject capture = new JSONObject().put("id", id);
            // The title is trimmed and cut to its first 500 characters, and if nothing is left the
            // default title is used. Notes are cut to 20000 characters but not trimmed.
            String trimmedTitle = StringsKt.take(StringsKt.trim(title).toString(), 500);
            capture.put("title", trimmedTitle.length() == 0 ? "Shared screenshot" : trimmedTitle)
                    .put("notes", StringsKt.take(notes, 20000)).put("owner", owner);
            // The timestamp is UTC with milliseconds and a literal Z. Locale.US keeps the digits
            // ASCII whatever the device locale.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            capture.put("createdAt", format.format(new Date()));
            if (imageFile != null) {
                // Only the bare file name is stored; findInboxCaptureJson resolves it against the
                // same folder.
                capture.put("image", imageFile.getName());
            }
            // Written to a temporary file first so readers only ever see complete JSON.
            File tempFile = new File(directory, id + ".tmp");
            FileText.writeText(tempFile, capture.toString());
            // A failed rename throws, which sends control to the catch below and removes the
            // image.
            if (!tempFile.renameTo(new File(directory, id + ".json"))) {
                throw new IllegalStateException("Check failed.");
            }
        } catch (Throwable e) {
            if (imageFile != null) {
                imageFile.delete();
            }
            throw e;
        }
    }

    @Override
    public boolean isAnyType(TypeHandle type) {
        return TypeOps.isAnyConstructor(TypeOps.typeConstructor(type));
    }

    @Override
    public boolean hasFlexibleNullability(ResolvedType type) {
        // True only when the two bounds disagree on marked nullability, as in a flexible type with
        // a non-null lower bound and a nullable upper bound. For a simple type both calls return
        // the type itself, so the result is false.
        return TypeOps.isMarkedNullable(lowerBoundIfFlexible(type)) != TypeOps.isMarkedNullable(upperBoundIfFlexible(type));
    }

    // Looks up a suite by name, also trying the TLS_/SSL_ alias before creating a new one.
    public synchronized CipherSuiteEntry getOrCreate(String javaName) {
        // On a miss, the alias with the other four-character prefix is tried; for example,
        // "TLS_ABC" also looks up "SSL_ABC". Whatever is found, or a new entry, is stored under
        // the requested name, so both names then share one entry and the next lookup hits
        // directly. A name with neither prefix repeats the first lookup. The lock is held on this
        // instance, not on the class.
        LinkedHashMap instances = CipherSuiteEntry.instances;
        CipherSuiteEntry suite = (CipherSuiteEntry) instances.get(javaName);
        if (suite == null) {
            suite = (CipherSuiteEntry) instances.get(StringsKt.startsWith(javaName, "TLS_", false) ? "SSL_".concat(javaName.substring(4))
                    : StringsKt.startsWith(javaName, "SSL_", false) ? "TLS_".concat(javaName.substring(4)) : javaName);
            if (suite == null) {
                suite = new CipherSuiteEntry(javaName);
            }
            instances.put(javaName, suite);
        }
        return suite;
    }

    @Override
    public TypeArgRef getArgumentOrNull(TypeHandle type, int index) {
        // Out-of-range indexes, negative ones included, give null instead of reaching
        // TypeOps.getArgument.
        if (index >= 0 && index < TypeOps.argumentsCount(type)) {
            return TypeOps.getArgument(type, index);
        }
        return null;
    }

    @Override
    public boolean isStubType(TypeRef type) {
        return type instanceof StubTypeRef;
    }

    @Override
    public SimpleTypeNode lowerBound(FlexibleTypeNode type) {
        return TypeOps.lowerBound(type);
    }

    @Override
    public void visitType(TypeHandle type) {
        TypeOps.visitType(type);
    }

    @Override
    public boolean isStarProjection(TypeArgRef argument) {
        return TypeOps.isStarProjection(argument);
    }

    public TypeRef makeNullable(TypeRef type) {
        // Only simple types gain nullability. Other types are returned unchanged, and so is the
        // input when withNullability returns null.
        SimpleTypeNode simple = TypeOps.asSimpleType(type);
        if (simple != null) {
            SimpleTypeNode nullable = TypeOps.withNullability(simple, true);
            if (nullable != null) {
                return nullable;
            }
        }
        return type;
    }

    @Override
    public SimpleTypeNode upperBound(FlexibleTypeNode type) {
        return TypeOps.upperBound(type);
    }

    public TypeCheckState newTypeCheckState() {
        // Passes this object as the context for the new state.
        return TypeCheckStates.createState(false, this, null, 24);
    }

    @Override
    public FlexibleTypeNode asFlexibleType(TypeRef type) {
        return TypeOps.asFlexibleType(type);
    }

    // Returns the first queued capture visible to owner, claiming ownerless captures and inlining the image.
    public static synchronized String findInboxCaptureJson(Context context, String owner) throws IOException, JSONException {
        // owner must be 36 hex digits or dashes; anything else returns null without touching the
        // folder.
        Pattern pattern = Pattern.compile("[a-fA-F0-9-]{36}");
        if (!pattern.matcher(owner).matches()) {
            return null;
        }
        File directory = new File(context.getFilesDir(), "inbox-captures");
        // The folder is not created here. When it is missing, listFiles returns null and the
        // method returns null.
        File[] files = directory.listFiles();
        List captures;
        if (files != null) {
            ArrayList jsonFiles = new ArrayList<>();
            for (File file : files) {
                String name = file.getName();
                String extension = "";
                int dot = StringsJVM.lastIndexOf(name, '.', 0, 6);
                if (dot != -1) {
                    extension = name.substring(dot + 1, name.length());
                }
                if (extension.equals("json")) {
                    jsonFiles.add(file);
                }
            }
            // The order comes from SortComparator(1), and the first capture in that order that
            // matches owner is returned.
            captures = CollectionsKt.sortedWith(jsonFiles, new SortComparator(1));
        } else {
            captures = EmptyList.INSTANCE;
        }
        // A capture owned by someone else is skipped. A file that fails to parse throws
        // JSONException out of the method.
        for (File file : (List<File>) captures) {
            String text = FileText.readText(file);
            JSONObject capture = new JSONObject(text);
            String storedOwner = capture.optString("owner");
            if (storedOwner.length() > 0 && !Intrinsics.areEqual(storedOwner, owner)) {
                continue;
            }
            // An ownerless capture is claimed by writing the caller's owner back into its file, so
            // later calls with a different owner skip it.
            if (storedOwner.length() == 0) {
                capture.put("owner", owner);
                FileText.writeText(file, capture.toString());
            }
            if (capture.has("image")) {
                String imageName = capture.getString("image");
                File imageFile = new File(directory, imageName);
                // After canonicalization, the image name must resolve to a file directly in the
                // capture folder; names such as "../x" or "sub/x" throw.
                if (!Intrinsics.areEqual(imageFile.getCanonicalFile().getParentFile(), directory.getCanonicalFile())) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // The image is inlined as Base64 without line breaks under imageBase64, next to
                // the original image name.
                capture.put("imageBase64", Base64.encodeToString(FilesKt.readBytes(imageFile), Base64.NO_WRAP));
            }
            // Nothing is removed, so repeated calls return the same capture until
            // deleteInboxCapture removes it.
            return capture.toString();
        }
        return null;
    }

    @Override
    public SimpleTypeNode lowerBoundIfFlexible(TypeRef type) {
        FlexibleTypeNode flexible = TypeOps.asFlexibleType(type);
        if (flexible != null) {
            SimpleTypeNode lower = TypeOps.lowerBound(flexible);
            if (lower != null) {
                return lower;
            }
        }
        return Objects.requireNonNull(TypeOps.asSimpleType(type));
    }

    public SimpleTypeRef originalIfNotNull(TypeHandle type) {
        // A definitely-not-null type is replaced by the type it wraps. Anything else is cast as it
        // is, which throws ClassCastException if it is not a SimpleTypeRef.
        NotNullTypeNode notNull = TypeOps.asDefinitelyNotNullType(type);
        if (notNull != null) {
            SimpleTypeNode original = notNull.original;
            if (original != null) {
                return original;
            }
        }
        return (SimpleTypeRef) type;
    }

    @Override
    public ResolvedType lowerType(CapturedTypeRef type) {
        return TypeOps.lowerType(type);
    }

    @Override
    public TypeConstructorNode typeConstructor(TypeRef type) {
        // A flexible type reports the constructor of its lower bound.
        SimpleTypeNode simple = TypeOps.asSimpleType(type);
        return TypeOps.typeConstructor(simple == null ? lowerBoundIfFlexible(type) : simple);
    }

    @Override
    public Collection supertypes(ConstructorRef constructor) {
        return TypeOps.supertypes(constructor);
    }

    @Override
    public boolean isDenotable(ConstructorRef constructor) {
        return TypeOps.isDenotable(constructor);
    }

    @Override
    public SimpleTypeNode flexibleLowerBound(FlexibleTypeNode type) {
        return TypeOps.lowerBound(type);
    }

    @Override
    public TypeConstructorNode constructorOf(TypeHandle type) {
        return TypeOps.typeConstructor(type);
    }

    @Override
    public CapturedConstructorRef capturedConstructor(CapturedTypeRef type) {
        return TypeOps.capturedConstructor(type);
    }

    @Override
    public boolean isDefinitelyNotNullType(TypeRef type) {
        SimpleTypeNode simple = TypeOps.asSimpleType(type);
        // Unlike isDefinitelyNotNull, this first requires the type to convert to a simple type; if
        // it does not, the result is false.
        return (simple != null ? TypeOps.asDefinitelyNotNullType(simple) : null) != null;
    }

    @Override
    public boolean isIntersection(ConstructorRef constructor) {
        return TypeOps.isIntersection(constructor);
    }

    @Override
    public SimpleTypeNode originalSimpleType(TypeHandle type) {
        return TypeOps.originalSimpleType(type);
    }

    @Override
    public SimpleTypeNode asSimpleType(TypeRef type) {
        return TypeOps.asSimpleType(type);
    }

    @Override
    public boolean matchesSocket(SSLSocket socket) {
        // Matches on the prefix of the socket class's fully qualified name, case-sensitively, so
        // classes from other packages never match.
        return StringsKt.startsWith(socket.getClass().getName(), "com.google.android.gms.org.conscrypt.", false);
    }

    @Override
    public CapturedTypeRef asCapturedType(TypeHandle type) {
        // Unwraps a definitely-not-null wrapper first, the same way isCapturedType does.
        return TypeOps.asCapturedType(this, originalIfNotNull(type));
    }

    @Override
    public ResolvedType unwrap(TypeRef type) {
        return TypeOps.unwrap(type);
    }

    /**
     * Does nothing; no instance has mutable state to clear.
     */
    @Override
    public void reset() {}

    @Override
    public ResolvedType projectionType(TypeArgRef argument) {
        return TypeOps.projectionType(this, argument);
    }

    @Override
    public boolean isClassConstructor(ConstructorRef constructor) {
        return TypeOps.isClassConstructor(constructor);
    }

    @Override
    public void visitTypeHandle(TypeHandle type) {
        TypeOps.visitTypeHandle(type);
    }

    @Override
    public SimpleTypeNode simpleTypeOf(TypeElement type) {
        return TypeOps.asSimpleType(type);
    }

    @Override
    public int parametersCount(ConstructorRef constructor) {
        return TypeOps.parametersCount(constructor);
    }

    @Override
    public boolean isProjectionNotNull(CapturedTypeRef type) {
        return TypeOps.isProjectionNotNull(type);
    }

    @Override
    public boolean dependsOn(TypeParamRef parameter, ConstructorRef constructor) {
        return TypeOps.dependsOn(parameter, constructor);
    }

    @Override
    public boolean isNothingConstructor(ConstructorRef constructor) {
        return TypeOps.isNothingConstructor(constructor);
    }

    @Override
    public int argumentsCount(TypeRef type) {
        return TypeOps.argumentsCount(type);
    }

    @Override
    public boolean isDefinitelyNotNull(TypeHandle type) {
        return TypeOps.asDefinitelyNotNullType(type) != null;
    }

    @Override
    public ReturnTypeKind getReturnType() {
        // Pairs with convert. Kind 5 returns COLLECTION, and convert turns a Collection into an
        // array. Kind 6 returns JS_ARRAY_BUFFER, and convert passes values through. Every other
        // kind returns STRING, and convert turns a URI into its string.
        switch (kind) {
            case 5:
                return ReturnTypeKind.COLLECTION;
            case 6:
                return ReturnTypeKind.JS_ARRAY_BUFFER;
            default:
                return ReturnTypeKind.STRING;
        }
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        // Each WebView boundary method in this class throws UnsupportedOperationException, and
        // getSupportedFeatures reports no features.
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public String[] getSupportedFeatures() {
        return EMPTY_STRINGS;
    }

    @Override
    public void onEvent(int event, Object payload) {}

    @Override
    public boolean isCapturedNode(CapturedTypeRef type) {
        return type instanceof CapturedTypeNode;
    }

    @Override
    public TypeArgRef getArgumentAt(TypeArgList list, int index) {
        // Accepts a simple type, read through TypeOps.getArgument, or a TypeArgArray, read by
        // position. Anything else goes to ErrorMessages.appendAndFail along with the list's class,
        // and null comes back only if that call returns.
        if (list instanceof SimpleTypeRef) {
            return TypeOps.getArgument((TypeRef) list, index);
        }
        if (list instanceof TypeArgArray) {
            return (TypeArgRef) ((TypeArgArray) list).get(index);
        }
        StringBuilder builder = new StringBuilder("unknown type argument list type: ").append(list);
        ErrorMessages.appendAndFail(builder, Reflection.getOrCreateKotlinClass(list.getClass()));
        return null;
    }

    @Override
    public SimpleTypeNode upperBoundIfFlexible(TypeRef type) {
        FlexibleTypeNode flexible = TypeOps.asFlexibleType(type);
        if (flexible != null) {
            SimpleTypeNode upper = TypeOps.upperBound(flexible);
            if (upper != null) {
                return upper;
            }
        }
        return Objects.requireNonNull(TypeOps.asSimpleType(type));
    }

    @Override
    public boolean isTypeVariable(ConstructorRef constructor) {
        return TypeOps.isTypeVariable(constructor);
    }

    @Override
    public boolean isError(TypeHandle type) {
        return TypeOps.isError(type);
    }

    @Override
    public ArgVariance getVariance(TypeArgRef argument) {
        return TypeOps.getVariance(argument);
    }

    @Override
    public int argumentCountOf(TypeArgList list) {
        // Uses the same dispatch as getArgumentAt but tests for TypeHandle rather than
        // SimpleTypeRef. The fallback returns 0 only if appendAndFail returns.
        if (list instanceof TypeHandle) {
            return TypeOps.argumentsCount((TypeRef) list);
        }
        if (list instanceof TypeArgArray) {
            return ((TypeArgArray) list).size();
        }
        StringBuilder builder = new StringBuilder("unknown type argument list type: ").append(list);
        ErrorMessages.appendAndFail(builder, Reflection.getOrCreateKotlinClass(list.getClass()));
        return 0;
    }

    @Override
    public TypeArgRef getArgument(TypeRef type, int index) {
        return TypeOps.getArgument(type, index);
    }

    @Override
    public SslSocketAdapter createAdapter(SSLSocket socket) throws NoSuchMethodException {
        Class socketClass;
        Class originalClass = socketClass = socket.getClass();
        // Climbs the superclass chain until it finds a class whose simple name is
        // OpenSSLSocketImpl, in any package. The adapter is built for that ancestor rather than
        // for the socket's own class. Reaching the top of the chain throws AssertionError naming
        // the original class.
        while (!socketClass.getSimpleName().equals("OpenSSLSocketImpl")) {
            socketClass = socketClass.getSuperclass();
            if (socketClass == null) {
                throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + originalClass);
            }
        }
        return new OpenSslSocketAdapter(socketClass);
    }

    @Override
    public boolean accept(FilterTarget target, FilterOptions options) {
        // Accepts every target, whatever the options.
        return true;
    }

    @Override
    public SimpleTypeNode withNotNullable(TypeHandle type) {
        return TypeOps.withNullability(type, false);
    }

    @Override
    public boolean isIntersectionType(TypeHandle type) {
        return TypeOps.isIntersection(TypeOps.typeConstructor(type));
    }

    @Override
    public SimpleTypeNode withNullable(TypeHandle type) {
        return TypeOps.withNullability(type, true);
    }

    @Override
    public boolean hasDifferentBoundConstructors(TypeRef type) {
        // Compares the constructors of the two bounds. A non-flexible type supplies itself as both
        // bounds, so the result is false.
        return !Intrinsics.areEqual(TypeOps.typeConstructor(lowerBoundIfFlexible(type)), TypeOps.typeConstructor(upperBoundIfFlexible(type)));
    }

    @Override
    public void touchFlexibleType(TypeRef type) {
        TypeOps.asFlexibleType(type);
    }

    @Override
    public CapturedTypeRef asCapturedSimpleType(SimpleTypeNode type) {
        return TypeOps.asCapturedType(this, type);
    }

    @Override
    public boolean isCommonFinalClass(ConstructorRef constructor) {
        return TypeOps.isCommonFinalClass(constructor);
    }

    @Override
    public boolean isMarkedNullable(TypeRef type) {
        return TypeOps.isMarkedNullable(type);
    }

    @Override
    public Object convert(Object value) {
        // Kind 5 expects a Collection and returns its elements as an array. Kind 6 returns the
        // value untouched. Any other kind expects a URI and returns its string form. A null value
        // gives null in every branch, and a value of the wrong type throws ClassCastException.
        int kind = this.kind;
        Object result = null;
        switch (kind) {
            case 5:
                {
                    Collection collection = (Collection) value;
                    return collection != null ? CollectionToArray.toArray(collection) : result;
                }
            case 6:
                return value;
            default:
                {
                    URI uri = (URI) value;
                    if (uri != null) {
                        result = uri.toString();
                    }
                    return result;
                }
        }
    }

    @Override
    public void noteConstructor(TypeHandle type, ConstructorRef constructor) {}

    @Override
    public CaptureState captureState(CapturedTypeRef type) {
        return TypeOps.captureState(type);
    }

    @Override
    public TypeArgList asArgumentList(TypeHandle type) {
        return TypeOps.asArgumentList(type);
    }

    @Override
    public ResolvedType intersectTypes(ArrayList types) {
        // Needs at least one type: an empty list goes to ArgumentErrors.raise, and a single type
        // is returned unchanged. With more, every type contributes its lower bound, a simple type
        // being its own. If any input is an error type, the result is an error type naming the
        // whole list.
        int size = types.size();
        if (size != 0) {
            if (size != 1) {
                ArrayList lowerBounds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(types, 10));
                boolean anyError = false;
                boolean hasFlexible = false;
                for (ResolvedType type : (ArrayList<ResolvedType>) types) {
                    anyError = anyError || TypeOps.isError(type);
                    SimpleTypeNode lower;
                    if (type instanceof SimpleTypeNode) {
                        lower = (SimpleTypeNode) type;
                    } else {
                        // Only simple and flexible types are handled. Anything else goes to
                        // Unreachable.noBranch, before the error check below runs.
                        if (!(type instanceof FlexibleTypeNode)) {
                            Unreachable.noBranch();
                            return null;
                        }
                        lower = ((FlexibleTypeNode) type).lowerBound;
                        hasFlexible = true;
                    }
                    lowerBounds.add(lower);
                }
                if (anyError) {
                    return ErrorTypeFactory.create(ErrorTypeReason.INTERSECTION_OF_ERROR_TYPES, new String[]{types.toString()});
                }
                TypeIntersector intersector = TypeIntersector.INSTANCE;
                // When every input is simple, the result is the intersection of the types
                // themselves.
                if (!hasFlexible) {
                    return intersector.intersect(lowerBounds);
                }
                // With at least one flexible input, the result is a flexible type. Its lower bound
                // intersects all lower bounds, and its upper bound intersects upperBoundOf each
                // input. Example: [A, F] with F spanning L..U gives flexible(intersect(A, L),
                // intersect(upperBoundOf(A), U)).
                ArrayList upperBounds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(types, 10));
                for (ResolvedType type : (ArrayList<ResolvedType>) types) {
                    upperBounds.add(TypeOps.upperBoundOf(type));
                }
                return FlexibleTypeFactory.flexibleType(intersector.intersect(lowerBounds), intersector.intersect(upperBounds));
            }
            return (ResolvedType) CollectionsKt.single(types);
        }
        ArgumentErrors.raise("Expected some types");
        return null;
    }

    @Override
    public TypeArgIterable typeArguments(TypeHandle type) {
        return TypeOps.typeArguments(this, type);
    }

    @Override
    public String toString() {
        // Only kind 29 has a fixed name; every other kind falls back to Object.toString.
        switch (kind) {
            case 29:
                return "NO_SOURCE";
            default:
                return super.toString();
        }
    }

    @Override
    public RawTypeRef asRawType(TypeRef type) {
        return TypeOps.asRawType(type);
    }

    @Override
    public ResolvedType createFlexibleType(SimpleTypeRef lower, SimpleTypeRef upper) {
        return TypeOps.createFlexibleType(this, lower, upper);
    }

    @Override
    public SimpleTypeNode flexibleUpperBound(FlexibleTypeNode type) {
        return TypeOps.upperBound(type);
    }

    @Override
    public TypeRef refineType(TypeRef type) {
        return TypeOps.refineType(this, type);
    }

    @Override
    public ArgVariance getParameterVariance(TypeParamRef parameter) {
        VarianceKind variance = parameter.getVariance();
        return TypeOps.toArgVariance(variance);
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebViewRef webView) {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public boolean identicalArguments(TypeHandle first, TypeHandle second) {
        return TypeOps.identicalArguments(first, second);
    }

    @Override
    public TypeParamRef getParameter(ConstructorRef constructor, int index) {
        return TypeOps.getParameter(constructor, index);
    }

    @Override
    public Set possibleIntegerTypes(TypeHandle type) {
        return TypeOps.possibleIntegerTypes(this, type);
    }

    @Override
    public TypeArgRef projection(CapturedConstructorNode constructor) {
        return TypeOps.projection(constructor);
    }

    // Deletes a queued capture and its image, but only for the owner recorded in it.
    public static synchronized void deleteInboxCapture(Context context, String captureId, String owner) throws IOException, JSONException {
        // The id must be exactly 36 hex digits or dashes, the shape saveInboxCapture gives ids.
        // This also keeps '/' and '.' out, so both file names stay directly inside the folder.
        Pattern pattern = Pattern.compile("[a-fA-F0-9-]{36}");
        if (!pattern.matcher(captureId).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        File directory = new File(context.getFilesDir(), "inbox-captures");
        File captureFile = new File(directory, captureId.concat(".json"));
        // A missing JSON file counts as already deleted, and any image with that id is left alone.
        if (!captureFile.exists()) {
            return;
        }
        // The caller's owner must be non-empty and equal the stored owner. A capture whose stored
        // owner is empty cannot be deleted until findInboxCaptureJson has claimed it.
        if (!Intrinsics.areEqual(new JSONObject(FileText.readText(captureFile)).optString("owner"), owner) || owner.length() <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The image goes first and the JSON last. Delete results are not checked, and a capture
        // without an image simply has no .jpg to remove.
        new File(directory, captureId.concat(".jpg")).delete();
        captureFile.delete();
    }

    public NativeBridge(int kind) {
        this.kind = kind;
    }

    /**
     * Always sets kind to 24, which takes the default branches of getReturnType, convert and
     * toString.
     */
    public NativeBridge(ComponentHost host) {
        kind = 24;
    }
}
