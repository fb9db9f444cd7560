// Stand-in for Cat's CatLazy (not served by any registry): the logger android-job's JobCat extends. It writes
// to logcat, tagged with the simple name of the class that called the logger.
package net.vrallev.android.cat.instance;

import android.util.Log;

import net.vrallev.android.cat.CatLog;

/**
 * A logger that finds its tag when a line is written and prints to logcat.
 */
public class CatLazy extends CatLog {

    private static final String CAT_PACKAGE = "net.vrallev.android.cat.";

    /**
     * @return The simple name of the first class on the stack outside this library and this logger's own class.
     */
    @Override
    public String getTag() {
        boolean inLogger = false;
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            boolean loggerFrame = className.startsWith(CAT_PACKAGE) || className.equals(getClass().getName());
            if (inLogger && !loggerFrame) {
                String simpleName = className.substring(className.lastIndexOf('.') + 1);
                int inner = simpleName.indexOf('$');
                return inner > 0 ? simpleName.substring(0, inner) : simpleName;
            }
            inLogger |= loggerFrame;
        }
        return "Cat";
    }

    /**
     * Writes the line, and the stack trace of t if given, to logcat.
     */
    @Override
    protected void println(int priority, String message, Throwable t) {
        String text = t == null ? message : message + '\n' + Log.getStackTraceString(t);
        Log.println(priority, getTag(), text);
    }
}
