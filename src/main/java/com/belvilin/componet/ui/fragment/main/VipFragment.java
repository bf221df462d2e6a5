/*
 * Shows VIP courses in a four-column grid, filtered by a category row and, under a chosen
 * category, by a row of tags. The fields catId and tag hold the current filter, and every fresh
 * load reads them. tagId only marks which tag the tag adapter shows as selected. Choosing a
 * category clears the tag; unless the category id is 0, it also loads that category's tags and
 * shows the tag row, while id 0 hides the row. All course loads report to one shared callback,
 * which redraws the grid, sets the paging state and ends the busy status.
 */
package com.belvilin.componet.ui.fragment.main;

import android.app.Activity;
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
import com.belvilin.bean.VipTagsModel;
import com.belvilin.componet.adaper.CategoryAdapter;
import com.belvilin.componet.adaper.MainSubjectAdapter;
import com.belvilin.componet.adaper.TagAdapter;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.widget.decoration.SpacesItemDecoration;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.List;

/**
 * Describe:会员Fragment（用于主页面）
 */
public class VipFragment extends BaseSuperRefreshFragment {
    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;
    @ViewInject(id = R.id.categoryView)
    RecyclerView categoryView;
    @ViewInject(id = R.id.tagView)
    RecyclerView tagView;
    @ViewInject(id = R.id.ivRightward)
    ImageView ivRightward;

    SubjectServiceImpl subjectService;
    // 数据列表
    List<BaseMainSubjectModel> list;
    private MainSubjectAdapter subjectAdapter;
    //分类适配器
    private CategoryAdapter categoryAdapter;
    //标签适配器
    private TagAdapter tagAdapter;

