/*
 * Static helpers that read and write delivery-order rows and date rows in a local SQLite database.
 * Each call builds a new DBOpenHelper, opens a database, runs one insert, update, delete or query,
 * and closes it again, so no connection is held between calls. Order rows move between BillBean
 * objects and 31 columns, and the insert and the three query methods use the same
 * getter/setter-to-column pairs, so a renamed column has to change in all four. Date rows move
 * between TimeBean objects and the timelist table. The query methods swallow every exception and
 * return whatever list they built.
 */
package dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bean.BillBean;
import bean.TimeBean;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
    /**
     * Version passed to DBOpenHelper each time a database is opened by this class.
     */
    private static int dbversion = 1;

    /**
     * 获得写入数据库的对象
     */
    public static SQLiteDatabase getWriteDataBase(Context cx) {
        // A new helper per call; the database it returns is closed by the calling method once its
        // one operation ends.
        DBOpenHelper helper = new DBOpenHelper(cx,
                DBOpenHelper.DATABASE_NAME, null, dbversion);
        return helper.getWritableDatabase();
    }

    /**
     * 获得读取数据库的对象
     */
    private static SQLiteDatabase getReadDataBase(Context cx) {
        DBOpenHelper helper = new DBOpenHelper(cx,
                DBOpenHelper.DATABASE_NAME, null, dbversion);
        return helper.getReadableDatabase();
    }


    /**
     * Writes one order row. Several columns differ from the bean's names (getCostyong goes to
     * clerk_cost, getSdTime to time_waitpost, getTargeping to sourcename, getFukuan to
     * goodspaytype, getTargeyu to ordertype, getTargepai to time_send, getId to number, getPing to
     * is_ping), and the query methods read them back through the matching setters. No check is
     * made for an existing orderid, so inserting the same order twice gives two rows.
     */
    public static void insertData(Context context, BillBean bean) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("orderid", bean.getOrderid());
        values.put("status", bean.getStatus());
        values.put("paystatus", bean.getPaystatus());
        values.put("clerk_cost", bean.getCostyong());
        values.put("time_waitpost", bean.getSdTime());
        values.put("bizaddress", bean.getShopaddr());
        values.put("bizname", bean.getShopname());
        values.put("bizlat", bean.getLat());
        values.put("bizlng", bean.getLng());
        values.put("bizphone", bean.getShopphone());
        values.put("receiver_address", bean.getComaddr());
        values.put("receiver_name", bean.getReceivername());
        values.put("receiver_lat", bean.getRlat());
        values.put("receiver_lng", bean.getRlng());
        values.put("receiver_phone", bean.getComphone());
        values.put("sourcename", bean.getTargeping());
        values.put("goodspaytype", bean.getFukuan());
        values.put("orderdet", bean.getOrderdet());
        values.put("other", bean.getOther());
        values.put("ordertype", bean.getTargeyu());
        values.put("time_send", bean.getTargepai());
        values.put("shopdis", bean.getShopdis());
        values.put("comdis", bean.getComdis());
        values.put("tipcost", bean.getTipcost());
        values.put("number", bean.getId());
        values.put("is_shoporder", bean.getIs_shoporder());
        values.put("is_ping", bean.getPing());
        values.put("goodsfee", bean.getGoodsfee());
        values.put("goodscost", bean.getGoodscost());
        values.put("statusname", bean.getStatusname());
        values.put("jiancostyong", bean.getJiancostyong());
        // The result of insert is not checked, so a failed insert passes silently.
        sqLiteDatabase.insert(DBOpenHelper.TABLE_NAME, null, values);
        sqLiteDatabase.close();
    }

    /**
     * 指定id删除
     */
    public static int deleteDataFormOrderid(Context context, String orderid) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        String whereClause = " orderid=?";
        // The orderid is bound as an argument rather than pasted into the clause.
        String[] whereArgs = new String[]{orderid};
        int deletedRows = sqLiteDatabase.delete(DBOpenHelper.TABLE_NAME,
                whereClause, whereArgs);
        sqLiteDatabase.close();
        return deletedRows;

    }
    /**
     * 根据订单id和type 更新 status
     */
    public static void updateOrderData(Context context, String type, String orderid) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("status", type);
        String whereClause = " orderid=?";
        String[] whereArgs = new String[]{orderid};
        sqLiteDatabase.update(DBOpenHelper.TABLE_NAME, values, whereClause, whereArgs);//根据类型更新
        sqLiteDatabase.close();
    }

    /**
     * 查询 不同订单
     */
    public static List<BillBean> queryListData(Context context, String status) {
        List<BillBean> orders = new ArrayList<BillBean>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {

            String whereClause = " status=?";
            // Opened through the writable helper even though this method only reads.
            db = getWriteDataBase(context);
            cursor = db.query(DBOpenHelper.TABLE_NAME,
                    new String[]{"orderid","status","paystatus","clerk_cost","time_waitpost","bizaddress","bizname","bizlat","bizlng","bizphone","receiver_address","receiver_name","receiver_lat","receiver_lng","receiver_phone","sourcename","goodspaytype","orderdet","other","ordertype","time_send","shopdis","comdis","tipcost","number","is_shoporder","is_ping","goodsfee","goodscost","statusname","jiancostyong"},
                    whereClause,
                    new String[]{status}, null, null, null);
            // moveToNext starts before the first row, so an empty result skips the loop and
            // returns an empty list.
            while (cursor.moveToNext()) {
                BillBean bean = new BillBean();
                bean.setOrderid(cursor.getString(cursor.getColumnIndex("orderid")));
                bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                bean.setPaystatus(cursor.getString(cursor.getColumnIndex("paystatus")));
                bean.setCostyong(cursor.getString(cursor.getColumnIndex("clerk_cost")));
                bean.setSdTime(cursor.getString(cursor.getColumnIndex("time_waitpost")));
                bean.setShopaddr(cursor.getString(cursor.getColumnIndex("bizaddress")));
                bean.setShopname(cursor.getString(cursor.getColumnIndex("bizname")));
                bean.setLat(cursor.getString(cursor.getColumnIndex("bizlat")));
                bean.setLng(cursor.getString(cursor.getColumnIndex("bizlng")));
                bean.setShopphone(cursor.getString(cursor.getColumnIndex("bizphone")));
                bean.setComaddr(cursor.getString(cursor.getColumnIndex("receiver_address")));
                bean.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
                bean.setRlat(cursor.getString(cursor.getColumnIndex("receiver_lat")));
                bean.setRlng(cursor.getString(cursor.getColumnIndex("receiver_lng")));
                bean.setComphone(cursor.getString(cursor.getColumnIndex("receiver_phone")));
                bean.setTargeping(cursor.getString(cursor.getColumnIndex("sourcename")));
                bean.setFukuan(cursor.getString(cursor.getColumnIndex("goodspaytype")));
                bean.setOrderdet(cursor.getString(cursor.getColumnIndex("orderdet")));
                bean.setOther(cursor.getString(cursor.getColumnIndex("other")));
                bean.setTargepai(cursor.getString(cursor.getColumnIndex("time_send")));
                bean.setTargeyu(cursor.getString(cursor.getColumnIndex("ordertype")));
                bean.setShopdis(cursor.getString(cursor.getColumnIndex("shopdis")));
                bean.setComdis(cursor.getString(cursor.getColumnIndex("comdis")));
                bean.setTipcost(cursor.getString(cursor.getColumnIndex("tipcost")));
                bean.setId(cursor.getString(cursor.getColumnIndex("number")));
                bean.setIs_shoporder(cursor.getString(cursor.getColumnIndex("is_shoporder")));
                bean.setPing(cursor.getString(cursor.getColumnIndex("is_ping")));
                bean.setGoodsfee(cursor.getString(cursor.getColumnIndex("goodsfee")));
                bean.setGoodscost(cursor.getString(cursor.getColumnIndex("goodscost")));
                bean.setStatusname(cursor.getString(cursor.getColumnIndex("statusname")));
                bean.setJiancostyong(cursor.getString(cursor.getColumnIndex("jiancostyong")));
                orders.add(bean);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return orders;
    }

    /**
     * 根据订单id 返回数据
     */
    public static List<BillBean> queryDatabyorderid(Context context, String orderid) {
        List<BillBean> orders = new ArrayList<BillBean>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            String whereClause = " orderid=?";
            db = getWriteDataBase(context);
            cursor = db.query(DBOpenHelper.TABLE_NAME,
                     new String[]{"orderid","status","paystatus","clerk_cost","time_waitpost","bizaddress","bizname","bizlat","bizlng","bizphone","receiver_address","receiver_name","receiver_lat","receiver_lng","receiver_phone","sourcename","goodspaytype","orderdet","other","ordertype","time_send","shopdis","comdis","tipcost","number","is_shoporder","is_ping","goodsfee","goodscost","statusname","jiancostyong"},
                    whereClause,
                    new String[]{orderid}, null, null, null);
            while (cursor.moveToNext()) {
                BillBean bean = new BillBean();
                bean.setOrderid(cursor.getString(cursor.getColumnIndex("orderid")));
                bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                bean.setPaystatus(cursor.getString(cursor.getColumnIndex("paystatus")));
                bean.setCostyong(cursor.getString(cursor.getColumnIndex("clerk_cost")));
                bean.setSdTime(cursor.getString(cursor.getColumnIndex("time_waitpost")));
                bean.setShopaddr(cursor.getString(cursor.getColumnIndex("bizaddress")));
                bean.setShopname(cursor.getString(cursor.getColumnIndex("bizname")));
                bean.setLat(cursor.getString(cursor.getColumnIndex("bizlat")));
                bean.setLng(cursor.getString(cursor.getColumnIndex("bizlng")));
                bean.setShopphone(cursor.getString(cursor.getColumnIndex("bizphone")));
                bean.setComaddr(cursor.getString(cursor.getColumnIndex("receiver_address")));
                bean.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
                bean.setRlat(cursor.getString(cursor.getColumnIndex("receiver_lat")));
                bean.setRlng(cursor.getString(cursor.getColumnIndex("receiver_lng")));
                bean.setComphone(cursor.getString(cursor.getColumnIndex("receiver_phone")));
                bean.setTargeping(cursor.getString(cursor.getColumnIndex("sourcename")));
                bean.setFukuan(cursor.getString(cursor.getColumnIndex("goodspaytype")));
                bean.setOrderdet(cursor.getString(cursor.getColumnIndex("orderdet")));
                bean.setOther(cursor.getString(cursor.getColumnIndex("other")));
                bean.setTargepai(cursor.getString(cursor.getColumnIndex("time_send")));
                bean.setTargeyu(cursor.getString(cursor.getColumnIndex("ordertype")));
                bean.setShopdis(cursor.getString(cursor.getColumnIndex("shopdis")));
                bean.setComdis(cursor.getString(cursor.getColumnIndex("comdis")));
                bean.setTipcost(cursor.getString(cursor.getColumnIndex("tipcost")));
                bean.setId(cursor.getString(cursor.getColumnIndex("number")));
                bean.setIs_shoporder(cursor.getString(cursor.getColumnIndex("is_shoporder")));
                bean.setPing(cursor.getString(cursor.getColumnIndex("is_ping")));
                bean.setGoodsfee(cursor.getString(cursor.getColumnIndex("goodsfee")));
                bean.setGoodscost(cursor.getString(cursor.getColumnIndex("goodscost")));
                bean.setStatusname(cursor.getString(cursor.getColumnIndex("statusname")));
                bean.setJiancostyong(cursor.getString(cursor.getColumnIndex("jiancostyong")));

                orders.add(bean);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return orders;
    }

    /**
     * 删除表格
     */
    public static void deleteTable(Context context) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        String sql = "drop table if exists listdata";
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.close();
    }

    /**
     * A delete with a null where clause removes every row of listdata but keeps the table.
     */
    public static void deleteTableData(Context context) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        String tableName = "listdata";
        sqLiteDatabase.delete(tableName, null, null);
        sqLiteDatabase.close();
    }

    public static void deleteXinOrder(Context context) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        // Removes rows whose status is 1, 2 or 3; status is compared with numeric literals here,
        // while queryListData binds status as a string.
        String sql = "delete from listdata where status=1 or status=2 or status=3";//新订单
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.close();
    }

    public static void deleteDaiqvhuoOrder(Context context) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        // Removes rows whose status is 4 or 5.
        String sql = "delete from listdata where status=4 or status=5";//待取货
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.close();
    }

    public static void deleteSendOrder(Context context) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        // Removes rows whose status is 6.
        String sql = "delete from listdata where status=6";
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.close();
    }

    /**
     * 执行一般语句查询
     */
    public static List<BillBean> querlylist(Context context, String sql) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<BillBean> orders = new ArrayList<BillBean>();
        try {
            db = getWriteDataBase(context);
            // An empty argument array means the SQL text must hold no ? placeholders.
            cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                BillBean bean = new BillBean();
                bean.setOrderid(cursor.getString(cursor.getColumnIndex("orderid")));
                bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                bean.setPaystatus(cursor.getString(cursor.getColumnIndex("paystatus")));
                bean.setCostyong(cursor.getString(cursor.getColumnIndex("clerk_cost")));
                bean.setSdTime(cursor.getString(cursor.getColumnIndex("time_waitpost")));
                bean.setShopaddr(cursor.getString(cursor.getColumnIndex("bizaddress")));
                bean.setShopname(cursor.getString(cursor.getColumnIndex("bizname")));
                bean.setLat(cursor.getString(cursor.getColumnIndex("bizlat")));
                bean.setLng(cursor.getString(cursor.getColumnIndex("bizlng")));
                bean.setShopphone(cursor.getString(cursor.getColumnIndex("bizphone")));
                bean.setComaddr(cursor.getString(cursor.getColumnIndex("receiver_address")));
                bean.setReceivername(cursor.getString(cursor.getColumnIndex("receiver_name")));
                bean.setRlat(cursor.getString(cursor.getColumnIndex("receiver_lat")));
                bean.setRlng(cursor.getString(cursor.getColumnIndex("receiver_lng")));
                bean.setComphone(cursor.getString(cursor.getColumnIndex("receiver_phone")));
                bean.setTargeping(cursor.getString(cursor.getColumnIndex("sourcename")));
                bean.setFukuan(cursor.getString(cursor.getColumnIndex("goodspaytype")));
                bean.setOrderdet(cursor.getString(cursor.getColumnIndex("orderdet")));
                bean.setOther(cursor.getString(cursor.getColumnIndex("other")));
                bean.setTargepai(cursor.getString(cursor.getColumnIndex("time_send")));
                bean.setTargeyu(cursor.getString(cursor.getColumnIndex("ordertype")));
                bean.setShopdis(cursor.getString(cursor.getColumnIndex("shopdis")));
                bean.setComdis(cursor.getString(cursor.getColumnIndex("comdis")));
                bean.setTipcost(cursor.getString(cursor.getColumnIndex("tipcost")));
                bean.setId(cursor.getString(cursor.getColumnIndex("number")));
                bean.setIs_shoporder(cursor.getString(cursor.getColumnIndex("is_shoporder")));
                bean.setPing(cursor.getString(cursor.getColumnIndex("is_ping")));
                bean.setGoodsfee(cursor.getString(cursor.getColumnIndex("goodsfee")));
                bean.setGoodscost(cursor.getString(cursor.getColumnIndex("goodscost")));
                bean.setStatusname(cursor.getString(cursor.getColumnIndex("statusname")));
                bean.setJiancostyong(cursor.getString(cursor.getColumnIndex("jiancostyong")));
                orders.add(bean);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return orders;
    }


    /**
     * 执行一般语句查询
     */
    public static List<TimeBean> querlytimelist(Context context, String sql) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<TimeBean> times = new ArrayList<TimeBean>();
        try {
            db = getWriteDataBase(context);
            cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                TimeBean bean = new TimeBean();
                bean.setDay(cursor.getString(cursor.getColumnIndex("day")));
                bean.setMonth(cursor.getString(cursor.getColumnIndex("month")));
                bean.setYear(cursor.getString(cursor.getColumnIndex("year")));
                times.add(bean);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return times;
    }


    /**
     * 指定id删除
     */
    public static int deletetimedata(Context context, String userid) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        String whereClause = " userid=?";
        String[] whereArgs = new String[]{userid};
        int deletedRows = sqLiteDatabase.delete("timelist",
                whereClause, whereArgs);
        sqLiteDatabase.close();
        return deletedRows;

    }



    /**
     * Appends one timelist row with year, month, day and userid; nothing prevents the same date
     * being stored twice for a user.
     */
    public static void insertTimeData(Context context, TimeBean bean) {
        SQLiteDatabase sqLiteDatabase = DBUtil.getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("year", bean.getYear());
        values.put("month", bean.getMonth());
        values.put("day", bean.getDay());
        values.put("userid", bean.getUserid());
        sqLiteDatabase.insert("timelist", null, values);
        sqLiteDatabase.close();
    }
}
