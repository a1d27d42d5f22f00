/*
 * Serializable group record with location, address parts and text attributes, whose identity is id
 * alone: equals and hashCode read only id, so copies with different coordinates or status still
 * match. Several accessors drop the underscores of their fields, and getGroupName and setGroupName
 * read and write zh_name.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class GroupInfoDTO implements Serializable {

    /**
     * Fixed serialVersionUID; changing it makes earlier serialized records unreadable.
     */
    private static final long serialVersionUID = 4121681910741706769L;
    private String cdate;
    private int tuan;
    private String address;
    private String area;
    private String ceng;
    private String city;
    private String danyuan;
    private String dasha_name;
    /**
     * double_jifen and expect are doubles with no range check.
     */
    private double double_jifen;
    private double expect;
    private String f1;
    private String f2;
    private String floor;
    private String hidenum;
    /**
     * host_type and tuan are ints defaulting to 0; any value is accepted.
     */
    private int host_type;
    /**
     * The only field equality uses; changing it while the record sits in a HashSet or serves as a
     * HashMap key leaves it under the old hash.
     */
    private long id;
    private String jifen_text;
    private String jihao;
    private String keyword;
    /**
     * lat and lng are raw doubles; nothing here checks their ranges or computes distanceM from
     * them.
     */
    private double lat;
    private double lng;
    private String room;
    private long saler_uid;
    private String status;
    private String sub;
    private String zh_name;
    /**
     * A String rather than a number, stored as set; this class does not format or parse it.
     */
    private String distanceM;
    /**
     * Stored but playing no part in equality here, unlike FoodCategoryDTO, where catex is the key.
     */
    private String catex;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCatex() {
        return catex;
    }

    public void setCatex(String catex) {
        this.catex = catex;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getCeng() {
        return ceng;
    }

    public void setCeng(String ceng) {
        this.ceng = ceng;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDanyuan() {
        return danyuan;
    }

    public void setDanyuan(String danyuan) {
        this.danyuan = danyuan;
    }

    /**
     * CamelCase accessors sit over snake_case fields; Java serialization records the field names,
     * so renaming dasha_name or a similar field changes the serialized form even if the accessors
     * stay.
     */
    public String getDashaName() {
        return dasha_name;
    }

    public void setDashaName(String dasha_name) {
        this.dasha_name = dasha_name;
    }

    public double getDoubleJifen() {
        return double_jifen;
    }

    public void setDoubleJifen(double double_jifen) {
        this.double_jifen = double_jifen;
    }

    public double getExpect() {
        return expect;
    }

    public void setExpect(double expect) {
        this.expect = expect;
    }

    public String getF1() {
        return f1;
    }

    public void setF1(String f1) {
        this.f1 = f1;
    }

    public String getF2() {
        return f2;
    }

    public void setF2(String f2) {
        this.f2 = f2;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getHidenum() {
        return hidenum;
    }

    public void setHidenum(String hidenum) {
        this.hidenum = hidenum;
    }

    public int getHostType() {
        return host_type;
    }

    public void setHostType(int host_type) {
        this.host_type = host_type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getJifenText() {
        return jifen_text;
    }

    public void setJifenText(String jifen_text) {
        this.jifen_text = jifen_text;
    }

    public String getJihao() {
        return jihao;
    }

    public void setJihao(String jihao) {
        this.jihao = jihao;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public long getSalerUid() {
        return saler_uid;
    }

    public void setSalerUid(long saler_uid) {
        this.saler_uid = saler_uid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public int getTuan() {
        return tuan;
    }

    public void setTuan(int tuan) {
        this.tuan = tuan;
    }

    /**
     * The accessor name differs from its field: this reads zh_name, which FinalOrderDTO names
     * identically but exposes as getZh_name.
     */
    public String getGroupName() {
        return zh_name;
    }

    public void setGroupName(String zh_name) {
        this.zh_name = zh_name;
    }

    public String getDistanceM() {
        return distanceM;
    }

    public void setDistanceM(String distanceM) {
        this.distanceM = distanceM;
    }

    @Override
    public boolean equals(Object o) {

        // Null or a non-GroupInfoDTO fails instanceof and returns false.
        if (o instanceof GroupInfoDTO && id == ((GroupInfoDTO) o).id) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode: id 4294967297 gives 0, matching id 0's hash, which is
        // allowed because equals still tells them apart.
        return (int) (id ^ (id >>> 32));
    }

}
