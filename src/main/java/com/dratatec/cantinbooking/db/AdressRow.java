package com.dratatec.cantinbooking.db;

/**
 * Holds one row of the address table, filled by AdressHepler.query.
 */
public class AdressRow {

	public int			dId;			//用户地址编码
	public String		dName;			//收件人姓名
	public String		dPhone;			//联系电话
	public String		dArea;			//地址
	public int			dAreaID1;		//省ObjectID
	public int			dAreaID2;		//市ObjectID
	public String		dAdress;		//用户详细地址
	public String		dTimeName;		//送货时间
	public int			dTimeID;		//送货时间编码
	public String		dRemark;		//备注信息
	
}
