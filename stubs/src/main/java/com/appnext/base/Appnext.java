// Stand-in for Appnext's Appnext: SDK start-up; nothing to start here.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    public static void init(Context context) {
    }
}
