/*
 * Serializable order record that extends TimeStamp and adds ids, delivery contact details, money
 * totals, status strings, line items and promotions, all reached through plain getters and setters
 * with no validation. Both list fields are handed out and stored by reference, so a caller that
 * changes a returned list changes this order. Of the two lists, only aPromotionList starts
 * non-null.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FinalOrderDTO extends TimeStamp implements Serializable {
    /**
     * Fixed serialVersionUID; changing it makes previously serialized orders fail to deserialize.
     */
    private static final long serialVersionUID = 3133782234000600915L;

    /**
     * Two int constants, 0 and 1; because ints default to 0, a new order's ccOrderType has the
     * value of ORDER_TODAY until it is set.
     */
    public static final int ORDER_TODAY = 0;
    public static final int ORDER_HISTORY = 1;

    /**
     * The ids are longs, so values beyond the int range are held without truncation.
     */
    private long id;
    private long hid;
    private long bid;
    private long uid;
    private long pid;
    /**
     * from and payfrom are plain ints; nothing here restricts them to a set of codes.
     */
    private int from;
    private int payfrom;
    /**
     * Fields such as is_ordered, tui, candao, candao_need, start_print and nologin are Strings,
     * held exactly as set with no parsing.
     */
    private String is_ordered;
    private String tigong;
    private String tname;
    private String zh_name;
    private String dasha_name;
    /**
     * Phone and address strings are stored as given; no format check happens here.
     */
    private String phone;
    private String phone_backup;
    private String address;
    private int quantity;
    /**
     * The money amounts are independent doubles: no method here derives one from another, so
     * keeping sumprice, pay, online_pay and save_money consistent falls to whoever sets them.
     */
    private double sumprice;
    private double pay;
    private double online_pay;
    private double save_money;
    private String beizhu;
    private String jifen_text;
    private int print;
    private String tui;
    private String candao;
    private String candao_need;
    private String start_print;
    private double get_jifen;
    private String nologin;
    /**
     * No initializer, so getContent returns null until setContent is called.
     */
    private List<OrderContentDTO> content;
    /**
     * A long with no unit conversion, unlike BaseResDTO's responseTime, which is scaled on read.
     */
    private long do_time;
    /**
     * Null until setExtend; the OrderExtendDTO is held by reference.
     */
    private OrderExtendDTO extend;
    private String front_phone;
    private int ccOrderType;
    /**
     * Starts as an empty ArrayList so callers can add promotions without a null check, but
     * setaPromotionList can replace it with null.
     */
    private List<PromotionDTO> aPromotionList = new ArrayList<PromotionDTO>();
    private String order_id_reverse;
    private boolean is_praise;
    /**
     * Defaults to 0.0 and changes only through its setter.
     */
    private double ccJifenMoney;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getHid() {
        return hid;
    }

    public void setHid(long hid) {
        this.hid = hid;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getPayfrom() {
        return payfrom;
    }

    public void setPayfrom(int payfrom) {
        this.payfrom = payfrom;
    }

    public String getIs_ordered() {
        return is_ordered;
    }

    public void setIs_ordered(String is_ordered) {
        this.is_ordered = is_ordered;
    }

    public String getTigong() {
        return tigong;
    }

    public void setTigong(String tigong) {
        this.tigong = tigong;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getZh_name() {
        return zh_name;
    }

    public void setZh_name(String zh_name) {
        this.zh_name = zh_name;
    }

    public String getDasha_name() {
        return dasha_name;
    }

    public void setDasha_name(String dasha_name) {
        this.dasha_name = dasha_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_backup() {
        return phone_backup;
    }

    public void setPhone_backup(String phone_backup) {
        this.phone_backup = phone_backup;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getSumprice() {
        return sumprice;
    }

    public void setSumprice(double sumprice) {
        this.sumprice = sumprice;
    }

    public double getPay() {
        return pay;
    }

    public void setPay(double pay) {
        this.pay = pay;
    }

    public double getOnline_pay() {
        return online_pay;
    }

    public void setOnline_pay(double online_pay) {
        this.online_pay = online_pay;
    }

    public double getSave_money() {
        return save_money;
    }

    public void setSave_money(double save_money) {
        this.save_money = save_money;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public String getJifen_text() {
        return jifen_text;
    }

    public void setJifen_text(String jifen_text) {
        this.jifen_text = jifen_text;
    }

    public int getPrint() {
        return print;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public String getTui() {
        return tui;
    }

    public void setTui(String tui) {
        this.tui = tui;
    }

    public String getCandao() {
        return candao;
    }

    public void setCandao(String candao) {
        this.candao = candao;
    }

    public String getCandao_need() {
        return candao_need;
    }

    public void setCandao_need(String candao_need) {
        this.candao_need = candao_need;
    }

    public String getStart_print() {
        return start_print;
    }

    public void setStart_print(String start_print) {
        this.start_print = start_print;
    }

    public double getGet_jifen() {
        return get_jifen;
    }

    public void setGet_jifen(double get_jifen) {
        this.get_jifen = get_jifen;
    }

    public String getNologin() {
        return nologin;
    }

    public void setNologin(String nologin) {
        this.nologin = nologin;
    }

    public long getDo_time() {
        return do_time;
    }

    public void setDo_time(long do_time) {
        this.do_time = do_time;
    }

    /**
     * Returns the live list, not a copy; adding or removing items through it alters this order's
     * content.
     */
    public List<OrderContentDTO> getContent() {
        return content;
    }

    public void setContent(List<OrderContentDTO> content) {
        this.content = content;
    }

    public OrderExtendDTO getExtend() {
        return extend;
    }

    public void setExtend(OrderExtendDTO extend) {
        this.extend = extend;
    }

    public String getFront_phone() {
        return front_phone;
    }

    public void setFront_phone(String front_phone) {
        this.front_phone = front_phone;
    }

    public int getCcOrderType() {
        return ccOrderType;
    }

    public void setCcOrderType(int ccOrderType) {
        this.ccOrderType = ccOrderType;
    }

    /**
     * As with content, the stored list itself is returned, so changes made through it persist in
     * this order.
     */
    public List<PromotionDTO> getaPromotionList() {
        return aPromotionList;
    }

    public void setaPromotionList(List<PromotionDTO> aPromotionList) {
        this.aPromotionList = aPromotionList;
    }

    /**
     * A String stored as set; nothing here computes it from id.
     */
    public String getOrder_id_reverse() {
        return order_id_reverse;
    }

    public void setOrder_id_reverse(String order_id_reverse) {
        this.order_id_reverse = order_id_reverse;
    }

    public boolean is_praise() {
        return is_praise;
    }

    public void setIs_praise(boolean is_praise) {
        this.is_praise = is_praise;
    }

    public double getCcJifenMoney() {
        return ccJifenMoney;
    }

    public void setCcJifenMoney(double ccJifenMoney) {
        this.ccJifenMoney = ccJifenMoney;
    }
}
