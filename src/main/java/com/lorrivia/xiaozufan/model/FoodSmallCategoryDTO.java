/*
 * Serializable subcategory holding identifying numbers, text attributes and a list of
 * FoodDetailDTO items, with plain accessors and no custom equality, so two instances are equal
 * only when they are the same object.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.List;

public class FoodSmallCategoryDTO implements Serializable {

    /**
     * Fixed serialVersionUID; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 3151814905211384560L;

    private long id;
    private String cname;
    private String btype;
    private String dandian;
    private long bid;
    private int orders;
    /**
     * status, dandian, btype and hids are Strings stored as set; nothing here parses them.
     */
    private String status;
    private String catex;
    /**
     * min and orders are ints defaulting to 0 with no range check.
     */
    private int min;
    private String hids;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getBtype() {
        return btype;
    }

    public void setBtype(String btype) {
        this.btype = btype;
    }

    public String getDandian() {
        return dandian;
    }

    public void setDandian(String dandian) {
        this.dandian = dandian;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCatex() {
        return catex;
    }

    public void setCatex(String catex) {
        this.catex = catex;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public String getHids() {
        return hids;
    }

    public void setHids(String hids) {
        this.hids = hids;
    }

    /**
     * Declared after the accessors but still an instance field; it is null until setFoodList, and
     * getFoodList returns the stored list itself, not a copy.
     */
    private List<FoodDetailDTO> foodList;

    public List<FoodDetailDTO> getFoodList() {
        return foodList;
    }

    public void setFoodList(List<FoodDetailDTO> foodList) {
        this.foodList = foodList;
    }
}
