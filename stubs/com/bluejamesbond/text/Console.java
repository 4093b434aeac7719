// Stand-in for com.bluejamesbond.text.Console: log lines go to android.util.Log.
package com.bluejamesbond.text;

import android.util.Log;

public final class Console {

    private Console() {
    }

    public static void log(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
