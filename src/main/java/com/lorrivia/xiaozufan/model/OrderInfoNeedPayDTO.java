/*
 * Serializable bean for an order awaiting payment. It holds pay orders keyed by string, per-key
 * promotion maps, online and in-store amounts, pay type, coupons, and the two point-redemption
 * objects defined as inner classes. jifen_exchange is stored as Object, and getJifen_exchange
 * converts it to JifenExchangePrize through JSON on first read and then caches the result.
 * ccPayorders is a separate list that starts empty.
 */
package com.lorrivia.xiaozufan.model;

import com.lorrivia.xiaozufan.common.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待支付订单信息
 */
public class OrderInfoNeedPayDTO implements Serializable {
    private static final long serialVersionUID = 9126777203764002686L;

    /**
     * 参数中的orderInfo和promotions
     */
    private Map<String, PayOrderDTO> payorders;
    /**
     * Nested maps keyed by string whose values are untyped Objects, so readers must cast them.
     */
    private Map<String, Map<String, Object>> promotions;
    /**
     * 显示积分?
     */
    private String credit;
    private double online_pay;//线上支付总额
    private double need_arrive_pay;//需要到店支付
    private String paytype;//支付类型
    private boolean is_online_pay;//是否是线上支付
    /**
     * Untyped; coupons gets no conversion, unlike jifen_exchange.
     */
    private Object coupons;//优惠券
    /**
     * Declared as Object, so it may hold either a JifenExchangePrize or another parsed value;
     * getJifen_exchange handles both.
     */
    private Object jifen_exchange;//兑换奖品
    private JifenExchangeMoney jifen_exchange_money;//兑换现金

    /**
     * Starts as an empty list, but setCcPayorders can replace it, including with null.
     */
    private List<PayOrderDTO> ccPayorders = new ArrayList<>();

    public JifenExchangeMoney getJifen_exchange_money() {
        return jifen_exchange_money;
    }

    public void setJifen_exchange_money(JifenExchangeMoney jifen_exchange_money) {
        this.jifen_exchange_money = jifen_exchange_money;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public Map<String, Map<String, Object>> getPromotions() {
        return promotions;
    }

    public void setPromotions(Map<String, Map<String, Object>> promotions) {
        this.promotions = promotions;
    }

    public Map<String, PayOrderDTO> getPayorders() {
        return payorders;
    }

    public void setPayorders(Map<String, PayOrderDTO> payorders) {
        this.payorders = payorders;
    }

    public Object getCoupons() {
        return coupons;
    }

    public void setCoupons(Object coupons) {
        this.coupons = coupons;
    }

    public double getOnline_pay() {
        return online_pay;
    }

    public void setOnline_pay(double online_pay) {
        this.online_pay = online_pay;
    }

    public double getNeed_arrive_pay() {
        return need_arrive_pay;
    }

    public void setNeed_arrive_pay(double need_arrive_pay) {
        this.need_arrive_pay = need_arrive_pay;
    }

    /**
     * Boolean getter named after the field; the matching setter is setIs_online_pay.
     */
    public boolean is_online_pay() {
        return is_online_pay;
    }

    public void setIs_online_pay(boolean is_online_pay) {
        this.is_online_pay = is_online_pay;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public List<PayOrderDTO> getCcPayorders() {
        return ccPayorders;
    }

    public void setCcPayorders(List<PayOrderDTO> ccPayorders) {
        this.ccPayorders = ccPayorders;
    }

    /**
     * 服务端数据可能被解析为其他类型，此时转换为兑换奖品对象并缓存
     */
    public JifenExchangePrize getJifen_exchange() {
        JifenExchangePrize jifenExchangePrize = null;
        // Already converted, so it is returned as is with no JSON round trip.
        if (jifen_exchange instanceof JifenExchangePrize) {
            jifenExchangePrize = (JifenExchangePrize) jifen_exchange;
        } else if (jifen_exchange != null) {
            // Round trip through JSON: serialize whatever object is held, e.g. a map with text,
            // jifen and bid keys, then parse it back as JifenExchangePrize.
            String json = JsonParser.toJson(jifen_exchange);
            try {
                jifenExchangePrize = JsonParser.fromJson(json, JifenExchangePrize.class);
                // Store the converted object so later calls take the instanceof branch and skip
                // the round trip.
                jifen_exchange = jifenExchangePrize;
            } catch (Exception e) {

            }

        }

        // Null when the field is null or conversion threw; on failure the field keeps its original
        // value, so the next call tries again.
        return jifenExchangePrize;
    }

    /**
     * A typed value set here is returned directly by getJifen_exchange.
     */
    public void setJifen_exchange(JifenExchangePrize jifen_exchange) {
        this.jifen_exchange = jifen_exchange;
    }

    /**
     * 兑换奖品
     */
    public class JifenExchangePrize implements Serializable {
        /**
         * JifenExchangePrize is a non-static inner class, so each instance belongs to an enclosing
         * OrderInfoNeedPayDTO.
         */
        private static final long serialVersionUID = -8902682123293584148L;
        /**
         * 显示文字
         */
        private String text;
        /**
         * 消耗的积分数量
         */
        private double jifen;
        private long bid;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public double getJifen() {
            return jifen;
        }

        public void setJifen(double jifen) {
            this.jifen = jifen;
        }

        public long getBid() {
            return bid;
        }

        public void setBid(long bid) {
            this.bid = bid;
        }
    }

    /**
     * 积分兑换现金
     */
    public class JifenExchangeMoney implements Serializable {
        /**
         * Like the prize class, this is a non-static inner class; jifen_dengji is an int, while
         * jifen_mon and jifen are doubles.
         */
        private static final long serialVersionUID = 5389176543147518931L;

        private int jifen_dengji;
        private double jifen_mon;
        private double jifen;

        public int getJifen_dengji() {
            return jifen_dengji;
        }


        public void setJifen_dengji(int jifen_dengji) {
            this.jifen_dengji = jifen_dengji;
        }


        public double getJifen_mon() {
            return jifen_mon;
        }


        public void setJifen_mon(double jifen_mon) {
            this.jifen_mon = jifen_mon;
        }


        public double getJifen() {
            return jifen;
        }


        public void setJifen(double jifen) {
            this.jifen = jifen;
        }
    }
}
