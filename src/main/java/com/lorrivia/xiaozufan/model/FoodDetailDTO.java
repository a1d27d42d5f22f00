/*
 * Serializable food item keyed by the pair id and bid: equals and hashCode use only those two, so
 * the same id under a different bid is a different item, while items differing only in price,
 * counts or selection compare equal. Every other member is a plain accessor with no validation.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class FoodDetailDTO implements Serializable {

    /**
     * Fixed serialVersionUID; altering it breaks deserialization of previously stored items.
     */
    private static final long serialVersionUID = 21399260528438277L;

    /**
     * id and bid are the only fields equals and hashCode read, so changing either while the item
     * is in a hash-based collection strands it under its old hash.
     */
    private long id;
    private long bid;
    private long cat_id;
    private String fname;
    private String pic;
    private String pic_show;
    private int la;
    /**
     * price and o_price are separate doubles; nothing here relates them.
     */
    private double price;
    /**
     * num, zan, foodOrderCount and saled_num are ints that default to 0 and accept any value,
     * negatives included.
     */
    private int num;
    private String show;
    private int huishou;
    private int order;
    private String desc;
    private double o_price;
    private String open_time;
    private String cname;
    private String catex;
    private int zan;
    private int foodOrderCount;
    /**
     * Not part of equality or hashing, so toggling it on an item inside a HashSet keeps the item
     * findable.
     */
    private boolean ccSelected;
    /**
     * A long defaulting to 0, set only through setaOrderId; it does not affect equality.
     */
    private long aOrderId;
    private String open_date;
    private int saled_num;

    /**
     * Values for la; la defaults to 0, the value of LA_NO, and setLa also accepts ints outside 0
     * to 2.
     */
    public static final int LA_NO = 0;
    public static final int LA_ONE = 1;
    public static final int LA_TWO = 2;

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

    public long getCat_id() {
        return cat_id;
    }

    public void setCat_id(long cat_id) {
        this.cat_id = cat_id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic_show() {
        return pic_show;
    }

    public void setPic_show(String pic_show) {
        this.pic_show = pic_show;
    }

    public int getLa() {
        return la;
    }

    public void setLa(int la) {
        this.la = la;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public int getHuishou() {
        return huishou;
    }

    public void setHuishou(int huishou) {
        this.huishou = huishou;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getO_price() {
        return o_price;
    }

    public void setO_price(double o_price) {
        this.o_price = o_price;
    }

    public String getOpen_time() {
        return open_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public String getCname() {
        return cname;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCatex() {
        return catex;
    }

    public void setCatex(String catex) {
        this.catex = catex;
    }

    public int getFoodOrderCount() {
        return foodOrderCount;
    }

    public void setFoodOrderCount(int foodOrderCount) {
        this.foodOrderCount = foodOrderCount;
    }

    public boolean isCcSelected() {
        return ccSelected;
    }

    public void setCcSelected(boolean ccSelected) {
        this.ccSelected = ccSelected;
    }

    public long getaOrderId() {
        return aOrderId;
    }

    public void setaOrderId(long aOrderId) {
        this.aOrderId = aOrderId;
    }

    public String getOpen_date() {
        return open_date;
    }

    public void setOpen_date(String open_date) {
        this.open_date = open_date;
    }

    public int getSaled_num() {
        return saled_num;
    }

    public void setSaled_num(int saled_num) {
        this.saled_num = saled_num;
    }

    /**
     * Null or any other type fails instanceof and yields false; otherwise both id and bid must
     * match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FoodDetailDTO) {
            return (id == ((FoodDetailDTO) o).id) && (bid == ((FoodDetailDTO) o).bid);
        } else {
            return false;
        }
    }

    /**
     * Folds each long to 32 bits, then combines them as foldedId * 31 + foldedBid; for id 3 and
     * bid 5 that is 3 * 31 + 5 = 98, and large values simply wrap in int arithmetic.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32)) * 31 + (int) (bid ^ (bid >>> 32));
    }

}
