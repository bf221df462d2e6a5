/*
 * Shows the replayable periods of one course: either the live-playback list or the periods of one
 * class chosen from a drop-down. Setup waits for the asynchronous DownloadService, then takes the
 * shared service and VideoObserver from SubjectDetailActivity, builds empty lists and adapters,
 * prepares the class popup and loads the class categories. Choosing a category through
 * dealClassCategory loads either playback periods, which come in pages, or class periods, which
 * come in one request. The target field remembers which loader ran, so refresh and load-more call
 * the right one. A tap on a period forwards it to the VideoObserver when the user may watch.
 */
package com.belvilin.componet.ui.fragment.subject;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.bean.CourseClassDataModel;
import com.belvilin.bean.CourseClassListModel;
import com.belvilin.bean.CourseClassModel;
import com.belvilin.bean.Link;
import com.belvilin.componet.adaper.ChoseClassAdapter;
import com.belvilin.componet.adaper.CourseMenuAdapter;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.componet.ui.activity.subject.VideoObserver;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.utils.ToastUtil;
import com.belvilin.utils.collection.NotifyDataSetChanged;
import com.belvilin.widget.FixedHeightLayoutManager;
import com.belvilin.widget.XSPopupWindow;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by SubjectDetailActivity, because init casts the activity to it.
 */
public class CoursePlaybackFragment extends BaseSuperRefreshFragment implements NotifyDataSetChanged, VideoObserver.VideoSelectionListener {

    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;

    @ViewInject(id = R.id.rlHeader)
    View rlHeader;

    @ViewInject(id = R.id.tvClass)
    TextView tvClass;

    @ViewInject(id = R.id.ivDrop)
    ImageView ivDrop;

    XSPopupWindow popupWindow;

    CourseMenuAdapter mAdapter;
    ChoseClassAdapter choseClassAdapter;

    private int mCourse_Id = 0;

    private int mCourse_Type = 0;

    private boolean isBought = false;

    /**
     * Id of the category shown, where -1 is the built-in live playback entry. dealClassCategory
     * sets it before loadClassPeriod reads it.
     */
    private int mClassId;

    /**
     * Backs the popup's ChoseClassAdapter. loadClass fills it once with the server categories
     * followed by the default entry.
     */
    private List<CourseClassModel> mClassList;

    /**
     * Records which loader last succeeded, so that onRefresh and onMoreAsked repeat it; it starts
     * as playback.
     */
    private enum targetType {playback, innerClass}

    private targetType target = targetType.playback;

    VideoObserver mVideoObserver;

    SubjectServiceImpl service;
    /**
     * Shared by mAdapter in both modes. Each successful load clears it and copies in the service's
     * list, so the adapter never needs rebuilding.
     */
    List<BasePeriodModel> mList;

    DownloadService downloadService;


