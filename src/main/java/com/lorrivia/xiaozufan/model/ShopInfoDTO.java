/*
 * Carries a shop's detailed settings as a serializable bean with only plain getters and setters;
 * ShopDTO holds one of these under shop_host. Values are kept as the raw String or number they are
 * set with, and this class does no parsing or validation. The one nested structure is time_list, a
 * sorted map from String keys to ShoppingTimeDTO entries.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * Has no equals or hashCode override, so two instances compare by reference even when every field
 * matches.
 */
public class ShopInfoDTO implements Serializable {
	/**
	 * Changing this value makes ShopInfoDTO objects serialized earlier fail to deserialize,
	 * including those written as part of a ShopDTO.
	 */
	private static final long serialVersionUID = -8125801516804257702L;
	
	/**
	 * id, bid and hid are separate longs; this bid is stored apart from ShopDTO.bid, and nothing
	 * in this class keeps the two in step.
	 */
	private long id;
	private String status;
	private long bid;
	private long hid;
	/**
	 * Held as text, and this class enforces no time format.
	 */
	private String end_time;
	private String dao_p;// 按远近收费
	private String ziqu;
	private String hunsu;
	private int hunsu_num_s;
	private int hunsu_num;
	/**
	 * The seven doubles p1 to p7 default to 0.0 when never set, so a stored zero cannot be told
	 * apart from a missing value.
	 */
	private double p1;
	private double p2;
	private double p3;
	private double p4;
	private double p5;
	private double p6;
	private double p7;
	private String price_p;// 此字段为自定义的平均送达时间
	/**
	 * Same names and types as the canhe fields of ShopDTO; the two copies are stored separately
	 * and nothing here keeps them in step.
	 */
	private String canhe;
	private String canhe_t;
	private double canhe_price;
	private String canhe_name;
	private int canhe_limit;
	private String shangxian;
	private String pay_start;
	/**
	 * A long, unlike end_time and the other *_time fields, which are Strings; reads 0 when unset.
	 */
	private long upgrade_date;
	private String lastpay;
	private String baifen;
	private String wancan;
	private String wstart_time;
	private String wend_time;
	private String wdao;
	private String candao;
	private String jie1;
	private String jie2;
	private String jie3;
	private String jie4;
	private String dao1;
	private String dao2;
	private String dao3;
	private String dao4;
	private String dao5;
	private int limit_num; // 用户超过5次不能购买 1没有限制 2没有限制
	/**
	 * Stored separately from limit_num; an unset value reads as 0.
	 */
	private int limits; // 用户超过5次不能购买 1没有限制 2没有限制
	private long saler_uid;
	private String front_name;
	/**
	 * TreeMap iterates its String keys in character order, so "10" comes before "9". A null map
	 * stays null, because nothing here creates an empty one.
	 */
	private TreeMap<String, ShoppingTimeDTO> time_list; // 强制要求性的店铺配送时间的列表
	/**
	 * Uses the same 0 to 4 codes as ShopDTO's SHOP_* constants, but this int and ShopDTO.business
	 * are stored separately.
	 */
	private int is_in_business;// 店铺的营业状态 0 休息 1 营业中 2 已打烊 3 太忙拉 :4预定

	/**
	 * A float, unlike the double fields above; reads 0 when unset.
	 */
	private float star;


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getBid() {
		return bid;
	}

	public void setBid(long bid) {
		this.bid = bid;
	}

	public long getHid() {
		return hid;
	}

