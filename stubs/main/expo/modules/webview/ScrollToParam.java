// Stand-in for Expo WebView's ScrollToParam record (Expo is not served on Maven Central).
package expo.modules.webview;

import expo.modules.kotlin.records.Field;

public final class ScrollToParam {

    @Field
    public double x;

    @Field
    public double y;

    @Field
    public boolean animated;

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public boolean getAnimated() {
        return this.animated;
    }
}