    @Override
    public void onPeriodSelected(BasePeriodModel model) {
        mAdapter.setSelectId(model.getPeriodId());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnDataSetChanged() {
        // addNotify runs in init before initInnerAttribute creates the adapter, so a notice can
        // arrive while mAdapter is still null.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public static CoursePlaybackFragment getInstance(Bundle argument) {
        CoursePlaybackFragment fragment = new CoursePlaybackFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, final XSBaseActivity activity) {
        // All setup waits until the DownloadService instance is delivered, so onDestroy has to
        // allow for init never having run.
        DownloadService.getInstanceAsync(activity, new DownloadService.GetInstanceCallback() {
            @Override
            public void onCallback(DownloadService service) {
                downloadService = service;
                init(activity);
            }
        });
    }

    private void init(Activity activity) {
        service = ((SubjectDetailActivity) activity).getService();
        service.addNotify(this);
        mVideoObserver = ((SubjectDetailActivity) activity).getVideoObserver();
        mVideoObserver.addListener(this);
        // Order matters here. initInnerAttribute creates mClassList and mAdapter, and
        // initPopupWindow builds choseClassAdapter over mClassList. Only after both may the
        // loadClass callback and initEvent use them.
        initParams();
        initInnerAttribute(activity);
        initPopupWindow(activity);
        loadClass(activity);
        initEvent();
        initEmptyView();
    }

    private void initEvent() {
        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadClass clears the content view when there is no class to choose, which makes
                // this header tap do nothing.
                if (popupWindow.getContentView() != null) {
                    popupWindow.showAsDropDown(tvClass);
                }
            }
        });

        mAdapter.setOnItemClickListener(new CourseMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BasePeriodModel model) {
                // Unlike the course menu, the course type is not checked here. A logged-in SVIP
                // user or a bought course may play; anyone else gets a toast.
                if (!XSApplication.getInstance().getAccount().isLogin()) {
                    ToastUtil.show(getActivity(), "请先登录");
                } else {
                    boolean isSVip = XSApplication.getInstance().getAccount().getUserModel().isSVip();
                    if (isSVip){
                        mVideoObserver.setBasePeriodModel(model);
                        mVideoObserver.setList(mList);
                    }else if (isBought){
                        mVideoObserver.setBasePeriodModel(model);
                        mVideoObserver.setList(mList);
                    }else{
                        ToastUtil.show(getActivity(), "请先购买课程");
                    }
                }
            }
        });
    }

    private void initInnerAttribute(Activity activity) {
        mClassList = new ArrayList<>();
        mList = new ArrayList<>();
        mAdapter = new CourseMenuAdapter(activity, mList);
    }

    private void initParams() {
        mCourse_Id = getArguments().getInt(SubjectDetailActivity.COURSE_ID);
        mCourse_Type = getArguments().getInt(SubjectDetailActivity.COURSE_TYPE);
        isBought = getArguments().getBoolean(SubjectDetailActivity.ISBOUGHT);
    }

    private void loadClass(final Activity activity) {
        service.loadAllClassCategory(activity, mCourse_Id, new XSCallback() {
            @Override
            public void onCall(Result result) {
                // The default live-playback entry is appended after any server categories in every
                // branch, so the popup lists it last.
                CourseClassModel classModel = getDefaultCourseClassModel();
                if (result == null) {
                    CourseClassDataModel dataModel = service.getCourseClassModel();
                    CourseClassListModel model = dataModel.getData();
                    if (model != null && model.getItems() != null) {
                        mClassList.addAll(dataModel.getData().getItems());
                    }
                    mClassList.add(classModel);
                    // Example: three server classes give four entries, show the drop arrow and
                    // select the server's current class. Zero classes leave only the default
                    // entry, hide the arrow and load playback.
                    if (model != null && model.getItems() != null && model.getItems().size() > 0) {
                        dealClassCategory(model.getCurrent());
                        ivDrop.setVisibility(View.VISIBLE);
                    } else {
                        popupWindow.setContentView(null);
                        ivDrop.setVisibility(View.INVISIBLE);
                        dealClassCategory(classModel);
                    }
                } else {
                    //只显示直播回放
                    popupWindow.setContentView(null);
                    ivDrop.setVisibility(View.INVISIBLE);
                    mClassList.add(classModel);
                    dealClassCategory(classModel);
                }
            }
        });

    }

    private void dealClassCategory(CourseClassModel classModel) {
        // Updates the popup selection and the header first, then stores mClassId, which
        // loadClassPeriod passes to the service.
        choseClassAdapter.setSelectId(classModel.getId());
        tvClass.setText(classModel.getDesc());
        mClassId = classModel.getId();
        choseClassAdapter.notifyDataSetChanged();
        // id -1 is the default live playback category
        if (classModel.getId() == -1) {
            loadPlaybackPeriod();
        } else {
            loadClassPeriod();
        }
    }

    private CourseClassModel getDefaultCourseClassModel() {
        CourseClassModel classModel = new CourseClassModel();
        classModel.setDesc("直播回放");
        classModel.setId(-1);
        return classModel;
    }

    private void initEmptyView() {
        TextView tvHint = (TextView) recyclerView.getEmptyView().findViewById(R.id.tvHint);
        tvHint.setText("该课时暂无视频");
    }

    private void initPopupWindow(Activity activity) {
        popupWindow = new XSPopupWindow(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.view_list_popupview, null);
        RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.listview);
        listView.setLayoutManager(new FixedHeightLayoutManager(activity));

        choseClassAdapter = new ChoseClassAdapter(activity, mClassList);
        listView.setAdapter(choseClassAdapter);
        popupWindow.setContentView(contentView);
        choseClassAdapter.setOnItemClickListener(new ChoseClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CourseClassModel model) {
                // Picking an entry reloads the periods at once, so picking the current entry again
                // also reloads.
                dealClassCategory(model);
                popupWindow.dismiss();
            }
        });
    }

    private void loadClassPeriod() {
        service.loadAllClass(getActivity(), mCourse_Id, mClassId, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    // target switches only when the request succeeds, so a failed class load
                    // leaves refresh and load-more tied to the previous mode.
                    mList.clear();
                    mList.addAll(service.getClassPeriod());
                    // Passing null marks loading complete, since class periods come in one
                    // request; the call also notifies mAdapter.
                    dealNextPage(null);
                    target = targetType.innerClass;
                }
            }
        });
    }

    private void loadPlaybackPeriod() {
        // Both playback loaders report to the shared callback below.
        service.loadVipSubjectPlayBackModels(getActivity(), callback, mCourse_Id, 1, 20, true);
    }

    private void loadPlaybackPeriodNextPage() {
        service.loadVipSubjectPlayBackNextPageModels(getActivity(), callback);
    }

    XSCallback callback = new XSCallback() {
        @Override
        public void onCall(Result result) {
            if (result == null) {
                // First and next pages both pass through here. The callback clears mList and
                // copies in the service's whole playback list, so the screen shows whatever the
                // service currently holds.
                mList.clear();
                mList.addAll(service.getPlaybackPeriodList());
                dealNextPage(service.getVipPlaybackSubjectLink());
                target = targetType.playback;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both stay null when the fragment goes before the DownloadService callback has run init.
        if (mVideoObserver != null) {
            mVideoObserver.removeListener(this);
            service.removeNotify(this);
        }
    }

    private void dealNextPage(Link link) {
        if (link != null && link.getNext() != null) {
            recyclerView.setLoadComplete(false);
        } else {
            recyclerView.setLoadComplete(true);
        }
        // Because the adapter is notified here, every caller redraws the list after setting the
        // paging state.
        mAdapter.notifyDataSetChanged();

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
        // Class periods have no further pages, so load-more does nothing in innerClass mode.
        if (target == targetType.playback) {
            loadPlaybackPeriodNextPage();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh reloads whichever mode last loaded successfully; before any success it reloads
        // playback.
        if (target == targetType.innerClass) {
            loadClassPeriod();
        } else {
            loadPlaybackPeriod();
        }
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_course_playback;
    }

}
