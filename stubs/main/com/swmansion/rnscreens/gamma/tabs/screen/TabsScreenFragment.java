// Stand-in for react-native-screens' TabsScreenFragment (no served package has its field e0).
package com.swmansion.rnscreens.gamma.tabs.screen;

import unnamed.TabsController;

public class TabsScreenFragment {

    public TabsController e0;
}
