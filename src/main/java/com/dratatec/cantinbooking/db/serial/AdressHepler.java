/*
 * Stores delivery addresses keyed by phone number in the local "address" table and reads them back
 * as AdressRow objects. A caller gets an instance from getInterface, must call initHelper with a
 * Context before any other method, and calls release when done. Each data method opens a writable
 * database from the shared helper and does one operation. It then closes the cursor and database
 * in finally, so no connection stays open between calls. Exceptions are caught and printed, so
 * callers see only a false or null result.
 */
package com.dratatec.cantinbooking.db.serial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dratatec.cantinbooking.db.AdressRow;
import com.dratatec.utils.DLog;
import com.dratatec.utils.ELProperties;

public class AdressHepler {

	private ELProperties.DbHelper			mDbHelper;
	
	/**
	 * 获取数据操作类的实例
	 * @return
	 */
	public static AdressHepler getInterface() {
		// Each call builds a new instance with no helper, so initHelper has to be called on every
		// instance obtained here.
		return new AdressHepler();
	}
	
	/**
	 * 初始化Helper
	 * @param context context
	 */
	public void initHelper(Context context) {
		// Until this runs mDbHelper is null, so each data method throws inside its try block and
		// returns false or null.
		mDbHelper = ELProperties.getInstance().new DbHelper(context);
	}
	
	/**
	 * 释放Helper
	 */
	public void release() {
		// The null check lets release be called even when initHelper never ran.
		if (null != mDbHelper) {
			mDbHelper.close();
		}
	}
	
	/**
	 * 添加
	 * @param phone 联系电话
	 * @param name 收件人姓名
	 * @param area 地址
	 * @param areaID1 省ObjectID
	 * @param areaID2 市ObjectID
	 * @param adress 详细地址
	 * @param timeName 送货时间
	 * @param timeID 送货时间编码
	 * @param remark 备注
	 * @return 是否成功
	 */
	public boolean addHistory(String phone, String name,
							  String area, int areaID1,
							  int areaID2, String adress,
							  String timeName, int timeID,
							  String remark) {
		// Stays false for a null or empty phone, which is rejected before the database is opened,
		// and whenever any later step throws.
		boolean isSuccess = false;
		if (TextUtils.isEmpty(phone))
			return isSuccess;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDbHelper.getWritableDatabase();
			// This lookup only decides between update and insert; no column is read from the
			// cursor.
			cursor = db.query("address", null, "phone = ?", 
					new String[] { phone }, null, null, null);
			ContentValues values = new ContentValues();
			values.put("phone", phone);
			values.put("name", name);
			values.put("area", area);
			values.put("areaID1", areaID1);
			values.put("areaID2", areaID2);
			values.put("adress", adress);
			values.put("timeName", timeName);
			values.put("timeID", timeID);
			values.put("remark", remark);
			
			// Phone acts as the key: when rows with this phone exist, each of them is overwritten
			// with all nine values; otherwise one new row is inserted. Repeated saves for one
			// number therefore keep one record.
			if (cursor.getCount() > 0) { // 数据库中含有该手机号码，则更新相关的信息
				db.update("address", values, "phone = ?", new String[] { phone });
				isSuccess = true;
			} else { // 否则插入一个新纪录
				db.insert("address", null, values);
				isSuccess = true;
			}
			DLog.d("add success");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
			if(null != db){
				db.close();
			}
		}
		return isSuccess;
	}
	
	/**
	 * 查找
	 * @param phone 号码
	 * @return {@link AdressRow}
	 */
	public AdressRow query(String phone) {
		AdressRow data = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDbHelper.getWritableDatabase();
			cursor = db.query("address", null, "phone = ?", 
					new String[] { phone }, null, null, null);
			DLog.d("cursor :" + cursor.toString());
			// If several rows share the phone, each pass replaces data, so the last row returned
			// wins; when no row matches, data stays null.
			while (cursor.moveToNext()) {
				data = new AdressRow();
				data.dId = cursor.getInt(cursor.getColumnIndex("id"));
				data.dPhone = cursor.getString(cursor.getColumnIndex("phone"));
				data.dName = cursor.getString(cursor.getColumnIndex("name"));
				data.dArea = cursor.getString(cursor.getColumnIndex("area"));
				data.dAreaID1 = cursor.getInt(cursor.getColumnIndex("areaID1"));
				data.dAreaID2 = cursor.getInt(cursor.getColumnIndex("areaID2"));
				data.dAdress = cursor.getString(cursor.getColumnIndex("adress"));
				data.dTimeID = cursor.getInt(cursor.getColumnIndex("timeID"));
				data.dTimeName = cursor.getString(cursor.getColumnIndex("timeName"));
				data.dRemark = cursor.getString(cursor.getColumnIndex("remark"));
				DLog.d("query :" + data.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (cursor != null) {
				cursor.close();
			}
			if(null != db){
				db.close();
			}	
		}
		return data;
	}
	
	/**
	 * 删除所有
	 * @return 是否成功
	 */
	public boolean deleteAll() {
		boolean isSuccessed = false;
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			// A null where clause removes every row in the table.
			db.delete("address", null, null);
			isSuccessed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(null != db){
				db.close();
			}
		}
		return isSuccessed;
	}
	
	/**
	 * 删除
	 * @param id id
	 * @return 是否成功
	 */
	public boolean delete(int id) {
		boolean isSuccessed = false;
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			// Matches the same id column that query reads into dId.
			db.delete("address", "id = ?", new String[] { String.valueOf(id) });
			isSuccessed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(null != db){
				db.close();
			}
		}
		return isSuccessed;
	}
	
	/**
	 * 删除
	 * @param phone phone
	 * @return 是否成功
	 */
	public boolean delete(String phone) {
		boolean isSuccessed = false;
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			db.delete("address", "phone = ?", new String[] { phone });
			isSuccessed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(null != db){
				db.close();
			}
		}
		return isSuccessed;
	}
}
