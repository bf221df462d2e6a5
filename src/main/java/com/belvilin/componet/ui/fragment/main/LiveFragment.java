/*
 * Live lesson list with a horizontal category strip above a paged four-column grid, driven by the
 * pull-to-refresh and load-more hooks of BaseSuperRefreshFragment. Choosing a category stores its
 * id in catId and reloads the first page. Later pages come through onMoreAsked, and both kinds of
 * load share one callback. currentCount keeps the list size after the last successful load so that
 * callback can tell when paging has run out. Page views are reported to MobclickAgent between
 * onResume and onPause.
 */
package com.belvilin.componet.ui.fragment.main;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.CategoryModel;
import com.belvilin.bean.LiveListModel;
import com.belvilin.componet.adaper.CategoryAdapter;
import com.belvilin.componet.adaper.LiveSubjectAdapter;
import com.belvilin.service.impl.LiveServiceImpl;
import com.belvilin.widget.decoration.SpacesItemDecoration;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.List;

public class LiveFragment extends BaseSuperRefreshFragment  {

	@ViewInject(id = R.id.recyclerView)
	SuperRecyclerView recyclerView;
	@ViewInject(id = R.id.categoryView)
	RecyclerView categoryView;
	@ViewInject(id = R.id.ivRightward)
	ImageView ivRightward;

	private CategoryAdapter categoryAdapter;
	private LiveServiceImpl liveServiceImpl;
	private LiveSubjectAdapter liveSubjectAdapter;
	private List<LiveListModel> livingListItemModels;
	List<CategoryModel> mCategoryList;
	/**
	 * Id of the selected category, sent with every load. 0 is the starting selection.
	 */
	private Integer catId = 0;

	/**
	 * List size after the last successful load. It is reset to 0 whenever the first page is
	 * reloaded.
	 */
	private int currentCount = 0;
	int mScrollX = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
		// The service is created before init because init reads its lists at once.
		showBusyStatus();
		liveServiceImpl = new LiveServiceImpl();
		init();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visible period is recorded once.
		MobclickAgent.onPageStart("LiveFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LiveFragment");
	}
	private void init() {

		currentCount = 0;
		mCategoryList = liveServiceImpl.getCategoryList();
		// The adapters keep these service-owned lists, and the shared callback re-reads the live
		// list's size from the service.
		livingListItemModels = liveServiceImpl.getLivingListItemModels();
		categoryAdapter = new CategoryAdapter(getActivity(), mCategoryList);

		liveSubjectAdapter = new LiveSubjectAdapter(getActivity(),
				livingListItemModels);

		GridLayoutManager gridLayoutManager = new GridLayoutManager(
				getActivity(), 4);
		// Items go on the inner RecyclerView of SuperRecyclerView, in four columns with 24px
		// spacing.
		recyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
		recyclerView.getRecyclerView().setHasFixedSize(true);
		recyclerView.getRecyclerView().addItemDecoration(
				new SpacesItemDecoration(getActivity(), getResources()
						.getDimensionPixelSize(R.dimen.DIMEN_24PX)));

		// 添加分类视图
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		categoryView.setLayoutManager(linearLayoutManager);
		categoryView.setHasFixedSize(true);
		categoryView.setAdapter(categoryAdapter);
		categoryAdapter.setSelect(catId);

		loadCategory();
		loadLivingList();

		// 事件
		categoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(CategoryModel model) {
				showBusyStatus();
				categoryAdapter.setSelect(model.getId());
				categoryAdapter.notifyDataSetChanged();
				// catId must be set before loadLivingList, which reads the field. The new category's
				// first page counts as growth, as after a refresh.
				catId = model.getId();
				currentCount = 0;
				loadLivingList();
			}
		});

		ivRightward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCategoryList.size() == 0) {
					return;
				}
				// Scrolls about ten category widths, taking one width as the strip width divided
				// by the count. With a 1000 px strip and 20 categories that is 50 px per item and
				// a 500 px scroll. The size check above prevents division by zero.
				mScrollX = categoryView.getWidth() / mCategoryList.size();
				categoryView.scrollBy(mScrollX * 10, 0);

			}
		});
	}

	private void loadCategory() {
		liveServiceImpl.loadCategoryList(getActivity(), new XSCallback() {
			@Override
			public void onCall(Result result) {
				if (result == null) {
					categoryAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Shared by first-page and next-page loads. Example: a size of 20 followed by 20 again means
	 * no new items, so loading is marked complete. A failed load ends the refresh or load-more and
	 * leaves paging open; the busy status is cleared either way.
	 */
	XSCallback callback = new XSCallback() {
		@Override
		public void onCall(Result result) {
			if (result == null) {
				if (currentCount != liveServiceImpl.getLivingListItemModels()
						.size()) {
					currentCount = liveServiceImpl.getLivingListItemModels()
							.size();
					recyclerView.setLoadComplete(false);
				} else {
					recyclerView.setLoadComplete(true);
				}
				liveSubjectAdapter.notifyDataSetChanged();
			} else {
				recyclerView.setLoadComplete(false);
			}
			cancelBusyStatus();
		}
	};

	public void loadLivingList() {
		// First-page load for catId, ending in the shared callback.
		liveServiceImpl.loadLivingListItemModels(getActivity(), callback, true,
				catId, false);
	}

	private void loadLivingListItemModelsNext() {
		liveServiceImpl.loadLivingListItemModelsNext(getActivity(), callback,
				catId, false);
	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.fragment_live;
	}
	@Override
	public Object getAdapter() {
		return liveSubjectAdapter;
	}
	@Override
	public ISuperRefreshView getRefreshView() {
		return recyclerView;
	}
	@Override
	public void onMoreAsked(int overallItemsCount, int itemsBeforeMore,
			int maxLastVisiblePosition) {
		// The counts passed in are ignored, and the next page always follows the current catId.
		loadLivingListItemModelsNext();

	}
	@Override
	public void onRefresh() {
		// Zeroing currentCount makes a non-empty reloaded first page count as growth, so paging
		// reopens.
		currentCount = 0;
		loadLivingList();
	}

}
