package xt.crm.mobi.order.extview;

/**
 * 客户号码的显示格式。
 */
public class CustViewLa {

	/**
	 * 与 FildFunc.showFilter 的号码格式相同：以 1 开头的 11 位手机号分成 3-4-4，
	 * 如 "13812345678" 显示为 "138-1234-5678"；不足 11 位且以 01/02 开头的座机在区号后加横线，
	 * 如 "0101234567" 显示为 "010-1234567"；其他号码原样返回。
	 */
	public static String phoneGeS(String number) {
		// A null number shows as an empty string.
		if (number == null) {
			return "";
		}
		if (number.length() == 11 && number.startsWith("1")) {
			return number.substring(0, 3) + "-" + number.substring(3, 7) + "-"
					+ number.substring(7);
		}
		// A length above 3 leaves at least one digit after the dash. An 11-digit number starting
		// with 01 or 02 falls through unchanged.
		if (number.length() < 11 && number.length() > 3
				&& (number.startsWith("01") || number.startsWith("02"))) {
			return number.substring(0, 3) + "-" + number.substring(3);
		}
		return number;
	}
}
