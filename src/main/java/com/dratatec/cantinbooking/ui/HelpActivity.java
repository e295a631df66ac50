/*
 * Shows a three-image guide in a JazzyViewPager and closes it either through the start button on
 * the last page or by dragging left more than 100 pixels while on that page. Both exits, on the
 * first start only, clear the first-start flag with the current version, set both tip flags to 1
 * and open LoginActivity before finishing. The page indicator is hidden but still kept in step by
 * onPageSelected, because onTouch reads the current page from it. Pages are decoded from raw
 * resources at RGB_565 when the adapter builds them.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dratatec.cantinbooking.R;
import com.dratatec.ui.view.JazzyViewPager;
import com.dratatec.ui.view.OutlineContainer;
import com.dratatec.ui.view.PicIndexView;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.io.InputStream;

/**
 * 帮助引导页，实现 OnTouchListener 接口自己处理滑动事件：在最后一页继续向左滑动时结束引导
 */
public class HelpActivity extends CBActivity implements View.OnTouchListener {

	private JazzyViewPager mViewPager = null;
	private PicIndexView mIndexView = null;
	private Button ibtn_start = null;
	private int mPics[] = null;
	/**
	 * X of the last ACTION_DOWN, the reference for measuring a leftward drag.
	 */
	private int lastX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		mPics = new int[] { R.drawable.help1, R.drawable.help2, R.drawable.help3 };
		initView();
	}

	private void initView() {
		mViewPager = (JazzyViewPager) findViewById(R.id.jvp_helper);
		mIndexView = (PicIndexView) findViewById(R.id.piv_help);
		ibtn_start = (Button) findViewById(R.id.ibtn_start_now);
		ibtn_start.setVisibility(View.GONE);

		MyViewPagerAdapter adapter = new MyViewPagerAdapter(mPics, this);
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		mViewPager.setAdapter(adapter);
		mIndexView.setTotalPage(mPics.length);
		// Kept invisible but still updated, since onTouch asks it for the current page.
		mIndexView.setVisibility(View.INVISIBLE);
		mViewPager.setOnTouchListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The start button appears only on the last index, 2 for three pictures.
				if (position == mPics.length - 1) {
					ibtn_start.setVisibility(View.VISIBLE);
				} else {
					ibtn_start.setVisibility(View.GONE);
				}
				mIndexView.setCurrentPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		ibtn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ELSharePrefence.getInstance().isFirstStar()) {
					ELSharePrefence.getInstance().setFirstStar(false, getNowVersion()); // 设置不是第一次登陆，需要记录版本
					ELSharePrefence.getInstance().setTipShowMain(1);
					ELSharePrefence.getInstance().setTipShowOrder(1);
					toActivity(LoginActivity.class, null);
				}
				finish();
			}
		});
	}

	public Bitmap ReadBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and no alpha, half the size of ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// The stream is closed in finally whether decoding succeeds or throws; decodeStream
		// returns null for data it cannot decode.
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastX minus the current X is the leftward travel: down at 500 and a move to 380
			// gives 120, over 100, so the guide ends, but only on the last page.
			if (lastX - event.getX() > 100
					&& mIndexView.getCurrentPage() == mPics.length - 1) {
				// The flag is cleared on the first qualifying move, so further moves in the same
				// drag only call finish again.
				if (ELSharePrefence.getInstance().isFirstStar()) {
					ELSharePrefence.getInstance().setFirstStar(false, getNowVersion()); // 设置不是第一次登陆，需要记录版本
					ELSharePrefence.getInstance().setTipShowMain(1);
					ELSharePrefence.getInstance().setTipShowOrder(1);
					toActivity(LoginActivity.class, null);
				}
				finish();
			}
			break;
		}
		// Returning false leaves the event to the pager, so normal swiping still works.
		return false;
	}

	class MyViewPagerAdapter extends PagerAdapter {
		private int[] pids = null;
		private Context context;

		public MyViewPagerAdapter(int pids[], Context context) {
			this.pids = pids;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null array gives no pages.
			return pids == null ? 0 : pids.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap bitmap = ReadBitMap(context, pids[position]);
			iv.setImageBitmap(bitmap);
			container.addView(iv, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// Registers the view under its position; destroyItem finds it again by position
			// through findViewFromObject.
			mViewPager.setObjectForPosition(iv, position);

			if (bitmap != null) {
				System.gc();
			}
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A page wrapped in an OutlineContainer matches by its first child, the ImageView
			// returned from instantiateItem.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view registered for the position rather than the object passed in.
			container.removeView(mViewPager.findViewFromObject(position));
		}
	}

}
