/*
 * Caches the signed-in user's profile as a single row in user_info. insert clears the table and
 * writes one row, getById and update locate the row by user_id, and deleteById or deleteAll remove
 * it. toContentValues and fromCursor translate between UserInfoDTO and the columns created and
 * migrated by XZFDatabaseHelper. They turn booleans into 1/0 integers and the nested invite
 * information into a JSON string. Every public method is synchronized on the one lazily created
 * instance, which needs AppContext to be initialized first.
 */
package com.lorrivia.xiaozufan.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.model.InviteInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;

/**
 * <p>名称：UserInfoDao.java</p>
 * <p>描述：UserInfoDao </p>
 */
public class UserInfoDao extends XZFDatabaseHelper {

  /**
   * Built on the first getInstance call; every caller shares this object and its lock.
   */
  private static UserInfoDao instance;

  private UserInfoDao(Context context) {
    super(context);
  }

  /**
   * @return the instance
   */
  public static UserInfoDao getInstance() {
    if (instance == null) {
      instance = new UserInfoDao(AppContext.getInstance().getContext());
    }
    return instance;
  }

  /**
   * 清空用户表后插入用户信息
   *
   * @param userInfoDTO userinfo
   */
  public synchronized void insert(UserInfoDTO userInfoDTO) {
    // Because deleteAll is called while this lock is held, other methods of this DAO cannot run
    // between clearing and inserting.
    deleteAll();
    getWritableDatabase().insert("user_info", null, toContentValues(userInfoDTO));
  }
  
  /**
   * By id.
   *
   * @param id the id
   * @return the user info, or null if not found
   */
  public synchronized UserInfoDTO getById(long id){
    // The id is bound as a string, e.g. 1001 becomes "1001"; user_id is declared INTEGER, so
    // SQLite compares it numerically.
    Cursor cursor = getWritableDatabase().rawQuery("select * from user_info where user_id = ?", new String[]{id + ""});
    UserInfoDTO userInfoDto = null;
    if (cursor.moveToFirst()) {
      userInfoDto = fromCursor(cursor);
    }
    cursor.close();
    return userInfoDto;
  }

  /**
   * 按用户id更新用户信息
   *
   * @param userInfoDTO the user info
   */
  public synchronized void update(UserInfoDTO userInfoDTO){
    // No row is created when the user_id is absent, so a profile must be inserted before it can be
    // updated.
    getWritableDatabase().update("user_info", toContentValues(userInfoDTO), "user_id = ? ", new String[]{userInfoDTO.getId() + ""});
  }

  /**
   * 将UserInfoDTO转化为ContentValues
   * @param userInfo
   *            the user dto
   * @return ContentValues contentValues
   */
  private ContentValues toContentValues(UserInfoDTO userInfo) {
    ContentValues values = new ContentValues();

    // Keys must equal the column names in XZFDatabaseHelper. Several of them, such as fan_piao and
    // invite_info, exist only after the version upgrades, which a fresh database also runs.
    values.put("user_id", userInfo.getId());
    values.put("user_type", userInfo.getType());
    // The hid value goes into group_id, a VARCHAR column, and fromCursor reads it back with
    // getLong.
    values.put("group_id", userInfo.getHid());
    values.put("from_where", userInfo.getFrom());
    values.put("sex", userInfo.getSex());
    values.put("mail_account", userInfo.getUname());
    values.put("real_name", userInfo.getTname());
    values.put("phone", userInfo.getPhone());
    values.put("ji_hao", userInfo.getJihao());
    values.put("unit", userInfo.getDanyuan());
    values.put("floor", userInfo.getFloor());
    values.put("ji_fen", userInfo.getJifen());
    values.put("balance", userInfo.getBao());
    values.put("create_time", userInfo.getCreateTime());
    values.put("lastlogin_time", userInfo.getLastloginTime());
    values.put("last_buy", userInfo.getLastBuy());
    values.put("user_ip", userInfo.getIp());
    values.put("bei_zhu", userInfo.getBeizhu());
    values.put("room", userInfo.getRoom());
    values.put("fan_piao", userInfo.getFanPiao());
    values.put("after_pay_credit", userInfo.getAfter_pay_credit());
    // Booleans are written as 1 for true and 0 for false; fromCursor treats only 1 as true.
    values.put("need_pay_credit", userInfo.isNeed_pay_credit() ? 1 : 0);
    values.put("need_pay_credit_date", userInfo.getNeed_pay_credit_date());
    values.put("unread_coupon_num", userInfo.getUnread_coupon_num());
    values.put("user_level", userInfo.getUser_level());
    values.put("user_value", userInfo.getUser_value());
    values.put("have_password", userInfo.isHave_password() ? 1 : 0);
    // A null invite is written as an empty string instead of JSON.
    values.put("invite_info", userInfo.getInvite_info() == null ? "" : JsonParser.toJson(userInfo.getInvite_info()));
    return values;
  }

