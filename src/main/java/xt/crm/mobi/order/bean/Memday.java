/*
 * Persisted anniversary or holiday reminder tied to a customer, stored by ORMLite with the columns
 * inherited from XTBean. The constructor registers a display label, a sync entry and a search
 * entry by field name, so each entry must match a declared field name exactly for lookups such as
 * toString to find the value.
 */
package xt.crm.mobi.order.bean;

import com.j256.ormlite.field.DatabaseField;

public class Memday extends XTBean
{
	@DatabaseField
	public int scu_id;//渠道客户编码
	@DatabaseField
	public int cu_id;//平台客户编号
	@DatabaseField
	public String mdname;//纪念日名称
	@DatabaseField
	public int y;//年
	@DatabaseField
	public int m;//月
	@DatabaseField
	public int d;//日
	@DatabaseField
	public int mtype;//阴历阳历1,2
	@DatabaseField
	public String memst;//提醒时间
	@DatabaseField
	public int ctype;//分类,1:法定节日2:习用节日
	/**
	 * Its constructor label, 循环方式, names it as the repeat mode.
	 */
	@DatabaseField
	public int ftype;
	@DatabaseField
	public int status;//状态,0已过期1未过期,到库中做
	@DatabaseField
	public int scolevel;//积分阶段
	
	public Memday()
	{
		
		fildNames.put("mdname","纪念日名称");
		fildNames.put("y", "年");
    	fildNames.put("m", "月");
    	fildNames.put("d", "日");
    	fildNames.put("mtype", "阴历阳历");
    	fildNames.put("memst", "下次提醒时间");
    	fildNames.put("ctype", "分类");
    	fildNames.put("ftype", "循环方式");
    	fildNames.put("status", "状态");
    	fildNames.put("scolevel", "积分阶段");
		
		// Unlike searchFilds, the sync list also carries the two customer ids, so they travel with
		// each record but are not searchable.
		syncFilds.add("cu_id");
        syncFilds.add("scu_id");
        syncFilds.add("mdname");
        syncFilds.add("y");
        syncFilds.add("m");
        syncFilds.add("d");
        syncFilds.add("mtype");
        syncFilds.add("memst");
        syncFilds.add("ctype");
        syncFilds.add("ftype");
        syncFilds.add("status");
        syncFilds.add("scolevel");
        
        searchFilds.add("mdname");
        searchFilds.add("y");
        searchFilds.add("m");
        searchFilds.add("d");
        searchFilds.add("mtype");
        searchFilds.add("memst");
        searchFilds.add("ctype");
        searchFilds.add("ftype");
        searchFilds.add("status");
        searchFilds.add("scolevel");
	}
}
