/*
 * Shows the finished video-lesson downloads of one course as a flat list sorted by line number,
 * and lets the host activity drive edit, select-all and delete on them. Each matching Downloader
 * is wrapped in a MyCacheMenuModel that carries the edit and select flags, and mSelectItems holds
 * the ticked models. onActivityCreated obtains the download service, asynchronously if the
 * application lacks one. init then registers this fragment with the activity and the service and
 * builds the list through initTask, which runs again on notifyDataSetChanged and on each finished
 * download. Selection counts are posted as CacheNumModel events with mList.size() as the total.
 */
package com.belvilin.componet.ui.fragment.me.item;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.download.Downloader;
import com.belvilin.bean.MyCacheMenuModel;
import com.belvilin.componet.adaper.MyCacheMenuAdapter;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.componet.ui.activity.subject.FullScreenActivity;
import com.belvilin.db.DownloadInformation;
import com.belvilin.eventbus.CacheNumModel;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于处理视频课程中的从服务中下载过来的视频
 */
public class MyCacheMenuFragment extends BaseSuperRefreshFragment implements MyActivity.OnCacheControllerListener, DownloadService.OnDownFinishListener {
    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;

    MyCacheMenuAdapter mAdapter;

    /**
     * Models backing the adapter; each initTask replaces them with new model objects, one per
     * matching download.
     */
    List<MyCacheMenuModel> mList;

    /**
     * Ticked models. onDelete unwraps them to their downloaders before passing them to the
     * activity's delete dialog.
     */
    List<MyCacheMenuModel> mSelectItems;

    private int mCourseId;

    private int mCourseType;

    DownloadService downloadService;

    /**
     * The bundle becomes the fragment's arguments and should hold COURSEID and COURSETYPE ints for
     * initParam; getInt yields 0 for a missing key.
     */
    public static MyCacheMenuFragment getInstance(Bundle bundle){
        MyCacheMenuFragment fragment = new MyCacheMenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, final XSBaseActivity activity) {
        // If the application holds no download service yet, it is fetched asynchronously and init
        // runs only inside the callback; until then, mList, mAdapter and mSelectItems are null, and
        // the list gets its adapter there.
        downloadService = XSApplication.getInstance().getDownLoadService();
        if(downloadService == null){
            DownloadService.getInstanceAsync(activity, new DownloadService.GetInstanceCallback() {
                @Override
                public void onCallback(DownloadService instance) {
                    //将获取到的下载服务实例化进入application中
                    XSApplication.getInstance().setDownloadService(instance);
                    downloadService = instance;
                    init(activity);
                    recyclerView.setAdapter(mAdapter);
                }
            });
        } else{
            init(activity);
        }
    }

    /**
     * Order matters here. The lists and adapter must exist before initTask fills them, and
     * initParam must run before initTask so the filter compares against the bundle's course id and
     * type rather than 0.
     */
    private void init(Activity activity){
        ((MyActivity) getActivity()).setOnCacheControllerListener(this);
        downloadService.addFinishListener(this);
        mList = new ArrayList<MyCacheMenuModel>();
        mSelectItems = new ArrayList<MyCacheMenuModel>();
        mAdapter = new MyCacheMenuAdapter(activity, mList);
        initParam();
        initTask();
        initEvent();
        initEmptyView();
    }



