/*
 * Holds three string constants, a service name and an intent action with its extra key, for code
 * that passes them between components.
 */
package xt.crm.mobi.order.tool;

public class Globals {

    /******************************************************************
     *  Global String Constants
     ******************************************************************/
    public static final String Globals_IMICHAT_SERVICE = "org.anymobile.test.service.IMICHAT"; 
    public static final String ACTION_SEND_SMS = "com.mobimtech.imichat.intent.action.SEND_SMS";
    public static final String EXTRA_SMS_DATA = "com.mobimtech.imichat.intent.extra.SMS_DATA";

}
