/*
 * Shows the courses whose offline downloads have finished as a four-column grid with one cell per
 * course, and lets the hosting MyActivity switch it into edit mode, select all and delete.
 * Downloaders with status SUCCESS are read from the DownloadService task map, grouped by course
 * into DownloadSubjectModel items in mList, and displayed through DownloadSubjectAdapter. Every
 * reload goes through LoadDataClass, whether it comes from first setup, pull-to-refresh, download
 * callbacks or the activity. mSelectItem holds the selected models from mList, and taps and
 * select-all post a CacheNumModel on EventBus with the selected count and the total count. Tapping
 * a course outside edit mode opens its detail fragment.
 */
package com.belvilin.componet.ui.fragment.me.item;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.download.Downloader;
import com.belvilin.bean.DownloadSubjectModel;
import com.belvilin.componet.adaper.DownloadSubjectAdapter;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.db.DownloadInformation;
import com.belvilin.eventbus.CacheNumModel;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.decoration.SpacesItemDecoration;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 离线缓存下载成功页面
 */
public class MyCacheSuccessFragment extends BaseSuperRefreshFragment implements MyActivity.OnCacheControllerListener, DownloadService.OnDownFinishListener {
    /**
     * Refreshable list wrapper: its inner RecyclerView gets the grid layout, and its empty view
     * gets the no-cache hint.
     */
    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;
    DownloadSubjectAdapter mAdapter;
    List<DownloadSubjectModel> mList;
    /**
     * Holds references to models inside mList, so it is cleared each time mList is rebuilt or the
     * edit and select flags are reset.
     */
    List<DownloadSubjectModel> mSelectItem;
    /**
     * Taken from the service on the first load and reused on each later load.
     */
    private Map<String, Downloader> downloadTask;
    /**
     * Stays null until the async lookup returns, so onDestroy and notifyDataSetChanged test it
     * before using it.
     */
    DownloadService downloadService;

    @Override
    public void onActivityCreated(Bundle savedInstanceState, final XSBaseActivity activity) {
        downloadService = XSApplication.getInstance().getDownLoadService();
        // With no download service on the application yet, it is fetched asynchronously and stored
        // on the application before the list is set up and given its adapter; otherwise setup runs
        // at once.
        if (downloadService == null) {
            DownloadService.getInstanceAsync(activity, new DownloadService.GetInstanceCallback() {
                @Override
                public void onCallback(DownloadService instance) {
                    XSApplication.getInstance().setDownloadService(instance);
                    downloadService = instance;
                    init(activity);
                    recyclerView.setAdapter(mAdapter);

                }


            });


        } else {
            init(activity);
        }
    }

