/*
 * Shows takeout dish categories in one pull-to-refresh list and the dishes of the selected
 * category in another, and opens the order screen and the ordered-dish list. All state lives in
 * the DishManage singleton, which holds the category list, the selected category, its list index
 * and a per-category dish cache, so it survives leaving and re-entering the screen. onResume fills
 * both adapters from that cache, or fetches categories when it is empty. Fetching categories
 * selects the first one and fetches its first dish page. Dish pages are appended to the cache and
 * the whole cached list is shown again.
 */
package com.dratatec.cantinbooking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cache.DishManage;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.TProductCate;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDish;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishItem;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishTypeItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.ui.adapter.TakeoutDishAdapter;
import com.dratatec.ui.adapter.TakeoutDishTypeAdapter;
import com.dratatec.ui.view.DragListView;
import com.dratatec.utils.ELProperties;
import com.dratatec.utils.ELSharePrefence;
import com.dratatec.utils.ShowMessage;

import java.util.List;

/**
 * 类名称：TakeoutActivity<br>
 * 类描述：外卖界面<br>
 */
public class TakeoutActivity extends CBActivity {

	private DragListView mDishTypesLV;
	private DragListView mDishsLV;
	private TakeoutDishTypeAdapter mTakeoutDishTypeAdapter;
	private TakeoutDishAdapter mTakeoutDishAdapter;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.takeout_submit_order:
				// 确认下单
				startActivity(new Intent(TakeoutActivity.this,
						TakeoutOrderDetailsActivity.class));
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takeout);
		mDishTypesLV = getView(R.id.takeout_dishTypes_LV);
		mDishsLV = getView(R.id.takeout_dishs_LV);
		// Load-more starts switched off; it is enabled only once a fetched page reports that more
		// pages exist.
		mDishsLV.addFooterView_();
		mDishsLV.onLoadMoreComplete(true);
		dealHeader();

		getView(R.id.takeout_submit_order).setOnClickListener(mOnClickListener);

		mTakeoutDishTypeAdapter = new TakeoutDishTypeAdapter(this, null);
		mDishTypesLV.setAdapter(mTakeoutDishTypeAdapter);

		// The callback gets the new ordered count from the dish adapter and writes it into the
		// selected category, so the category row shows the count for its dishes.
		mTakeoutDishAdapter = new TakeoutDishAdapter(this, null,
				new TakeoutDishAdapter.DishDataChange() {

					@Override
					public void change(int count) {

						if (DishManage.getInstance()
								.getmCurTakeoutDishTypeItem() != null) {

							DishManage.getInstance()
									.getmCurTakeoutDishTypeItem().count = count;
							mTakeoutDishTypeAdapter.notifyDataSetChanged();
						}
					}
				});
		mDishsLV.setAdapter(mTakeoutDishAdapter);

		setOnItemListener();
		setOnRefreshLoadingMoreListener();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Runs on every resume, so returning from the order screens shows the cached state with
		// any counts changed there.
		initData();
	}

	private void initData() {

		List<TakeoutDishTypeItem> dishType = DishManage.getInstance()
				.getDishType();
		// An empty cache means nothing was fetched yet, and the network fetch also chooses the
		// first category; otherwise both lists are rebuilt from the cache without a request.
		if (dishType.isEmpty()) {
			getDishType(ELSharePrefence.getInstance().getSessionKey());
		} else {

			mTakeoutDishTypeAdapter.replayDatas(dishType);

			TakeoutDishTypeItem dType = DishManage.getInstance()
					.getmCurTakeoutDishTypeItem();
			if (dType != null) {

				List<TakeoutDishItem> list = DishManage.getInstance()
						.getTakeoutDishList(dType.ID);
				if (list != null) {

					mTakeoutDishAdapter.replayDatas(list);
				}
			}
		}
	}

	/**
	 * 菜品类型监听
	 */
	private void setOnItemListener() {
		mDishTypesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 获取真实的position
				int truePosiont = position - 1;

				// Tapping the category that is already selected does nothing.
				if (DishManage.getInstance().getmLastClickedPosition() != truePosiont) {

					TakeoutDishTypeAdapter tA = (TakeoutDishTypeAdapter) ((HeaderViewListAdapter) parent
							.getAdapter()).getWrappedAdapter();

					// The old row must be unselected before the stored index is overwritten, since
					// that index is the only record of which row was selected.
					TakeoutDishTypeItem bean = tA.getItem(DishManage
							.getInstance().getmLastClickedPosition());
					bean.isSelected = false;

					DishManage.getInstance().setmLastClickedPosition(
							truePosiont);

					TakeoutDishTypeItem bean1 = tA.getItem(truePosiont);
					bean1.isSelected = true;

					// 记录当前选项
					DishManage.getInstance().setmCurTakeoutDishTypeItem(bean1);

					tA.notifyDataSetChanged();

					// 根据菜品ID在缓存中查找
					List<TakeoutDishItem> dishList = DishManage.getInstance()
							.getTakeoutDishList(bean1.ID);
					// A category with no cached dishes is fetched from page 1; otherwise the
					// cached pages are shown from the top.
					if (dishList == null || dishList.isEmpty()) {
						// 发送请求
						getDishByTypeId(bean1.ID, 1);
					} else {
						mTakeoutDishAdapter.replayDatas(dishList);
						mTakeoutDishTypeAdapter.notifyDataSetChanged();
						mDishsLV.setSelection(0);
						// Every dish carries the page it came from, so the last cached dish tells
						// whether more pages remain: curPage 2 of totalPage 3 enables load-more, 3
						// of 3 disables it.
						TakeoutDishItem dish = dishList
								.get(dishList.size() - 1);
						if (dish.getCurPage() >= dish.getTotalPage()) {
							// 没有数据
							mDishsLV.onLoadMoreComplete(true);
						} else {
							mDishsLV.onLoadMoreComplete(false);
						}
					}
				}
			}
		});
	}

	/**
	 * 获取菜品类别
	 * 
	 * @param sessionKey
	 */
	private void getDishType(String sessionKey) {

		autoCancel(new AutoCancelServiceFramework<String, Void, TProductCate>(
				getActivity(), true) {

			@Override
			protected TProductCate doInBackground(String... params) {

				TProductCate data = null;
				createIPlatCokeService();
				try {

					// Errors are not thrown out of the background task; the message is stored in
					// errorMessage and shown in onPostExecute on the UI thread.
					data = mIPlatCokeService.getTakeoutDishType(params[0]);
				} catch (NetReqException e) {

					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				}

				return data;
			}

			@Override
			protected void onPostExecute(TProductCate result) {

				super.onPostExecute(result);
				if (errorMessage != null) {
					ShowMessage.showMessage(TakeoutActivity.this.getActivity(), errorMessage);
				} else if (result != null) {

					// Only state 0 is used; the Fee is stored as a string under "defaultFee" in
					// ELProperties for later screens.
					if (result.state == 0) {
						// 正常获取数据
						ELProperties.getInstance().put("defaultFee",
								Float.toString(result.Fee));
						if (result.data != null && !result.data.isEmpty()) {

							DishManage.getInstance().addDishType(result.data);

							// The first category becomes the selected one and its first page is
							// requested straight away, so dishes appear without a tap.
							TakeoutDishTypeItem type = result.data.get(0);
							type.isSelected = true;
							DishManage.getInstance().setmCurTakeoutDishTypeItem(
									type);
							getDishByTypeId(type.ID, 1);
							mTakeoutDishTypeAdapter.replayDatas(result.data);
						}

					}
				}
			}

		}
				.executeOnExecutor(getParallelExecutor(),
						new String[] { sessionKey }));
	}

	/**
	 * 根据菜品类型获取菜品
	 * 
	 * @param dishTypeId
	 * @param pageIndex
	 */
	private void getDishByTypeId(final int dishTypeId, final int pageIndex) {

		autoCancel(new AutoCancelServiceFramework<Void, Void, TakeoutDish>(
				getActivity(), true) {

			@Override
			protected TakeoutDish doInBackground(Void... params) {

				TakeoutDish item = null;
				createIPlatCokeService();
				try {

					item = mIPlatCokeService.getTakeoutDish(
							ELSharePrefence.getInstance().getSessionKey(),
							dishTypeId, pageIndex);
				} catch (NetReqException e) {

					e.printStackTrace();
					errorMessage = e.getErrorMessage();
				} catch (Exception e) {

					e.printStackTrace();
					errorMessage = "error";
				}

				return item;
			}

			@Override
			protected void onPostExecute(TakeoutDish result) {

				super.onPostExecute(result);

				if (errorMessage != null) {

					// On error the dish list is emptied and load-more is switched off, so the user
					// is not shown the dishes of a different category.
					mTakeoutDishAdapter.removeAllData();
					mDishsLV.onLoadMoreComplete(true);

					ShowMessage.showMessage(TakeoutActivity.this.getActivity(), errorMessage);
				} else if (result != null) {

					if (result.list != null && !result.list.isEmpty()) {

						// Page 1 means a fresh load or a refresh, so the cached dishes for this
						// category are dropped and its ordered count is reset to 0 before the new
						// rows are added.
						if (pageIndex == 1) {

							List<TakeoutDishItem> list = DishManage
									.getInstance()
									.getTakeoutDishList(dishTypeId);

							if (list != null && !list.isEmpty()) {

								// 重置点餐数量
								DishManage.getInstance()
										.getmCurTakeoutDishTypeItem().count = 0;
								mTakeoutDishTypeAdapter.notifyDataSetChanged();

								// 如果是第一页，先清空缓存
								list.clear();
							}
						}

						// getTakeoutDishTypeItemPoistion returns -1 when there is no position, and
						// then each dish keeps whatever type position it already had.
						int position = DishManage.getInstance()
								.getTakeoutDishTypeItemPoistion();

						for (TakeoutDishItem bean : result.list) {

							// result.page is the total page count; storing it with the page number
							// on each dish is what the category tap and onLoadMore read later.
							bean.setTotalPage(result.page);
							bean.setCurPage(pageIndex);

							if (position != -1) {
								bean.setTypePosition(position);
							}
						}

						// The page is appended to the cache and the adapter gets the full cached
						// list, so loading page 2 shows pages 1 and 2 together.
						DishManage.getInstance().addDish(dishTypeId,
								result.list);
						mTakeoutDishAdapter.replayDatas(DishManage
								.getInstance().getTakeoutDishList(dishTypeId));

						if (pageIndex >= result.page) {
							// 没有更多数据
							mDishsLV.onLoadMoreComplete(true);
						} else {
							mDishsLV.onLoadMoreComplete(false);
						}
					}
				}

				// This runs on success, failure and empty results alike, so the pull-to-refresh
				// header always finishes. A later page keeps the rows where they were, below the
				// ones already read.
				if (pageIndex == 1) {
					mDishsLV.setSelection(0);
				}
				mDishsLV.onRefreshComplete();
			}
		}.executeOnExecutor(getParallelExecutor()));
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 下拉刷新和加载更多监听
	 */
	private void setOnRefreshLoadingMoreListener() {
		mDishTypesLV
				.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

					@Override
					public void onRefresh() {

						// Pulling the category list calls releaseItself on DishManage and then
						// re-runs initData, which fetches again whenever the category list comes
						// back empty.
						DishManage.getInstance().releaseItself();
						initData();
						mDishTypesLV.onRefreshComplete();
					}

					@Override
					public void onLoadMore() {

					}
				});

		mDishsLV
				.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

					@Override
					public void onRefresh() {

						// 刷新不管是加载还是切换都是从第一页开始刷新
						TakeoutDishTypeItem dishType = DishManage
								.getInstance().getmCurTakeoutDishTypeItem();
						if (dishType != null) {
							// Refreshing dishes always starts again at page 1 for the selected
							// category; with nothing selected the header is simply closed.
							getDishByTypeId(dishType.ID, 1);
						} else {
							mDishsLV.onRefreshComplete();
						}
					}

					@Override
					public void onLoadMore() {

						int lastPosition = DishManage.getInstance()
								.getmLastClickedPosition();
						if (lastPosition != DishManage.getInstance()
								.getmLastClickedPosition()) {
							return;
						}

						TakeoutDishTypeItem dishType = DishManage
								.getInstance().getmCurTakeoutDishTypeItem();
						if (dishType != null) {

							List<TakeoutDishItem> list = DishManage
									.getInstance()
									.getTakeoutDishList(dishType.ID);

							// The next page is one past the page of the last cached dish: a last
							// dish from page 2 asks for page 3, and an empty cache asks for page
							// 1.
							int loadPage = 1;
							if (list != null && !list.isEmpty()) {
								loadPage = list.get(list.size() - 1)
										.getCurPage() + 1;
							}
							getDishByTypeId(dishType.ID, loadPage);
						} else {
							mDishsLV.onRefreshComplete();
						}

					}
				});
	}

	private void dealHeader() {

		new TakeoutHeader(this,
				new TakeoutHeader.HeaderOnClick() {

					@Override
					public void onClick(final View view) {

						switch (view.getId()) {
						case R.id.header_takout_left_bt:
							finish();
							break;

						case R.id.header_takout_right_bt:
							// 进入已点菜品列表
							startActivity(new Intent(TakeoutActivity.this,
									TakeoutDishOrderActivity.class));
							break;

						default:
							break;
						}
					}
				});

	}
}
