/*
 * Opens the order cache database and answers one question about it: whether a named table exists,
 * found by counting matching rows in sqlite_master.
 */
package dbutil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 订单缓存数据库。表listdata和timelist由登录页/主页在tabIsExist返回false时创建，
 * 所以onCreate不建表（否则新装后登录时listdata已存在，不会拉取订单）
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "listsdata.db";
    public static final String TABLE_NAME = "listdata";

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 判断表是否存在
     */
    public boolean tabIsExist(String tabName) {
        boolean result = false;
        // A null name answers false at once, without opening the database.
        if (tabName == null) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // The table name is bound as a parameter and trimmed, so surrounding spaces still
            // match; count(*) always yields exactly one row, so moveToNext only fails on an empty
            // cursor.
            cursor = db.rawQuery("select count(*) from sqlite_master where type=? and name=?",
                    new String[]{"table", tabName.trim()});
            if (cursor.moveToNext()) {
                result = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed as well, so a caller that needs it afterwards asks the helper
            // for it again.
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
}
