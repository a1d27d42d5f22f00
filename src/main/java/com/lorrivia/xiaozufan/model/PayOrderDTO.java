/*
 * Serializable bean for one order in the payment flow: ids, times, payment and deletion flags,
 * prices, points, notes, a promotion list and its dish lines as OrderContentDTO. Accessors do no
 * checks. The one piece of logic is equals, which treats two orders as equal when their pid values
 * match.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 正在使用的订单
 * 分享订单、使用的或可使用的赠菜
 */
public class PayOrderDTO implements Serializable {
    /**
     * Fixed serial id; changing it stops earlier serialized instances from loading.
     */
    private static final long serialVersionUID = -7633559211373240481L;
    /**
     * Codes run 0 to 3; as plain ints they give no type check, so any other int passes through
     * unchanged.
     */
    public static final int PAY_TYPE_DAO = 0;//到店支付
    public static final int PAY_TYPE_ALI = 1;//支付宝支付
    public static final int PAY_TYPE_WX = 2;//微信
    public static final int PAY_TYPE_BALANCE = 3;//余额支付

    /**
     * create_time and do_time are longs, unlike the string times in MessageDTO.
     */
    private long create_time;
    private long do_time;
    private long pid;
    private long hid;
    private long bid;
    private long uid;
    /**
     * 是否已支付 0：未支付，1：已支付
     * 订單狀態為0時顯示
     */
    private int deal;
    /**
     * 是否需要到店支付 0：不需要，1：需要
     */
    private int print;
    /**
     * 删除 0：未删除，1：已删除
     */
    private String del;
    /**
     * 总价钱
     */
    private double sumprice;
    /**
     * 总重量
     */
    private int quantity;
    /**
     * 用户积分
     */
    private double jifen;
    /**
     * 此订单的积分
     */
    private double get_jifen;
    /**
     * 相当于two_jifen
     */
    private String double_jifen;
    /**
     * 积分显示文字，可为null
     */
    private String jifen_text;
    /**
     * 1:分享给了人
     */
    private String is_ordered;

    /**
     * 备注
     */
    private String beizhu;
    /**
     * 是否被查 1:是 0:否
     */
    private String check;
    /**
     * 退 1为申请退单，0为未申请退单
     */
    private String tui;
    /**
     * 是否到店支付 1:微信2:支付宝
     */
    private int online_pay;

    /**
     * candao and candao_need are kept as Strings though their notes describe counts, so arithmetic
     * needs parsing first.
     */
    private String candao;//送多少杯(餐道)
    private String candao_need;//使用多少(餐道)

    /**
     * A separate field from save_money below; each has its own getter and setter.
     */
    private double aSaveMoney;//使用优惠省钱

    private String shop_name;//餐合名称

    private String front_phone;

    private String order_id_reverse;

    /**
     * Initialized empty with no setter, so it is never null and callers fill it through
     * getaPromotionList, which returns this same list.
     */
    private List<PromotionDTO> aPromotionList = new ArrayList<>();

    /**
     * 订单餐品具体信息列表
     */
    private List<OrderContentDTO> detail;

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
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

    /**
     * deal and print are int 0/1 flags, while del, check and tui are String flags, so they are
     * compared differently.
     */
    public int getDeal() {
        return deal;
    }

    public void setDeal(int deal) {
        this.deal = deal;
    }

    public int getPrint() {
        return print;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public double getSumprice() {
        return sumprice;
    }

    public void setSumprice(double sumprice) {
        this.sumprice = sumprice;
    }

    public double getJifen() {
        return jifen;
    }

    public void setJifen(double jifen) {
        this.jifen = jifen;
    }

    public double getGet_jifen() {
        return get_jifen;
    }

    public void setGet_jifen(double get_jifen) {
        this.get_jifen = get_jifen;
    }

    public String getDouble_jifen() {
        return double_jifen;
    }

    public void setDouble_jifen(String double_jifen) {
        this.double_jifen = double_jifen;
    }

    public String getJifen_text() {
        return jifen_text;
    }

    public void setJifen_text(String jifen_text) {
        this.jifen_text = jifen_text;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public String getCandao() {
        return candao;
    }

    public void setCandao(String candao) {
        this.candao = candao;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getTui() {
        return tui;
    }

    public void setTui(String tui) {
        this.tui = tui;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getDo_time() {
        return do_time;
    }

    public void setDo_time(long do_time) {
        this.do_time = do_time;
    }

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    /**
     * from is declared further down with its note; getters may use a field declared after them.
     */
    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getIs_ordered() {
        return is_ordered;
    }

    public void setIs_ordered(String is_ordered) {
        this.is_ordered = is_ordered;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    /**
     * 1微信 2支付
     * <p>是否到店支付</p>
     */
    public int getOnline_pay() {
        return online_pay;
    }

    public void setOnline_pay(int online_pay) {
        this.online_pay = online_pay;
    }


    /**
     * Returns the stored list, or null when never set; unlike aPromotionList it has no
     * initializer.
     */
    public List<OrderContentDTO> getDetail() {
        return detail;
    }

    public void setDetail(List<OrderContentDTO> detail) {
        this.detail = detail;
    }

    public String getCandao_need() {
        return candao_need;
    }

    public void setCandao_need(String candao_need) {
        this.candao_need = candao_need;
    }

    public double getaSaveMoney() {
        return aSaveMoney;
    }

    public void setaSaveMoney(double aSaveMoney) {
        this.aSaveMoney = aSaveMoney;
    }

    /**
     * Returns the live list, so additions by a caller change this order's promotions.
     */
    public List<PromotionDTO> getaPromotionList() {
        return aPromotionList;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**（来源为积分商城不处理）
     * 来源：从哪里来的
     * 0 表示主界面
     * 1 表示从分享订单链接中来
     * 2 表示是代请求
     * 7 表示自己的购物清单
     * 5 表示查看店铺
     * 3 积分商城
     * 1 点赞
     * 6.吐槽
     * 8悄悄话
     * 9经理的口袋
     */
    private int from;

    /**
     * A save amount kept apart from aSaveMoney; nothing here links the two values.
     */
    private double save_money;

    public double getSave_money() {
        return save_money;
    }

    public void setSave_money(double save_money) {
        this.save_money = save_money;
    }

    public String getFront_phone() {
        return front_phone;
    }

    public void setFront_phone(String front_phone) {
        this.front_phone = front_phone;
    }

    public String getOrder_id_reverse() {
        return order_id_reverse;
    }

    public void setOrder_id_reverse(String order_id_reverse) {
        this.order_id_reverse = order_id_reverse;
    }

    /**
     * Equality uses only pid, so List.contains, indexOf and remove treat two orders with the same
     * pid as the same entry even when other fields differ.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (o instanceof PayOrderDTO) {
            // pid is a primitive long, so == compares values, e.g. 15 and 15 match while 15 and 16
            // do not.
            return pid == ((PayOrderDTO) o).pid;
        }
        return false;
    }
}
