/*
 * Describes one game together with the current user's relation to it, as a bean of thirty-three
 * string fields that all start empty. The class only stores values: the full constructor assigns
 * them by position, and the getters and setters copy single fields in and out. Counts, scores,
 * prices and flags are all text, so any arithmetic or comparison happens in callers after parsing.
 */
package com.nornetia.gameplus.model;

/**
 * 玩过的游戏
 */
public class Game {
	/**
	 * 游戏id
	 */
	private String gameid = "";
	/**
	 * 平台给该应用分配的id
	 */
	private String devid = "";
	/**
	 * 秘钥公钥
	 */
	private String pkey = "";
	/**
	 * 私钥
	 */
	private String skey = "";
	/**
	 * 游戏名称
	 */
	private String name = "";
	/**
	 * 游戏描述
	 */
	private String intro = "";
	private String invitetip = "";

	private String update_intro = "";
	/**
	 * 游戏图标
	 */
	private String icon = "";
	/**
	 * 游戏截图列表
	 */
	private String pic = "";
	/**
	 * 游戏开发商
	 */
	private String company = "";
	/**
	 * 游戏价格
	 */
	private String price = "";
	/**
	 * 游戏版本号
	 */
	private String version = "";
	/**
	 * 游戏可获得的最大分数
	 */
	private String maxpoints = "";
	/**
	 * 游戏状态,在线
	 */
	private String isonline = "";
	/**
	 * 游戏是否曾经玩过当前用户,玩过
	 */
	private String isplayed = "";
	/**
	 * 游戏是否安装过,是
	 */
	private String isinstall = "";
	/**
	 * 游戏发布时间
	 */
	private String onlinetime = "";
	/**
	 * 游戏操作时间
	 */
	private String dtime = "";
	/**
	 * 游戏积分
	 */
	private String points = "";
	/**
	 * 玩游戏者
	 */
	private String userid = "";
	/**
	 * 位置,
	 */
	private String position = "";
	/**
	 * 排序，首页用,
	 */
	private String order = "";
	/**
	 * 公告标题,
	 */
	private String notice_content = "";
	/**
	 * 公告id,
	 */
	private String notice_id = "";
	/**
	 * 官网地址
	 */
	private String site_url = "";
	/**
	 * 游戏下载地址
	 */
	private String down_url = "";
	/**
	 * 游戏热度，未玩过他(非全局)>未安装(全局)>升级中(全局)>运行中(全局)>已安装(全局
	 */
	private String hots = "";
	/**
	 * 游戏包含成就数量
	 */
	private String achnum = "";
	/**
	 * 游戏排名
	 */
	private String ranknum = "";
	/**
	 * 游戏包含已解锁成就数量
	 */
	private String achunlocknum = "";
	/**
	 * 是否已解锁全部成就
	 */
	private String isunlockallach = "";
	
	private String apkpackage = "";

	/**
	 * Leaves all thirty-three fields as empty strings, so a fresh object never returns null from
	 * its getters.
	 */
	public Game() {
	}

	/**
	 * The thirty-three string parameters follow the field declaration order. The compiler cannot
	 * catch a swap, so passing pkey where skey belongs, or ranknum where achnum belongs, silently
	 * stores the wrong value. Every argument is stored as given, including null.
	 */
	public Game(String gameid, String devid, String pkey, String skey, String name, String intro, String invitetip, String update_intro, String icon,
			String pic, String company, String price, String version, String maxpoints, String isonline, String isplayed, String isinstall,
			String onlinetime, String dtime, String points, String userid, String position, String order, String notice_content, String notice_id,
			String site_url, String down_url, String hots,String achnum,String ranknum,String achunlocknum,String isunlockallach,String apkpackage) {
		super();
		this.gameid = gameid;
		this.devid = devid;
		this.pkey = pkey;
		this.skey = skey;
		this.name = name;
		this.intro = intro;
		this.invitetip = invitetip;
		this.update_intro = update_intro;
		this.icon = icon;
		this.pic = pic;
		this.company = company;
		this.price = price;
		this.version = version;
		this.maxpoints = maxpoints;
		this.isonline = isonline;
		this.isplayed = isplayed;
		this.isinstall = isinstall;
		this.onlinetime = onlinetime;
		this.dtime = dtime;
		this.points = points;
		this.userid = userid;
		this.position = position;
		this.order = order;
		this.notice_content = notice_content;
		this.notice_id = notice_id;
		this.site_url = site_url;
		this.down_url = down_url;
		this.hots = hots;
		this.achnum=achnum;
		this.ranknum=ranknum;
		this.achunlocknum=achunlocknum;
		this.isunlockallach=isunlockallach;
		this.apkpackage = apkpackage;
	}

