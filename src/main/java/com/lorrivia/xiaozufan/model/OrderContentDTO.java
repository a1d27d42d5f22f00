/*
 * Serializable bean for one dish line of an order: staple ids food_id1 to food_id4 plus zhushi,
 * their display names, quantity, price, time fields and flags. It also carries a list of
 * FoodDetailDTO, a zhushiDTO, a selection flag and a ShopDTO, which start empty, null or false.
 * Accessors do no validation or conversion.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单菜单内容，即点单菜单
 */
public class OrderContentDTO implements Serializable {
    /**
     * Fixed serial id; changing it stops earlier serialized instances from loading.
     */
    private static final long serialVersionUID = -986241496237956418L;
    /**
     * Value to test getConfirmStatus() against.
     */
    public static final int NOT_CONFIRM = 2;

    private long id;
    private long hid;
    private long bid;
    private long uid;
    /**
     * 第一个主食
     */
    private long food_id1;
    /**
     * 第二个主食
     */
    private long food_id2;
    /**
     * 第三个主食
     */
    private long food_id3;
    /**
     * 第四个主食
     */
    private long food_id4;
    /**
     * Separate from food_id1 to food_id4 and paired with zhushi_name and zhushiDTO.
     */
    private long zhushi;

    /**
     * 分享别人后，别人打开所消费的菜的id
     */
    private long pid;
    /**
     * 所要吃的份数
     */
    private int quantity;
    /**
     * 此餐的总价格
     */
    private double sumprice;
    /**
     * 餐合? 0:没用 >0 包含的餐合数
     */
    private String canhe;
    /**
     * 时间戳
     */
    private long create_time;
    /**
     * 是否查单 1:已经查单 0:未查单
     */
    private String ocheck;
    /**
     * 点单时刻 格式：2014-02-12 14:56:56
     */
    private String dandian;
    /**
     * 可以理解为订单号
     */
    private String jihao;
    /**
     * 是否被删除 1:删除 0:未删除
     */
    private String del;
    /**
     * 1为正常店铺，2为餐合店铺发过来的菜单。
     */
    private int from;
    /**
     * 餐合名
     */
    private String fn;

    /**
     * Name fields exist for food_id1 to food_id3 and zhushi only; food_id4 has no matching name.
     */
    private String food_id1_name;
    private String food_id2_name;
    private String food_id3_name;
    private String zhushi_name;
    /**
     * 至少有一个主食的确认状态，如果为2，则未确认
     */
    private int confirmStatus;
    /**
     * 店铺名 如果bid不是3276就返回店铺名为空
     */
    private String aShopName;

    /**
     * Initialized empty and given no setter, so it is never null and callers add entries to this
     * same list.
     */
    private List<FoodDetailDTO> hunsuPeiFoods = new ArrayList<>();
    /**
     * Null until setZhushiDTO is called.
     */
    private FoodDetailDTO zhushiDTO;
    /**
     * 是否被客服选中
     */
    private boolean ccSelected = false;

    /**
     * 是否为限时
     */
    private boolean is_limit_time;

    /**
     * Starts null, so callers must check it before use.
     */
    private ShopDTO ccShopDTO = null;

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

    public long getFood_id1() {
        return food_id1;
    }

    public void setFood_id1(long food_id1) {
        this.food_id1 = food_id1;
    }

    public long getFood_id2() {
        return food_id2;
    }

    public void setFood_id2(long food_id2) {
        this.food_id2 = food_id2;
    }

    public long getFood_id3() {
        return food_id3;
    }

    public void setFood_id3(long food_id3) {
        this.food_id3 = food_id3;
    }

    public long getFood_id4() {
        return food_id4;
    }

    public void setFood_id4(long food_id4) {
        this.food_id4 = food_id4;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getZhushi() {
        return zhushi;
    }

    public void setZhushi(long zhushi) {
        this.zhushi = zhushi;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    /**
     * A double, so sums of prices may carry binary rounding; format before display.
     */
    public double getSumprice() {
        return sumprice;
    }

    public void setSumprice(double sumprice) {
        this.sumprice = sumprice;
    }

    /**
     * Stored as a String though its note describes a count, so callers must parse it, e.g. "0" for
     * none and "2" for two.
     */
    public String getCanhe() {
        return canhe;
    }

    public void setCanhe(String canhe) {
        this.canhe = canhe;
    }

    /**
     * Long timestamp; the readable order time is kept separately in the dandian string.
     */
    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getOcheck() {
        return ocheck;
    }

    public void setOcheck(String ocheck) {
        this.ocheck = ocheck;
    }

    public String getDandian() {
        return dandian;
    }

    public void setDandian(String dandian) {
        this.dandian = dandian;
    }

    public String getJihao() {
        return jihao;
    }

    public void setJihao(String jihao) {
        this.jihao = jihao;
    }

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getFood_id1_name() {
        return food_id1_name;
    }

    public void setFood_id1_name(String food_id1_name) {
        this.food_id1_name = food_id1_name;
    }

    public String getFood_id2_name() {
        return food_id2_name;
    }

    public void setFood_id2_name(String food_id2_name) {
        this.food_id2_name = food_id2_name;
    }

    public String getFood_id3_name() {
        return food_id3_name;
    }

    public void setFood_id3_name(String food_id3_name) {
        this.food_id3_name = food_id3_name;
    }

    public String getZhushi_name() {
        return zhushi_name;
    }

    public void setZhushi_name(String zhushi_name) {
        this.zhushi_name = zhushi_name;
    }

    public int getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(int confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    /**
     * Returns the live list, so changes a caller makes are seen by every later reader of this
     * object.
     */
    public List<FoodDetailDTO> getHunsuPeiFoods() {
        return hunsuPeiFoods;
    }

    public FoodDetailDTO getZhushiDTO() {
        return zhushiDTO;
    }

    public void setZhushiDTO(FoodDetailDTO zhushiDTO) {
        this.zhushiDTO = zhushiDTO;
    }

    /**
     * Accessor names keep the field's lower-case a prefix: getaShopName and setaShopName.
     */
    public String getaShopName() {
        return aShopName;
    }

    public void setaShopName(String aShopName) {
        this.aShopName = aShopName;
    }

    /**
     * False by default from its initializer and changed only through setCcSelected.
     */
    public boolean isCcSelected() {
        return ccSelected;
    }

    public void setCcSelected(boolean ccSelected) {
        this.ccSelected = ccSelected;
    }

    /**
     * Boolean getter named after the field itself rather than with a get or is prefix; the setter
     * is setIs_limit_time.
     */
    public boolean is_limit_time() {
        return is_limit_time;
    }

    public void setIs_limit_time(boolean is_limit_time) {
        this.is_limit_time = is_limit_time;
    }

    public ShopDTO getCcShopDTO() {
        return ccShopDTO;
    }

    public void setCcShopDTO(ShopDTO ccShopDTO) {
        this.ccShopDTO = ccShopDTO;
    }
}
