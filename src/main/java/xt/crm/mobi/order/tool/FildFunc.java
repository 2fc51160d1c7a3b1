/*
 * Converts a value read from a Bean by key into display text (showFilter) or edit text
 * (editFilter), choosing a formatting mode from the value's runtime type (String or Integer) and
 * the caller's flag. Both methods write the shared static filterMode before switching on it, so
 * all callers share it, and a value of any other type reuses whatever mode the previous call left.
 */
package xt.crm.mobi.order.tool;

import xt.crm.mobi.order.bean.Bean;

public class FildFunc {
	/** 1 String  2 Integer  3 String with flag 1  4 Integer with flag 1  5 String with flag 2 (phone number)*/
	static int filterMode=0;
	public static String showFilter(Bean bean,String key, int flag){
		String res="";
		Object obj=bean.getval(key);
		if(obj!=null){
			String fildType=obj.getClass().getSimpleName();
			if(fildType.equals("String")){
				filterMode=1;
				if(flag==1)
					filterMode=3;
				else if(flag==2)
					filterMode=5;
			}
			if(fildType.equals("Integer")){
				filterMode=2;
				if(flag==1)
					filterMode=4;
			}
			// Every mode compares this string form, so a stored text "null" counts as empty just
			// like a real empty string.
			String s=obj+"";
			switch(filterMode){
				case 1:
					if(s.equals("")||s.equals("null")||s.equals("{}"))res="";
					else res=s;
				break;
				case 2:
					if(s.equals("")||s.equals("null"))res="0";
					else res=s;
				break;
				case 3:
					if(s.equals("")||s.equals("null")){
						res="";
					}else{
						res=s;
					}
				break;
				// Mode 4 reduces any non-empty Integer to "1", so 42 becomes "1"; it acts as a
				// yes/no value.
				case 4:
					if(s.equals("")||s.equals("null"))res="0";
					else res="1";
				break;
				case 5:
					if(s.equals("")||s.equals("null")){
						res="";
						break;
					}
					// An 11-character value starting with 1 is split 3-4-4, so "13812345678"
					// becomes "138-1234-5678".
					if(s.length()==11&&s.substring(0,1).equals("1")){
						res=s.substring(0,3)
								+"-"
								+s.substring(3,7)
								+"-"
								+s.substring(7);
					}else{
						if(s.length()<11&&s.length()>2){
							// A value of 3 to 10 digits starting with 01 or 02 gets a dash after
							// three digits, so "0101234567" becomes "010-1234567".
							if(s.substring(0,2).equals("01")||s.substring(0,2).equals("02")){
								res=s.substring(0,3)
										+"-"
										+s.substring(3);
								break;
							}
						}
						// Anything else, such as "12" or "031234567", is returned unchanged.
						res=s;
					}
					
				default:break;
			}
		}else{
			
			res="";
		}
		return res;
	}
	/**
	 * Uses the same mode selection as showFilter, but mode 5 returns the raw phone text without
	 * dashes, and a null value returns the initial empty string.
	 */
	public static String editFilter(Bean bean,String key,int flag){
		String value="",res="";
		Object obj=bean.getval(key);
		if(obj!=null){
			String fildType=obj.getClass().getSimpleName();
			if(fildType.equals("String")){
				filterMode=1;
				if(flag==1)
					filterMode=3;
				else if(flag==2)
					filterMode=5;
			}
			if(fildType.equals("Integer")){
				filterMode=2;
				if(flag==1)
					filterMode=4;
			}
			value=obj+"";
			switch(filterMode){
				case 1:
					if(value.equals("")||value.equals("null")||value.equals("{}"))res="";
					else res=value;
				break;
				case 2:
					if(value.equals("")||value.equals("null"))res="0";
					else res=value;
				break;
				case 3:
					// Empty or "null" text leaves res at its initial empty string.
					if(value.equals("")||value.equals("null"));
					else res=value;
				break;
				case 4:
					if(value.equals("")||value.equals("null"))res="0";
					else res="1";
				break;
				case 5:
					if(value.equals("")||value.equals("null"))res="";
					else res=value;
				break;
				default:break;
			}
		}else{
			res=value;
		}
		return res;
	}
}
