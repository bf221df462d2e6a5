/*
 * Lists the user's open live lessons grouped by status in a paged, refreshable recycler. The
 * service loads the lesson models; the shared callback regroups the full model list into
 * liveListOpenGroupModels, the list the adapter was built on, then compares the model count with
 * the previous one to decide whether load-more stays on. First load and refresh reset that count
 * to zero, while paging keeps it.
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
import com.belvilin.bean.LiveListOpenGroupModel;
import com.belvilin.bean.LiveListOpenModel;
import com.belvilin.componet.adaper.MyLiveListOpenAdapter;
import com.belvilin.service.impl.LiveServiceImpl;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class MyLiveOpenFargment extends BaseSuperRefreshFragment {
    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;

    private MyLiveListOpenAdapter myLiveListOpenAdapter;
    private LiveServiceImpl liveServiceImpl;
    /**
     * The adapter's backing list; it is cleared and refilled in place and the field is never
     * reassigned, so the adapter keeps seeing it.
     */
    private List<LiveListOpenGroupModel> liveListOpenGroupModels = new ArrayList<>();
    /**
     * Model count after the last callback, used to detect a load that added nothing.
     */
    private int currentCount = 0;


    @Override
    public int getContentViewLayoutResID() {
        return R.layout.my_live_open_fargment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
        currentCount = 0;
        liveServiceImpl = new LiveServiceImpl();
        myLiveListOpenAdapter = new MyLiveListOpenAdapter(getActivity(), liveListOpenGroupModels);
        loadMyLiveListOpenData();
        doViewHint();
    }


    private void loadMyLiveListOpenData() {
        liveServiceImpl.loadMyLiveListOpenData(getActivity(), xsCallback, true);
    }

    private void doViewHint() {
        ImageView img_hint= recyclerView.getEmptyView().findViewById(R.id.img_hint);
        TextView textHintTitle= recyclerView.getEmptyView().findViewById(R.id.textHintTitle);
        TextView textHintText= recyclerView.getEmptyView().findViewById(R.id.textHintText);
        img_hint.setBackgroundResource(R.drawable.ic_live_hint);
        textHintTitle.setText("暂无直播公开课课程");
        textHintText.setText("立即开始你的学习之旅吧");
    }

    XSCallback xsCallback = new XSCallback() {
        @Override
        public void onCall(Result result) {
            // Regrouping happens only on success (a null result), but the count check below runs
            // either way.
            if (result == null) {
                setLiveListOpenGroupModels(liveServiceImpl.getLiveListOpenModels());
            }

            // no new items since the last load means there is nothing more to load
            if (currentCount != liveServiceImpl.getLiveListOpenModels().size()) {
                // E.g. a count going from 0 to 10 keeps load-more on and stores 10; a next page
                // that still leaves 10 marks loading complete.
                currentCount = liveServiceImpl.getLiveListOpenModels().size();
                recyclerView.setLoadComplete(false);
            } else {
                recyclerView.setLoadComplete(true);
            }
        }
    };

    // Groups the models by status, groups in ascending status order.
    private void setLiveListOpenGroupModels(List<LiveListOpenModel> liveListOpenModels) {
        // Rebuilt from scratch from the full list passed in.
        liveListOpenGroupModels.clear();
        // The distinct statuses become the groups.
        HashSet<Integer> layers = new HashSet<>();
        for (int i = 0; i < liveListOpenModels.size(); i++) {
            layers.add(liveListOpenModels.get(i).getStatus());
        }
        List<Integer> layerList = new ArrayList<>();
        for (Integer layer : layers) {
            layerList.add(layer);
        }
        Collections.sort(layerList, new Comparator<Integer>() {
            @Override
            public int compare(Integer arg0, Integer arg1) {
                // Returns 1 when arg0 is larger, so e.g. statuses 3, 1, 2 sort to 1, 2, 3.
                if (arg1 < arg0) {
                    return 1;
                } else if (arg1 == arg0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // Each group scans the whole model list, so the work grows with groups times models;
        // models keep their input order within a group, e.g. statuses [2, 1, 2] give group 1 with
        // the second model and group 2 with the first and third.
        for (Integer play_status : layerList) {
            LiveListOpenGroupModel myLiveListData = new LiveListOpenGroupModel();
            List<LiveListOpenModel> layerModels = new ArrayList<>();
            for (LiveListOpenModel liveListModel : liveListOpenModels) {
                int play = liveListModel.getStatus();
                if (play == play_status) {
                    layerModels.add(liveListModel);
                }
            }
            myLiveListData.setStatus(play_status);
            myLiveListData.setLiveListOpenModels(layerModels);
            liveListOpenGroupModels.add(myLiveListData);
        }
        myLiveListOpenAdapter.notifyDataSetChanged();
    }

    @Override
    public Object getAdapter() {
        return myLiveListOpenAdapter;
    }

    @Override
    public ISuperRefreshView getRefreshView() {
        return recyclerView;
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The next page reuses the shared callback, which regroups everything and compares the
        // counts.
        liveServiceImpl.loadMyLiveListOpenDataNext(getActivity(), xsCallback, false);
    }

    @Override
    public void onRefresh() {
        // Zeroing the count lets a non-empty reload switch load-more back on.
        currentCount = 0;
        loadMyLiveListOpenData();
    }
}
