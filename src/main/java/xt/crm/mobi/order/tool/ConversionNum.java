/*
 * Turns the last eleven characters of a phone number into six hex digits followed by the
 * characters from index 30 of MD.getMD5Str. getHexTelNum splits the number into area, number and
 * extension parts, each prefixed with a marker 1. getNum then rebuilds an eleven-digit string and
 * hexes seven of its digits.
 */
package xt.crm.mobi.order.tool;

import android.util.Log;

import xt.crm.mobi.o.util.MD;

public class ConversionNum {

	
	public static String getHexTelNum(String num){
		// Needs at least eleven characters, otherwise substring throws.
		String n=num.substring(num.length()-11, num.length());
		String an = "";
		String tn = "";
		String en = "";
		if (n.substring(0, 1).equals("1")) {			
			an = "1"
					+ n.substring(0,
							3);
			tn = "1"
					+ n.substring(3,
							11);
			en = "1";
		} else {
			String s = n.substring(
					0, 3);
			if (s.equals("010")
					|| s.equals("022")
					|| s.equals("021")
					|| s.equals("023")) {
				an = "1"+ n.substring(
						0, 3);
				tn = "1"
						+ n.substring(3,
								9);
				en = "1"+ n.substring(9);
			} else {
				an = "1"
						+ n.substring(0,
								4);
				tn = "1"
						+ n.substring(4,
								9);
				en = "1"+ n.substring(9);
			}
		}
		return getNum(an, tn, en);
	}
	public static String getNum(String an,String tn,String en){
		String t = "";
		if (an.substring(1, 2)
				.equals("1")) {
			t = an.substring(1)
					+ tn.substring(1);
		} else {
			// For landlines the area code only picks the zero padding: 01012345678 gives t =
			// 00012345678 and 05711234567 gives 00001234567.
			t = tn.substring(1)
					+ en.substring(1);
			if (an.length() == 4) {
				t = "1000" + t;
			} else {
				t = "10000" + t;
			}
			t = t.substring(1);
			Log.i("T", t);
		}
		String pt = t.substring(1, 2)
				+ t.substring(3, 9);
		// For 13812345678, pt is 3123456; 3123456 + 16777216 in hex is 12fa900, and dropping the
		// leading 1 leaves 2fa900, always six digits.
		String h = Integer
				.toHexString(Integer
						.parseInt(pt) + 16777216)
				.substring(1)
				+ MD
						.getMD5Str(t)
						.substring(30);
		return h;
	}
	
}