	public void setHid(long hid) {
		this.hid = hid;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getDao_p() {
		return dao_p;
	}

	public void setDao_p(String dao_p) {
		this.dao_p = dao_p;
	}

	public String getZiqu() {
		return ziqu;
	}

	public void setZiqu(String ziqu) {
		this.ziqu = ziqu;
	}

	public String getHunsu() {
		return hunsu;
	}

	public void setHunsu(String hunsu) {
		this.hunsu = hunsu;
	}

	public int getHunsu_num_s() {
		return hunsu_num_s;
	}

	public void setHunsu_num_s(int hunsu_num_s) {
		this.hunsu_num_s = hunsu_num_s;
	}

	public int getHunsu_num() {
		return hunsu_num;
	}

	public void setHunsu_num(int hunsu_num) {
		this.hunsu_num = hunsu_num;
	}

	public double getP1() {
		return p1;
	}

	public void setP1(double p1) {
		this.p1 = p1;
	}

	public double getP2() {
		return p2;
	}

	public void setP2(double p2) {
		this.p2 = p2;
	}

	public double getP3() {
		return p3;
	}

	public void setP3(double p3) {
		this.p3 = p3;
	}

	public double getP4() {
		return p4;
	}

	public void setP4(double p4) {
		this.p4 = p4;
	}

	public double getP5() {
		return p5;
	}

	public void setP5(double p5) {
		this.p5 = p5;
	}

	public double getP6() {
		return p6;
	}

	public void setP6(double p6) {
		this.p6 = p6;
	}

	public double getP7() {
		return p7;
	}

	public void setP7(double p7) {
		this.p7 = p7;
	}

	public String getPrice_p() {
		return price_p;
	}

	public void setPrice_p(String price_p) {
		this.price_p = price_p;
	}

	public String getCanhe() {
		return canhe;
	}

	public void setCanhe(String canhe) {
		this.canhe = canhe;
	}

	public String getCanhe_t() {
		return canhe_t;
	}

	public void setCanhe_t(String canhe_t) {
		this.canhe_t = canhe_t;
	}

	public double getCanhe_price() {
		return canhe_price;
	}

	public void setCanhe_price(double canhe_price) {
		this.canhe_price = canhe_price;
	}

	public String getCanhe_name() {
		return canhe_name;
	}

	public void setCanhe_name(String canhe_name) {
		this.canhe_name = canhe_name;
	}

	public int getCanhe_limit() {
		return canhe_limit;
	}

	public void setCanhe_limit(int canhe_limit) {
		this.canhe_limit = canhe_limit;
	}

	public String getShangxian() {
		return shangxian;
	}

	public void setShangxian(String shangxian) {
		this.shangxian = shangxian;
	}

	public String getPay_start() {
		return pay_start;
	}

	public void setPay_start(String pay_start) {
		this.pay_start = pay_start;
	}

	public long getUpgrade_date() {
		return upgrade_date;
	}

	public void setUpgrade_date(long upgrade_date) {
		this.upgrade_date = upgrade_date;
	}

	public String getLastpay() {
		return lastpay;
	}

	public void setLastpay(String lastpay) {
		this.lastpay = lastpay;
	}

	public String getBaifen() {
		return baifen;
	}

	public void setBaifen(String baifen) {
		this.baifen = baifen;
	}

	public String getWancan() {
		return wancan;
	}

	public void setWancan(String wancan) {
		this.wancan = wancan;
	}

	public String getWstart_time() {
		return wstart_time;
	}

	public void setWstart_time(String wstart_time) {
		this.wstart_time = wstart_time;
	}

	public String getWend_time() {
		return wend_time;
	}

	public void setWend_time(String wend_time) {
		this.wend_time = wend_time;
	}

	public String getWdao() {
		return wdao;
	}

	public void setWdao(String wdao) {
		this.wdao = wdao;
	}

	public String getCandao() {
		return candao;
	}

	public void setCandao(String candao) {
		this.candao = candao;
	}

	public String getJie1() {
		return jie1;
	}

	public void setJie1(String jie1) {
		this.jie1 = jie1;
	}

	public String getJie2() {
		return jie2;
	}

	public void setJie2(String jie2) {
		this.jie2 = jie2;
	}

	public String getJie3() {
		return jie3;
	}

	public void setJie3(String jie3) {
		this.jie3 = jie3;
	}

	public String getJie4() {
		return jie4;
	}

	public void setJie4(String jie4) {
		this.jie4 = jie4;
	}

	public String getDao1() {
		return dao1;
	}

	public void setDao1(String dao1) {
		this.dao1 = dao1;
	}

	public String getDao2() {
		return dao2;
	}

	public void setDao2(String dao2) {
		this.dao2 = dao2;
	}

	public String getDao3() {
		return dao3;
	}

	public void setDao3(String dao3) {
		this.dao3 = dao3;
	}

	public String getDao4() {
		return dao4;
	}

	public void setDao4(String dao4) {
		this.dao4 = dao4;
	}

	public String getDao5() {
		return dao5;
	}

	public void setDao5(String dao5) {
		this.dao5 = dao5;
	}

	public int getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(int limit_num) {
		this.limit_num = limit_num;
	}

	public int getLimits() {
		return limits;
	}

	public void setLimits(int limits) {
		this.limits = limits;
	}

	public long getSaler_uid() {
		return saler_uid;
	}

	public void setSaler_uid(long saler_uid) {
		this.saler_uid = saler_uid;
	}

	public String getFront_name() {
		return front_name;
	}

	public void setFront_name(String front_name) {
		this.front_name = front_name;
	}

	/**
	 * Returns the stored map itself, so changes made through it alter this object.
	 */
	public TreeMap<String, ShoppingTimeDTO> getTime_list() {
		return time_list;
	}

	public void setTime_list(TreeMap<String, ShoppingTimeDTO> time_list) {
		this.time_list = time_list;
	}

	/**
	 * Returns 0, the SHOP_REST code, when never set.
	 */
	public int getIs_in_business() {
		return is_in_business;
	}

	public void setIs_in_business(int is_in_business) {
		this.is_in_business = is_in_business;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}
}
