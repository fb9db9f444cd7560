// Stand-in for Cat's CatPrinter (not served by any registry): the interface android-job's JobCat hands every
// log line to, and App's RTPrinter implements.
package net.vrallev.android.cat.print;

/**
 * Receives one formatted log line.
 */
public interface CatPrinter {

    /**
     * @param priority An android.util.Log priority (Log.DEBUG ... Log.ERROR).
     * @param tag The tag of the logger.
     * @param message The formatted message.
     * @param t The throwable logged with the message, or null.
     */
    void println(int priority, String tag, String message, Throwable t);
}
