// Stand-in for Cat's CatLog (not served by any registry): the logger type android-job 1.1.12 declares its
// loggers with; it formats the d/i/w/e calls and hands them to println(priority, message, throwable).
package net.vrallev.android.cat;

import android.util.Log;

/**
 * Formats log calls (String.format when arguments are given) and passes them to {@link #println}.
 */
public abstract class CatLog {

    public void d(String message) {
        println(Log.DEBUG, message, null);
    }

    public void d(String message, Object... args) {
        println(Log.DEBUG, format(message, args), null);
    }

    public void i(String message) {
        println(Log.INFO, message, null);
    }

    public void i(String message, Object... args) {
        println(Log.INFO, format(message, args), null);
    }

    public void w(String message) {
        println(Log.WARN, message, null);
    }

    public void w(String message, Object... args) {
        println(Log.WARN, format(message, args), null);
    }

    public void w(Throwable t, String message, Object... args) {
        println(Log.WARN, format(message, args), t);
    }

    public void e(String message) {
        println(Log.ERROR, message, null);
    }

    public void e(String message, Object... args) {
        println(Log.ERROR, format(message, args), null);
    }

    /**
     * Logs a throwable on its own; its toString() (class and message) is the message.
     */
    public void e(Throwable t) {
        println(Log.ERROR, t.toString(), t);
    }

    public void e(Throwable t, String message, Object... args) {
        println(Log.ERROR, format(message, args), t);
    }

    /**
     * @return The tag the lines of this logger are written with.
     */
    public abstract String getTag();

    /**
     * Writes one formatted line.
     */
    protected abstract void println(int priority, String message, Throwable t);

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
