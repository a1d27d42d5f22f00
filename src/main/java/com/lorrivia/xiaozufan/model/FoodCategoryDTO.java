/*
 * Serializable, cloneable category whose identity is catex compared without regard to case;
 * hashCode lowercases catex with Locale.ROOT so that, for example, "Noodle" and "NOODLE" both
 * equal and hash alike.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FoodCategoryDTO implements Serializable, Cloneable {

    private static final long serialVersionUID = 4110025388673018619L;
    /**
     * Constants 1 and 2; aType is a plain int and is not checked against them.
     */
    public static final int ZI_XUAN = 1;
    public static final int HUN_SU_PEI = 2;

    private String name;
    private String catex;
    private int aType;
    private List<Long> shop;
    /**
     * Starts as an empty list, while shop stays null until setShop.
     */
    private List<ShopDTO> ccShops = new ArrayList<ShopDTO>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCatex() {
        return catex;
    }

    public void setCatex(String catex) {
        this.catex = catex;
    }

    public int getaType() {
        return aType;
    }

    public void setaType(int aType) {
        this.aType = aType;
    }

    public List<Long> getShop() {
        return shop;
    }

    public void setShop(List<Long> shop) {
        this.shop = shop;
    }

    public List<ShopDTO> getCcShops() {
        return ccShops;
    }

    public void setCcShops(List<ShopDTO> ccShops) {
        this.ccShops = ccShops;
    }

    /**
     * Equality needs a non-null catex on this object; a null argument or a non-category fails the
     * instanceof test.
     */
    public boolean equals(Object o) {
        if (o instanceof FoodCategoryDTO) {
            if (catex != null && catex.equalsIgnoreCase(((FoodCategoryDTO) o).catex)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return catex == null ? 0 : catex.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the shop and ccShops lists with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