    /**
     * Category id of the filter; while it is 0 the tag row stays hidden.
     */
    private Integer catId=0;
    /**
     * Tag name sent with each load; null means no tag filter.
     */
    private String tag=null;
    /**
     * Selected tag id, used only by the tag adapter and never sent with the query.
     */
    private Integer tagId=0;
    //分类数据
    List<CategoryModel> mCategoryList;
    //标签数据
    List<VipTagsModel> mTagsList;
    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_vip;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
        init(activity);
    }

    private void init(Activity activity) {
        showBusyStatus();
        //数据
        subjectService = new SubjectServiceImpl();
        list = subjectService.getVipSubjectList();
        mCategoryList = subjectService.getCategoryList();
        // As with the other lists, the tag adapter keeps this object, and loadTags only notifies
        // it.
        mTagsList = subjectService.getTagList();
        tagAdapter = new TagAdapter(activity,mTagsList);
        categoryAdapter = new CategoryAdapter(activity, mCategoryList);
        subjectAdapter = new MainSubjectAdapter(activity, list);
        // 布局管理器
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        // Item不会改变recyclerView大小，设置为true
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().addItemDecoration(new SpacesItemDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen.DIMEN_24PX)));


        //分类列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // 设置滚动方向
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryView.setLayoutManager(linearLayoutManager);
        categoryView.setHasFixedSize(true);
        categoryView.setAdapter(categoryAdapter);
        // Selects category id 0 at start, matching catId.
        categoryAdapter.setSelect(catId);

        //标签列表
        LinearLayoutManager tagLinearLayoutManager = new LinearLayoutManager(activity);
        // 设置滚动方向
        tagLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagView.setLayoutManager(tagLinearLayoutManager);
        tagView.setHasFixedSize(true);
        tagView.setAdapter(tagAdapter);
        // tagId is 0 here, so no tag is marked.
        tagAdapter.setTagId(tagId);
        loadDataFromNet(false);
        loadCategory();
        // On first run catId is 0, so the tag row starts hidden and no tags are fetched.
        if (catId!=0){
            loadTags();
            tagView.setVisibility(View.VISIBLE);
        }else {
            tagView.setVisibility(View.GONE);
        }
        //初始化事件
        initEvent();
        //设置没有数据提示
        initEmptyView();
    }

    private void initEvent() {
        categoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(CategoryModel model) {
                //选择当前分类
                categoryAdapter.setSelect(model.getId());
                //更新列表
                categoryAdapter.notifyDataSetChanged();
                //设置catId
                catId=model.getId();
                // The tag filter is cleared before loading, so a tag from the old category is
                // never sent with the new one.
                tag=null;
                tagId=0;
                // Category id 0 reloads without a tag and hides the tag row. Any other id resets
                // the tag selection, fetches that category's tags with the new catId, reloads and
                // shows the row.
                if (model.getId()==0){
                    //加载数据
                    loadDataFromNet(false);
                    tagView.setVisibility(View.GONE);
                }else {
                    tagAdapter.setTagId(tagId);
                    loadTags();
                    //加载数据
                    loadDataFromNet(false);
                    tagView.setVisibility(View.VISIBLE);
                }

            }
        });
        tagAdapter.setOnItemClickListener(new TagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VipTagsModel model) {
            // A tag id of 0 acts as the no-tag choice: it clears both fields, so the query goes
            // out with tag null. Any other id stores the tag's name. For example, tag_id 5 named X
            // gives tagId 5 and a query for tag X.
            if (model.getTag_id()!=0){
                tagId = model.getTag_id();
                tag=model.getName();
            }else {
                tagId = 0;
                tag=null;
            }
                tagAdapter.setTagId(tagId);
                loadDataFromNet(false);
                tagAdapter.notifyDataSetChanged();
            }
        });
        ivRightward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分类尚未加载时无法计算滚动距离
                if (mCategoryList == null || mCategoryList.isEmpty()) {
                    return;
                }
                // The same step as in the open list: per-category width times ten. For example,
                // 900 px over 6 categories scrolls 150 * 10 = 1500 px.
                mScrollX = categoryView.getWidth()/mCategoryList.size();
                categoryView.scrollBy(mScrollX*10,0);
            }
        });
        subjectAdapter.setOnItemClickListener(new MainSubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseMainSubjectModel model) {
                // Opens the detail screen marked with Constants.VIP, passing the image URL rather
                // than the thumbnail.
                SubjectDetailActivity.startThisActivity(getActivity(),model.getId(),Constants.VIP,model.getName(),model.getImageUrl());
            }
        });
    }
    int mScrollX=0;
    private void initEmptyView() {
        // Only the title is set; the image and hint text keep their layout values.
        ImageView ivHint = recyclerView.getEmptyView().findViewById(R.id.img_hint);
        TextView textHintTitle= recyclerView.getEmptyView().findViewById(R.id.textHintTitle);
        TextView txtHint = recyclerView.getEmptyView().findViewById(R.id.textHintText);
        textHintTitle.setText("该分类没有课程");
    }

    /**
     * 加载网络数据
     */
    private void loadDataFromNet(boolean isNew) {
        // Sends catId and the tag name with the fixed arguments 1, 20 and null. isNew is true only
        // when called from onRefresh.
        subjectService.loadMainVipSubjectModels(getActivity(), callback, 1, 20, null, catId,tag,true,isNew);
    }

    /**
     * 加载更多数据
     */
    private void loadDataNextPage() {
        // Takes no filter arguments, so the next page's content depends on the service, not on
        // catId or tag here.
        subjectService.loadMainVipSubjectNextPage(getActivity(), callback);
    }
    /**
     *数据加载完成回调
     */
    XSCallback callback = new XSCallback() {
        @Override
        public void onCall(Result result) {
            // A null result counts as success and redraws the grid. Other results skip the redraw
            // but still update paging and end the busy status.
            if (result == null) {
                subjectAdapter.notifyDataSetChanged();
            }
            // Paging ends when there is no VIP link or when it has no next link.
            if (subjectService.getVipSubjectLink() ==null||subjectService.getVipSubjectLink().getNext()==null){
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
        // Only a null result redraws the category row; the busy status is left to the course
        // callback.
        subjectService.loadCategory(getActivity(), new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result==null){
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 加载标签
     */
    private void loadTags() {
        // Fetches tags for the catId at call time, which is why the category click sets catId
        // before calling this. A null result redraws the tag row.
        subjectService.loadTagList(getActivity(), new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result==null){
                    tagAdapter.notifyDataSetChanged();
                }
            }
        },catId);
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

    @Override
    public void onRefresh() {
        // Refresh reloads with the current category and tag, and with isNew set to true.
        loadDataFromNet(true);
    }
}
