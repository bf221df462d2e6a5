/*
 * Lists the unfinished download tasks grouped by course, with an edit mode for selecting and
 * deleting them. The DownloadService is taken from the application or fetched asynchronously. init
 * then registers this fragment with MyActivity as its cache controller and with the service for
 * finish and start-next events. Every rebuild goes through initTask, which reads the service's
 * task map and regroups it through initData. The activity's edit, choose-all, delete and notify
 * calls then act on the grouped list and on mSelectDownloader, and each selection change posts a
 * CacheNumModel with the selected and total counts.
 */
package com.belvilin.componet.ui.fragment.me.item;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperExpandableRefreshFragment;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.download.Downloader;
import com.belvilin.bean.ExpandableDownloaderModel;
import com.belvilin.componet.adaper.MyCacheDownloadingAdapter;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.eventbus.CacheNumModel;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.recycler.SuperRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyCacheDownloadingFragment extends BaseSuperExpandableRefreshFragment implements MyActivity.OnCacheControllerListener, DownloadService.OnDownFinishListener {

    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;
    @ViewInject(id = R.id.tvMyCache)
    TextView tvMyCache;
    DownloadService downloadService;
    /**
     * Course groups shown by the adapter. They are cleared and refilled in place, so the instance
     * given to the adapter in init is the one that changes.
     */
    List<ExpandableDownloaderModel> mList;
    MyCacheDownloadingAdapter mAdapter;
    /**
     * Downloaders currently selected. This list goes to the activity's delete dialog and supplies
     * the selected count for CacheNumModel posts.
     */
    private List<Downloader> mSelectDownloader;
    /**
     * Number of downloaders placed into groups by the last rebuild; it is the total in every
     * CacheNumModel post.
     */
    int totalNum=0;
    @Override
    public void onActivityCreated(XSBaseActivity activity) {

        downloadService = XSApplication.getInstance().getDownLoadService();
        if (downloadService == null) {
            DownloadService.getInstanceAsync(activity, new DownloadService.GetInstanceCallback() {
                @Override
                public void onCallback(DownloadService downService) {
                    XSApplication.getInstance().setDownloadService(downService);
                    downloadService = downService;
                    init(activity);
                }
            });
        } else {
            init(activity);
        }

    }

    @Override
    protected boolean needExpandleAll() {
        return true;
    }

    /**
     * Runs once the service is known. It registers this fragment with MyActivity as cache
     * controller (undone in onDestroyView) and with the service (undone in onDestroy), then builds
     * the adapter over mList and the first grouped list.
     */
    private void init(Activity activity) {
        ((MyActivity) getActivity()).setOnCacheControllerListener(this);
        downloadService.addFinishListener(this);
        mList=new ArrayList<>();
        mSelectDownloader = new ArrayList<>();
        mAdapter = new MyCacheDownloadingAdapter(activity, mList);
        initTask(downloadService.getCurrentDownloadTask());
        initEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadService != null) {
            downloadService.removeFinishListener(this);
        }
    }

    private void initEvent() {
        tvMyCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyActivity) getActivity()).replaceFragment(R.id.mainContent, new MyCacheContentFragment());

            }
        });
        mAdapter.setOnItemClickListener(new MyCacheDownloadingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Downloader downloader) {
                // In edit mode a click toggles selection and keeps mSelectDownloader in step. For
                // example, selecting 2 of 5 tasks posts CacheNumModel(2, 5).
                if (downloader.isEdit()) {
                    downloader.setIsSelect(!downloader.isSelect());
                    mAdapter.notifyDataSetChanged();
                    if(downloader.isSelect()){
                        mSelectDownloader.add(downloader);
                    }else{
                        mSelectDownloader.remove(downloader);
                    }
                    EventBus.getDefault().post(new CacheNumModel(mSelectDownloader.size(),totalNum));
                } else {
                    // Outside edit mode the click acts on the task status. DOWNLOADING stops it, WAITING
                    // and STOP start it, ERROR restarts it, and any other status is ignored.
                    switch (downloader.getDownloadInformation().getStatus()) {
                        case DownloadService.DOWNLOADING:
                            downloadService.stop(downloader);
                            break;
                        case DownloadService.WAITING:
                            downloadService.start(downloader);
                            break;
                        case DownloadService.ERROR:
                            downloadService.restart(downloader);
                            break;
                        case DownloadService.STOP:
                            downloadService.start(downloader);
                            break;
                        default:
                            break;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Rebuilds the whole grouped list from the service's task map. It is called from refresh, from
     * finish and start-next events and after deletion, and synchronized keeps two rebuilds from
     * interleaving on mList and totalNum. The rebuild clears every selection flag, so the
     * selection list is emptied too.
     */
    private synchronized void initTask(Map<String, Downloader> list){
          totalNum=0;
          mSelectDownloader.clear();
        mList.clear();
          List<Downloader> innerList=new ArrayList<>();
          Iterator iter = list.entrySet().iterator();
          while (iter.hasNext()) {
              Map.Entry entry = (Map.Entry) iter.next();
              Downloader downloader = (Downloader) entry.getValue();
              downloader.getDownloadInformation();
              innerList.add(downloader);
          }
          initData(innerList);
          mAdapter.notifyDataSetChanged();
          // The whole task map is shown in one pass, so loading is marked complete and onMoreAsked
          // has nothing to do.
          recyclerView.setLoadComplete(true);
      }

    /**
     * Groups by course id, in the order each course first appears. For each downloader whose
     * course has no group yet, an inner scan collects every downloader of that course, resets its
     * edit and select flags and counts it into totalNum. Example: tasks A (course 5), B (7), C (5)
     * give group 5 with A and C, then group 7 with B, and totalNum 3. The nested scans make the
     * cost quadratic in the task count.
     */
    private void initData(List<Downloader> list) {
        mList.clear();
        // Holds one representative downloader per course already grouped; hasItem scans it.
        List<Downloader> downloadSubjectInfoList=new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!hasItem(list.get(i).getDownloadInformation().getCourse_id(), downloadSubjectInfoList)) {
                downloadSubjectInfoList.add(list.get(i));
                ExpandableDownloaderModel downloaderModel = new ExpandableDownloaderModel();
                downloaderModel.setClassId(list.get(i).getDownloadInformation().getCourse_id());
                downloaderModel.setTitle(list.get(i).getDownloadInformation().getCourse_name());
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(i).getDownloadInformation().getCourse_id().equals(list.get(j).getDownloadInformation().getCourse_id())) {
                        list.get(j).setIsEdit(false);
                        list.get(j).setIsSelect(false);
                        downloaderModel.getDownloaderList().add(list.get(j));
                        totalNum++;
                    }
                }
                mList.add(downloaderModel);
            }
        }
    }

    /**
     * Linear search of the representatives by course id. An empty list gives false, so the first
     * downloader always opens a group.
     */
    private boolean hasItem(int courseId, List<Downloader> downloadSubjectInfoList) {
        boolean found = false;
        for (int j = 0; j < downloadSubjectInfoList.size(); j++) {
            if ( downloadSubjectInfoList.get(j).getDownloadInformation().getCourse_id()==(courseId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private ExpandableDownloaderModel checkIsInList(int classId) {
        ExpandableDownloaderModel downloadSubjectInformationModel=null;
        for(ExpandableDownloaderModel model:mList){
            if(model.getClassId()==classId){
                downloadSubjectInformationModel=model;
                break;
            }
        }
        return downloadSubjectInformationModel;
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
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }

    @Override
    public void onRefresh() {
        if(downloadService!=null){
            initTask(downloadService.getCurrentDownloadTask());
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_mycache_downloading;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroyView() {
        ((MyActivity) getActivity()).setOnCacheControllerListener(null);
        super.onDestroyView();
    }

    @Override
    public void onEdit(boolean isEdit) {
        // Entering or leaving edit mode clears every selection.
        dealList(isEdit,false);
    }

    @Override
    public void onDelete() {
        // With an empty selection nothing is asked of the activity. Otherwise the live selection
        // list itself goes to the delete dialog.
        if (mSelectDownloader.size() == 0) {
            ToastUtil.show(getActivity(), "请选择视频");
            return;
        }
        ((MyActivity)getActivity()).deleteDialog(mSelectDownloader);
    }

    @Override
    public void onChose(boolean isChoseAll) {
        // dealList puts every row in edit mode with its select flag set to isChoseAll. The
        // selection therefore becomes all totalNum downloaders or none, matching the counts posted
        // below.
        dealList(true,isChoseAll);
        if(isChoseAll){
            EventBus.getDefault().post(new CacheNumModel(totalNum,totalNum));
        }else{

            EventBus.getDefault().post(new CacheNumModel(0,totalNum));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Called through the controller interface, for example after the activity deletes tasks.
        // The selection is emptied and the list rebuilt from the service's current map. Without
        // the service nothing is rebuilt.
        mSelectDownloader.clear();
        if(downloadService!=null){
            initTask(downloadService.getCurrentDownloadTask());
        }
    }

    private void dealList(boolean isEdit,boolean isChose){
        // The selection is rebuilt from the flags just set, so it holds every downloader when
        // isChose is true and none otherwise.
        mSelectDownloader.clear();
        for(ExpandableDownloaderModel model:mList){
            for(Downloader downloader:model.getDownloaderList()){
                downloader.setIsEdit(isEdit);
                downloader.setIsSelect(isChose);
                if(downloader.isSelect()){
                    mSelectDownloader.add(downloader);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownFinish() {
        // Both service events rebuild the whole list, which also drops any selection in progress.
        if(downloadService!=null){
            initTask(downloadService.getCurrentDownloadTask());
        }
    }

    @Override
    public void onStartNext() {
        if(downloadService!=null){
            initTask(downloadService.getCurrentDownloadTask());
        }
    }
}
