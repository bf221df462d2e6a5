/*
 * Shows the cached-videos screen: MyCacheSuccessFragment goes into the lower container, and above
 * it a header sums up the current download task. The DownloadService comes from the application
 * or, if it is not yet there, from an async callback that also stores it in the application. Only
 * then does init run, which registers this fragment for finish and start-next events and wires the
 * header click. onResume and those two events call initCurrentDownloader, which fills or hides the
 * header and attaches downloadStatusListener so the progress bar follows that task.
 */
package com.belvilin.componet.ui.fragment.me.item;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.download.Downloader;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.db.DownloadInformation;
import com.belvilin.utils.FileUtil;
import com.belvilin.utils.L;

import java.util.Iterator;
import java.util.Map;

public class MyCacheContentFragment extends XSBaseFragment implements DownloadService.OnDownFinishListener {

    @ViewInject(id = R.id.rlHeader)
    View rlHeader;
    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(id = R.id.tvCacheSize)
    TextView tvCacheSize;
    @ViewInject(id = R.id.cacheProgressBar)
    ProgressBar cacheProgressBar;
    @ViewInject(id = R.id.tvSize)
    TextView tvSize;
    DownloadService downloadService;
    MyCacheSuccessFragment fragment;

    private void init(Activity activity){
        downloadService.addFinishListener(this);
        initEvent();;
    }

    private void initEvent(){
        // replaceFragment swaps mainContent to MyCacheDownloadingFragment, whose my-cache link
        // swaps it back to a new instance of this fragment.
        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyActivity)getActivity()).replaceFragment(R.id.mainContent,new MyCacheDownloadingFragment());
                rlHeader.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Before the service arrives getCurrentDownloader returns null, so the header stays hidden
     * until a later resume or service event.
     */
    private void initCurrentDownloader(){
        Downloader downloader=getCurrentDownloader();
        if(downloader!=null){
            rlHeader.setVisibility(View.VISIBLE);
            DownloadInformation downloadInformation=downloader.getDownloadInformation();
            tvTitle.setText(downloadInformation.getPeriod_name());
            tvCacheSize.setText(FileUtil.FormetFileSize(downloadInformation.getFile_size()));
            // Shows the number of tasks in the service's map, not just the one displayed.
            tvSize.setText(downloadService.getCurrentDownloadTask().size()+"");
            // From here on, this task's onInformation calls drive the header's progress bar.
            downloader.setListener(downloadStatusListener);
        }else{
            rlHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Null while the service is still awaited.
        if (downloadService != null) {
            downloadService.removeFinishListener(this);
        }
        super.onDestroy();
    }

    /**
     * Only onInformation does anything here. Status changes reach the header only through
     * onDownFinish and onStartNext.
     */
    Downloader.DownloadStatusListener downloadStatusListener=new Downloader.DownloadStatusListener(){

        @Override
        public void onStart(final String downloadingLocalUrl){

        }

        @Override
        public void onStop(int status) {

        }

        @Override
        public void onInformation(final long current,final long max) {
            // Byte counts are cast to int for the ProgressBar. max is set before progress so the
            // progress is measured against the new range and not clamped to the old one.
            cacheProgressBar.setMax((int) max);
            cacheProgressBar.setProgress((int) current);
            L.e("myCache", "myCache--" + current + "---" + max);

        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onSuccess() {

        }
    };

    // 优先返回正在下载的任务，没有则返回最后一个任务
    private Downloader getCurrentDownloader(){
        // Each visited entry becomes the candidate, so if no task is DOWNLOADING, the last entry
        // in the map's iteration order is returned. An entry without DownloadInformation never
        // triggers the break, but it can still be that last entry.
        Downloader downloader=null;
        if(downloadService!=null){
            Map<String, Downloader> list = downloadService.getCurrentDownloadTask();
            if (list.size() == 0) {
                return null;
            }
            Iterator iter = list.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Downloader mDownloader = (Downloader) entry.getValue();
                downloader=mDownloader;
                if(mDownloader.getDownloadInformation()!=null
                        &&mDownloader.getDownloadInformation().getStatus()== DownloadService.DOWNLOADING) {
                    break;
                }
            }
        }
        return downloader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState,View rootView,XSBaseActivity activity) {
        fragment=new MyCacheSuccessFragment();
        ((MyActivity)activity).replaceFragment(R.id.mainSuccessContent,fragment);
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
    public void onResume() {
        super.onResume();
        initCurrentDownloader();

    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.fragment_mycache_content;
    }

    @Override
    public void onDownFinish() {
        initCurrentDownloader();
    }

    @Override
    public void onStartNext() {
        initCurrentDownloader();
    }
}
