/*
 * Stores key-value settings in the properties table of a local SQLite database, along with the
 * saved login users in the users table. The single instance reads every property into a map when
 * it is created. put and remove change the map and the table together and then dispatch a property
 * event, so reads only touch memory. The user list is loaded on first use and reloaded after every
 * insert or delete, and the synchronized methods lock on the instance.
 */
package com.dratatec.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratatec.app.ELApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端配置信息，保存在SQLite的properties表中，启动时读入内存，修改时同步写库；
 * 同时管理登录用户列表（users表），DbHelper另建address表供AdressHepler使用。
 */
public class ELProperties {
	private static final String DB_NAME = "el_properties.db";
	private static final int DB_VERSION = 1;

	private static ELProperties instance = null;

	private DbHelper mDbHelper;
	private Map<String, String> properties = new HashMap<String, String>();
	/**
	 * Stays null until the first getUserList. Each reload replaces the list, so a list handed out
	 * earlier does not change.
	 */
	private ArrayList<UserBean> userList = null;

	public static synchronized ELProperties getInstance() {
		if (instance == null) {
			// Built with the application object as its context, so the instance is not tied to any
			// activity.
			instance = new ELProperties(ELApplication.getInstance());
		}
		return instance;
	}

	private ELProperties(Context context) {
		mDbHelper = new DbHelper(context);
		// This runs on the thread that first calls getInstance, including creating the database on
		// first run.
		Cursor cursor = mDbHelper.getWritableDatabase().query("properties", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			properties.put(cursor.getString(cursor.getColumnIndex("name")),
					cursor.getString(cursor.getColumnIndex("value")));
		}
		cursor.close();
	}

	public synchronized String get(String name) {
		return properties.get(name);
	}

	public String getProperty(String name, String defaultValue) {
		String value = get(name);
		return value != null ? value : defaultValue;
	}

	public boolean getBooleanProperty(String name) {
		// Boolean.valueOf is true only for "true", ignoring case; a missing name or any other text
		// gives false.
		return Boolean.valueOf(get(name));
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = get(name);
		// A missing name falls back to the default, but a stored value that is not "true" gives
		// false, not the default.
		return value != null ? Boolean.valueOf(value) : defaultValue;
	}

	public synchronized void put(String name, String value) {
		properties.put(name, value);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		// CONFLICT_REPLACE on the name primary key makes this either an insert or an overwrite.
		mDbHelper.getWritableDatabase().insertWithOnConflict("properties", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("value", value);
		// The event is dispatched after the write, on the caller's thread, while the instance lock
		// is still held.
		PropertyEventDispatcher.dispatchEvent(name, PropertyEventDispatcher.EventType.property_set, params);
	}

	/**
	 * Each entry is written and dispatched on its own; no transaction covers the whole map.
	 */
	public void putAll(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	public synchronized void remove(String name) {
		properties.remove(name);
		mDbHelper.getWritableDatabase().delete("properties", "name = ?", new String[] { name });

		// The deleted event is sent even when the name was never set.
		PropertyEventDispatcher.dispatchEvent(name, PropertyEventDispatcher.EventType.property_deleted,
				new HashMap<String, Object>());
	}

	/**
	 * 左前缀获得属性名：以“parent.”开头的全部属性名
	 */
	public synchronized Collection<String> getChildrenNames(String parent) {
		// The dot makes parent "a" match "a.b" and "a.b.c" but not "ab.c"; names at every depth
		// are returned.
		String prefix = parent + ".";
		ArrayList<String> names = new ArrayList<String>();
		for (String name : properties.keySet()) {
			if (name.startsWith(prefix)) {
				names.add(name);
			}
		}
		return names;
	}

	public synchronized Collection<String> getPropertyNames() {
		// Returns a copy, so callers can iterate it while other threads call put.
		return new ArrayList<String>(properties.keySet());
	}

	/**
	 * 从数据库重新读取登录过的用户列表
	 */
	public synchronized void initPop() {
		ArrayList<UserBean> list = new ArrayList<UserBean>();
		Cursor cursor = mDbHelper.getWritableDatabase().query("users", null, null, null, null, null, "id");
		// Sorted by id, so users come back in the order they were first saved.
		while (cursor.moveToNext()) {
			list.add(new UserBean(cursor.getInt(cursor.getColumnIndex("id")),
					cursor.getString(cursor.getColumnIndex("username")),
					cursor.getString(cursor.getColumnIndex("password"))));
		}
		cursor.close();
		userList = list;
	}

	public synchronized ArrayList<UserBean> getUserList() {
		if (userList == null) {
			initPop();
		}
		return userList;
	}

	/**
	 * 保存用户；用户名已存在时更新密码
	 */
	public synchronized void insertUser(String username, String password) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		// Update first, and insert only when no row has this name, so an existing user keeps its
		// id and its place in the list.
		if (db.update("users", values, "username = ?", new String[] { username }) == 0) {
			db.insert("users", null, values);
		}
		initPop();
	}

	public synchronized void deleteUser(String id) {
		// The id is bound as text, and SQLite compares it against the integer column using the
		// column's affinity.
		mDbHelper.getWritableDatabase().delete("users", "id = ?", new String[] { id });
		initPop();
	}

	/**
	 * 登录过的用户
	 */
	public static class UserBean {
		private int id;
		private String username;
		private String password;

		public UserBean(int id, String username, String password) {
			this.id = id;
			this.username = username;
			this.password = password;
		}

		public int getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}
	}

	/**
	 * 本地数据库：properties（配置）、users（登录用户）、address（配送地址，AdressHepler使用）
	 */
	public class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, and all three tables are created
			// together.
			db.execSQL("CREATE TABLE properties (name TEXT PRIMARY KEY, value TEXT)");
			db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT)");
			db.execSQL("CREATE TABLE address (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, name TEXT, area TEXT, "
					+ "areaID1 INTEGER, areaID2 INTEGER, adress TEXT, timeName TEXT, timeID INTEGER, remark TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
