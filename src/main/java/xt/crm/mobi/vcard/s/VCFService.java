package xt.crm.mobi.vcard.s;

import org.json.JSONObject;

import xt.crm.mobi.vcard.m.remoapi.RemoAPI;

/**
 * 名片（vCard）提交到名片接口并返回解析结果
 */
public class VCFService {

	/**
	 * @param vcfapi 名片接口地址
	 * @param vcfcmd 接口命令
	 * @param params sid, ssn, ccn, type, vcf(名片文本), fild(图片字段名), pic(图片路径)
	 * @return 接口返回的 JSON；失败时 {"ok":"0","err_msg":"..."}
	 */
	public static JSONObject vcf2cu(String vcfapi, String vcfcmd, Object... params) {
		JSONObject res;
		try {
			// params must hold at least seven Strings in the order documented; fewer, or a
			// non-String, throws and ends in the error reply below.
			String result = new RemoAPI().post2crm(vcfapi, (String) params[0], (String) params[1], (String) params[2],
					vcfcmd, (String) params[3], (String) params[4], (String) params[5], (String) params[6]);
			res = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			// A fresh object, so no partial reply leaks into the error form.
			res = new JSONObject();
			try {
				res.put("ok", "0");
				res.put("err_msg", "名片识别失败");
			} catch (Exception e1) {
			}
		}
		return res;
	}
}