  private UserInfoDTO fromCursor(Cursor cursor) {
    UserInfoDTO userInfo = new UserInfoDTO();
    userInfo.setId(cursor.getLong(cursor.getColumnIndex("user_id")));
    userInfo.setType(cursor.getInt(cursor.getColumnIndex("user_type")));
    userInfo.setHid(cursor.getLong(cursor.getColumnIndex("group_id")));
    userInfo.setFrom(cursor.getString(cursor.getColumnIndex("from_where")));
    userInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
    userInfo.setUname(cursor.getString(cursor.getColumnIndex("mail_account")));
    userInfo.setTname(cursor.getString(cursor.getColumnIndex("real_name")));
    userInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
    userInfo.setJihao(cursor.getString(cursor.getColumnIndex("ji_hao")));
    userInfo.setDanyuan(cursor.getString(cursor.getColumnIndex("unit")));
    userInfo.setFloor(cursor.getString(cursor.getColumnIndex("floor")));
    userInfo.setJifen(cursor.getDouble(cursor.getColumnIndex("ji_fen")));
    userInfo.setBao(cursor.getFloat(cursor.getColumnIndex("balance")));
    userInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
    userInfo.setLastloginTime(cursor.getLong(cursor.getColumnIndex("lastlogin_time")));
    userInfo.setLastBuy(cursor.getLong(cursor.getColumnIndex("last_buy")));
    userInfo.setIp(cursor.getString(cursor.getColumnIndex("user_ip")));
    userInfo.setBeizhu(cursor.getString(cursor.getColumnIndex("bei_zhu")));
    userInfo.setRoom(cursor.getString(cursor.getColumnIndex("room")));
    userInfo.setFanPiao(cursor.getInt(cursor.getColumnIndex("fan_piao")));
    userInfo.setAfter_pay_credit(cursor.getDouble(cursor.getColumnIndex("after_pay_credit")));
    // Any stored value other than 1, e.g. 0, gives false.
    userInfo.setNeed_pay_credit(cursor.getInt(cursor.getColumnIndex("need_pay_credit")) == 1);
    userInfo.setNeed_pay_credit_date(cursor.getString(cursor.getColumnIndex("need_pay_credit_date")));
    userInfo.setUnread_coupon_num(cursor.getInt(cursor.getColumnIndex("unread_coupon_num")));
    userInfo.setUser_value(cursor.getInt(cursor.getColumnIndex("user_value")));
    userInfo.setUser_level(cursor.getString(cursor.getColumnIndex("user_level")));
    userInfo.setHave_password(cursor.getInt(cursor.getColumnIndex("have_password")) == 1);
    String invite = cursor.getString(cursor.getColumnIndex("invite_info"));
    // Parsing is skipped for null or empty text, so a row written without an invite leaves
    // invite_info unset on the DTO.
    if (!TextUtils.isEmpty(invite)) {
      userInfo.setInvite_info(JsonParser.fromJson(invite, InviteInfoDTO.class));
    }
    return userInfo;
  }

  /**
   * Delete by id.
   *
   * @param id the id
   */
  public synchronized void deleteById(String id) {
    // Unlike getById, this takes the id as a String and binds it directly; an id that matches no
    // row deletes nothing.
    getWritableDatabase().delete("user_info", "user_id=?", new String[]{
      id
    });
  }
  
  public synchronized void deleteAll(){
    // Clears every user row; insert calls this so the table never keeps a previous user's profile.
    getWritableDatabase().execSQL("delete from user_info");
  }


}
