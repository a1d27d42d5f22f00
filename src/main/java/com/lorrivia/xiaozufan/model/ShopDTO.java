/*
 * Holds one shop's record as a serializable bean. It keeps flat shop fields, a nested ShopInfoDTO
 * under shop_host, a two-level promotion map, picture lists and client-side flags such as closing
 * and isActShowMore. Beyond plain accessors it has two pieces of logic. equals and hashCode
 * identify a shop by bid alone, so collections keyed on ShopDTO treat records with the same bid as
 * one shop. getCcShopPics flattens the grouped shop_pic lists into one list on its first call and
 * caches it, while ccPromotions starts empty and is filled by callers through its getter.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Instances are compared and hashed by bid, not id; see equals below.
 */
public class ShopDTO implements Serializable {
	/**
	 * Keep this value fixed while the serialized form must stay readable; with a different value,
	 * Java serialization rejects instances written earlier with InvalidClassException.
	 */
	private static final long serialVersionUID = -917769369550934129L;

	/**
	 * Status codes matching the values listed at business; SHOP_TOO_BUSY (3) and SHOP_BOOKING (4)
	 * are declared near the end of the class.
	 */
	public static final int SHOP_REST = 0;
	public static final int SHOP_IN_BUSINESS = 1;
	public static final int SHOP_CLOSED = 2;

	/**
	 * Defaults to false; read and written only through isActShowMore and setActShowMore.
	 */
	private boolean isActShowMore = false;

	// 商店信息
	private long id;
	/**
	 * The only field used by equals and hashCode; id plays no part in equality.
	 */
	private long bid;
	private String name;
	private String front_name;
	private String short_name;
	private long saler_uid;
	private int credit;
	private int online_pay;
	private String status;
	private String qstatus;
	private int q_info;//是否开启满意度评价(开启1，暂停2)
	private String noclose;
	private String canhe;
	private String canhe_t;
	private double canhe_price;
	private String canhe_name;
	private int canhe_limit;
	private String beizhu;
	private String oil;
	private String rice;
	private String wen_pic;
	private String pic;
	private String pic_s; // 缩略图
	private String pic_b; // 大图
	private String auth_phone;
	private String dec;
	private String address;// 店铺地址
	private String candao;
	private double mon;
	private int fapiao;
	private String fapiao_t;
	private int article;
	private int safe;
	private String bread;
	private int needclose;
	private int xuhao;
	private int copy;// 复制比例
	private String front_phone;
	private String bidphone;
	private int frontsize;
	private String area;
	private String city;
	private String ctime;
	private String cuid;
	private String extend;
	private double hunsu_minprice;
	private String show_allorders; //是否显示至完善商家后订单（1显示默认不显示）
	private String auth;// 0:未认证，1:已认证
	private String newpic;
	private String zhizhao; // 0:未上传,1:已上传
	private String mendian;// 0:未上传,1:已上传
	private String chufang;// 0:未上传,1:已上传
	private String youmi;// 0:未上传,1:已上传
	private String qita;// 0:未上传,1:已上传
	private String picpath;
	private long pic_utime;

	private double lng; // 经度
	private double lat; // 纬度

	private ShopInfoDTO shop_host; // 商店的具体信息
	/**
	 * TreeMap keeps its keys in String order, so numeric-looking keys sort by character: "10"
	 * comes before "2". The getter and setter pass the same map reference, with no copy.
	 */
	private TreeMap<String, TreeMap<String, PromotionDTO>> promotion; // 活动
	private int business;// 商店的营业状态 0 休息 1 营业中 2 已打烊 3 太忙拉 :4预定
	/**
	 * Stored as text; nothing in this class parses it into a number.
	 */
	private String can_delivery_time;// 商店可送达时间（分钟数）

	/**
	 * Each of these lists is stored and returned by reference through its accessors, with no
	 * copying.
	 */
	private List<String> mendian_pic_big;
	private List<String> zhizhao_pic_big;
	private List<String> chufang_pic_big;
	private List<String> chufang_pic_small;

	public boolean isClosing() {
		return closing;
	}

	public void setClosing(boolean closing) {
		this.closing = closing;
	}

	/**
	 * Declared after its accessors; starts false until setClosing is called.
	 */
	private boolean closing = false;

	public boolean isActShowMore() {
		return isActShowMore;
	}

	public void setActShowMore(boolean isActShowMore) {
		this.isActShowMore = isActShowMore;
	}

