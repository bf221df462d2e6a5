/*
 * Shows the user's live VIP courses as a list grouped by play status, using a LiveServiceImpl that
 * holds the loaded models. onActivityCreated builds the service and an adapter over
 * myLiveListDatas, asks for the first page and fills the empty-view hint. Refresh and load-more go
 * back to the service with the same callback. Each callback regroups the service's model list into
 * myLiveListDatas and compares that list's size with currentCount to decide whether load-more
 * stays open.
 */
package com.belvilin.componet.ui.fragment.me;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.MyLiveListData;
import com.belvilin.bean.MyLiveListModel;
import com.belvilin.componet.adaper.MyLiveListAdapter;
import com.belvilin.service.impl.LiveServiceImpl;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 我的直播列表fragment*
 */
public class MyLiveVipFargment extends BaseSuperRefreshFragment {

    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;

    /**
     * Refilled in place by setMyLiveSubject and never replaced, so the instance handed to the
     * adapter in onActivityCreated is the one that changes.
     */
    private List<MyLiveListData> myLiveListDatas=new ArrayList<>();
    private MyLiveListAdapter myLiveListAdapter;
    private LiveServiceImpl liveServiceImpl;
    /**
     * Model count seen at the last callback. It is reset to 0 on create and on refresh, so a first
     * non-empty result counts as growth.
     */
    private int currentCount = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
        currentCount = 0;
        liveServiceImpl = new LiveServiceImpl();
        myLiveListAdapter = new MyLiveListAdapter(getActivity(), myLiveListDatas);
        lodMyLivingSubject();
        doViewHint();
    }

    private void doViewHint(){
        ImageView img_hint = recyclerView.getEmptyView().findViewById(R.id.img_hint);
        TextView textHintTitle = recyclerView.getEmptyView().findViewById(R.id.textHintTitle);
        TextView textHintText = recyclerView.getEmptyView().findViewById(R.id.textHintText);

        img_hint.setBackgroundResource(R.drawable.ic_live_hint);
        textHintTitle.setText("暂无直播VIP课程");
        textHintText.setText("立即开始你的学习之旅吧");
    }

    @Override
    public Object getAdapter() {
        return myLiveListAdapter;
    }

    @Override
    public ISuperRefreshView getRefreshView() {
        return recyclerView;
    }
    /**
     * 所有直播课程
     */
    private void lodMyLivingSubject() {
            liveServiceImpl.lodMyLivingSubject(getActivity(), xsCallback, true);
    }

    XSCallback xsCallback = new XSCallback() {

        @Override
        public void onCall(Result result) {
            // The groups are rebuilt only when result is null, and then from the service's own
            // model list rather than from result.
            if (result == null) {
                setMyLiveSubject(liveServiceImpl.getMyLiveListModels());
                }
            // Both branches read the service's list even when result is not null. Example:
            // currentCount is 0 and the first page gives 10 models, so currentCount becomes 10 and
            // load-more stays open. If a later page adds none, 10 equals 10 and loading is marked
            // complete. An empty first load is complete at once.
            if(currentCount!=liveServiceImpl.getMyLiveListModels().size()){
                currentCount=liveServiceImpl.getMyLiveListModels().size();
                recyclerView.setLoadComplete(false);
            }else{
                recyclerView.setLoadComplete(true);
            }

            }
    };

    /**
     * 整理直播课程数据  返回数据适配
     * @param myLiveListModels
     */
    private void setMyLiveSubject(List<MyLiveListModel> myLiveListModels) {
        // Groups the models by play status. Each distinct status, in ascending order, becomes one
        // MyLiveListData holding the models with that status in their original order. Example:
        // statuses 2, 0, 2, 1 give groups 0, 1 and 2, and group 2 holds the first and third
        // models.
        myLiveListDatas.clear();
        HashSet<Integer> layers=new HashSet<>();
        for(int i=0;i<myLiveListModels.size();i++){
            layers.add(myLiveListModels.get(i).getPlay_status());
            }
        List<Integer> layerList=new ArrayList<>();
        for(int layer:layers){
            layerList.add(layer);
        }
        Collections.sort(layerList, new Comparator<Integer>() {
                @Override
                public int compare(Integer arg0, Integer arg1) {
                    return arg1 < arg0 ? 1 : (arg1 == arg0 ? 0 : -1);
                }
        });//按播放状态升序排列

        for(int play_status:layerList){
            MyLiveListData myLiveListData=new MyLiveListData();
            List<MyLiveListModel>  layerModels=new ArrayList<>();
            for(MyLiveListModel liveListModel:myLiveListModels){
                int play=liveListModel.getPlay_status();
                if(play==play_status){
                    layerModels.add(liveListModel);
                }
            }
            myLiveListData.setPlay_status(play_status);
            myLiveListData.setMyLiveListModelList(layerModels);
            myLiveListDatas.add(myLiveListData);
        }
        myLiveListAdapter.notifyDataSetChanged();
    }
    @Override
    public int getContentViewLayoutResID() {
        return R.layout.my_live_vip_fargment;
    }
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Passes false where the first load passes true. The same callback then regroups the
        // models and rechecks the count.
        liveServiceImpl.lodMyLivingSubjectNext(getActivity(), xsCallback, false);
    }
    @Override
    public void onRefresh() {
        currentCount=0;
        lodMyLivingSubject();

    }
    }
