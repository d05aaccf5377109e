/*
 * Stores the context and debug flag used for toasts, and init must run before ShowToastHandler
 * reads appContext. The handler binds to the Looper of the thread that first loads this class.
 */
package app.util;

import android.content.Context;
import android.os.Handler;

public class Toaster {

    private static final Handler handler = new Handler(new ShowToastHandler());
    private static boolean debugEnabled;
    static Context appContext;

    public static void init(Context context, boolean isDebug) {
        appContext = context;
        debugEnabled = isDebug;
    }
}
