/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.msc.MSC, the native libmsc binding), which
 * cannot be had. Written from its caller (MscShutdown: MSC.QISVFini()).
 */
package com.iflytek.msc;

public class MSC {

	/**
	 * Releases the voiceprint engine. The stand-in holds no native engine, so there is nothing to
	 * release and it reports success (0).
	 */
	public static int QISVFini() {
		return 0;
	}
}
