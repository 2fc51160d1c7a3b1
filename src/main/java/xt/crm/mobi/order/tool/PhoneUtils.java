/*
 * Fetches the hidden ITelephony interface of a TelephonyManager by reflectively invoking its
 * non-public getITelephony method; any lookup or invocation failure propagates as an Exception.
 */
package xt.crm.mobi.order.tool;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class PhoneUtils {

    public static ITelephony getITelephony(TelephonyManager telMgr) throws Exception {
        Method getITelephonyMethod = TelephonyManager.class
                .getDeclaredMethod("getITelephony");
        getITelephonyMethod.setAccessible(true);
        return (ITelephony) getITelephonyMethod.invoke(telMgr);
    }
}
