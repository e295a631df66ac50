/*
 * Both get methods keep a SparseArray in the row's tag and create it on first use; plain views are
 * cached by their id, and the image holder is cached under R.id.view_holder_image.
 */
package com.dratatec.ui.adapter;

import android.util.SparseArray;
import android.view.View;

import com.daltetia.imagecache.ImageHolder;
import com.dratatec.cantinbooking.R;

/**
 * Caches a row's child views in the row's tag, so a recycled row finds them without a new
 * findViewById. The tag must be left to this class.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	private static SparseArray<Object> cache(View convertView) {
		// The cast assumes that any existing tag is this SparseArray; a tag of another type fails
		// with ClassCastException.
		SparseArray<Object> cache = (SparseArray<Object>) convertView.getTag();
		if (cache == null) {
			cache = new SparseArray<Object>();
			convertView.setTag(cache);
		}
		return cache;
	}

	/**
	 * The view with the given id inside the row.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<Object> cache = cache(convertView);
		Object view = cache.get(id);
		// A lookup that finds nothing caches null, which reads as absent, so findViewById runs
		// again on the next call.
		if (view == null) {
			view = convertView.findViewById(id);
			cache.put(id, view);
		}
		return (T) view;
	}

	/**
	 * The row's image holder, made and initialised with the row on first use; the flag only picks
	 * this form.
	 */
	public static ImageHolder get(View convertView, boolean image) {
		SparseArray<Object> cache = cache(convertView);
		ImageHolder holder = (ImageHolder) cache.get(R.id.view_holder_image);
		// init runs once per row and finds the dish image inside that row.
		if (holder == null) {
			holder = new ImageHolder();
			holder.init(convertView);
			cache.put(R.id.view_holder_image, holder);
		}
		return holder;
	}
}