    /**
     * Needs downloadService already set, and the host must be a MyActivity because of the cast.
     * mList and mAdapter are created before initEvent attaches the click listener to the adapter.
     */
    private void init(Activity activity) {
        downloadService.addFinishListener(this);
        ((MyActivity) getActivity()).setOnCacheControllerListener(this);

        mList = new ArrayList<>();
        mSelectItem = new ArrayList<>();
        mAdapter = new DownloadSubjectAdapter(activity, mList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().addItemDecoration(new SpacesItemDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen.DIMEN_24PX)));
        initTaskByAsync();
        initEvent(activity);
        initEmptyView();
    }


    private void initEvent(final Activity activity) {
        mAdapter.setOnItemClickListener(new DownloadSubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DownloadSubjectModel model) {
                // In edit mode a tap toggles the model's selection and keeps mSelectItem in step.
                // For example, selecting 2 of 5 courses posts CacheNumModel(2, 5).
                if (model.isEdit()) {
                    model.setIsSelect(!model.isSelect());
                    mAdapter.notifyDataSetChanged();
                    if (model.isSelect()) {
                        mSelectItem.add(model);
                    } else {
                        mSelectItem.remove(model);
                    }
                    EventBus.getDefault().post(new CacheNumModel(mSelectItem.size(), mList.size()));

                } else {
                    // Outside edit mode it passes the course id and type under the keys that
                    // MyCacheSuccessItemFragment.initParam reads, then replaces the main content.
                    Bundle bundle = new Bundle();
                    bundle.putInt("COURSEID", model.getCourseId());
                    bundle.putInt("COURSETYPE", model.getCourseType());
                    ((MyActivity) activity).replaceFragment(R.id.mainContent, MyCacheSuccessItemFragment.getInstance(bundle));
                }
            }
        });
    }

    private void initTaskByAsync() {
        new LoadDataClass().execute();
    }


    private void initTask() {
        List<Downloader> downloaderList = new ArrayList<Downloader>();
        if (downloadTask == null) {
            downloadTask = downloadService.getDownloadTask();
        }
        Iterator<Map.Entry<String, Downloader>> iterator = downloadTask.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Downloader> entry = iterator.next();
            Downloader downloader = entry.getValue();
            // 只保留状态为 SUCCESS 的下载任务
            if (downloader.getDownloadInformation().getStatus().intValue() == DownloadService.SUCCESS) {
                downloaderList.add(downloader);
            }
        }
        // Only onPostExecute reaches here, so the adapter is notified right after mList is
        // rebuilt.
        dealList(downloaderList);
    }

    /**
     * 数据处理
     */
    private void dealList(List<Downloader> list) {
        // Groups downloaders by course id, one model per course, in order of first appearance. For
        // courses A, B, A this gives two models: A holding two downloaders and B holding one. The
        // models are new, so no earlier selection stays.
        mList.clear();
        mSelectItem.clear();
        // Holds the first downloader seen for each course id and serves only as the seen-set
        // checked by hasItem.
        List<Downloader> cloneList = new ArrayList<>();
        for (Downloader downloader : list) {
            if (!hasItem(downloader.getDownloadInformation().getCourse_id(), cloneList)) {
                cloneList.add(downloader);
                DownloadSubjectModel model = getDownloadSubjectModel(downloader);
                // A second pass over the whole list collects every downloader of this course, the
                // current one included.
                for (Downloader downloader1 : list) {
                    if (downloader.getDownloadInformation().getCourse_id().equals(downloader1.getDownloadInformation().getCourse_id())) {
                        model.getList().add(downloader1);
                        model.setVideoSize(downloader1.getDownloadInformation().getFile_size());
                    }
                }
                mList.add(model);
            }

        }


    }

    /**
     * Linear scan that returns true as soon as any downloader in the list has the given course id.
     * The caller's Integer is auto-unboxed into courseId.
     */
    private boolean hasItem(int courseId, List<Downloader> downloadSubjectInfoList) {
        boolean found = false;
        for (int i = 0; i < downloadSubjectInfoList.size(); i++) {
            if (downloadSubjectInfoList.get(i).getDownloadInformation().getCourse_id().intValue() == courseId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Copies the course fields from the downloader's information. The video size starts at zero,
     * and dealList then fills the model's list.
     */
    private DownloadSubjectModel getDownloadSubjectModel(Downloader downloader) {
        DownloadSubjectModel model = new DownloadSubjectModel();
        DownloadInformation information = downloader.getDownloadInformation();
        model.setCourseCover(information.getCourse_cover());
        model.setCourseId(information.getCourse_id());
        model.setCourseName(information.getCourse_name());
        model.setCourseType(information.getCourse_type());
        model.setVideoSize(0L);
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
    public int getContentViewLayoutResID() {
        return R.layout.fragment_mycache_success;
    }


    /**
     * No paging: every successful download is loaded in one pass.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }

    /**
     * Pull-to-refresh reruns the whole load from the service task map.
     */
    @Override
    public void onRefresh() {
        initTaskByAsync();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Detaches from MyActivity's edit, delete and select-all callbacks so they no longer reach
     * this fragment once its view is gone.
     */
    @Override
    public void onDestroyView() {
        ((MyActivity) getActivity()).setOnCacheControllerListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment is destroyed before the async service lookup returns; in that
        // case no finish listener was added.
        if (downloadService != null) {
            downloadService.removeFinishListener(this);
        }
    }

    //编辑模式切换
    @Override
    public void onEdit(boolean isEdit) {
        // Enters or leaves edit mode with every item deselected, and posts no count.
        dealList(isEdit, false);

    }

    //删除
    @Override
    public void onDelete() {
        // An empty selection only shows a toast. Otherwise the downloaders of each selected course
        // are flattened into one list for MyActivity's delete dialog, so two selected courses with
        // 3 and 2 videos give a list of 5.
        if (mSelectItem.size() == 0) {
            ToastUtil.show(getActivity(), "请选择视频");
        } else {
            List<Downloader> list = new ArrayList<>();
            for (DownloadSubjectModel model : mSelectItem) {
                list.addAll(model.getList());
            }
            ((MyActivity) getActivity()).deleteDialog(list);
        }

    }


    //全选
    @Override
    public void onChose(boolean isChoseAll) {
        // Select-all keeps edit mode on and marks every model selected or none, then posts the
        // counts: for 6 courses that is 6 of 6, or 0 of 6.
        dealList(true, isChoseAll);
        int size = mList.size();
        if (isChoseAll) {
            EventBus.getDefault().post(new CacheNumModel(size, size));
        } else {
            EventBus.getDefault().post(new CacheNumModel(0, size));
        }

    }

    /**
     * Its background step does nothing and returns null, so its only effect is to run the rebuild
     * later in onPostExecute.
     */
    class LoadDataClass extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Built on the main thread, where the adapter and the service's task map are read.
            initTask();
            mAdapter.notifyDataSetChanged();
            // Ends the refresh indicator after the grid is updated.
            recyclerView.setLoadComplete(true);

        }
    }


    /**
     * Reload entry point from the listener interfaces. It drops the selection first and reloads
     * only once the service is known.
     */
    @Override
    public void notifyDataSetChanged() {
        mSelectItem.clear();
        if (downloadService != null) {
            initTaskByAsync();
        }
    }

    /**
     * Overload that resets the edit and select flags on the existing models without reloading.
     * mSelectItem ends up holding every model when isChose is true and is empty otherwise.
     */
    private void dealList(boolean isEdit, boolean isChose) {
        mSelectItem.clear();
        for (DownloadSubjectModel downloadSubjectModel : mList) {
            downloadSubjectModel.setIsEdit(isEdit);
            downloadSubjectModel.setIsSelect(isChose);
            if (downloadSubjectModel.isSelect()) {
                mSelectItem.add(downloadSubjectModel);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finish and start-next callbacks from DownloadService both reload, so the grid shows the
     * current set of finished tasks.
     */
    @Override
    public void onDownFinish() {
        initTaskByAsync();
    }

    @Override
    public void onStartNext() {
        initTaskByAsync();
    }

    /**
     * Sets the image and texts shown by SuperRecyclerView's empty view when no course has a
     * finished download.
     */
    private void initEmptyView() {
        ImageView img_hint = (ImageView) recyclerView.getEmptyView().findViewById(R.id.img_hint);
        TextView textHintTitle = (TextView) recyclerView.getEmptyView().findViewById(R.id.textHintTitle);
        TextView textHintText = (TextView) recyclerView.getEmptyView().findViewById(R.id.textHintText);
        img_hint.setBackgroundResource(R.drawable.ic_no_cache_success);
        textHintTitle.setText("暂无缓存课程");
        textHintText.setText("在详情页可以点击缓存按钮进行缓存");
    }

}
