/*
 * Owns the SQLite database file shared by the user and group DAOs, which both subclass it.
 * onCreate builds the two base tables and then replays onUpgrade from version 1. As a result, a
 * fresh install and an upgraded install end with the same user_info columns. Each migration step
 * checks hasColumn before ALTER TABLE, so a step that runs again adds no column twice.
 */
package com.lorrivia.xiaozufan.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <p>名称：XZFDatabaseHelper.java</p>
 * <p>描述：数据库帮助类 </p>
 */
public class XZFDatabaseHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "xzfdb.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. onUpgrade
   * needs a case with the new number that adds the new columns.
   */
  private static final int DATABASE_VERSION = 4;

  public XZFDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createUserTable(db);
    createGroupTable(db);
    // Without this call, a fresh database would lack the columns that later versions add, even
    // though the user DAO writes them on every insert.
    onUpgrade(db, 1, DATABASE_VERSION);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The loop starts at oldVersion itself, not oldVersion + 1, so the current version's step
    // reruns. For example, going from 3 to 4 runs case 3 again, skipping its existing columns, and
    // then case 4. Version 1 has no case and falls to default.
    for (int i = oldVersion; i <= newVersion; i++) {
      switch (i) {
        case 2:
          // Only user_info is migrated here; group_info keeps the columns it was created with.
          if (!hasColumn(db, "user_info", "fan_piao")) {
            db.execSQL("ALTER TABLE user_info ADD fan_piao INT ");
          }
          break;
        case 3:
          if (!hasColumn(db, "user_info", "after_pay_credit")) {
            db.execSQL("ALTER TABLE user_info ADD after_pay_credit FLOAT ");
          }
          if (!hasColumn(db, "user_info", "need_pay_credit")) {
            db.execSQL("ALTER TABLE user_info ADD need_pay_credit INT ");
          }
          if (!hasColumn(db, "user_info", "need_pay_credit_date")) {
            db.execSQL("ALTER TABLE user_info ADD need_pay_credit_date VARCHAR ");
          }
          break;
        case 4:
          if (!hasColumn(db, "user_info", "unread_coupon_num")) {
            db.execSQL("ALTER TABLE user_info ADD unread_coupon_num INT ");
          }
          if (!hasColumn(db, "user_info", "user_level")) {
            db.execSQL("ALTER TABLE user_info ADD user_level VARCHAR ");
          }
          if (!hasColumn(db, "user_info", "user_value")) {
            db.execSQL("ALTER TABLE user_info ADD user_value INT ");
          }
          if (!hasColumn(db, "user_info", "have_password")) {
            db.execSQL("ALTER TABLE user_info ADD have_password INT ");
          }
          if (!hasColumn(db, "user_info", "invite_info")) {
            db.execSQL("ALTER TABLE user_info ADD invite_info VARCHAR ");
          }
          break;
        default:
          break;
      }
    }

  }

  private void createUserTable(SQLiteDatabase db) {
    // Columns added from version 2 on are left out of this statement; onUpgrade adds them.
    db.execSQL("CREATE TABLE IF NOT EXISTS user_info(user_id INTEGER, user_type int, group_id VARCHAR, from_where VARCHAR, sex VARCHAR, mail_account VARCHAR, real_name VARCHAR, phone VARCHAR, ji_hao VARCHAR, unit VARCHAR, floor VARCHAR, room VARCHAR, ji_fen FLOAT, balance FLOAT, create_time INTEGER, lastlogin_time INTEGER, last_buy INTEGER, user_ip VARCHAR, bei_zhu VARCHAR )");
  }

  private void createGroupTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS group_info(address VARCHAR, area VARCHAR, catex VARCHAR, cdate VARCHAR, ceng VARCHAR, city VARCHAR, danyuan VARCHAR, dasha_name VARCHAR, double_jifen FLOAT, expect FLOAT, f1 VARCHAR, f2 VARCHAR, floor VARCHAR, hidenum VARCHAR, host_type int, id INTEGER, jifen_text VARCHAR, jihao VARCHAR, keyword VARCHAR, lat FLOAT, lng FLOAT, room VARCHAR, saler_uid INTEGER, status VARCHAR, sub VARCHAR, tuan int, zh_name VARCHAR )");
  }
  
  // 查询失败即视为该列不存在
  private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
    boolean hasColumn = false;
    // Selecting a missing column fails when the query is compiled, so rawQuery throws before any
    // row is read. On success the returned cursor is closed at once.
    String query = "select " + columnName + " from " + tableName;
    try {
      db.rawQuery(query, null).close();
      hasColumn = true;
    } catch (Exception e) {
      hasColumn = false;
    }
    return hasColumn;
  }

}
