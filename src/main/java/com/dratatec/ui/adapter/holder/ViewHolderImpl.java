/*
 * Base for view holders that look up their child views in init.
 */
package com.dratatec.ui.adapter.holder;

import android.view.View;

/**
 * 基础View Holder，只是参数中要求一个View
 * 
 */

public abstract class ViewHolderImpl {

	public abstract void init(View view);

}
