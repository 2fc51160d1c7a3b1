/*
 * Upload queue row pointing at a table name and row id for a customer, with the sync result kept
 * in txt, which is indexed for lookup.
 */
package xt.crm.mobi.order.bean;

import com.j256.ormlite.field.DatabaseField;

public class Sys extends Bean
{
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(canBeNull = false,index = true)
	public int cu_id;//客户编号
	
	@DatabaseField(canBeNull = false)
	public String tabname;//表名
	
	@DatabaseField(canBeNull = false)
	public int tid;//待上传数据表主键id
	
	@DatabaseField(defaultValue = "",index = true)
	public String txt;//同步结果
	
	@DatabaseField(defaultValue = "0")
	public int df;
	
	public Sys(){}
}
