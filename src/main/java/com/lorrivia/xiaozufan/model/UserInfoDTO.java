/*
 * Carries a user's account, contact, address and points fields as a serializable bean on top of
 * BaseResDTO, so it also holds whatever BaseResDTO holds. Each field has a plain getter and setter
 * with no checks; nulls and any numbers are stored exactly as given. A nested interface groups
 * three integer codes for login state.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

/**
 * Every non-transient field here takes part in Java serialization, so writing an instance whose
 * invite_info is non-null works only if InviteInfoDTO is itself serializable.
 */
public class UserInfoDTO extends BaseResDTO implements Serializable {

	private long id;
	private int type; // 用户类型
	private long hid;
	private String from; // 来源
	private String wid;
	private String sex;
	private String uname;
	private String tname;
	private String pwd;
	private String phone; // 手机号
	private String phone_backup; // 其他手机号
	private String jihao;
	private String danyuan; // 单元号
	private String floor; // 楼层
	private String room; // 房间号

	private String admin;
	private int status; // 用户状态
	private double jifen; // 积分
	private double bao;
	/**
	 * The three time values are plain longs; no unit, conversion or validation is applied in this
	 * class.
	 */
	private long create_time;
	private long lastlogin_time;
	private long last_buy;
	private String ip;
	private String beizhu;
	private int coupon; // 饭票数量
	/**
	 * Credit amount, flag and date are independent fields; setting one never updates the others,
	 * and the date stays an unparsed String.
	 */
	private double after_pay_credit;
	private boolean need_pay_credit;
	private String need_pay_credit_date;
	private int unread_coupon_num;
	private int user_value;
	private String user_level;
	private boolean have_password;
	/**
	 * Stored and returned as the same reference; getInvite_info returns null until setInvite_info
	 * is called.
	 */
	private InviteInfoDTO invite_info;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getHid() {
		return hid;
	}

	public void setHid(long hid) {
		this.hid = hid;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Accessors are camel-cased while the field keeps its underscore, so renaming either side does
	 * not rename the other.
	 */
	public String getPhoneBackup() {
		return phone_backup;
	}

	public void setPhoneBackup(String phone_backup) {
		this.phone_backup = phone_backup;
	}

	public String getJihao() {
		return jihao;
	}

	public void setJihao(String jihao) {
		this.jihao = jihao;
	}

	public String getDanyuan() {
		return danyuan;
	}

	public void setDanyuan(String danyuan) {
		this.danyuan = danyuan;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getJifen() {
		return jifen;
	}

	public void setJifen(double jifen) {
		this.jifen = jifen;
	}

	public double getBao() {
		return bao;
	}

	public void setBao(double bao) {
		this.bao = bao;
	}

	/**
	 * The create, login and buy time accessors likewise use camel case over underscore fields.
	 */
	public long getCreateTime() {
		return create_time;
	}

	public void setCreateTime(long create_time) {
		this.create_time = create_time;
	}

	public long getLastloginTime() {
		return lastlogin_time;
	}

	public void setLastloginTime(long lastlogin_time) {
		this.lastlogin_time = lastlogin_time;
	}

	public long getLastBuy() {
		return last_buy;
	}

	public void setLastBuy(long last_buy) {
		this.last_buy = last_buy;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getBeizhu() {
		return beizhu;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	/**
	 * Reads and writes the coupon field under a different name; no field called fanPiao exists.
	 */
	public int getFanPiao() {
		return coupon;
	}

	public void setFanPiao(int coupon) {
		this.coupon = coupon;
	}

	/**
	 * From here on the accessors keep their fields' underscore names, so both naming styles
	 * coexist in this class and callers must use each pair's exact spelling.
	 */
	public double getAfter_pay_credit() {
		return after_pay_credit;
	}

	public void setAfter_pay_credit(double after_pay_credit) {
		this.after_pay_credit = after_pay_credit;
	}

	public boolean isNeed_pay_credit() {
		return need_pay_credit;
	}

	public void setNeed_pay_credit(boolean need_pay_credit) {
		this.need_pay_credit = need_pay_credit;
	}

	public String getNeed_pay_credit_date() {
		return need_pay_credit_date;
	}

	public void setNeed_pay_credit_date(String need_pay_credit_date) {
		this.need_pay_credit_date = need_pay_credit_date;
	}

	public int getUnread_coupon_num() {
		return unread_coupon_num;
	}

	public void setUnread_coupon_num(int unread_coupon_num) {
		this.unread_coupon_num = unread_coupon_num;
	}

	public int getUser_value() {
		return user_value;
	}

	public void setUser_value(int user_value) {
		this.user_value = user_value;
	}

	public String getUser_level() {
		return user_level;
	}

	public void setUser_level(String user_level) {
		this.user_level = user_level;
	}

	public boolean isHave_password() {
		return have_password;
	}

	public void setHave_password(boolean have_password) {
		this.have_password = have_password;
	}

	public InviteInfoDTO getInvite_info() {
		return invite_info;
	}

	public void setInvite_info(InviteInfoDTO invite_info) {
		this.invite_info = invite_info;
	}

	/**
	 * Fixed so serialized forms stay stable; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -6632285037721097633L;

	/**
	 * Holds only the int codes -1, 0 and 1; nothing in this class compares the status field or any
	 * other field against them.
	 */
	public interface LoginStatus {

		public static final int NOT_LOGIN = -1;

		public static final int CHECK_IN = 0;

		public static final int LOGIN = 1;
	}

}
