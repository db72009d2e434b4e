// Stand-in for com.noober.background's BackgroundLibrary, which is not served. The library builds
// view backgrounds from bl_* layout attributes; the app's layouts set none, so inject has nothing
// to install.
package com.noober.background;

import android.content.Context;

public class BackgroundLibrary {

    public static void inject(Context context) {
    }
}
