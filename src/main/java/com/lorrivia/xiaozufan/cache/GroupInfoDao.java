/*
 * Stores one group record in the group_info table of the shared SQLite helper. insert first clears
 * the table, so after an insert the table holds a single row; update and getById then address that
 * row by its id column. toContentValues and fromCursor map the DTO fields to the column names
 * created by XZFDatabaseHelper, so a new field needs a matching column in both maps and in the
 * schema. All public operations are synchronized on the one instance.
 */
package com.lorrivia.xiaozufan.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;

/**
 * <p/>
 * 名称：GroupInfoDao.java
 */
public class GroupInfoDao extends XZFDatabaseHelper {

  /**
   * Created lazily by getInstance from AppContext's context, so AppContext must have been
   * initialized first, as XZFApplication.onCreate does.
   */
  private static GroupInfoDao instance;

  private GroupInfoDao(Context context) {
    super(context);
  }

  public static GroupInfoDao getInstance() {
    if (instance == null) {
      instance = new GroupInfoDao(AppContext.getInstance().getContext());
    }
    return instance;
  }

  public synchronized void insert(GroupInfoDTO groupDto) {
    // Clearing before inserting keeps the table to one row. Both steps run under this object's
    // lock, so no other method of this DAO runs between them.
    deleteAll();
    getWritableDatabase().insert("group_info", null, toContentValues(groupDto));
  }

  public synchronized void update(GroupInfoDTO groupDto) {
    // Matches on id; if no row has that id, nothing changes and no row is added. The id is bound
    // as text, e.g. 42 becomes "42", and the INTEGER column's affinity makes the comparison
    // numeric.
    getWritableDatabase().update("group_info", toContentValues(groupDto), "id = ? ", new String[]{groupDto.getId() + ""});
  }

  private ContentValues toContentValues(GroupInfoDTO groupDto) {
    ContentValues values = new ContentValues();
    values.put("address", groupDto.getAddress());
    values.put("area", groupDto.getArea());
    values.put("catex", groupDto.getCatex());
    values.put("cdate", groupDto.getCdate());
    values.put("ceng", groupDto.getCeng());
    values.put("city", groupDto.getCity());
    values.put("danyuan", groupDto.getDanyuan());
    values.put("dasha_name", groupDto.getDashaName());
    values.put("double_jifen", groupDto.getDoubleJifen());
    values.put("expect", groupDto.getExpect());
    values.put("f1", groupDto.getF1());
    values.put("f2", groupDto.getF2());
    values.put("floor", groupDto.getFloor());
    values.put("hidenum", groupDto.getHidenum());
    values.put("host_type", groupDto.getHostType());
    values.put("id", groupDto.getId());
    values.put("jifen_text", groupDto.getJifenText());
    values.put("jihao", groupDto.getJihao());
    values.put("keyword", groupDto.getKeyword());
    values.put("lat", groupDto.getLat());
    values.put("lng", groupDto.getLng());
    values.put("room", groupDto.getRoom());
    values.put("saler_uid", groupDto.getSalerUid());
    values.put("status", groupDto.getStatus());
    values.put("sub", groupDto.getSub());
    values.put("tuan", groupDto.getTuan());
    // The group name is stored under zh_name, not under a column named after the getter.
    values.put("zh_name", groupDto.getGroupName());
    return values;
  }

  public synchronized GroupInfoDTO getById(long id) {
    // Returns null when no row matches. Only the first matching row is read, and the cursor is
    // closed before returning.
    Cursor cursor = getWritableDatabase().rawQuery("select * from group_info where id = ?", new String[]{id + ""});
    GroupInfoDTO groupDto = null;
    if (cursor.moveToFirst()) {
      groupDto = fromCursor(cursor);
    }
    cursor.close();
    return groupDto;
  }

  private GroupInfoDTO fromCursor(Cursor cursor) {
    GroupInfoDTO dto = new GroupInfoDTO();
    dto.setAddress(cursor.getString(cursor.getColumnIndex("address")));
    dto.setArea(cursor.getString(cursor.getColumnIndex("area")));
    dto.setCatex(cursor.getString(cursor.getColumnIndex("catex")));
    dto.setCdate(cursor.getString(cursor.getColumnIndex("cdate")));
    dto.setCeng(cursor.getString(cursor.getColumnIndex("ceng")));
    dto.setCity(cursor.getString(cursor.getColumnIndex("city")));
    dto.setDanyuan(cursor.getString(cursor.getColumnIndex("danyuan")));
    dto.setDashaName(cursor.getString(cursor.getColumnIndex("dasha_name")));
    dto.setDoubleJifen(cursor.getDouble(cursor.getColumnIndex("double_jifen")));
    dto.setExpect(cursor.getDouble(cursor.getColumnIndex("expect")));
    dto.setF1(cursor.getString(cursor.getColumnIndex("f1")));
    dto.setF2(cursor.getString(cursor.getColumnIndex("f2")));
    dto.setFloor(cursor.getString(cursor.getColumnIndex("floor")));
    dto.setHidenum(cursor.getString(cursor.getColumnIndex("hidenum")));
    dto.setHostType(cursor.getInt(cursor.getColumnIndex("host_type")));
    dto.setId(cursor.getLong(cursor.getColumnIndex("id")));
    dto.setJifenText(cursor.getString(cursor.getColumnIndex("jifen_text")));
    dto.setJihao(cursor.getString(cursor.getColumnIndex("jihao")));
    dto.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
    dto.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
    dto.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
    dto.setRoom(cursor.getString(cursor.getColumnIndex("room")));
    dto.setSalerUid(cursor.getLong(cursor.getColumnIndex("saler_uid")));
    dto.setStatus(cursor.getString(cursor.getColumnIndex("status")));
    dto.setSub(cursor.getString(cursor.getColumnIndex("sub")));
    dto.setTuan(cursor.getInt(cursor.getColumnIndex("tuan")));
    dto.setGroupName(cursor.getString(cursor.getColumnIndex("zh_name")));
    return dto;
  }

  public synchronized void deleteAll() {
    // Removes every row; insert depends on this to keep a single record.
    getWritableDatabase().execSQL("delete from group_info");
  }

}
