/*
 * Persisted record of one customer-related action, stored by ORMLite through its @DatabaseField
 * columns on top of the columns inherited from XTBean. The constructor fills three tables used
 * elsewhere: display labels in the inherited fildNames map, the columns that take part in sync in
 * syncFilds, and the columns matched by search in searchFilds.
 */
package xt.crm.mobi.order.bean;

import com.j256.ormlite.field.DatabaseField;

public class Action extends XTBean
{
	@DatabaseField
	public int scu_id;//渠道客户编码
	@DatabaseField
	public int cu_id;//平台客户编号
	@DatabaseField
	public int type;//类型
	@DatabaseField
	public String title;//行为标题
	@DatabaseField
	public String st1;//日期
	@DatabaseField
	public String telnum;//客户相关号码
	@DatabaseField
	public String memo;//主题描述
	@DatabaseField
	public String st2;//结果
	@DatabaseField
	public int status;//状态
	@DatabaseField
	public int tlong;//拨打通话时长
	@DatabaseField
	public String st3;//开始时间
	@DatabaseField
	public String runlog;//执行记录
	@DatabaseField
	public int scolevel;//积分阶段
	/**
	 * Stored as a column but added to neither syncFilds nor searchFilds, so it stays local and
	 * never appears in the sync data or in toString output.
	 */
	@DatabaseField
	public int sel;//用于显示选中状态 0未选中 1选中
	public Action()
	{
		fildNames.put("type", "数据类型");
    	fildNames.put("title", "标题");
    	fildNames.put("telnum", "对应号码");
    	fildNames.put("memo", "备注");
    	fildNames.put("status", "状态");
    	fildNames.put("tlong", "时长");
    	fildNames.put("runlog", "执行记录");
    	fildNames.put("scolevel", "积分阶段");
		
        // The sync list also carries the two customer ids and the three st fields, which have no
        // display label and are not searchable.
        syncFilds.add("scu_id");
        syncFilds.add("cu_id");
        syncFilds.add("type");
        syncFilds.add("title");
        syncFilds.add("st1");
        syncFilds.add("telnum");
        syncFilds.add("memo");
        syncFilds.add("st2");
        syncFilds.add("status");
        syncFilds.add("tlong");
        syncFilds.add("st3");
        syncFilds.add("runlog");
        syncFilds.add("scolevel");
        
        searchFilds.add("type");
        searchFilds.add("title");
        searchFilds.add("telnum");
        searchFilds.add("memo");
        searchFilds.add("status");
        searchFilds.add("tlong");
        searchFilds.add("runlog");
        searchFilds.add("scolevel");
	}
}
