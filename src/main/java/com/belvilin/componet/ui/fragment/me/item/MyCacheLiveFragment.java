/*
 * Shows the finished live-lesson downloads of one course as expandable groups, one group per class
 * id, and lets the host activity drive edit, select-all and delete on them. onActivityCreated
 * obtains the download service, fetching it asynchronously and storing it in the application when
 * absent. init then reads the course id and type from the arguments, registers this fragment with
 * both the activity and the service, and builds the list. initTask rebuilds the groups from the
 * service's task map on creation, on refresh, on notifyDataSetChanged and when a download
 * finishes. Selection lives in each Downloader's edit and select flags and in mSelectDownloader,
 * and counts are posted as CacheNumModel events with totalNum as the total.
 */
package com.belvilin.componet.ui.fragment.me.item;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperExpandableRefreshFragment;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.download.Downloader;
import com.belvilin.bean.ExpandableDownloaderModel;
import com.belvilin.componet.adaper.MyCacheLiveAdapter;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.componet.ui.activity.subject.FullScreenActivity;
import com.belvilin.db.DownloadInformation;
import com.belvilin.eventbus.CacheNumModel;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.recycler.SuperRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于处理直播课程中的从服务下载过来的视频
 */
public class MyCacheLiveFragment  extends BaseSuperExpandableRefreshFragment implements MyActivity.OnCacheControllerListener, DownloadService.OnDownFinishListener{
    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;

    /**
     * Downloaders currently ticked in edit mode. The click handler and dealList keep this list in
     * step with each item's select flag, and onDelete hands it to the activity's delete dialog.
     */
    private List<Downloader> mSelectDownloader;

    MyCacheLiveAdapter mAdapter;

    /**
     * Group models backing the adapter. The adapter is built over this same list, so clearing and
     * refilling it in initTask changes what is shown once notifyDataSetChanged runs.
     */
    List<ExpandableDownloaderModel> mList;

    /**
     * Set from the COURSEID argument by initParam; tasks whose course id differs are left out of
     * the list.
     */
    private int mCourseId;

    /**
     * Set from the COURSETYPE argument by initParam; tasks of another course type are left out.
     */
    private int mCourseType;

    DownloadService downloadService;

