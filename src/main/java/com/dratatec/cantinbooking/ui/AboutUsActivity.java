/*
 * Shows the about screen: sets the header title, hides the header's right button and fills the
 * about text with the localized version label, a colon and the app's version name.
 */
package com.dratatec.cantinbooking.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dratatec.app.ELApplication;
import com.dratatec.cantinbooking.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends CBActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		OHeaderView headerView = new OHeaderView(getActivity());
		headerView.ibtn_right.setVisibility(View.GONE);
		headerView.tv_title.setText(R.string.menu_about_us);
		
		TextView tipText = (TextView)findViewById(R.id.about_us_app);
		tipText.setText(getString(R.string.version) + ":" + ELApplication.getInstance().getVersionName());
	}

}
