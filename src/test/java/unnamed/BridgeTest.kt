/*
 * Exercises NativeBridge helpers and small classes under Robolectric: URL percent-encoding and
 * query strings, TLS cipher-suite lookup and socket adapters, toolbar titles and accessibility
 * roles, value converters, a type-system context over simple, flexible and intersection types,
 * closeable byte buffers, value-type equality, popup touch forwarding, dialog outside-touch
 * dismissal, and a few callbacks and predicates. Each test builds its inputs directly and asserts
 * on returned values, so the expectations serve as worked examples of each helper.
 */
package unnamed

import android.app.Dialog
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Looper
import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.swmansion.rnscreens.ScreenStackFragment
import com.swmansion.rnscreens.gamma.tabs.screen.TabsScreenFragment
import expo.modules.webview.ScrollToParam
import java.net.URI
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    /**
     * An AppCompat theme wrapper, so Toolbar and Dialog can inflate their styled views.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)
    private fun event(action: Int, x: Float, y: Float) =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)

    @Test
    fun urlTextRoundTripsAndTakesItsDefaultsFromTheMask() {
        val text = "naïve café/100%+x"
        // Start and end 0, 0 cover the whole text; non-ASCII characters become their UTF-8 bytes,
        // space and '/' from the given set and '%' are escaped, and '+' is kept.
        val encoded = NativeBridge.canonicalize(text, 0, 0, " /", 0x7b)
        assertEquals("na%C3%AFve%20caf%C3%A9%2F100%25+x", encoded)
        assertEquals(text, NativeBridge.percentDecode(0, 0, 7, encoded))
        assertEquals("a b", NativeBridge.percentDecode(0, 0, 3, "a+b"))
        // Indices 1 and 3 select "bc" from "abcd".
        assertEquals("bc", NativeBridge.canonicalize("abcd", 1, 3, "", 0x78))
        // Already-encoded text keeps its escapes, escapes a stray '%' and drops tabs.
        assertEquals("a%2Fb%25zz+", NativeBridge.canonicalize("a%2F\tb%zz+", 0, 0, "", 3))
        // Under this mask a literal '+' is escaped as %2B.
        assertEquals("a%2Bb", NativeBridge.canonicalize("a+b", 0, 0, "", 0x4b))
        // A malformed escape and a trailing '%' are left as they are.
        assertEquals("%G1%", NativeBridge.percentDecode(0, 0, 7, "%G1%"))
    }

    @Test
    fun queryStringsSplitAndJoin() {
        // Names and values alternate; a name without '=' gets a null value, and only the first '='
        // splits, so "x=y" stays one value.
        val pairs = NativeBridge.toQueryNamesAndValues("a=1&b&c=x=y")
        assertEquals(listOf("a", "1", "b", null, "c", "x=y"), pairs)
        // An empty query still yields one empty name with a null value.
        assertEquals(listOf("", null), NativeBridge.toQueryNamesAndValues(""))
        assertEquals("a=1&b&c=x=y", StringBuilder().also { NativeBridge.appendQuery(it, pairs) }.toString())
        assertEquals("", StringBuilder().also { NativeBridge.appendQuery(it, emptyList<String>()) }.toString())
        // Scheme matching is case-sensitive, so "HTTP" has no default port and gives -1.
        assertEquals(listOf(80, 443, -1), listOf("http", "https", "HTTP").map(NativeBridge::defaultPort))
    }

    @Test
    fun cipherSuitesAreSharedUnderTheirTlsAndSslNames() {
        val bridge = NativeBridge()
        // Registering under the TLS_ name also answers lookups by the SSL_ name, both in the
        // bridge and in the shared instances map.
        val suite = NativeBridge.register(bridge, "TLS_TEST_SUITE")
        assertSame(suite, bridge.getOrCreate("SSL_TEST_SUITE"))
        assertSame(suite, CipherSuiteEntry.instances["SSL_TEST_SUITE"])
        // Unknown names get a fresh entry, cached so a second lookup returns the same object.
        val fresh = bridge.getOrCreate("TLS_OTHER_SUITE")
        assertEquals("TLS_OTHER_SUITE", fresh.javaName)
        assertSame(fresh, bridge.getOrCreate("TLS_OTHER_SUITE"))
        val jdk = SSLContext.getDefault().socketFactory.createSocket() as SSLSocket
        // A JDK socket is not matched, and asking for an adapter for it fails with an
        // AssertionError.
        assertFalse(bridge.matchesSocket(jdk))
        assertThrows(AssertionError::class.java) { bridge.createAdapter(jdk) }
        // A Conscrypt context initialised with defaults yields a socket the bridge wraps,
        // recording its OpenSSLSocketImpl class.
        val conscrypt = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider()).apply { init(null, null, null) }
        val socket = conscrypt.socketFactory.createSocket() as SSLSocket
        assertEquals("OpenSSLSocketImpl", (bridge.createAdapter(socket) as OpenSslSocketAdapter).socketClass.simpleName)
    }

    @Test
    fun toolbarTitleSpacingAndRolesMapAsReactNativeDoes() {
        val toolbar = Toolbar(context).apply { title = "Inbox" }
        assertEquals("Inbox", NativeBridge.findTitleView(toolbar)!!.text)
        assertEquals(SpacingType.START, NativeBridge.spacingTypeFromInt(4))
        assertNull(NativeBridge.spacingTypeFromInt(12))
        assertEquals(AccessibilityRole.BUTTON, NativeBridge.roleFromValue("button"))
        assertNull(NativeBridge.roleFromValue("nope"))
        val view = View(context)
        view.setTag(com.beldaria.learning.R.id.accessibility_role, AccessibilityRole.LINK)
        assertEquals(AccessibilityRole.LINK, NativeBridge.getAccessibilityRole(view))
        // A role tag overrides the accessibility-role tag, so TOOLBAR wins over LINK.
        view.setTag(com.beldaria.learning.R.id.role, Role.TOOLBAR)
        assertEquals(AccessibilityRole.TOOLBAR, NativeBridge.getAccessibilityRole(view))
        // A role with no accessibility counterpart still takes precedence, giving null instead of
        // falling back to LINK.
        view.setTag(com.beldaria.learning.R.id.role, Role.values()[1])
        assertNull(NativeBridge.getAccessibilityRole(view))
        // Roles without a dedicated widget class, such as header and toolbar, report plain View.
        assertEquals(
            listOf(
                "android.widget.Button", "android.widget.EditText", "android.view.View",
                "android.widget.AbsListView", "android.widget.GridView", "android.view.View",
            ),
            listOf(
                AccessibilityRole.BUTTON, AccessibilityRole.SEARCH, AccessibilityRole.HEADER,
                AccessibilityRole.LIST, AccessibilityRole.GRID, AccessibilityRole.TOOLBAR,
            ).map(NativeBridge::getClassName),
        )
    }

    @Test
    fun valuesConvertByKind() {
        // Variant 5 turns a list into an array and reports COLLECTION; variant 1 turns a URI into
        // its string form and passes null through.
        assertArrayEquals(arrayOf<Any>(1, 2), NativeBridge.VARIANT_5.convert(listOf(1, 2)) as Array<*>)
        assertEquals(ReturnTypeKind.COLLECTION, NativeBridge.VARIANT_5.returnType)
        assertEquals("https://a.example/x", NativeBridge.VARIANT_1.convert(URI("https://a.example/x")))
        assertNull(NativeBridge.VARIANT_1.convert(null))
        // A bare NativeBridge reports no supported features and refuses to hand out statics.
        assertEquals(0, NativeBridge().supportedFeatures.size)
        assertThrows(UnsupportedOperationException::class.java) { NativeBridge().statics }
    }

    @Test
    fun typeSystemContextComputesOnSimpleFlexibleAndNullableTypes() {
        val bridge = NativeBridge()
        // Builds a type with no arguments or supertypes; flags default to a class constructor.
        fun type(name: String, flags: Int = TypeConstructorNode.CLASS, nullable: Boolean = false) =
            SimpleTypeNode(TypeConstructorNode(name, flags, VarianceKind.INVARIANT, listOf(), listOf()), TypeArgArray(), nullable)
        val a = type("A")
        val b = type("B")
        // Lower bound a with upper bound a? gives a flexible type with flexible nullability; equal
        // bounds collapse to the bound itself.
        val flexible = bridge.createFlexibleType(a, bridge.withNullable(a))
        assertTrue(bridge.hasFlexibleNullability(flexible as ResolvedType))
        assertSame(a, bridge.createFlexibleType(a, a))
        assertTrue(bridge.isMarkedNullable(bridge.makeNullable(b)))
        assertFalse(bridge.isMarkedNullable(bridge.withNotNullable(bridge.withNullable(b))))
        assertTrue(bridge.isNothing(type("Nothing", TypeConstructorNode.NOTHING)))
        assertFalse(bridge.isNothing(type("Nothing", TypeConstructorNode.NOTHING, nullable = true)))
        assertSame(a, bridge.intersectTypes(arrayListOf(a)))
        // Intersecting [a, B?, a] drops the duplicate a and B's nullability, giving supertypes a
        // and B and a non-nullable result.
        val both = bridge.intersectTypes(arrayListOf(a, type("B", nullable = true), a))
        assertTrue(bridge.isIntersectionType(both as TypeHandle))
        assertEquals(listOf(a, b), bridge.supertypes(bridge.typeConstructor(both)).toList())
        assertFalse(bridge.isMarkedNullable(both))
        // With a flexible member, the intersection's lower bound is itself an intersection.
        assertTrue(bridge.isIntersectionType(bridge.lowerBoundIfFlexible(bridge.intersectTypes(arrayListOf(flexible, b)))))
        // Any error member makes the whole intersection an error type; an empty list is rejected.
        assertTrue(bridge.isError(bridge.intersectTypes(arrayListOf(a, ErrorTypeFactory.create(ErrorTypeReason.INTERSECTION_OF_ERROR_TYPES, arrayOf("x")))) as TypeHandle))
        assertThrows(IllegalArgumentException::class.java) { bridge.intersectTypes(arrayListOf<Any>()) }
        // A type with no arguments gives null for index 0, and an OUT parameter maps to
        // ArgVariance.OUT.
        assertNull(bridge.getArgumentOrNull(a, 0))
        assertEquals(ArgVariance.OUT, bridge.getParameterVariance(TypeConstructorNode("T", TypeConstructorNode.TYPE_VARIABLE, VarianceKind.OUT, listOf(), listOf())))
    }

    @Test
    fun buffersReadWhileOpenAndJoinTheirChunks() {
        val ref = CloseableRef(NativeBuffer(byteArrayOf(1, 2, 3, 4)))
        val handle = ByteBufHandle(3, ref)
        // The handle keeps reading after the ref it was built from is closed.
        ref.close()
        val copy = ByteArray(4)
        // Copies 2 bytes from handle offset 1 to array offset 1, so source 1, 2, 3, 4 gives 0, 2,
        // 3, 0.
        handle.copyTo(1, 1, 2, copy)
        assertArrayEquals(byteArrayOf(0, 2, 3, 0), copy)
        // The handle's size is 3, so index 3 is out of range; after close even size() fails.
        assertThrows(IllegalArgumentException::class.java) { handle.byteAt(3) }
        handle.close()
        assertThrows(BufferException::class.java) { handle.size() }

        val output = ByteStringOutput()
        val bytes = ByteArray(700) { it.toByte() }
        // 150 single-byte writes, 400 bytes in one call, a snapshot midway and 150 more must join
        // into all 700 bytes in order, so a snapshot does not reset the output.
        bytes.take(150).forEach { output.write(it.toInt()) }
        output.write(bytes, 150, 400)
        output.toByteString()
        output.write(bytes, 550, 150)
        assertArrayEquals(bytes, output.toByteString().toByteArray())
        assertSame(ByteString.EMPTY, ByteStringOutput().toByteString())
    }

    @Test
    fun valueTypesCompareAllTheirFields() {
        val config = FormSheetConfig(true, listOf(0.5), false, 0, 0f, null)
        assertEquals(config, FormSheetConfig(true, listOf(0.5), false, 0, 0f, null))
        assertEquals(config.hashCode(), FormSheetConfig(true, listOf(0.5), false, 0, 0f, null).hashCode())
        // 0f and -0f differ, as floats compare the way Float.equals does rather than with ==; a
        // differing boolean or trailing nullable field breaks equality too.
        assertNotEquals(config, FormSheetConfig(true, listOf(0.5), false, 0, -0f, null))
        assertNotEquals(config, FormSheetConfig(true, listOf(0.5), true, 0, 0f, null))
        assertNotEquals(config, FormSheetConfig(true, listOf(0.5), false, 0, 0f, 7))
        assertEquals(Occurrence(5, "k"), Occurrence(5, "k"))
        assertNotEquals(Occurrence(5, "k"), Occurrence(6, "k"))

        val param = ScrollToParam()
        val accessor = ScrollToParamDescriptor()
        // Index 1 sets the double and 2 the boolean; index 9 changes nothing visible. Reading
        // index 0 gives the default 0.0, and the unknown index 3 gives null.
        accessor.setField(param, 1, 2.5)
        accessor.setField(param, 2, true)
        accessor.setField(param, 9, 1.0)
        assertEquals(listOf(0.0, 2.5, true, null), (0..3).map { accessor.getField(it, param) })
    }

    @Test
    fun touchesAreForwardedToThePopupUntilTheGestureEnds() {
        val content = object : PopupContent {
            val received = mutableListOf<Int>()
            override fun isShown() = true
            override fun getLocationOnScreen(location: IntArray) { location[0] = 10; location[1] = 0 }
            // Records each forwarded action and answers true only for x 5, the offset of a move at
            // 15 from the content's screen x of 10.
            override fun forwardEvent(event: MotionEvent, pointerId: Int) = received.add(event.actionMasked) && event.x == 5f
        }
        val popup = object : PopupHost {
            var showing = false
            override fun isShowing() = showing
            override fun dismiss() { showing = false }
            override fun getContent() = content
        }
        val view = View(context).apply { layout(0, 0, 100, 100) }
        FrameLayout(context).addView(view)
        val handler = object : TouchHandler(view) {
            override fun getPopup() = popup
            // A long press marks the popup showing, so later moves have a popup to reach.
            override fun performLongPress() = true.also { popup.showing = true }
        }
        // DOWN inside the view is not consumed, both moves are, and only one of the two moves
        // reaches the popup's content.
        assertFalse(handler.onTouch(view, event(MotionEvent.ACTION_DOWN, 50f, 50f)))
        assertTrue(handler.onTouch(view, event(MotionEvent.ACTION_MOVE, 500f, 50f)))
        assertTrue(handler.onTouch(view, event(MotionEvent.ACTION_MOVE, 15f, 50f)))
        assertEquals(listOf(MotionEvent.ACTION_MOVE), content.received)
        // Lifting ends the gesture: the popup is dismissed and the handler no longer counts a
        // touch as active.
        assertTrue(handler.onTouch(view, event(MotionEvent.ACTION_UP, 15f, 50f)))
        assertFalse(popup.showing)
        assertFalse(handler.touchActive)
    }

    @Test
    fun dialogsCloseOnTouchesOutsideTheirContent() {
        val dialog = Dialog(context).apply { setContentView(View(context)); setCanceledOnTouchOutside(true); show() }
        shadowOf(Looper.getMainLooper()).idle()
        // Lays the window out at 200 by 200 with the content at 20..120, so (60, 60) falls inside
        // and (190, 190) outside.
        val decor = dialog.window!!.decorView.apply { measure(200, 200); layout(0, 0, 200, 200) }
        decor.findViewById<View>(android.R.id.content)!!.layout(20, 20, 120, 120)
        val listener = OutsideTouchListener(dialog, Rect(0, 0, 0, 0))
        assertFalse(listener.onTouch(decor, event(MotionEvent.ACTION_UP, 60f, 60f)))
        assertTrue(dialog.isShowing)
        // A touch outside the content is consumed and dismisses the dialog once the main looper
        // runs.
        assertTrue(listener.onTouch(decor, event(MotionEvent.ACTION_UP, 190f, 190f)))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun callbacksAndPredicatesActOnlyOnTheirTargets() {
        val applied = mutableListOf<Typeface>()
        val callback = TypefaceCallback({ applied.add(it) }, Typeface.SERIF)
        // A failed load applies the fallback typeface; once cancelled, a successful load is
        // ignored.
        callback.onFailed(1)
        callback.cancelled = true
        callback.onLoaded(Typeface.MONOSPACE, false)
        assertEquals(listOf(Typeface.SERIF), applied)

        val slide = SlideController(View(context).apply { translationX = 40f })
        // Ending the slide animation returns the view's translation to 0.
        SlideEndListener(slide, true, 3).onAnimationEnd(android.animation.ValueAnimator())
        assertEquals(0f, slide.view.translationX)

        val tabs = TabsController()
        // Variant 0 accepts the fragment set up with this controller; variant 1 with a different
        // controller answers false.
        assertEquals(true, IdentityPredicate(tabs, 0).invoke(TabsScreenFragment().apply { e0 = tabs }))
        assertEquals(false, IdentityPredicate(tabs, 1).invoke(TabsController()))
        val stack = ScreenStack().apply { top = ScreenStackFragment() }
        // Variant 0 rejects the stack's current top and accepts another fragment marked shown;
        // variant 1 accepts a plain ScreenItem.
        assertEquals(false, ScreenFilterPredicate(0, stack).invoke(stack.top))
        assertEquals(true, ScreenFilterPredicate(0, stack).invoke(ScreenStackFragment().apply { shown = true }))
        assertEquals(true, ScreenFilterPredicate(1, ScreenStack()).invoke(ScreenItem()))
        // The property reads 7 back from the holder's flags field.
        assertEquals(7, FlagsProperty(MetadataHolder::class.java, "flags", "", 0).get(MetadataHolder().apply { flags = 7 }))
        assertEquals(listOf(1), (IteratorReference.INSTANCE.invoke(listOf(1)) as Iterator<*>).asSequence().toList())
    }
}
