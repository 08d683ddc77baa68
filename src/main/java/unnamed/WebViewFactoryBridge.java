/*
 * Supplies the WebView support-library boundary objects: the statics, a converter from platform
 * WebKit objects to compat ones, the supported feature names, and a provider for each WebView.
 */
package unnamed;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public interface WebViewFactoryBridge {

    StaticsBoundaryInterface getStatics();

    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();

    String[] getSupportedFeatures();

    WebViewProviderBoundaryInterface createWebView(WebViewRef webView);
}