    private void initEmptyView() {
        TextView textView = (TextView) recyclerView.getEmptyView().findViewById(R.id.tvHint);
        textView.setText("视频课时没有数据，去直播课时看看");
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
     * In edit mode a click toggles the model's select flag, mirrors it in mSelectItems and posts
     * the selected count against mList.size(): ticking a second of 4 items posts (2, 4). Outside
     * edit mode the click plays the wrapped download by its vid, provided the download has
     * information.
     */
    private void initEvent() {
        mAdapter.setOnItemClickListener(new MyCacheMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MyCacheMenuModel bean) {
                if (bean.isEdit()) {
                    bean.setIsSelect(!bean.isSelect());
                    mAdapter.notifyDataSetChanged();
                    if (bean.isSelect()) {
                        mSelectItems.add(bean);
                    } else {
                        mSelectItems.remove(bean);
                    }
                    EventBus.getDefault().post(new CacheNumModel(mSelectItems.size(), mList.size()));
                } else {
                    DownloadInformation downloadInformation = bean.getDownloader().getDownloadInformation();
                    if(downloadInformation != null){
                        FullScreenActivity.startThisActivity(getActivity(), downloadInformation.getPeriod_name(), downloadInformation.getVid(), 0);
                    }

                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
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

    private void initParam() {
        Bundle bundle = getArguments();
        mCourseType = bundle.getInt("COURSETYPE");
        mCourseId = bundle.getInt("COURSEID");
    }

    /**
     * Rebuilds the flat list, wrapping each matching task in a new model with edit and select off.
     * Models left in mSelectItems from before would then no longer be in mList, so it is emptied
     * too.
     */
    private void initTask() {
        mList.clear();
        mSelectItems.clear();
        // Read afresh on each rebuild, so downloads that have reached SUCCESS since the last
        // rebuild are included.
        Map<String,Downloader> task = downloadService.getDownloadTask();
        for(Iterator<Map.Entry<String, Downloader>> it = task.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, Downloader> item = it.next();
            Downloader downloader = item.getValue();
            DownloadInformation downloadInformation = downloader.getDownloadInformation();
            //状态为SUCCESS、课程id和课程类型对应、课时类型为1(视频)
            if (downloadInformation.getStatus() == DownloadService.SUCCESS &&
                                    downloadInformation.getCourse_id() == mCourseId &&
                                    downloadInformation.getCourse_type() == mCourseType &&
                                    downloadInformation.getPeriod_type() == 1) {
                mList.add(getMyCacheModel(downloader));
            }
        }

        //按照行号排序
        Collections.sort(mList, new Comparator<MyCacheMenuModel>() {
            @Override
            public int compare(MyCacheMenuModel myCacheMenuModel, MyCacheMenuModel t1) {
                // Sorts ascending by line number, so models with line numbers 5, 2, 9 end up as 2,
                // 5, 9. A null model compares equal to anything.
                int leftNode = 0;
                int rightNode = 0;
                if(myCacheMenuModel != null && t1 != null){
                    leftNode = myCacheMenuModel.getDownloader().getDownloadInformation().getLineNum();
                    rightNode = t1.getDownloader().getDownloadInformation().getLineNum();
                    return (leftNode > rightNode) ? 1 : (leftNode == rightNode) ? 0 : -1 ;
                } else {
                    return 0;
                }

            }
        });

        mAdapter.notifyDataSetChanged();
        recyclerView.setLoadComplete(true);
    }

    /**
     * Creates a new model for the downloader with edit and select both off.
     */
    private MyCacheMenuModel getMyCacheModel(Downloader bean){
        MyCacheMenuModel model = new MyCacheMenuModel();
        model.setDownloader(bean);
        model.setIsSelect(false);
        model.setIsEdit(false);
        return model;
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

    }

    @Override
    public void onRefresh() {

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
        // With nothing selected, only a toast is shown. Otherwise the selected models are turned
        // into their downloaders, in selection order, for the delete dialog.
        if (mSelectItems.size() == 0) {
            ToastUtil.show(getActivity(), "请选择视频");
        } else {
            List<Downloader> beanList = new ArrayList<Downloader>();
            for (MyCacheMenuModel bean : mSelectItems) {
                beanList.add(bean.getDownloader());
            }
            ((MyActivity) getActivity()).deleteDialog(beanList);
        }
    }

    /**
     * 对应全选按钮的点击事件
     */
    @Override
    public void onChose(boolean isAll) {
        // Select-all also turns edit mode on. The posted count is either all or none of the list,
        // e.g. (6, 6) or (0, 6).
        dealList(true, isAll);
        int totalCount = mList.size() ;
        if (isAll) {
            EventBus.getDefault().post(new CacheNumModel(totalCount, totalCount));
        } else {
            EventBus.getDefault().post(new CacheNumModel(0, totalCount));
        }
    }

    /**
     * 清空选中项并刷新列表
     */
    @Override
    public void notifyDataSetChanged() {
        // Cleared here as well, so selections drop even when there is no service and initTask is
        // skipped.
        mSelectItems.clear();
        if (downloadService != null) {
            initTask();
        }

    }

    /**
     * Sets the same edit and select flags on every model and rebuilds mSelectItems from them, so
     * afterwards it holds either every model or none.
     */
    private void dealList(boolean isEdit, boolean isSelect) {
        mSelectItems.clear();
        for (MyCacheMenuModel model : mList) {
            model.setIsEdit(isEdit);
            model.setIsSelect(isSelect);
            if (model.isSelect()) mSelectItems.add(model);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownFinish() {
        // Rebuilds the list so a download that has just finished appears in order; the rebuild
        // also drops any current selection.
        initTask();
    }

    @Override
    public void onStartNext() {

    }
}
