/*
 * Keeps the takeout menu in memory for one shared instance: dish categories in a list and dishes
 * grouped by category id. Each dish's Count holds its selected quantity, and the selection methods
 * walk every category's list to collect, total, reset or serialise the dishes with a positive
 * Count. The current category and last clicked position are stored alongside. releaseItself drops
 * all of it, so the next getInstance call builds an empty instance.
 */
package com.dratatec.cache;

import android.util.SparseArray;

import com.dratatec.cantinbooking.analysis.bean.TakeoutDishItem;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishTypeItem;
import com.dratatec.utils.DLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishManage {
	private static DishManage mDishManage = null;

	/**
	 * Creates the instance lazily on the first call, or again after releaseItself.
	 */
	public static DishManage getInstance() {
		if (mDishManage == null)
			mDishManage = new DishManage();
		return mDishManage;
	}

	// 基础信息，菜类目，菜
	private List<TakeoutDishTypeItem> dishType = new ArrayList<TakeoutDishTypeItem>();
	private SparseArray<List<TakeoutDishItem>> dishs = new SparseArray<List<TakeoutDishItem>>();
	private TakeoutDishTypeItem mCurTakeoutDishTypeItem;
	private int mLastClickedPosition = 0;

	/**
	 * Nulls the collections, so this instance must not be used afterwards; a fresh one comes from
	 * getInstance.
	 */
	public void releaseItself() {
		this.dishType = null;
		this.dishs = null;
		mCurTakeoutDishTypeItem = null;
		mLastClickedPosition = 0;
		mDishManage = null;
	}

	public void addDishType(List<TakeoutDishTypeItem> type) {
		dishType.addAll(type);
	}

	public List<TakeoutDishTypeItem> getDishType() {
		return dishType;
	}

	public void addDish(int dishTypeId, List<TakeoutDishItem> dish) {
		List<TakeoutDishItem> cacheDish = dishs.get(dishTypeId);
		// An absent or empty entry is replaced by the caller's list object itself, so later calls
		// for the same id append into that list.
		if (cacheDish == null || cacheDish.isEmpty()) {
			cacheDish = dish;
		} else {
			cacheDish.addAll(dish);
		}
		dishs.put(dishTypeId, cacheDish);
	}

	public void minusDish(int dishTypeId) {
		dishs.remove(dishTypeId);
	}

	/**
	 * Returns null when nothing was added for the id.
	 */
	public List<TakeoutDishItem> getTakeoutDishList(int dishTypeId) {
		return dishs.get(dishTypeId);
	}

	// 返回用户勾选了菜，及数量>0的
	public List<TakeoutDishItem>  getSelectedDishList() {
		List<TakeoutDishItem> list = new ArrayList<TakeoutDishItem>();
		for (int i = 0; i < dishs.size(); i++) {
			List<TakeoutDishItem> dishList = dishs.valueAt(i);
			for (TakeoutDishItem dishBean : dishList) {
				if (dishBean.Count > 0)
					list.add(dishBean);
			}
		}
		return list;
	}

	/**
	 * Clears the selection on both levels, dish quantities and per-category counts.
	 */
	public void clearAllSelectedDish() {
		for (int i = 0; i < dishs.size(); i++) {
			List<TakeoutDishItem> dishList = dishs.valueAt(i);
			for (TakeoutDishItem dishBean : dishList) {
				dishBean.Count = 0;
			}
		}
		for (TakeoutDishTypeItem typeBean:dishType) {
			typeBean.count = 0;
		}
	}

	public class OSum {
		public int count;
		public float price;
	}

	// 统计用户选择的菜的总数量及总价
	public OSum getSelectedSum() {
		OSum theSum = new OSum();
		for (int i = 0; i < dishs.size(); i++) {
			List<TakeoutDishItem> dishList = dishs.valueAt(i);
			for (TakeoutDishItem dishBean : dishList) {
				if (dishBean.Count > 0) {
					theSum.count += dishBean.Count;
					// UnitPrice is parsed on each use; e.g. Count 2 at "3.5" adds 2 to count and
					// 7.0 to price, and a non-numeric price throws NumberFormatException.
					theSum.price += dishBean.Count * Float.parseFloat(dishBean.UnitPrice);
				}
			}
		}
		return theSum;
	}

	public TakeoutDishTypeItem getmCurTakeoutDishTypeItem() {
		return mCurTakeoutDishTypeItem;
	}

	public void setmCurTakeoutDishTypeItem(TakeoutDishTypeItem mCurTakeoutDishTypeItem) {
		this.mCurTakeoutDishTypeItem = mCurTakeoutDishTypeItem;
	}
	
	public int getmLastClickedPosition() {
		return mLastClickedPosition;
	}

	public void setmLastClickedPosition(int mLastClickedPosition) {
		this.mLastClickedPosition = mLastClickedPosition;
	}
	
	public int getTakeoutDishTypeItemPoistion() {
		// Gives -1 when no current category is set or it is not in the list, per List.indexOf.
		return dishType.indexOf(getmCurTakeoutDishTypeItem());
	}

	// 把选择的菜列表转成json
	public String object2JsonString() {
		try {
			JSONArray jsonArray = new JSONArray();

			List<TakeoutDishItem> oList = getSelectedDishList();

			for (TakeoutDishItem dishBean : oList) {
				if(dishBean.Count>0) {
					JSONObject priceObj = new JSONObject();
					// Each entry carries DishID, UnitPrice and Count as strings; on JSONException
					// the method returns null.
					priceObj.put("DishID", dishBean.ID+"");
					priceObj.put("UnitPrice", dishBean.UnitPrice);
					priceObj.put("Count", dishBean.Count + "");
					jsonArray.put(priceObj);
				}
			}
			DLog.d("ilike2json >>", jsonArray.toString());
			return jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}
}
