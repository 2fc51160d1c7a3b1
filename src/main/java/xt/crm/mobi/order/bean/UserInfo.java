/*
 * Persisted profile of the app user: identity, contact details, location settings and message
 * templates, stored by ORMLite with the columns inherited from XTBean. Every column declares a
 * schema default: empty text for strings and zero for numbers. The constructor registers a display
 * label, a sync entry and a search entry for each of the same twenty-two fields, so the three
 * tables stay aligned. A new field needs all three entries to be labelled, synced and searchable.
 */
package xt.crm.mobi.order.bean;

import com.j256.ormlite.field.DatabaseField;

public class UserInfo extends XTBean
{
	@DatabaseField(defaultValue = "")
	public String name;//姓名
	
	@DatabaseField(defaultValue = "")
	public String com;//公司
	
	@DatabaseField(defaultValue = "")
	public String headship;//职务

	@DatabaseField(defaultValue = "")
	public String mphone;//手机号码

	@DatabaseField(defaultValue = "")
	public String tel; //电话

	@DatabaseField(defaultValue = "")
	public String email;//邮箱
	
	@DatabaseField(defaultValue = "")
	public String qq; //QQ号码
	
	@DatabaseField(defaultValue = "")
	public String addr; //地址
	
	@DatabaseField(defaultValue = "0")
	public int industry; //行业
	
	@DatabaseField(defaultValue = "0")
	public int level;//资深程度
	
	@DatabaseField(defaultValue = "")
	public String state;//省
	
	@DatabaseField(defaultValue = "")
	public String city;//城市
	
	@DatabaseField(defaultValue = "")
	public String citysn1;//电话区号
	
	@DatabaseField(defaultValue = "")
	public String citysn2;//定位，天气预报等使用的区号
	
	@DatabaseField(defaultValue = "0")
	public int citytype;//使用哪种定位
	
	@DatabaseField(defaultValue = "")
	public String area; //办公商圈
	
	@DatabaseField(defaultValue = "")
	public String memo; //业务范围
	
	@DatabaseField(defaultValue = "0")
	public int scolevel;//积分阶段
	
	@DatabaseField(defaultValue = "")
	public String mb_sms;//短信模版
	
	@DatabaseField(defaultValue = "")
	public String mb_email;//邮件模版
	
	@DatabaseField(defaultValue = "")
	public String internet;//互联网地址

	@DatabaseField(defaultValue = "")
	public String fax;//传真
	
	/**
	 * The order of each list is the order in which toString prints the values, because toString
	 * walks syncFilds.
	 */
	public UserInfo(){
		
		fildNames.put("name", "姓名");
    	fildNames.put("com", "公司");
    	fildNames.put("headship", "职务");
    	// The display label for mphone is 手机1, which differs from its field comment.
    	fildNames.put("mphone", "手机1");
    	fildNames.put("tel", "电话");
    	fildNames.put("email", "邮件");
    	fildNames.put("qq", "QQ号");
    	fildNames.put("addr", "地址");
    	fildNames.put("industry", "行业");
    	fildNames.put("level", "资深程度");
    	fildNames.put("state", "省");
    	fildNames.put("city", "城市");
    	fildNames.put("citysn1", "电话区号");
    	fildNames.put("citysn2", "定位，天气预报等使用的区号");
    	fildNames.put("citytype", "使用哪种定位");
    	fildNames.put("area", "办公商圈");
    	fildNames.put("memo", "业务范围");
    	fildNames.put("scolevel", "积分阶段");
    	fildNames.put("mb_sms", "短信模版");
    	fildNames.put("mb_email", "邮件模版");
    	fildNames.put("fax", "传真");
    	// The label for internet is 网址, shorter than its field comment.
    	fildNames.put("internet", "网址");
    	
		// Every profile field is in the sync list, including the message templates and the
		// location settings.
		syncFilds.add("name");
        syncFilds.add("com");
        syncFilds.add("headship");
        syncFilds.add("mphone");
        syncFilds.add("tel");
        syncFilds.add("email");
        syncFilds.add("qq");
        syncFilds.add("addr");
        syncFilds.add("industry");
        syncFilds.add("level");
        syncFilds.add("state");
        syncFilds.add("city");
        syncFilds.add("citysn1");
        syncFilds.add("citysn2");
        syncFilds.add("citytype");
        syncFilds.add("area");
        syncFilds.add("memo");
        syncFilds.add("scolevel");
        syncFilds.add("mb_sms");
        syncFilds.add("mb_email");
        syncFilds.add("internet");
        syncFilds.add("fax");
	    
        // Search also covers all twenty-two fields, including numeric codes such as industry,
        // level and citytype.
        searchFilds.add("name");
        searchFilds.add("com");
        searchFilds.add("headship");
        searchFilds.add("mphone");
        searchFilds.add("tel");
        searchFilds.add("email");
        searchFilds.add("qq");
        searchFilds.add("addr");
        searchFilds.add("industry");
        searchFilds.add("level");
        searchFilds.add("state");
        searchFilds.add("city");
        searchFilds.add("citysn1");
        searchFilds.add("citysn2");
        searchFilds.add("citytype");
        searchFilds.add("area");
        searchFilds.add("memo");
        searchFilds.add("scolevel");
        searchFilds.add("mb_sms");
        searchFilds.add("mb_email");
        searchFilds.add("internet");
        searchFilds.add("fax");
	    
	}
}
