/*
 * Holds one rental listing as a flat set of fields, each with a plain getter and setter that store
 * and return the value unchanged. Numbers start at 0 and strings at null, so a field that was
 * never set reads as 0 or null rather than failing. In the tests, rows of the main list adapter
 * are objects of this type, matched on getId. The viewed and contact stores give them back with
 * title and userTel filled.
 */
package com.soltenix.hezuke.android.info;

/**
 * 单个租房信息，字段与服务器返回及本地数据表的列对应
 */
public class RentalInfo 
{
	/**
	 * Listing identity: the tests open a listing by comparing this value with each row's id, and
	 * they query the viewed, collected and contact stores by it.
	 */
	private int id = 0;	// 房源ID
	private int ts = 0;	// 发布时间戳(秒)
	/**
	 * Position as plain doubles with no range check; both are 0 until set.
	 */
	private double lat = 0;
	private double lng = 0;
	private String title = null;	// 标题
	private int biz = 0;	// 1经纪人，2个人
	private int price = 0;	// 租金
	private String layout = null;	// 户型
	/**
	 * A single cover address, unlike detailImgStr, which holds several joined by |.
	 */
	private String imgStr = null;	// 封面图地址
	private String comName = null;	// 小区名称
	private int cid = 0;	// 小区id
	private int code = 0;
	private int l1 = 0;
	private int l2 = 0;
	private int l3 = 0;
	private int square = 0;	// 面积(平米)
	private String year = null;
	private String derector = null;	// 朝向
	private String floor = null;	// 楼层
	private String decorate = null;	// 装修
	private String type = null;	// 房源类型
	/**
	 * Kept as text alongside the numeric ts; nothing here keeps the two in step.
	 */
	private String time = null;
	private String description = null;	// 描述
	private String detailImgStr = null;	// 介绍图地址，以|分隔
	private String userTel = null;	// 经纪人电话
	private String userName = null;	// 经纪人姓名
	private String userImgStr = null;	// 经纪人头像
	private String comAddress = null;	// 地址
	private String co = null;	// 公司
	private String fa = null;	// 配套设施
	private String pay = null;	// 付款方式
	private String cp = null;	// 联系人电话
	
	public int getId() 
	{
		return id;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	public int getTs() 
	{
		return ts;
	}
	
	/**
	 * Seconds in an int, as the field notes; no conversion from milliseconds is done here.
	 */
	public void setTs(int ts) 
	{
		this.ts = ts;
	}
	
	public double getLat() 
	{
		return lat;
	}
	
	public void setLat(double lat) 
	{
		this.lat = lat;
	}
	
	public double getLng() 
	{
		return lng;
	}
	
	public void setLng(double lng) 
	{
		this.lng = lng;
	}
	
	public String getTitle() 
	{
		return title;
	}
	
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	public int getBiz() 
	{
		return biz;
	}
	
	/**
	 * Stores any value; nothing limits it to the two codes noted on the field.
	 */
	public void setBiz(int biz) 
	{
		this.biz = biz;
	}
	
	public int getPrice() 
	{
		return price;
	}
	
	/**
	 * Whole numbers only, with no unit or conversion applied here.
	 */
	public void setPrice(int price) 
	{
		this.price = price;
	}
	
	public String getLayout() 
	{
		return layout;
	}
	
	public void setLayout(String layout) 
	{
		this.layout = layout;
	}
	
	public String getImgStr() 
	{
		return imgStr;
	}
	
	public void setImgStr(String imgStr) 
	{
		this.imgStr = imgStr;
	}
	
	public String getComName() 
	{
		return comName;
	}
	
	public void setComName(String comName) 
	{
		this.comName = comName;
	}
	
	public int getCid() 
	{
		return cid;
	}
	
	public void setCid(int cid) 
	{
		this.cid = cid;
	}
	
	public int getCode() 
	{
		return code;
	}
	
	public void setCode(int code) 
	{
		this.code = code;
	}
	
	public int getL1() 
	{
		return l1;
	}
	
	public void setL1(int l1) 
	{
		this.l1 = l1;
	}
	
	public int getL2() 
	{
		return l2;
	}
	
	public void setL2(int l2) 
	{
		this.l2 = l2;
	}
	
	public int getL3() 
	{
		return l3;
	}
	
	public void setL3(int l3) 
	{
		this.l3 = l3;
	}
	
	public int getSquare() 
	{
		return square;
	}
	
	/**
	 * Area is stored as an int, so any fraction is lost before it gets here.
	 */
	public void setSquare(int square) 
	{
		this.square = square;
	}
	
	public String getYear() 
	{
		return year;
	}
	
	public void setYear(String year) 
	{
		this.year = year;
	}
	
	public String getDerector() 
	{
		return derector;
	}
	
	public void setDerector(String derector) 
	{
		this.derector = derector;
	}
	
	public String getFloor() 
	{
		return floor;
	}
	
	public void setFloor(String floor) 
	{
		this.floor = floor;
	}
	
	public String getDecorate() 
	{
		return decorate;
	}
	
	public void setDecorate(String decorate) 
	{
		this.decorate = decorate;
	}
	
	public String getType() 
	{
		return type;
	}
	
	public void setType(String type) 
	{
		this.type = type;
	}
	
	public String getTime() 
	{
		return time;
	}
	
	public void setTime(String time) 
	{
		this.time = time;
	}
	
	public String getDescription() 
	{
		return description;
	}
	
	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	public String getDetailImgStr() 
	{
		return detailImgStr;
	}
	
	public void setDetailImgStr(String detailImgStr) 
	{
		this.detailImgStr = detailImgStr;
	}
	
	public String getUserTel() 
	{
		return userTel;
	}
	
	/**
	 * The contact test expects the dialled number and the stored contact's userTel to be the same
	 * value.
	 */
	public void setUserTel(String userTel) 
	{
		this.userTel = userTel;
	}
	
	public String getUserName() 
	{
		return userName;
	}
	
	public void setUserName(String userName) 
	{
		this.userName = userName;
	}
	
	public String getUserImgStr() 
	{
		return userImgStr;
	}
	
	public void setUserImgStr(String userImgStr) 
	{
		this.userImgStr = userImgStr;
	}
	
	public String getComAddress() 
	{
		return comAddress;
	}
	
	public void setComAddress(String comAddress) 
	{
		this.comAddress = comAddress;
	}
	
	public String getCo() 
	{
		return co;
	}
	
	public void setCo(String co) 
	{
		this.co = co;
	}
	
	public String getFa() 
	{
		return fa;
	}
	
	public void setFa(String fa) 
	{
		this.fa = fa;
	}
	
	public String getPay() 
	{
		return pay;
	}
	
	public void setPay(String pay) 
	{
		this.pay = pay;
	}
	
	public String getCp() 
	{
		return cp;
	}
	
	public void setCp(String cp) 
	{
		this.cp = cp;
	}

}
