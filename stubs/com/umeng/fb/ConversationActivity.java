/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.ConversationActivity (not served by Maven
 * Central): a plain screen telling that feedback is not available in this build.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText("意见反馈\n\n本版本暂不提供意见反馈功能");
		setContentView(textView);
	}
}
