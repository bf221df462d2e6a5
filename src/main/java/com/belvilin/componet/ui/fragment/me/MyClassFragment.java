/*
 * Shows the user's subjects in a four-column refreshable grid, filtered by a horizontal category
 * bar. Setup creates one MySubjectServiceImpl and then requests categories and the first page of
 * subjects. Every subject load shares the same callback. Loaded data is read back from the
 * service, so the callback only notifies the adapter and sets load-complete from the service's
 * next link. Choosing a category stores its id in catId, and both the first-page load and
 * pull-to-refresh reuse that id.
 */
package com.belvilin.componet.ui.fragment.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.Link;
import com.belvilin.bean.MySubjectModel;
import com.belvilin.bean.SubjectCategory;
import com.belvilin.componet.adaper.MySubjectAdapter;
import com.belvilin.componet.adaper.MySubjectCategoryAdapter;
import com.belvilin.service.impl.MySubjectServiceImpl;
import com.belvilin.widget.decoration.SpacesItemDecoration;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyClassFragment extends BaseSuperRefreshFragment {
	@ViewInject(id = R.id.categoryView) RecyclerView categoryView;
	@ViewInject(id = R.id.relative_category) RelativeLayout relative_category;
	@ViewInject(id = R.id.recyclerView) SuperRecyclerView recyclerView;
	List<SubjectCategory> categoryList;
	List<MySubjectModel> myClassModels;
	private MySubjectCategoryAdapter categoryAdapter;
	private MySubjectAdapter subjectAdapter;
	/**
	 * Null until a category is clicked. String concatenation then sends the text "null" as the
	 * category argument; after choosing id 5 it sends "5".
	 */
	private Integer catId = null;

    MySubjectServiceImpl mySubjectServiceImpl;

	@Override
	public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
		init(activity);
	}

	private void init(Activity activity) {
        mySubjectServiceImpl = new MySubjectServiceImpl();
		// Busy status is shown before either request starts and is cleared only in the subject
		// callback.
		showBusyStatus();
		initInnerAttribute(activity);
		loadCategory();
		loadDataFromNet();

		doViewHint();
	}

	private void initInnerAttribute(Activity activity) {
		// The subject adapter is built on this list from the service, and the callback only calls
		// notifyDataSetChanged, so new rows reach the grid through this same list object.
		myClassModels = mySubjectServiceImpl.getMyClassModels();

		categoryList = new ArrayList<>();
		categoryAdapter = new MySubjectCategoryAdapter(activity, categoryList);
		subjectAdapter = new MySubjectAdapter(activity, myClassModels);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
		recyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
		recyclerView.getRecyclerView().setHasFixedSize(true);
		recyclerView.getRecyclerView().addItemDecoration(new SpacesItemDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen
				.DIMEN_24PX)));

		categoryAdapter.setSelect(0);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		categoryView.setLayoutManager(linearLayoutManager);
		categoryView.setHasFixedSize(true);
		categoryView.setAdapter(categoryAdapter);
		categoryAdapter.setOnItemClickListener(new MySubjectCategoryAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(SubjectCategory model) {
				showBusyStatus();
				categoryAdapter.setSelect(model.getId());
				categoryAdapter.notifyDataSetChanged();
				catId = model.getId();
				loadDataFromNet();
			}
		});
	}

	@Override
	public Object getAdapter() {
		return subjectAdapter;
	}

	@Override
	public ISuperRefreshView getRefreshView() {
		return recyclerView;
	}

	private void loadCategory() {
		mySubjectServiceImpl.lodSubjectCategory(getActivity(), new XSCallback() {
			@Override
			public void onCall(Result result) {
				// A null result is treated as success; any other result leaves the category bar
				// empty.
				if (result == null) {
					// "all subjects" entry is prepended before the loaded categories
					SubjectCategory model = new SubjectCategory();
					model.setName("全部科目");
					categoryList.addAll(mySubjectServiceImpl.getSubjectCategories());
					// Added after the loaded categories, so the "全部科目" entry ends up at position
					// 0, ahead of them.
					categoryList.add(0, model);
					categoryAdapter.notifyDataSetChanged();
					// If the service returned no categories, the whole bar is hidden, even though
					// the "all subjects" entry was added.
					if(mySubjectServiceImpl.getSubjectCategories().size()==0){
						relative_category.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void doViewHint() {
		ImageView img_hint = recyclerView.getEmptyView().findViewById(R.id.img_hint);
		TextView textHintTitle = recyclerView.getEmptyView().findViewById(R.id.textHintTitle);
		TextView textHintText = recyclerView.getEmptyView().findViewById(R.id.textHintText);
		img_hint.setBackgroundResource(R.drawable.img_subject_hint);
		textHintTitle.setText("暂无课程");
		textHintText.setText("立即开始你的学习之旅吧");
	}

    XSCallback callback = new XSCallback() {
        @Override
        public void onCall(Result result) {
            if(result==null){
                subjectAdapter.notifyDataSetChanged();
                Link link=mySubjectServiceImpl.getMySubjectNextLink();
                // Paging stays open only while the service reports a next link; a missing link or
                // missing next marks the list complete.
                if(link!=null&&link.getNext()!=null){
                    recyclerView.setLoadComplete(false);
                }else{
                    recyclerView.setLoadComplete(true);
                }
            }
            // Runs for every result, including failures, so the busy indicator is always cleared.
            cancelBusyStatus();
        }
    };

	private void loadDataFromNet() {
		mySubjectServiceImpl.loadMySubjectModel(getActivity(),callback,true,1,12,null,catId+"");
	}

	private void loadDataNextPage() {
        mySubjectServiceImpl.loadNextPage(getActivity(),callback);

	}

	@Override
	public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
		// The counts are ignored; the service tracks which page comes next.
		loadDataNextPage();
	}

	@Override
	public void onRefresh() {
		// Reloads from the first page with the current catId, so a refresh keeps the selected
		// category.
		loadDataFromNet();
	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.fragment_myclass;
	}
}
