// Stand-in for Fabric's entry point, which can't be had here: g() gives a logger that writes to android.util.Log.
package c.a.a.a;

import android.util.Log;

public class c_2 {
    public static Logger g() {
        return new Logger();
    }

    public static class Logger {
        public void e(String tag, String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }
    }
}
