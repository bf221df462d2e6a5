/*
 * Lists VIP periods from one of two sources, chosen with a class picker popup. The synthetic entry
 * with id -1 loads playback periods in pages of 20. A real class loads that class's periods in one
 * request with no further pages. init registers with the host's service and VideoObserver, builds
 * both adapters, and starts loadClass. The loadClass callback picks the initial class, and
 * dealClassCategory then starts the first period load. Every result is copied into
 * vipBasePeriodList, which the period adapter holds. target records which source is on screen, so
 * load-more pages only the playback source.
 */
package com.belvilin.componet.ui.fragment.subject;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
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
import com.belvilin.componet.adaper.PlayerMenuAdapter;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.componet.ui.activity.subject.VideoObserver;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.utils.collection.NotifyDataSetChanged;
import com.belvilin.widget.FixedHeightLayoutManager;
import com.belvilin.widget.XSPopupWindow;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RightMenuPlaybackFragment extends BaseSuperRefreshFragment implements NotifyDataSetChanged, VideoObserver.VideoSelectionListener {

    private int mCourse_Id = 0;
    private int mCourse_Type = 0;
    private int mCourse_ClassId = 0;
    private int mCourse_PeriodId = 0;
    /**
     * Records the source now in vipBasePeriodList. Each successful callback sets it.
     */
    private targetType target = targetType.playback;

    @ViewInject(id = R.id.rlHeader)
    View rlHeader;

    @ViewInject(id = R.id.listview)
    private SuperRecyclerView superRecyclerView;
    @ViewInject(id = R.id.tvClass)
    TextView tvClass;

    PlayerMenuAdapter adapter;
    public SubjectServiceImpl service;
    List<BasePeriodModel> vipBasePeriodList;
    VideoObserver mVideoObserver;

    ChoseClassAdapter choseClassAdapter;
    XSPopupWindow popupWindow;
    private List<CourseClassModel> mClassList;

    public static RightMenuPlaybackFragment getInstance(Bundle argument) {
        RightMenuPlaybackFragment fragment = new RightMenuPlaybackFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
        init(activity);
    }

    private void init(Activity activity) {
        service = ((SubjectDetailActivity) activity).getService();
        mVideoObserver = ((SubjectDetailActivity) activity).getVideoObserver();
        mVideoObserver.addListener(this);
        service.addNotify(this);
        // The adapters hold these list instances. The callbacks clear and refill them in place, so
        // the adapters keep seeing the current rows.
        vipBasePeriodList = new ArrayList<>();
        mClassList = new ArrayList<>();

        // Must run before setSelectId, which reads mCourse_PeriodId from the arguments.
        initParam();
        choseClassAdapter = new ChoseClassAdapter(getActivity(), mClassList);
        adapter = new PlayerMenuAdapter(getActivity(), vipBasePeriodList);
        adapter.setSelectId(mCourse_PeriodId);

        // Starts the chain that ends in the first period load: class categories, then
        // dealClassCategory, then playback or class periods.
        loadClass(activity);
        initPopupWindow(activity);

        adapter.setOnItemClickListener(new PlayerMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BasePeriodModel model, int position) {
                mVideoObserver.setBasePeriodModel(model);
                // Hands the observer the list shown at the moment of the tap, either playback
                // periods or one class's periods.
                mVideoObserver.setList(vipBasePeriodList);
                adapter.setSelectId(model.getId());
                adapter.notifyDataSetChanged();
            }
        });

        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens below the label that shows the current class.
                popupWindow.showAsDropDown(tvClass);
            }
        });


    }

    private void initPopupWindow(Activity activity) {
        popupWindow = new XSPopupWindow(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_list_popupview, null);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.listview);
        // The popup list uses FixedHeightLayoutManager. Choosing an entry runs the same
        // dealClassCategory path as the initial selection, then closes the popup.
        listView.setLayoutManager(new FixedHeightLayoutManager(activity));
        choseClassAdapter = new ChoseClassAdapter(activity, mClassList);
        listView.setAdapter(choseClassAdapter);
        popupWindow.setContentView(view);
        choseClassAdapter.setOnItemClickListener(new ChoseClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CourseClassModel model) {
                dealClassCategory(model);
                popupWindow.dismiss();
            }
        });
    }

    XSCallback callback = new XSCallback() {
        @Override
        public void onCall(Result result) {
            // On a null (successful) result, the playback rows replace the current contents.
            // Load-more follows the playback link, and target goes back to playback. A non-null
            // result leaves the list and target unchanged.
            if (result == null) {
                vipBasePeriodList.clear();
                vipBasePeriodList.addAll(service.getPlaybackPeriodList());
                dealNextPage(service.getVipPlaybackSubjectLink());
                target = targetType.playback;
            }
        }
    };

    private void dealNextPage(Link link) {
        if (link != null && link.getNext() != null) {
            superRecyclerView.setLoadComplete(false);
        } else {
            superRecyclerView.setLoadComplete(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadPlaybackPeriod() {
        // First playback page: page 1, 20 items, with the trailing flag set to true.
        service.loadVipSubjectPlayBackModels(getActivity(), callback, mCourse_Id, 1, 20, true);
    }

    private void loadPlaybackPeriodNextPage() {
        service.loadVipSubjectPlayBackNextPageModels(getActivity(), callback);
    }

    private void initParam() {
        mCourse_Id = getArguments().getInt(SubjectDetailActivity.COURSE_ID);
        mCourse_Type = getArguments().getInt(SubjectDetailActivity.COURSE_TYPE);
        mCourse_PeriodId = getArguments().getInt(SubjectDetailActivity.PERIOD_ID);
        // Keys that are absent read as 0. mCourse_ClassId is replaced by the id of whichever class
        // dealClassCategory selects.
        mCourse_ClassId = getArguments().getInt(SubjectDetailActivity.CLASS_ID);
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
    public void OnDataSetChanged() {
        if (null != adapter)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPeriodSelected(BasePeriodModel model) {
        if (null != adapter) {
            // Highlights by getPeriodId(), while taps in this list highlight by getId().
            adapter.setSelectId(model.getPeriodId());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Only the playback source is paged. A class list is marked complete by
        // dealNextPage(null), so load-more is ignored while target is innerClass.
        if (target == targetType.playback)
            loadPlaybackPeriodNextPage();
    }

    /**
     * Pull-to-refresh reloads nothing here. The rows change only through the class picker and
     * load-more.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_item_chose;
    }


    private enum targetType {
        playback, innerClass;
    }


    /**
     * @return 默认课程
     */
    private CourseClassModel getDefaultCourseClassModel() {
        // Builds the synthetic picker entry. Its id -1 is the value dealClassCategory routes to
        // the playback load.
        CourseClassModel courseClassModel = new CourseClassModel();
        courseClassModel.setDesc("直播回放");
        courseClassModel.setId(-1);
        return courseClassModel;
    }


    private void loadClass(Activity activity) {
        // Builds the picker list with the server's classes first and the default entry appended
        // last. On a non-null result only the default entry is added. Example: three classes
        // returned gives four entries and selects the server's current class. An empty item list
        // gives one entry and selects playback.
        service.loadAllClassCategory(activity, mCourse_Id, new XSCallback() {
            @Override
            public void onCall(Result result) {
                CourseClassModel courseClassModel = getDefaultCourseClassModel();
                if (result == null) {
                    CourseClassDataModel model = service.getCourseClassModel();
                    // model.getData() may be null. Both null checks below guard that and a missing
                    // items list.
                    final CourseClassListModel courseClassListModel = model.getData();
                    if (null != courseClassListModel && null != courseClassListModel.getItems())
                        mClassList.addAll(model.getData().getItems());
                    mClassList.add(courseClassModel);

                    if (null != courseClassListModel && null != courseClassListModel.getItems() && courseClassListModel.getItems().size() > 0) {
                        dealClassCategory(courseClassListModel.getCurrent());
                    } else {
                        dealClassCategory(courseClassModel);
                    }
                } else {
                    mClassList.add(courseClassModel);
                    dealClassCategory(courseClassModel);
                }
            }
        });
    }

    private void dealClassCategory(CourseClassModel courseClassModel) {
        // Updates the picker highlight, the label and the stored class id before loading.
        // mCourse_ClassId must be set first because loadClassPeriod passes it to the service.
        choseClassAdapter.setSelectId(courseClassModel.getId());
        tvClass.setText(courseClassModel.getDesc());
        mCourse_ClassId = courseClassModel.getId();
        choseClassAdapter.notifyDataSetChanged();

        // The id decides the source: -1 loads playback page 1, and any other id loads that class's
        // periods.
        if (courseClassModel.getId() == -1) {
            loadPlaybackPeriod();
        } else {
            loadClassPeriod();
        }
    }

    private void loadClassPeriod() {
        service.loadAllClass(getActivity(), mCourse_Id, mCourse_ClassId, new XSCallback() {
            @Override
            public void onCall(Result result) {
                // A class's periods arrive in one response. dealNextPage(null) marks the list
                // complete, and target switches to innerClass so load-more is skipped.
                if (result == null) {
                    vipBasePeriodList.clear();
                    vipBasePeriodList.addAll(service.getClassPeriod());
                    dealNextPage(null);
                    target = targetType.innerClass;
                }
            }
        });
    }
}
