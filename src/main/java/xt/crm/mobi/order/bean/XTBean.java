/*
 * Common base for the syncable entities, holding an ORMLite generated id plus bookkeeping columns
 * for sid, creation and modify times, sync and modify status, soft deletion, the posted payload
 * and a log string. Subclass constructors fill searchFilds and syncFilds after this constructor
 * creates them empty.
 */
package xt.crm.mobi.order.bean;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

public class XTBean extends Bean
{
	@DatabaseField(generatedId = true)
	public int id; 
	
	@DatabaseField(defaultValue = "0")
	public int sid;
	
	@DatabaseField(index = true)//按时间查询索引
	public String ct; //创建时间
	
	@DatabaseField(defaultValue = "")
	public String af;
	
	@DatabaseField(defaultValue = "0")
	public int astat; //同步状态:0,未同步,
	
	@DatabaseField(defaultValue = "0")
	public int mstat;//0未修改,1修改
	
	@DatabaseField(defaultValue = "0")
	public int df;//0可用, 1删除
	
	@DatabaseField(defaultValue = "0")
	public int mst;//修改时间表示

	@DatabaseField(index = true)//按时间查询索引
	public String mt; //最后一次操作时间
	
	@DatabaseField(defaultValue = "")
	public String postjso; //传送数据
	
	@DatabaseField(defaultValue = "")
	public String log; //记录字符串
	
	/**
	 * Not annotated, so never stored; these lists exist only per instance and stay empty unless a
	 * subclass fills them.
	 */
	public ArrayList<String> searchFilds = null;
	public ArrayList<String> syncFilds = null;
	
	public XTBean()
	{
		searchFilds = new ArrayList<String>();
        syncFilds = new ArrayList<String>();
	}
	
	
	@Override
	public String toString() 
	{
		// Appends each sync field's value in list order, followed by one space, so an empty sync
		// list yields an empty string.
		StringBuffer s = new StringBuffer();
		
		for(String fild : this.syncFilds)
		{
			s.append(this.getval(fild) + " ");
		}
		
		return s.toString();
	}
	
}
