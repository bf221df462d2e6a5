/*
 * Shows open courses in a four-column grid, filtered by a horizontal row of categories. init
 * builds both adapters on the lists SubjectServiceImpl returns, then starts the first course load
 * and the category load. The callbacks only call notifyDataSetChanged, so the adapters keep
 * showing those same list objects. The chosen category lives in catId, which every fresh load
 * reads. The first load, category clicks, refresh and paging all report back through the one
 * shared callback, and BaseSuperRefreshFragment drives refresh and paging through onRefresh and
 * onMoreAsked.
 */
package com.belvilin.componet.ui.fragment.main;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.BaseMainSubjectModel;
import com.belvilin.bean.CategoryModel;
import com.belvilin.componet.adaper.CategoryAdapter;
import com.belvilin.componet.adaper.MainSubjectAdapter;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.widget.decoration.SpacesItemDecoration;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.List;

/**
 * Describe:公开课（用于主界面）Fragment
 */
public class OpenFragment extends BaseSuperRefreshFragment {

    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;
    @ViewInject(id = R.id.categoryView)
    RecyclerView categoryView;
    @ViewInject(id = R.id.ivRightward)
    ImageView ivRightward;
    /**
     * One instance per fragment, created in init. The course list, the category list and the
     * paging link all come from it, so it must exist before any load or callback runs.
     */
    SubjectServiceImpl subjectService;
    // 数据列表
    List<BaseMainSubjectModel> list;
    //分类列表
    List<CategoryModel> categoryList;

    private MainSubjectAdapter subjectAdapter;
    private  CategoryAdapter categoryAdapter;
    //分类id
    private  Integer catId=0;

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_open;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
        init(activity);
    }

    private void init(XSBaseActivity activity) {
        // Only the course callback clears the busy status; the category load never does.
        showBusyStatus();
        //数据
        subjectService = new SubjectServiceImpl();
        // The adapters below are built on these very list objects, and no later step gives them
        // new ones.
        list = subjectService.getOpenSubjectList();
        //分类数据
        categoryList = subjectService.getCategoryList();
        categoryAdapter= new CategoryAdapter(activity, categoryList);
        subjectAdapter = new MainSubjectAdapter(activity, list);
        // 布局管理器
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        // Item不会改变recyclerView大小，设置为true
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().addItemDecoration(new SpacesItemDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen.DIMEN_24PX)));
        //默认选择0
        categoryAdapter.setSelect(catId);
        //分类列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // 设置滚动方向
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryView.setLayoutManager(linearLayoutManager);
        categoryView.setHasFixedSize(true);
        categoryView.setAdapter(categoryAdapter);
        // catId is still 0 here, so the first load asks for category id 0, the same id the
        // category row was just told to select.
        loadDataFromNet(false);
        loadCategory();
        //初始化事件
        initEvent();
        //设置没有数据提示
        initEmptyView();
    }



    private void initEvent() {
        // Selection is by category id, not by position. catId must be set before loadDataFromNet,
        // because that method reads the field.
        categoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(CategoryModel model) {
                //选择当前分类
                categoryAdapter.setSelect(model.getId());
                //更新列表
                categoryAdapter.notifyDataSetChanged();
                //设置catId
                catId=model.getId();
                //加载数据
                loadDataFromNet(false);
            }
        });

        subjectAdapter.setOnItemClickListener(new MainSubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseMainSubjectModel model) {
                // Opens the detail screen for the tapped course, marked with Constants.OPEN and
                // carrying its name and thumbnail URL.
                SubjectDetailActivity.startThisActivity(getActivity(), model.getId(), Constants.OPEN, model.getName(),model.getThumbUrl());
            }
        });
        ivRightward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分类尚未加载时无法计算滚动距离
                if (categoryList == null || categoryList.isEmpty()) {
                    return;
                }
                // The step is the row width divided by the category count with integer division,
                // then times ten. A 1000 px row with 8 categories scrolls 125 * 10 = 1250 px, and
                // with 3 categories it scrolls 333 * 10 = 3330 px.
                mScrollX = categoryView.getWidth()/categoryList.size();
                categoryView.scrollBy(mScrollX*10,0);
            }
        });
    }
    int mScrollX=0;
    /**
     * Only the title of the empty view is changed; its image and hint text keep their layout
     * values.
     */
    private void initEmptyView() {
        ImageView ivHint = recyclerView.getEmptyView().findViewById(R.id.img_hint);
        TextView textHintTitle= recyclerView.getEmptyView().findViewById(R.id.textHintTitle);
        TextView txtHint = recyclerView.getEmptyView().findViewById(R.id.textHintText);
        textHintTitle.setText("该分类没有课程");
    }

    /**
     * 加载网络数据
     */
    private void loadDataFromNet(boolean isNew) {
        // Starts a query for the current catId with the fixed arguments 1, 20 and null. isNew is
        // true only when called from onRefresh.
        subjectService.loadMainOpenSubjectModels(getActivity(), callback, 1, 20, null, catId,true,isNew);
    }

    /**
     * 加载更多数据
     */
    private void loadDataNextPage() {
        // Takes no category or paging arguments, so what the next page holds depends on the
        // service, not on this fragment.
        subjectService.loadMainOpenSubjectNextPage(getActivity(), callback);
    }
    /**
     *数据加载完成回调
     */
    XSCallback callback = new XSCallback() {
        @Override
        public void onCall(Result result) {
            // A null result is treated as success and redraws the grid. Any other result skips the
            // redraw, but the paging state and busy status below are still updated.
            if (result == null) {
                subjectAdapter.notifyDataSetChanged();
            }
            // With no link, or a link that has no next, loading is marked complete; a next link
            // keeps it open.
            if (subjectService.getOpenSubjectLink() ==null||subjectService.getOpenSubjectLink().getNext()==null){
                recyclerView.setLoadComplete(true);
            }else {
                recyclerView.setLoadComplete(false);
            }
            cancelBusyStatus();
        }
    };
    /**
     * 加载分类
     */
    private void loadCategory() {
        // Only a null result redraws the category row.
        subjectService.loadCategory(getActivity(), new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result==null){
                    categoryAdapter.notifyDataSetChanged();
                }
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

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        loadDataNextPage();
    }

    /**
     * A pull to refresh reloads the current category with isNew set to true.
     */
    @Override
    public void onRefresh() {
        loadDataFromNet(true);
    }
}
