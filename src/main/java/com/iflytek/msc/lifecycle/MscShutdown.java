/*
 * Shuts down the native MSC layer by calling MSC.QISVFini under a lock, but only while the
 * initialized flag is set.
 */
package com.iflytek.msc.lifecycle;

import com.iflytek.msc.MSC;

public class MscShutdown {

    private static volatile boolean initialized = false;
    private static Object lock = new Object();

    public static boolean shutdown() {
        boolean result = true;
        synchronized (lock) {
            if (initialized) {
                int ret = MSC.QISVFini();
                // A nonzero native code leaves the flag set, so a later call will try again.
                if (ret != 0) {
                    result = false;
                } else {
                    initialized = false;
                }
            }
        }
        return result;
    }

}
