/*
 * Shows the periods of the current course in a pull-to-refresh list inside the subject detail
 * screen, either the open or the VIP list depending on the course type argument. On creation it
 * registers with the host activity's VideoObserver and shared service, binds the adapter to the
 * period list that the service owns, and asks for page 1 of 12 items. Later pages come from the
 * service's next-page calls. Each load ends in the shared callback, which decides from the
 * service's link whether load-more stays enabled. Taps send the chosen period to the
 * VideoObserver. Observer and service callbacks only redraw the highlight and rows, and both
 * registrations are undone in onDestroy.
 */
package com.belvilin.componet.ui.fragment.subject;

import android.os.Bundle;
import android.view.View;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.bean.Link;
import com.belvilin.componet.adaper.PlayerMenuAdapter;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.componet.ui.activity.subject.VideoObserver;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.utils.collection.NotifyDataSetChanged;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.List;

public class RightMenuFragment extends BaseSuperRefreshFragment implements NotifyDataSetChanged, VideoObserver.VideoSelectionListener {

    @ViewInject(id = R.id.rlHeader)
    View rlHeader;
    @ViewInject(id = R.id.listview)
    private SuperRecyclerView superRecyclerView;
    public SubjectServiceImpl service;

    PlayerMenuAdapter adapter;
    List<BasePeriodModel> mList;
    private int mCourse_Id = 0;
    private int mCourse_Type = 0;
    private int mPeriodId = 0;

    VideoObserver mVideoObserver;

    public static RightMenuFragment getInstance(Bundle argument) {
        RightMenuFragment fragment = new RightMenuFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {

        // The cast needs the host to be SubjectDetailActivity. Any other host throws
        // ClassCastException. This registration is paired with removeListener in onDestroy.
        mVideoObserver = ((SubjectDetailActivity) activity).getVideoObserver();
        mVideoObserver.addListener(this);

        // getArguments() must be set, which getInstance does. Keys that are absent read as 0.
        mCourse_Id = getArguments().getInt(SubjectDetailActivity.COURSE_ID);
        mCourse_Type = getArguments().getInt(SubjectDetailActivity.COURSE_TYPE);
        mPeriodId = getArguments().getInt(SubjectDetailActivity.PERIOD_ID);

        service = ((SubjectDetailActivity) activity).getService();
        // After this the service can call OnDataSetChanged below to redraw the rows.
        service.addNotify(this);

        // The adapter shows the list object that the service returns. The callback never copies
        // rows into mList and only calls notifyDataSetChanged, so the rows shown are whatever the
        // service keeps in that list.
        if (!isVip()) {
            mList = service.getOpenPeriodList();
        } else if (isVip()) {
            mList = service.getVipPeriodList();
        }

        adapter = new PlayerMenuAdapter(getActivity(), mList);
        // Highlights the period passed in the arguments before any data arrives.
        adapter.setSelectId(mPeriodId);

        // Fetches the first page: page 1, 12 items, with the trailing flag passed through as true.
        if (!isVip()) {
            mList = service.getOpenPeriodList();
            loadOpenPeriodList();
        } else if (isVip()) {
            mList = service.getVipPeriodList();
            loadVipPeriodList();
        }


        adapter.setOnItemClickListener(new PlayerMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BasePeriodModel model, int position) {
                // The observer gets the model and the whole current list, so the player can move
                // on within it. The highlight here uses model.getId(), while onPeriodSelected uses
                // getPeriodId().
                mVideoObserver.setBasePeriodModel(model);
                mVideoObserver.setList(mList);
                adapter.setSelectId(model.getId());
                adapter.notifyDataSetChanged();
            }
        });
        // The shared layout's header row holds the class picker used by the playback list. This
        // list has no picker, so the header is hidden.
        rlHeader.setVisibility(View.GONE);
    }


    @Override
    public Object getAdapter() {
        return adapter;
    }

    @Override
    public ISuperRefreshView getRefreshView() {
        return superRecyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same observer and service registrations made in onActivityCreated, so
        // neither keeps calling a destroyed fragment.
        mVideoObserver.removeListener(this);
        service.removeNotify(this);
    }

    private boolean isVip() {
        return mCourse_Type == Constants.VIP;
    }


    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The scroll arguments are ignored. The service's next-page calls take no page number, so
        // the service tracks paging itself.
        if (!isVip()) {
            loadOpenPeriodListNextPage();
        } else {
            loadVipPeriodListNextPage();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 1 of the same list type.
        if (!isVip()) {
            loadOpenPeriodList();

        } else {
            loadVipPeriodList();
        }
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_item_chose;
    }


    private void loadOpenPeriodList() {
        service.loadOpenSubjectCourseModels(getActivity(), callback, mCourse_Id, 1, 12, true);
    }

    private void loadVipPeriodList() {
        service.loadVipSubjectCourseModels(getActivity(), callback, mCourse_Id, 1, 12, true);
    }

    private void loadOpenPeriodListNextPage() {
        service.loadOpenSubjectCourseNextPageModels(getActivity(), callback);
    }

    private void loadVipPeriodListNextPage() {
        service.loadVipSubjectCourseNextPageModels(getActivity(), callback);
    }

    XSCallback callback = new XSCallback() {
        @Override
        public void onCall(Result result) {
            // Only a null result is treated as success and updates the load-more state from the
            // matching link. The rows are redrawn in both cases.
            if (result == null) {
                if (isVip()) {
                    dealNextPage(service.getVipCourseLink());
                } else {
                    dealNextPage(service.getOpenCourseLink());
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void dealNextPage(Link link) {
        // If there is a link with a next page, load-more stays on (setLoadComplete(false)). If
        // there is no link or no next, the list is marked complete and stops asking for more.
        if (link != null && link.getNext() != null) {
            superRecyclerView.setLoadComplete(false);
        } else {
            superRecyclerView.setLoadComplete(true);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onPeriodSelected(BasePeriodModel model) {
        // The guard makes the callback a no-op until the adapter exists. The adapter is created
        // after the listener is added.
        if (null != adapter) {
            adapter.setSelectId(model.getPeriodId());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnDataSetChanged() {
        if (null != adapter)
            adapter.notifyDataSetChanged();
    }
}
