/*
 * Keeps the table-name TextView found in a row view when init is called on it.
 */
package com.dratatec.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

public class MainHolder extends ViewHolderImpl {
	public TextView tv_name = null; // 桌名

	@Override
	public void init(View view) {
		this.tv_name = (TextView) view.findViewById(R.id.tv_tabel_name);
	}

}