    /**
     * The bundle becomes the fragment's arguments and should hold COURSEID and COURSETYPE ints for
     * initParam; getInt yields 0 for a missing key.
     */
    public static MyCacheLiveFragment getInstance(Bundle bundle){
        MyCacheLiveFragment fragment = new MyCacheLiveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(final XSBaseActivity activity) {
        downloadService = XSApplication.getInstance().getDownLoadService();
        // With no service in the application yet, init is deferred to the callback, so
        // downloadService is set before init registers the finish listener and reads the task map.
        if(downloadService == null){
            DownloadService.getInstanceAsync(activity, new DownloadService.GetInstanceCallback() {
                @Override
                public void onCallback(DownloadService instance) {
                    //将获取到的下载服务实例化进入application中
                    XSApplication.getInstance().setDownloadService(instance);
                    downloadService = instance;
                    init(activity);
                }
            });
        } else{
            init(activity);
        }
    }

    /**
     * Order matters here. mList and mSelectDownloader must exist before the adapter and initTask
     * use them, and initParam must run before initTask so the course filter compares against the
     * bundle values rather than 0.
     */
    private void init(Activity activity){
        downloadService.addFinishListener(this);
        ((MyActivity)getActivity()).setOnCacheControllerListener(this);
        mList = new ArrayList<ExpandableDownloaderModel>();
        mSelectDownloader = new ArrayList<Downloader>();
        mAdapter = new MyCacheLiveAdapter(activity, mList);
        initParam();
        initTask(downloadService.getDownloadTask());
        initEvent();
        initEmptyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment is destroyed before the asynchronous service callback ran, in
        // which case no listener was ever added.
        if (downloadService != null) {
            downloadService.removeFinishListener(this);
        }
    }

    /**
     * In edit mode a click toggles the item's select flag, mirrors it in mSelectDownloader and
     * posts the selected and total counts: ticking a third item out of 5 posts (3, 5). Outside
     * edit mode the click plays the video by its vid in FullScreenActivity, provided the download
     * has information.
     */
    private void initEvent() {
        mAdapter.setOnItemClickListener(new MyCacheLiveAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Downloader downloader) {
                if (downloader.isEdit()) {
                    downloader.setIsSelect(!downloader.isSelect());
                    mAdapter.notifyDataSetChanged();
                    if (downloader.isSelect()) {
                        mSelectDownloader.add(downloader);
                    } else {
                        mSelectDownloader.remove(downloader);
                    }
                    EventBus.getDefault().post(new CacheNumModel(mSelectDownloader.size(), totalNum));
                } else {
                    DownloadInformation downloadInformation = downloader.getDownloadInformation();
                    if(downloadInformation != null){
                        FullScreenActivity.startThisActivity(getActivity(), downloadInformation.getPeriod_name(), downloadInformation.getVid(), 0);
                    }
                }

            }
        });

    }
    /**
     * Number of items kept by the last initTask across all groups; it is the total in every
     * CacheNumModel posted here.
     */
    int totalNum = 0;
    /**
     * Rebuilds mList from the whole task map: resets totalNum, keeps this course's live items,
     * groups them by class id and sorts each group. Every kept item gets its edit and select flags
     * reset, so mSelectDownloader is emptied too.
     */
    private synchronized void initTask(Map<String,Downloader> task) {
        totalNum = 0;
        mList.clear();
        mSelectDownloader.clear();
        //筛选出当前课程的下载任务
        List<Downloader> downloaderList = new ArrayList<Downloader>();
        for(Iterator<Map.Entry<String, Downloader>> it = task.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, Downloader> item = it.next();
            Downloader downloader = item.getValue();
            DownloadInformation downloadInformation = downloader.getDownloadInformation();
            //课程id、课程类型对应，有班级id，状态为SUCCESS且课时类型为2(直播)
            if(downloadInformation.getCourse_id() == mCourseId &&
                    downloadInformation.getCourse_type() == mCourseType &&
                    downloadInformation.getClass_id() != 0 &&
                    downloadInformation.getStatus() == DownloadService.SUCCESS &&
                    downloadInformation.getPeriod_type() == 2) {
                downloaderList.add(downloader);
            }

        }

        //按班级id归类分开
        for(Downloader item : downloaderList){
            DownloadInformation downloadInformation = item.getDownloadInformation();
            item.setIsEdit(false);
            item.setIsSelect(false);
            // checkIsInList scans mList, so grouping is by class id alone. The first item seen for
            // a class creates the group and supplies its title from the class description; later
            // items of that class only append to it.
            if(checkIsInList(downloadInformation.getClass_id()) == null){
                ExpandableDownloaderModel expandableDownloaderModel = new ExpandableDownloaderModel();
                //直播只保存一次id
                expandableDownloaderModel.setClassId(downloadInformation.getClass_id());
                expandableDownloaderModel.setTitle(downloadInformation.getClass_desc());
                //保存到对应的集合中
                expandableDownloaderModel.getDownloaderList().add(item);
                mList.add(expandableDownloaderModel);
            } else{
                // Repeats the lookup that just returned a non-null group, so this is the same
                // group.
                ExpandableDownloaderModel modelInList = checkIsInList(downloadInformation.getClass_id());
                modelInList.getDownloaderList().add(item);
            }
            totalNum++;
        }



        //最终排序

        for(int i = 0; i < mList.size(); i++){
            ExpandableDownloaderModel item = mList.get(i);
            //按照行号排序
            Collections.sort(item.getDownloaderList(), new Comparator<Downloader>() {
                @Override
                public int compare(Downloader lhs, Downloader rhs) {
                    // Sorts ascending by line number, so line numbers 3, 1, 2 come out as 1, 2, 3.
                    // A null on either side compares equal.
                    int result = 0;
                    if(lhs != null && rhs != null){
                        int leftLineNum = lhs.getDownloadInformation().getLineNum();
                        int rightLineNum = rhs.getDownloadInformation().getLineNum();
                        if(leftLineNum > rightLineNum){
                            result = 1;
                        } else if(leftLineNum == rightLineNum){
                            result = 0;
                        } else{
                            result = -1;
                        }

                    }
                    return result;
                }
            });
        }

        mAdapter.notifyDataSetChanged();
        recyclerView.setLoadComplete(true);

    }

    /**
     * Returns the first group whose class id equals classId, or null when none matches.
     */
    private ExpandableDownloaderModel checkIsInList(int classId){
        for(ExpandableDownloaderModel item :mList){
            //只跟classId来对比
            if(item.getClassId() == classId ){
                return item;
            }
        }
        return null;
    }

    @Override
    protected boolean needExpandleAll() {
        return true;
    }

    @Override
    public AbstractExpandableItemAdapter getExpandableAdapter() {
        return mAdapter;
    }

    @Override
    public SuperRecyclerView getRecyclerView() {
        return recyclerView;
    }



    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

    }

    @Override
    public void onRefresh() {
        // Without a service there is no task map to read, so the current list is only redrawn.
        if(downloadService != null){
            initTask(downloadService.getDownloadTask());
        } else{
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initParam() {
        Bundle bundle = getArguments();
        mCourseType = bundle.getInt("COURSETYPE");
        mCourseId = bundle.getInt("COURSEID");
    }

    private void initEmptyView() {
        TextView textView = (TextView) recyclerView.getEmptyView().findViewById(R.id.tvHint);
        textView.setText("直播课时没有数据，去视频课时看看");
    }

    /**
     * Detaches this fragment from the activity, so edit, select and delete calls stop reaching it
     * once its view is gone.
     */
    @Override
    public void onDestroyView() {
        ((MyActivity) getActivity()).setOnCacheControllerListener(null);
        super.onDestroyView();
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_mycache_menu;
    }

    /**
     * 对应点击编辑按钮
     */
    @Override
    public void onEdit(boolean isEdit) {
        // Entering or leaving edit mode clears every selection, because the select flag is passed
        // as false.
        dealList(isEdit, false);
    }

    /**
     * 对应删除按钮的点击事件
     */
    @Override
    public void onDelete() {
        // With nothing selected, only a toast is shown; otherwise the selected downloaders go to
        // the activity's delete dialog.
        if (mSelectDownloader.size() == 0) {
            ToastUtil.show(getActivity(), "请选择视频");
        } else {
            ((MyActivity) getActivity()).deleteDialog(mSelectDownloader);
        }
    }

    /**
     * 对应全选按钮的点击事件
     */
    @Override
    public void onChose(boolean isAll) {
        // Select-all also turns edit mode on. The posted count is either all or none of totalNum,
        // e.g. (7, 7) or (0, 7).
        dealList(true, isAll);
        if (isAll) {
            EventBus.getDefault().post(new CacheNumModel(totalNum, totalNum));
        } else {
            EventBus.getDefault().post(new CacheNumModel(0, totalNum));
        }
    }

    /**
     * 清空选中项并刷新列表
     */
    @Override
    public void notifyDataSetChanged() {
        // Cleared here as well, so selections drop even when there is no service and initTask is
        // skipped.
        mSelectDownloader.clear();
        if (downloadService != null) {
            initTask(downloadService.getDownloadTask());
        }
    }

    /**
     * Applies one edit flag and one select flag to every item in every group and rebuilds
     * mSelectDownloader from them, so afterwards it holds either every item or none.
     */
    private void dealList(boolean isEdit, boolean isSelect) {
        mSelectDownloader.clear();
        for (ExpandableDownloaderModel model : mList) {
            for(Downloader downloader : model.getDownloaderList()){
                downloader.setIsEdit(isEdit);
                downloader.setIsSelect(isSelect);
                if (downloader.isSelect()) mSelectDownloader.add(downloader);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownFinish() {
        // Rebuilds from the task map so that a task which has just reached SUCCESS appears in its
        // class group; the rebuild also drops any current selection.
        initTask(downloadService.getDownloadTask());
    }

    @Override
    public void onStartNext() {

    }
}
