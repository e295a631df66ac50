/*
 * Stores user and app-start settings in one private SharedPreferences file through a lazily
 * created singleton. The preferences and one shared editor are opened in the constructor, and
 * every setter commits at once, synchronously. Each getter returns a fixed default when its key is
 * absent.
 */
package com.dratatec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratatec.app.ELApplication;

/**
 * SharePrefence 本地数据管理
 * 
 */
public class ELSharePrefence {

    /**
     * Together with mEditor, reused by every method for the singleton's whole life.
     */
    private SharedPreferences mSharePrefer = null;
    private SharedPreferences.Editor mEditor = null;

    private static final String ELS = "EL_SharePrefence";
    private static ELSharePrefence mPref = null;

    /**
     * Written by setOldVersion but never read by this class. getOldVersion reads the stored value
     * instead.
     */
    private String oldVersion;

    private ELSharePrefence(Context context) {
        mSharePrefer = context.getSharedPreferences(ELS, Context.MODE_PRIVATE);
        mEditor = mSharePrefer.edit();
    }

    public static ELSharePrefence getInstance() {
        if (null == mPref) {
            // The first caller's current Activity supplies the context. If no Activity is current
            // yet, creation fails.
            mPref = new ELSharePrefence(ELApplication.getInstance().getCurrentActivity());
        }
        return mPref;
    }

    public void setUserName(String userName) {
        mEditor.putString("UserName", userName);
        mEditor.commit();
    }
    public String getUserName() {
        return mSharePrefer.getString("UserName", "");
    }
    public void setShopName(String shopName) {
        mEditor.putString("ShopName", shopName);
        mEditor.commit();
    }
    public String getShopName() {
        return mSharePrefer.getString("ShopName", "");
    }
    public void setUserType(int userType) {
        mEditor.putInt("UserType", userType);
        mEditor.commit();
    }
    public int getUserType() {
        // An absent key reads as user type 1.
        return mSharePrefer.getInt("UserType", 1);
    }
    public void setUserID(String userID) {
        mEditor.putString("UserID", userID);
        mEditor.commit();
    }
    public String getUserID() {
        return mSharePrefer.getString("UserID", "");
    }
    public void setSessionKey(String sessionKey){
    	 mEditor.putString("SessionKey", sessionKey);
         mEditor.commit();
    }
    
    public String getSessionKey(){
		return mSharePrefer.getString("SessionKey", "");
    }
    
    public boolean isFirstStar(){
    	// Reads true until setFirstStar stores false.
    	return mSharePrefer.getBoolean("First", true);
    }
    public String getOldVersion(){
    	return mSharePrefer.getString("Version", "");
    }
    /**
     * Writes both keys in a single commit. Version is the same key that setOldVersion writes, so
     * either method replaces the other's value.
     */
    public void setFirstStar(boolean isFirst,String version){
    	mEditor.putBoolean("First", isFirst);
    	mEditor.putString("Version", version);
        mEditor.commit();
    }
    
    public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
		// Stored where getOldVersion reads it.
		mEditor.putString("Version", oldVersion);
		mEditor.commit();
	}
    /******主界面提示******/
    public void setTipShowMain(int showNum){
       mEditor.putInt("TipShowMain", showNum);
       mEditor.commit();
    }
    
    public int getTipShowMain(){
    	// An absent key returns 999 rather than 0.
    	return mSharePrefer.getInt("TipShowMain",999);
    }
    
    public void setTipShowOrder(int showNum){
    	mEditor.putInt("TipShowOrder", showNum);
    	mEditor.commit();
    }
    
    public int getTipShowOrder(){
    	return mSharePrefer.getInt("TipShowOrder",999);
    }
   
}
