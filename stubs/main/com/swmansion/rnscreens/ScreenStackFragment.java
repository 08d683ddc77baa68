// Stand-in for react-native-screens' ScreenStackFragment (no served package has its member c()).
package com.swmansion.rnscreens;

public class ScreenStackFragment {

    public boolean shown;

    public boolean c() {
        return this.shown;
    }
}