	public FoodCategoryDTO getFoodCategory() {
		return foodCategory;
	}

	public void setFoodCategory(FoodCategoryDTO foodCategory) {
		this.foodCategory = foodCategory;
	}

	/**
	 * Null until setFoodCategory is called.
	 */
	private FoodCategoryDTO foodCategory;

	/**
	 * 商店详情
	 */
	private List<ShopPicDTO> shop_pic;

	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing ShopDTO, which
	 * is itself Serializable and so can be written along with it. title and list have no
	 * accessors, and within this class only list is read, by getCcShopPics.
	 */
	private class ShopPicDTO implements Serializable {
		private static final long serialVersionUID = 3439801549584457556L;
		String title;
		List<String> list;
	}

	private Map<String, List<String>> shop_pic_small;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getBid() {
		return bid;
	}

	public void setBid(long bid) {
		this.bid = bid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFront_name() {
		return front_name;
	}

	public void setFront_name(String front_name) {
		this.front_name = front_name;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public long getSaler_uid() {
		return saler_uid;
	}

	public void setSaler_uid(long saler_uid) {
		this.saler_uid = saler_uid;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getOnline_pay() {
		return online_pay;
	}

	public void setOnline_pay(int online_pay) {
		this.online_pay = online_pay;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getQstatus() {
		return qstatus;
	}

	public void setQstatus(String qstatus) {
		this.qstatus = qstatus;
	}

	public int getQ_info() {
		return q_info;
	}

	public void setQ_info(int q_info) {
		this.q_info = q_info;
	}

	public String getNoclose() {
		return noclose;
	}

	public void setNoclose(String noclose) {
		this.noclose = noclose;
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

	public String getBeizhu() {
		return beizhu;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public String getRice() {
		return rice;
	}

	public void setRice(String rice) {
		this.rice = rice;
	}

	public String getWen_pic() {
		return wen_pic;
	}

	public void setWen_pic(String wen_pic) {
		this.wen_pic = wen_pic;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic_s() {
		return pic_s;
	}

	public void setPic_s(String pic_s) {
		this.pic_s = pic_s;
	}

	public String getPic_b() {
		return pic_b;
	}

	public void setPic_b(String pic_b) {
		this.pic_b = pic_b;
	}

	public String getAuth_phone() {
		return auth_phone;
	}

	public void setAuth_phone(String auth_phone) {
		this.auth_phone = auth_phone;
	}

	public String getDec() {
		return dec;
	}

	public void setDec(String dec) {
		this.dec = dec;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCandao() {
		return candao;
	}

	public void setCandao(String candao) {
		this.candao = candao;
	}

	public double getMon() {
		return mon;
	}

	public void setMon(double mon) {
		this.mon = mon;
	}

	public int getFapiao() {
		return fapiao;
	}

	public void setFapiao(int fapiao) {
		this.fapiao = fapiao;
	}

	public String getFapiao_t() {
		return fapiao_t;
	}

	public void setFapiao_t(String fapiao_t) {
		this.fapiao_t = fapiao_t;
	}

	public int getArticle() {
		return article;
	}

	public void setArticle(int article) {
		this.article = article;
	}

	public int getSafe() {
		return safe;
	}

	public void setSafe(int safe) {
		this.safe = safe;
	}

	public String getBread() {
		return bread;
	}

	public void setBread(String bread) {
		this.bread = bread;
	}

	public int getNeedclose() {
		return needclose;
	}

	public void setNeedclose(int needclose) {
		this.needclose = needclose;
	}

	public int getXuhao() {
		return xuhao;
	}

	public void setXuhao(int xuhao) {
		this.xuhao = xuhao;
	}

	public int getCopy() {
		return copy;
	}

	public void setCopy(int copy) {
		this.copy = copy;
	}

	public String getFront_phone() {
		return front_phone;
	}

	public void setFront_phone(String front_phone) {
		this.front_phone = front_phone;
	}

	public String getBidphone() {
		return bidphone;
	}

	public void setBidphone(String bidphone) {
		this.bidphone = bidphone;
	}

	public int getFrontsize() {
		return frontsize;
	}

	public void setFrontsize(int frontsize) {
		this.frontsize = frontsize;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public double getHunsu_minprice() {
		return hunsu_minprice;
	}

	public void setHunsu_minprice(double hunsu_minprice) {
		this.hunsu_minprice = hunsu_minprice;
	}

	public String getShow_allorders() {
		return show_allorders;
	}

	public void setShow_allorders(String show_allorders) {
		this.show_allorders = show_allorders;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getNewpic() {
		return newpic;
	}

	public void setNewpic(String newpic) {
		this.newpic = newpic;
	}

	public String getZhizhao() {
		return zhizhao;
	}

	public void setZhizhao(String zhizhao) {
		this.zhizhao = zhizhao;
	}

	public String getMendian() {
		return mendian;
	}

	public void setMendian(String mendian) {
		this.mendian = mendian;
	}

	public String getChufang() {
		return chufang;
	}

	public void setChufang(String chufang) {
		this.chufang = chufang;
	}

	public String getYoumi() {
		return youmi;
	}

	public void setYoumi(String youmi) {
		this.youmi = youmi;
	}

	public String getQita() {
		return qita;
	}

	public void setQita(String qita) {
		this.qita = qita;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public long getPic_utime() {
		return pic_utime;
	}

	public void setPic_utime(long pic_utime) {
		this.pic_utime = pic_utime;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public ShopInfoDTO getShop_host() {
		return shop_host;
	}

	public void setShop_host(ShopInfoDTO shop_host) {
		this.shop_host = shop_host;
	}

	public TreeMap<String, TreeMap<String, PromotionDTO>> getPromotion() {
		return promotion;
	}

	public void setPromotion(TreeMap<String, TreeMap<String, PromotionDTO>> promotion) {
		this.promotion = promotion;
	}

	public List<String> getMendian_pic_big() {
		return mendian_pic_big;
	}

	public void setMendian_pic_big(List<String> mendian_pic_big) {
		this.mendian_pic_big = mendian_pic_big;
	}

	public List<String> getZhizhao_pic_big() {
		return zhizhao_pic_big;
	}

	public void setZhizhao_pic_big(List<String> zhizhao_pic_big) {
		this.zhizhao_pic_big = zhizhao_pic_big;
	}

	public List<String> getChufang_pic_small() {
		return chufang_pic_small;
	}

	public void setChufang_pic_small(List<String> chufang_pic_small) {
		this.chufang_pic_small = chufang_pic_small;
	}

	public List<String> getChufang_pic_big() {
		return chufang_pic_big;
	}

	public void setChufang_pic_big(List<String> chufang_pic_big) {
		this.chufang_pic_big = chufang_pic_big;
	}

	public int getBusiness() {
		return business;
	}

	public void setBusiness(int business) {
		this.business = business;
	}

	public String getCan_delivery_time() {
		return can_delivery_time;
	}

	public void setCan_delivery_time(String can_delivery_time) {
		this.can_delivery_time = can_delivery_time;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ShopDTO && ((ShopDTO) o).bid == bid;
	}

	@Override
	public int hashCode() {
		// Same folding as Long.hashCode: the high 32 bits are XORed into the low 32 and the result
		// is truncated to int. Example: bid 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003,
		// which casts to 3.
		return (int) (bid ^ (bid >>> 32));
	}

	/**
	 * Completes the status codes begun at SHOP_REST; these are the 4 and 3 entries of the business
	 * comment.
	 */
	public static final int SHOP_BOOKING = 4;
	public static final int SHOP_TOO_BUSY = 3;

	/**
	 * Created empty and never replaced, since the class has no setter for it; callers add to it
	 * through the list that getCcPromotions returns.
	 */
	private List<PromotionDTO> ccPromotions = new ArrayList<PromotionDTO>();
	/**
	 * Null means the flattened list has not been built yet; getCcShopPics fills it once.
	 */
	private List<String> ccShopPics = null;

	public List<PromotionDTO> getCcPromotions() {
		return ccPromotions;
	}

	public List<String> getCcShopPics() {
		// On the first call, appends every ShopPicDTO's list in shop_pic order; groups whose list
		// is null or empty add nothing. Example: groups [a, b], null and [c] yield [a, b, c]. The
		// result is cached even when it is empty, so shop_pic is not consulted again. The same
		// mutable list is returned on every call.
		if (ccShopPics == null) {
			ccShopPics = new ArrayList<String>();
			if (shop_pic != null && shop_pic.size() > 0) {
				for (ShopPicDTO dto : shop_pic) {
					List<String> list = dto.list;
					if (list != null && list.size() > 0) {
						for (String pic : list) {
							ccShopPics.add(pic);
						}
					}
				}
			}
		}
		return ccShopPics;
	}

}
