/*
 * Collects the data of one order as twenty-seven strings: identifiers and times, amount and
 * currency, product, buyer and seller details, two extension slots and the gpaykey and signmsg
 * fields. There is no constructor that takes values, so a caller creates an empty instance, where
 * every field reads as "", and fills it setter by setter before reading it back through the
 * getters. Nothing is validated, formatted or computed here; amounts, counts and times are stored
 * exactly as passed.
 */
package com.nornetia.gameplus.model;

public class Order {
	private String servicecode = "";
	private String version = "";
	private String charset = "";
	private String senderid = "";
	private String sendtime = "";
	private String orderno = "";
	private String ordertime = "";
	private String traceno = "";
	/**
	 * orderamount, productnum and unitprice are text, not numbers: setOrderamount("12.50") is
	 * returned unchanged as "12.50", and no code here checks that it matches unitprice times
	 * productnum.
	 */
	private String orderamount = "";
	private String currency = "";
	private String pageurl = "";
	private String notifyurl = "";
	private String buyerip = "";
	private String productid = "";
	private String productname = "";
	private String productnum = "";
	private String unitprice = "";
	private String productdesc = "";
	private String producturl = "";
	private String sellerid = "";
	private String buyername = "";
	private String buyerid = "";
	private String buyercontact = "";
	private String ext1 = "";
	private String ext2 = "";
	/**
	 * gpaykey and signmsg are ordinary fields like the rest; nothing here derives signmsg from the
	 * other values, so it keeps whatever was last set.
	 */
	private String gpaykey = "";
	private String signmsg = "";

	/**
	 * Leaves all twenty-seven fields at "", so any field never set is read back as an empty string
	 * rather than null.
	 */
	public Order() {

	}
	
	
	public String getBuyercontact() {
		return buyercontact;
	}

	
	public String getBuyerid() {
		return buyerid;
	}

	
	public String getBuyerip() {
		return buyerip;
	}

	
	public String getBuyername() {
		return buyername;
	}

	
	public String getCharset() {
		return charset;
	}

	
	public String getCurrency() {
		return currency;
	}

	
	public String getExt1() {
		return ext1;
	}

	
	public String getExt2() {
		return ext2;
	}

	
	public String getGpaykey() {
		return gpaykey;
	}

	
	public String getNotifyurl() {
		return notifyurl;
	}

	
	public String getOrderamount() {
		return orderamount;
	}

	
	public String getOrderno() {
		return orderno;
	}

	
	public String getOrdertime() {
		return ordertime;
	}

	
	public String getPageurl() {
		return pageurl;
	}

	
	public String getProductdesc() {
		return productdesc;
	}

	
	public String getProductid() {
		return productid;
	}

	
	public String getProductname() {
		return productname;
	}

	
	public String getProductnum() {
		return productnum;
	}

	
	public String getProducturl() {
		return producturl;
	}

	
	public String getSellerid() {
		return sellerid;
	}

	
	public String getSenderid() {
		return senderid;
	}

	
	public String getSendtime() {
		return sendtime;
	}

	
	public String getServicecode() {
		return servicecode;
	}

	
	public String getSignmsg() {
		return signmsg;
	}

	
	public String getTraceno() {
		return traceno;
	}

	
	public String getUnitprice() {
		return unitprice;
	}

	
	public String getVersion() {
		return version;
	}


	
	/**
	 * Setters store the argument unchanged, so null replaces the "" default; callers that expect
	 * non-null getters must avoid passing null.
	 */
	public void setBuyercontact(String buyercontact) {
		this.buyercontact = buyercontact;
	}

	
	public void setBuyerid(String buyerid) {
		this.buyerid = buyerid;
	}

	
	public void setBuyerip(String buyerip) {
		this.buyerip = buyerip;
	}

	
	public void setBuyername(String buyername) {
		this.buyername = buyername;
	}

	
	public void setCharset(String charset) {
		this.charset = charset;
	}

	
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	
	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	
	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	
	public void setGpaykey(String gpaykey) {
		this.gpaykey = gpaykey;
	}

	
	public void setNotifyurl(String notifyurl) {
		this.notifyurl = notifyurl;
	}

	
	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
	}

	
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	
	public void setPageurl(String pageurl) {
		this.pageurl = pageurl;
	}

	
	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}

	
	public void setProductid(String productid) {
		this.productid = productid;
	}

	
	public void setProductname(String productname) {
		this.productname = productname;
	}

	
	public void setProductnum(String productnum) {
		this.productnum = productnum;
	}

	
	public void setProducturl(String producturl) {
		this.producturl = producturl;
	}

	
	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}

	
	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	
	public void setServicecode(String servicecode) {
		this.servicecode = servicecode;
	}

	
	public void setSignmsg(String signmsg) {
		this.signmsg = signmsg;
	}

	
	public void setTraceno(String traceno) {
		this.traceno = traceno;
	}

	
	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	
	/**
	 * Setters can be called in any order and more than once; the last value written is the one the
	 * matching getter returns.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
}
