// Stand-in for Cat's static Cat facade (not served by any registry): android-job 1.1.12 calls Cat.e(String)
// from its database error handler.
package net.vrallev.android.cat;

import net.vrallev.android.cat.instance.CatLazy;

/**
 * Static logging through one shared {@link CatLazy}, tagged with the calling class.
 */
public final class Cat {

    private static final CatLog LOG = new CatLazy();

    private Cat() {
    }

    public static void e(String message) {
        LOG.e(message);
    }
}
