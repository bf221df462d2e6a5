/*
 * Shows how much cached video is stored against the free space on the storage and drives the edit,
 * delete and select-all buttons of a cache list held in a child fragment. Setup runs once a
 * DownloadService is available. It then places MyCacheContentFragment, listens for download events
 * and for EventBus selection counts, and passes each button press to the listener that MyActivity
 * holds. isEdit and isChoseAll keep the button labels in step with that listener, and each reset
 * path clears both before calling dealBtn.
 */
package com.belvilin.componet.ui.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.componet.ui.fragment.me.item.MyCacheContentFragment;
import com.belvilin.eventbus.CacheNumModel;
import com.belvilin.utils.FileUtil;
import com.belvilin.utils.PreferencesUtil;
import com.belvilin.utils.StorageUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MyCacheFragment extends XSBaseFragment implements MyActivity.OnFragmentChangeListener, DownloadService.OnDownFinishListener {
	@ViewInject(id = R.id.progressBar) ProgressBar progressBar;
	@ViewInject(id = R.id.tvCache) TextView tvCache;
	@ViewInject(id = R.id.tvEdit) TextView tvEdit;
	@ViewInject(id = R.id.tvDelete) TextView tvDelete;
	@ViewInject(id = R.id.tvChose) TextView tvChose;
	DownloadService downloadService;

	private boolean isEdit = false;
	private boolean isChoseAll = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
		// The application-wide instance is reused when present, so init runs either at once or
		// later from the async callback.
		downloadService = XSApplication.getInstance().getDownLoadService();
		if(downloadService==null){
			// the service is not bound yet: wait for it before initialising
			DownloadService.getInstanceAsync(getActivity(), new DownloadService.GetInstanceCallback() {
				@Override
				public void onCallback(DownloadService service) {
					XSApplication.getInstance().setDownloadService(service);
					downloadService = service;
					init();

				}
			});
		}else{
			init();
		}

	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.fragment_mycache;
	}

	public void onEvent(CacheNumModel model) {
        dealCacheNum(model.getCurrent(),model.getTotal());
	}

	@Override
	public void onResume() {
		super.onResume();
		((MyActivity) getActivity()).setOnFragmentChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(downloadService!=null){
			// Guarded because the service may still be unset if the async lookup has not answered
			// yet.
			downloadService.removeFinishListener(this);
		}
		EventBus.getDefault().unregister(this);
		((MyActivity) getActivity()).setOnFragmentChangeListener(null);
	}

	/**
	 * Must run only after downloadService is set, because its first step registers this fragment
	 * as a finish listener on it.
	 */
	private void init() {
		downloadService.addFinishListener(this);
		((MyActivity) getActivity()).replaceFragment(R.id.mainContent, new MyCacheContentFragment());
		EventBus.getDefault().register(this);
		// Delete and select-all stay disabled until edit mode is turned on through dealBtn.
		tvDelete.setEnabled(false);
		tvChose.setEnabled(false);
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivity.OnCacheControllerListener listener = ((MyActivity) getActivity()).getListener();
				if (listener != null) {
					// Entering or leaving edit mode always clears select-all, so dealBtn then
					// shows "全选". The toggle only happens when MyActivity has a listener, which
					// keeps the label in step with the list.
					isEdit = !isEdit;
					isChoseAll = false;
					listener.onEdit(isEdit);
                    dealBtn(isEdit);
				}
			}
		});
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivity.OnCacheControllerListener listener = ((MyActivity) getActivity()).getListener();
				if (listener != null) {
					listener.onDelete();
				}
			}
		});
		tvChose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivity.OnCacheControllerListener listener = ((MyActivity) getActivity()).getListener();
				if (listener != null) {
					isChoseAll = !isChoseAll;
					listener.onChose(isChoseAll);
				}
			}
		});
		updateProgressText();
	}

	/**
	 * Sets the Delete label back to plain "删除" without a count; dealCacheNum adds the count again
	 * on the next CacheNumModel event. The select-all label comes from the isChoseAll field, not
	 * from the parameter.
	 */
	private void dealBtn(boolean isEdit) {
        tvEdit.setSelected(isEdit);
        tvDelete.setSelected(isEdit);
        tvChose.setSelected(isEdit);
		tvDelete.setEnabled(isEdit);
		tvChose.setEnabled(isEdit);
		if (isEdit) {
			tvEdit.setText("取消");
		} else {
			tvEdit.setText("编辑");
		}
		tvDelete.setText("删除");
		if (isChoseAll) {
			tvChose.setText("全不选");
		} else {
			tvChose.setText("全选");
		}
	}

	/**
	 * For example, current 3 and total 3 set isChoseAll and show "全不选" and "删除(3)". With 0 of 0
	 * the counts are also equal, so the label becomes "全不选" while Delete shows no count.
	 */
	private void dealCacheNum(int current,int total){
		if(current==total){
			isChoseAll=true;
			tvChose.setText("全不选");
		}else{
			isChoseAll=false;
			tvChose.setText("全选");
		}
		if(current>0){
			tvDelete.setText("删除(" + current + ")");
		}else{
			tvDelete.setText("删除");
		}
	}

	@Override
	public void onChange(String tag) {
		// Called on a tab change, so edit mode is always left and the buttons are reset.
		isEdit = false;
		isChoseAll = false;
		dealBtn(isEdit);
	}

	@Override
	public void notifyDataSetChanged() {
		MyActivity.OnCacheControllerListener listener = ((MyActivity) getActivity()).getListener();
		// If no listener is set, nothing is reset and the storage text is not refreshed.
		if (listener != null) {
			isEdit = false;
			isChoseAll = false;
			dealBtn(isEdit);
			updateProgressText();
			listener.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownFinish() {
		updateProgressText();
	}

	@Override
	public void onStartNext() {
		updateProgressText();
	}

	private void updateProgressText() {
		updateUseStorageProgress();
	}

	private void updateUseStorageProgress() {
		// The preference "videopath" overrides the SDK download directory, and the same path is
		// used for both the used size and the free-space query.
		String path = PreferencesUtil.getInstance(getActivity()).getValue("videopath", PolyvSDKClient.getInstance().getDownloadDir()
				.getPath());
		long downSize = 0;
		try {
			File file = new File(path);
		    downSize = FileUtil.getFileSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// progress bar works in megabytes
        int megaByte=1024*1024;
		// This is the available space, not the total capacity, so the bar shows cached megabytes
		// against free megabytes.
		long totalSize = StorageUtil.getSDAvailableSize(getActivity(), path);
		// Integer division truncates. For example, 1610612736 bytes free gives a max of 1536, and
		// anything under 1 MB gives 0.
		int max = (int) (totalSize/megaByte);
		int progress = (int) (downSize/megaByte);
		String sizeString = "已缓存%1$s" + " 可用空间%2$s";
		sizeString = String.format(sizeString, FileUtil.FormetFileSize(downSize), FileUtil.FormetFileSize(totalSize));
		tvCache.setText(sizeString);
		progressBar.setMax(max);
		progressBar.setProgress(progress);
	}
}
