package xt.crm.mobi.order.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * A customer card; every text column defaults to an empty string and every number column to 0 in
 * the database, while a new bean keeps its fields null until they are set.
 */
public class Customer extends XTBean
{
	@DatabaseField(defaultValue = "")
	public String name;//姓名
	
	@DatabaseField(defaultValue = "")
	public String com;//公司
	
	@DatabaseField(defaultValue = "")
	public String headship;//职务
	
	@DatabaseField(defaultValue = "")
	public String mphone1;//手机1
	
	@DatabaseField(defaultValue = "")
	public String mphone2;//手机2
	
	@DatabaseField(defaultValue = "")
	public String tel;//电话
	
	@DatabaseField(defaultValue = "")
	public String email;//邮件
	
	@DatabaseField(defaultValue = "")
	public String qq;//QQ号
	
	@DatabaseField(defaultValue = "")
	public String addr;//地址
	
	@DatabaseField(defaultValue = "")
	public String memo;//备注
	
	@DatabaseField(defaultValue = "")
	public String wb;//微博
	
	@DatabaseField(defaultValue = "")
	public String bk;//博客
	
	@DatabaseField(defaultValue = "")
	public String py;//拼音搜索串 #全拼#字头#
	
	/**
	 * 0 means not starred, 1 starred.
	 */
	@DatabaseField(defaultValue = "0")
	public int star;//星标 0否 1是
	
	/**
	 * BawoDg writes only multiples of 10 from 10 to 100; the column default 0 matches none of its
	 * buttons.
	 */
	@DatabaseField(defaultValue = "0")
	public int hold;//把握(百分比)
	
	@DatabaseField(defaultValue = "")
	public String targ1;//小目标
	
	@DatabaseField(defaultValue = "")
	public String targ2;//大目标
	
	@DatabaseField(defaultValue = "")
	public String mark;//标签 json
	
	@DatabaseField(defaultValue = "0")
	public int ilevel;//完整度 0-100
	
	@DatabaseField(defaultValue = "0")
	public int scolevel;//积分阶段
	
	/**
	 * vst holds seconds as text and is in none of the label, sync or search lists.
	 */
	@DatabaseField(defaultValue = "")
	public String vst;//最后拜访时间(秒)
	
	public Customer()
	{
		// py has no label, so only these 19 columns have display names.
		fildNames.put("name", "姓名");
		fildNames.put("com", "公司");
		fildNames.put("headship", "职务");
		fildNames.put("mphone1", "手机1");
		fildNames.put("mphone2", "手机2");
		fildNames.put("tel", "电话");
		fildNames.put("email", "邮件");
		fildNames.put("qq", "QQ号");
		fildNames.put("addr", "地址");
		fildNames.put("memo", "备注");
		fildNames.put("wb", "微博");
		fildNames.put("bk", "博客");
		fildNames.put("star", "星标");
		fildNames.put("hold", "把握");
		fildNames.put("targ1", "小目标");
		fildNames.put("targ2", "大目标");
		fildNames.put("mark", "标签");
		fildNames.put("ilevel", "完整度");
		fildNames.put("scolevel", "积分阶段");
		
		// py is synced too, because a downloaded record keeps the search key it arrives with.
		syncFilds.add("name");
		syncFilds.add("com");
		syncFilds.add("headship");
		syncFilds.add("mphone1");
		syncFilds.add("mphone2");
		syncFilds.add("tel");
		syncFilds.add("email");
		syncFilds.add("qq");
		syncFilds.add("addr");
		syncFilds.add("memo");
		syncFilds.add("wb");
		syncFilds.add("bk");
		syncFilds.add("star");
		syncFilds.add("hold");
		syncFilds.add("targ1");
		syncFilds.add("targ2");
		syncFilds.add("mark");
		syncFilds.add("ilevel");
		syncFilds.add("scolevel");
		syncFilds.add("py");
		
		// Search covers the labelled text columns.
		searchFilds.add("name");
		searchFilds.add("com");
		searchFilds.add("headship");
		searchFilds.add("mphone1");
		searchFilds.add("mphone2");
		searchFilds.add("tel");
		searchFilds.add("email");
		searchFilds.add("qq");
		searchFilds.add("addr");
		searchFilds.add("memo");
		searchFilds.add("wb");
		searchFilds.add("bk");
	}
}
