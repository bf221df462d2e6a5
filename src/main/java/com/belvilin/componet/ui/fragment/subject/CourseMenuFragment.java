/*
 * Shows the period list of one course, choosing between the VIP and open lists of the shared
 * SubjectServiceImpl by the course type in the fragment arguments. When the activity is created,
 * it takes the service and the VideoObserver from the hosting SubjectDetailActivity and registers
 * itself with both. It then reads its arguments, binds the service's list to the adapter and
 * requests the first page. Service callbacks and data-change notices only redraw the adapter. A
 * tap hands the period and the list to the VideoObserver, which reports the selection back through
 * onPeriodSelected so the row is highlighted. Pull-to-refresh requests the first page again, and
 * scrolling to the end requests the next page.
 */
package com.belvilin.componet.ui.fragment.subject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.bean.Link;
import com.belvilin.componet.adaper.CourseMenuAdapter;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.componet.ui.activity.subject.VideoObserver;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.utils.ToastUtil;
import com.belvilin.utils.collection.NotifyDataSetChanged;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.List;

/**
 * Must be hosted by SubjectDetailActivity, because init casts the activity to it to reach the
 * shared service and observer.
 */
public class CourseMenuFragment extends BaseSuperRefreshFragment implements NotifyDataSetChanged, VideoObserver.VideoSelectionListener {

    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;

    CourseMenuAdapter mAdapter;
    private int mCourse_Id = 0;

    /**
     * Compared with Constants.VIP in isVip, which picks every list, loader and link used in this
     * fragment.
     */
    private int mCourse_Type = 0;

    /**
     * Purchase flag from the arguments, consulted only by canPlay.
     */
    private boolean isBought = false;

    VideoObserver mVideoObserver;

    SubjectServiceImpl service;
    /**
     * The same list the adapter was built with. It comes from the service and is never reassigned,
     * so new data reaches the screen only through the service changing this list and the adapter
     * being notified.
     */
    List<BasePeriodModel> mList;

    public static CourseMenuFragment getInstance(Bundle arguments) {
        CourseMenuFragment fragment = new CourseMenuFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
        init(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoObserver.removeListener(this);
        service.removeNotify(this);
    }

    private void init(Activity activity) {
        // The service and observer belong to the activity, so sibling fragments work on the same
        // instances and lists.
        service = ((SubjectDetailActivity) activity).getService();
        service.addNotify(this);
        mVideoObserver = ((SubjectDetailActivity) activity).getVideoObserver();
        mVideoObserver.addListener(this);
        // initParams must run before initList and loadDataFromNet, since both branch on
        // mCourse_Type through isVip. initList must run before initEvent, which attaches the
        // listener to mAdapter.
        initParams();
        initList();
        loadDataFromNet();
        initEmptyView();
        initEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result, such as a return from the login screen opened by a tap, makes the
        // activity reload the course data.
        if (resultCode == Activity.RESULT_OK) {
            ((SubjectDetailActivity) getActivity()).reloadCourseData();
        }
    }

    private void initEvent() {
        mAdapter.setOnItemClickListener(new CourseMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BasePeriodModel model) {

                // Open courses play directly. VIP courses need a logged-in user and canPlay: for
                // example, a logged-in user who is not SVIP on an unbought VIP course gets a toast
                // instead of playback.
                if (!isVip()) {
                    mVideoObserver.setBasePeriodModel(model);
                    mVideoObserver.setList(mList);
                } else {
                    if (!XSApplication.getInstance().getAccount().isLogin()) {
                        gotoLoginForResult(CourseMenuFragment.this);
                    } else {
                        XSApplication.getInstance().getAccount().getUserModel().isSVip();
                        if (canPlay()) {
                            mVideoObserver.setBasePeriodModel(model);
                            mVideoObserver.setList(mList);
                        } else {
                            ToastUtil.show(getActivity(), "请先购买课程");
                        }
                    }
                }
            }
        });
    }

    private void initEmptyView() {
        TextView tvHint = (TextView) recyclerView.getEmptyView().findViewById(R.id.tvHint);
        tvHint.setText("该课时暂无视频");
    }

    private void initParams() {
        mCourse_Id = getArguments().getInt(SubjectDetailActivity.COURSE_ID);
        mCourse_Type = getArguments().getInt(SubjectDetailActivity.COURSE_TYPE);
        isBought = getArguments().getBoolean(SubjectDetailActivity.ISBOUGHT);
    }

    private void initList() {
        if (isVip()) {
            mList = service.getVipPeriodList();
        } else {
            mList = service.getOpenPeriodList();
        }
        mAdapter = new CourseMenuAdapter(getActivity(), mList);
    }

    /**
     * Only a null result is acted on; any other result leaves the paging state and the list
     * display untouched.
     */
    XSCallback callback = new XSCallback() {
        @Override
        public void onCall(Result result) {
            if (result == null) {
                if (isVip()) {
                    // The link of the matching list decides whether more pages may be requested.
                    dealNextPage(service.getVipCourseLink());
                } else {
                    dealNextPage(service.getOpenCourseLink());
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private void loadDataFromNet() {
        if (isVip()) {
            // Both loaders report to the same callback, so first pages and later pages end in the
            // same redraw.
            service.loadVipSubjectCourseModels(getActivity(), callback, mCourse_Id, 1, 12, true);
        } else {
            service.loadOpenSubjectCourseModels(getActivity(), callback, mCourse_Id, 1, 12, true);
        }
    }

    private void loadNextDataFromNet() {
        if (isVip()) {
            service.loadVipSubjectCourseNextPageModels(getActivity(), callback);
        } else {
            service.loadOpenSubjectCourseNextPageModels(getActivity(), callback);
        }
    }

    /**
     * A link with a next reference passes false and keeps load-more open. A missing link or a
     * missing next reference marks loading complete.
     */
    private void dealNextPage(Link link) {
        if (link != null && link.getNext() != null) {
            recyclerView.setLoadComplete(false);
        } else {
            recyclerView.setLoadComplete(true);
        }

    }

    @Override
    public Object getAdapter() {
        return mAdapter;
    }

    @Override
    public ISuperRefreshView getRefreshView() {
        return recyclerView;
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The paging arguments are ignored, because the next-page loaders take no page number and
        // the service keeps the position.
        loadNextDataFromNet();
    }

    @Override
    public void onRefresh() {
        loadDataFromNet();
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_course_menu;
    }

    private boolean isVip() {
        return mCourse_Type == Constants.VIP;
    }

    @Override
    public void onPeriodSelected(BasePeriodModel model) {
        mAdapter.setSelectId(model.getPeriodId());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnDataSetChanged() {
        // addNotify runs in init before initList creates the adapter, so a notice can arrive while
        // mAdapter is still null.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean canPlay() {
        boolean isSvip = false;
        if (XSApplication.getInstance().getAccount().isLogin()) {
            isSvip = XSApplication.getInstance().getAccount().getUserModel().isSVip();
        }
        // Example: an open course gives true whether or not it is bought. A VIP course that is not
        // bought gives false for a logged-out user or for a user who is not SVIP.
        return isBought || (!isVip()) || isSvip;
    }
}