	/**
	 * achnum, achunlocknum and isunlockallach are independent fields. No code here keeps the
	 * unlocked count at or below the total, or sets the all-unlocked flag from the two counts.
	 */
	public String getAchnum() {
		return achnum;
	}

	public String getAchunlocknum() {
		return achunlocknum;
	}
	
	public String getApkpackage() {
		return apkpackage;
	}

	public String getCompany() {
		return company;
	}

	public String getDevid() {
		return devid;
	}

	public String getDown_url() {
		return down_url;
	}

	public String getDtime() {
		return dtime;
	}

	public String getGameid() {
		return gameid;
	}

	/**
	 * The ordering described on hots is not applied here; the value is only stored and returned as
	 * text.
	 */
	public String getHots() {
		return hots;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntro() {
		return intro;
	}
	
	public String getInvitetip() {
		return invitetip;
	}

	public String getIsinstall() {
		return isinstall;
	}

	public String getIsonline() {
		return isonline;
	}

	/**
	 * The played, installed and online flags are strings, not booleans, so test them by comparing
	 * text.
	 */
	public String getIsplayed() {
		return isplayed;
	}
	
	public String getIsunlockallach() {
		return isunlockallach;
	}

	/**
	 * Returned as text. Integer.parseInt on the empty default throws NumberFormatException, so
	 * check for "" before parsing.
	 */
	public String getMaxpoints() {
		return maxpoints;
	}

	public String getName() {
		return name;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public String getNotice_id() {
		return notice_id;
	}

	/**
	 * Publish and operation times are raw strings, and no date parsing happens here.
	 */
	public String getOnlinetime() {
		return onlinetime;
	}

	/**
	 * Returned as text. If the values are digits, comparing them as strings puts "10" before "9",
	 * so parse them before sorting numerically.
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * The screenshot list is held as a single string, not a collection.
	 */
	public String getPic() {
		return pic;
	}

	/**
	 * Both key strings are held on the object as plain fields and returned unchanged by their
	 * getters.
	 */
	public String getPkey() {
		return pkey;
	}

	/**
	 * Kept separate from maxpoints, and nothing here keeps the score within that limit.
	 */
	public String getPoints() {
		return points;
	}

	public String getPosition() {
		return position;
	}

	public String getPrice() {
		return price;
	}
	
	public String getRanknum() {
		return ranknum;
	}

	/**
	 * Site and download addresses are stored without any URL check.
	 */
	public String getSite_url() {
		return site_url;
	}

	public String getSkey() {
		return skey;
	}
	
	public String getUpdate_intro() {
		return update_intro;
	}

	public String getUserid() {
		return userid;
	}

	public String getVersion() {
		return version;
	}

	public void setAchnum(String achnum) {
		this.achnum = achnum;
	}

	public void setAchunlocknum(String achunlocknum) {
		this.achunlocknum = achunlocknum;
	}
	
	public void setApkpackage(String apkpackage) {
		this.apkpackage = apkpackage;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public void setHots(String hots) {
		this.hots = hots;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setInvitetip(String invitetip) {
		this.invitetip = invitetip;
	}

	public void setIsinstall(String isinstall) {
		this.isinstall = isinstall;
	}

	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	public void setIsplayed(String isplayed) {
		this.isplayed = isplayed;
	}
	
	public void setIsunlockallach(String isunlockallach) {
		this.isunlockallach = isunlockallach;
	}

	public void setMaxpoints(String maxpoints) {
		this.maxpoints = maxpoints;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotice_content(String notice_content) {
		this.notice_content = notice_content;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public void setOnlinetime(String onlinetime) {
		this.onlinetime = onlinetime;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPkey(String pkey) {
		this.pkey = pkey;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRanknum(String ranknum) {
		this.ranknum = ranknum;
	}
	
	public void setSite_url(String site_url) {
		this.site_url = site_url;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}
	
	public void setUpdate_intro(String update_intro) {
		this.update_intro = update_intro;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Version text is kept verbatim, so comparing two versions needs parsing that this class does
	 * not do.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

}
