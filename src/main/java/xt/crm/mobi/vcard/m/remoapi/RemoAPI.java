/*
 * Builds a form body from the session fields and the URL-encoded VCF text, then uploads it with
 * the picture file through HttpUtil.multpost, using 30-second limits. Any exception leaves the
 * result as an empty string.
 */
package xt.crm.mobi.vcard.m.remoapi;

import java.io.File;
import java.net.URLEncoder;

import xt.crm.mobi.o.util.HttpUtil;

/**
 * 远程调用封装
 * 
 */
public class RemoAPI {
	
	public  String  post2crm(String cmdurl, String sid, String ssn, String ccn, String cmd, String type, String vcf,
			 String fild,String pic){
		String result = "";
		StringBuffer body = new StringBuffer();
		
		body.append("sid=" + sid);
		body.append("&ssn=" + ssn);
		body.append("&ccn=" + ccn);
		body.append("&cmd=" + cmd);
		body.append("&type=" + type);
		body.append("&vcardinfo=" + URLEncoder.encode(vcf));
		
		try {
			result = HttpUtil.multpost(cmdurl, body.toString(), fild, new File(pic), 30 * 1000, 30 * 1000, 30 * 1000);
		} catch (Exception e) {
		}
		
		return result;
	}          
	
}
