/*
 * Serializable record of one coupon whose identity is its id alone: equals and hashCode compare
 * only id, so two copies with different status or prices still count as the same coupon in sets
 * and maps. Int constants name the status and coupon_type values, though the setters accept any
 * int.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class FanpiaoDTO implements Serializable {
    /**
     * Fixed serialVersionUID; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 6741233450501895225L;

    public static final int STATUS_AVAILABLE = 1;
    public static final int STATUS_USED = 2;
    public static final int STATUS_EXPIRED = 3;
    public static final int STATUS_NOT_REACHED_USED_TIME = 4;

    /**
     * Null or any non-FanpiaoDTO fails the instanceof test and gives false; otherwise only the id
     * fields are compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FanpiaoDTO && id == ((FanpiaoDTO) o).id) {
            return true;
        }
        return false;
    }

    /**
     * Folds the 64-bit id into 32 bits like Long.hashCode: id 4294967297 (high word 1, low word 1)
     * XORs to 4294967296, whose low 32 bits give 0.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Values for coupon_type; nothing in this class checks that coupon_type holds one of them.
     */
    public static final int TYPE_SHOP = 1;
    public static final int TYPE_XZF = 2;

    /**
     * id is the only field that equals and hashCode read, so changing it while the object is in a
     * HashSet or used as a HashMap key leaves it in the wrong bucket.
     */
    private long id;
    private long uid;
    private int bid;
    private long promotion_id;
    private long coupon_number;
    // 1:店铺代金券 2:小组饭代金券
    private int coupon_type;
    private long get_pid;
    private long used_pid;
    /**
     * The amounts are plain doubles with no rounding or range check in this class.
     */
    private double price;
    private double used_price;
    private double limit_price;
    private double cost_price;
    private int alt_type;
    private int alt_condition;
    /**
     * The times are kept as the strings supplied; nothing here parses or compares them.
     */
    private String from_time;
    private String to_time;
    private String used_time;
    private String add_time;
    private String shop_name;
    /**
     * Not tied to any other field; it defaults to false and changes only through setCcSelected.
     */
    private boolean ccSelected;
    // 可用 1 2已用 3已过期 4未到使用日期
    private int status;

    /**
     * Held by reference and null until setDesc is called.
     */
    private FanpiaoDesc desc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    /**
     * Accessors use camelCase while the fields are snake_case; Java serialization records the
     * field names, so renaming a field changes the serialized form.
     */
    public long getPromotionId() {
        return promotion_id;
    }

    public void setPromotionId(long promotion_id) {
        this.promotion_id = promotion_id;
    }

    public long getCouponNumber() {
        return coupon_number;
    }

    public void setCouponNumber(long coupon_number) {
        this.coupon_number = coupon_number;
    }

    public int getCouponType() {
        return coupon_type;
    }

    public void setCouponType(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public long getGetPid() {
        return get_pid;
    }

    public void setGetPid(long get_pid) {
        this.get_pid = get_pid;
    }

    public long getUsedPid() {
        return used_pid;
    }

    public void setUsedPid(long used_pid) {
        this.used_pid = used_pid;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getUsedPrice() {
        return used_price;
    }

    public void setUsedPrice(double used_price) {
        this.used_price = used_price;
    }

    public double getLimitPrice() {
        return limit_price;
    }

    public void setLimitPrice(double limit_price) {
        this.limit_price = limit_price;
    }

    public double getCostPrice() {
        return cost_price;
    }

    public void setCostPrice(double cost_price) {
        this.cost_price = cost_price;
    }

    public int getAltType() {
        return alt_type;
    }

    public void setAltType(int alt_type) {
        this.alt_type = alt_type;
    }

    public int getAltCondition() {
        return alt_condition;
    }

    public void setAltCondition(int alt_condition) {
        this.alt_condition = alt_condition;
    }

    public String getFromTime() {
        return from_time;
    }

    public void setFromTime(String from_time) {
        this.from_time = from_time;
    }

    public String getToTime() {
        return to_time;
    }

    public void setToTime(String to_time) {
        this.to_time = to_time;
    }

    public String getUsedTime() {
        return used_time;
    }

    public void setUsedTime(String used_time) {
        this.used_time = used_time;
    }

    public String getAddTime() {
        return add_time;
    }

    public void setAddTime(String add_time) {
        this.add_time = add_time;
    }

    public String getShopName() {
        return shop_name;
    }

    public void setShopName(String shop_name) {
        this.shop_name = shop_name;
    }

    public boolean isCcSelected() {
        return ccSelected;
    }

    public void setCcSelected(boolean ccSelected) {
        this.ccSelected = ccSelected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public FanpiaoDesc getDesc() {
        return desc;
    }

    public void setDesc(FanpiaoDesc desc) {
        this.desc = desc;
    }

}
