// Stand-in for the PhotoPick library (com.rain.crow), which no registry here serves:
// only its init and short-toast helpers, which the app uses.
package com.rain.crow;

import android.content.Context;
import android.widget.Toast;

public final class PhotoPick {

    private static Context context;

    private PhotoPick() {
    }

    public static void init(Context context) {
        PhotoPick.context = context;
    }

    public static void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
