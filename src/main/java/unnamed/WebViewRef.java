/*
 * An empty class; createWebView takes one as its WebView argument.
 */
package unnamed;

public final class WebViewRef {
}
