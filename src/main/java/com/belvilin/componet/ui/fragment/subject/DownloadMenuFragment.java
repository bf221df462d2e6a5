/*
 * Shows a dialog listing a course's periods for offline caching, with a choice of video definition
 * and per-row download actions. onActivityCreated gets the app-wide DownloadService, creating it
 * asynchronously if needed, and then runs init. init reads the arguments, takes the period list
 * from the subject service, wires the listeners and loads the first page. The load callback
 * gathers video ids from the list, fetches their video info, attaches each result to the period at
 * the same index, and then updates paging and redraws. Row clicks branch on each period's download
 * status.
 */
package com.belvilin.componet.ui.fragment.subject;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshDialogFragment;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.app.download.Downloader;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.bean.Link;
import com.belvilin.bean.PLVideoMsgModel;
import com.belvilin.componet.adaper.ChoseDownloadAdapter;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.service.impl.VideoServiceImpl;
import com.belvilin.utils.DefinitionManager;
import com.belvilin.utils.ToastUtil;
import com.belvilin.utils.XSVideoUtil;
import com.belvilin.widget.XSDialog;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.List;

public class DownloadMenuFragment extends BaseSuperRefreshDialogFragment implements
		View.OnClickListener {

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;// 标题名称
	@ViewInject(id = R.id.ivClose)
	ImageView ivClose;// 关闭按钮
	@ViewInject(id = R.id.recyclerView)
	SuperRecyclerView recyclerView;
	@ViewInject(id = R.id.radioGroup)
	RadioGroup radioGroup;// 清晰度按钮
	@ViewInject(id = R.id.rbHigh)
	RadioButton rbHigh;// 清晰度按钮
	@ViewInject(id = R.id.rbLow)
	RadioButton rbLow;// 清晰度按钮
	@ViewInject(id = R.id.rbSuper)
	RadioButton rbSuper;// 清晰度按钮
	ChoseDownloadAdapter mAdapter;

	SubjectServiceImpl service;
	VideoServiceImpl videoService;
	List<BasePeriodModel> mList;

	/**
	 * Both course fields default to 0 until initParams reads them. The course type decides,
	 * through isVip, whether the VIP or the open service calls are used.
	 */
	private int mCourse_Id = 0;
	private int mCourse_Type = 0;
	private String mCourse_Name;// 课程名称
	private String mCourse_Cover;

	/**
	 * The bundle should carry the four SubjectDetailActivity keys read in initParams. A missing
	 * int key reads as 0 and a missing string key reads as null.
	 */
	public static DownloadMenuFragment getInstance(Bundle bundle) {
		DownloadMenuFragment fragment = new DownloadMenuFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	DownloadService downloadService;

	@Override
	public void onActivityCreated(Bundle savedInstanceState,
			final XSBaseActivity activity) {
		downloadService = XSApplication.getInstance().getDownLoadService();
		if (downloadService == null) {
			// The download service may not exist yet. init waits until it is created and stored,
			// so the click handlers never see it unset; the list only gets its adapter then.
			DownloadService.getInstanceAsync(activity,
					new DownloadService.GetInstanceCallback() {
						@Override
						public void onCallback(DownloadService service) {
							XSApplication.getInstance().setDownloadService(service);
							downloadService = service;
							init(activity);
							recyclerView.setAdapter(mAdapter);
						}
					});
		} else {
			init(activity);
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

	/**
	 * The order matters here. initParams must run before initList because isVip reads
	 * mCourse_Type, and initList must run before initEvent because initEvent attaches a listener
	 * to mAdapter.
	 */
	private void init(Activity activity) {
		tvTitle.setText("视频课时");
		service = new SubjectServiceImpl();
		videoService = new VideoServiceImpl();
		initParams();
		initList();
		initEvent();
		loadDataFromNet();
	}

	private void initParams() {
		mCourse_Id = getArguments().getInt(SubjectDetailActivity.COURSE_ID);
		mCourse_Type = getArguments()
				.getInt(SubjectDetailActivity.COURSE_TYPE);
		mCourse_Name = getArguments().getString(SubjectDetailActivity.COURSE_NAME);
		mCourse_Cover = getArguments()
				.getString(SubjectDetailActivity.COURSE_COVER);
	}

	private void initList() {
		if (isVip()) {
			mList = service.getVipPeriodList();
		} else {
			mList = service.getOpenPeriodList();
		}
		mAdapter = new ChoseDownloadAdapter(getActivity(), mList, videoService);
	}

	private void initEvent() {
		ivClose.setOnClickListener(this);
		// The stored definition is checked before the change listener is attached, so restoring it
		// does not call notifyDefinition or write the value back.
		checkRadioButton(radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids map to definitions as low 1, high 2 and super 3, the same mapping
				// checkRadioButton uses in reverse.
				switch (checkedId) {
				case R.id.rbLow:
					notifyDefinition(1);
					break;
				case R.id.rbHigh:
					notifyDefinition(2);
					break;
				case R.id.rbSuper:
					notifyDefinition(3);
					break;
				}
			}
		});
		mAdapter
				.setOnItemClickListener(new ChoseDownloadAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(BasePeriodModel model,
							Downloader downloader, int position) {
						switch (model.getDownloadStatus()) {
						// Statuses WAITING and STOP both start the task. Any status not listed
						// does nothing except the refresh below.
						case DownloadService.NO_CACHE:
							ToastUtil.show(getActivity(), "无资源");
							break;
						case DownloadService.WAITING:
							downloadService.start(downloader);
							break;
						case DownloadService.STOP:
							downloadService.start(downloader);
							break;
						case DownloadService.CACHE:
							doDownloader(model, position);
							break;
						case DownloadService.SUCCESS:
							deleteDialog(downloader);
							break;
						case DownloadService.DOWNLOADING:
							downloadService.stop(downloader);
							break;
						case DownloadService.ERROR:
							downloadService.restart(downloader);
							break;
						default:
							break;
						}
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Nothing happens when the account is not logged in. The task is also not started if building
	 * it or adding it to the service yields null.
	 */
	private void doDownloader(BasePeriodModel model, int position) {
		if (XSApplication.getInstance().getAccount().isLogin()) {
			Downloader downloader = assignDownloader(model, position);
			if (downloader != null) {
				downloader = downloadService.addTask(downloader);
				if (downloader != null) {
					downloadService.start(downloader);
				}
			}
		}
	}

	/**
	 * Returns null when no download service is set. The size comes from the period's video info
	 * for the cached definition, which is attached only after getVideoMsgFromVids succeeds.
	 */
	private Downloader assignDownloader(BasePeriodModel model, int position) {
		Downloader downloader = null;
		if (downloadService != null) {
			Long size = DefinitionManager.getCacheDefinitionFileSize(model
					.getPlVideoMsgModel());
			downloader = downloadService.getDownloadNewInstance(mCourse_Cover,
					mCourse_Name, size,
					DefinitionManager.getCacheDefinition(),
					mCourse_Id,
					mCourse_Type,
					model.getVideo_url(),
					model.getPeriodName(),
					0,
					"",
					1,
					model.getPeriodId(),position);
		}
		return downloader;
	}

	/**
	 * Any stored definition other than 1, 2 or 3 leaves every button unchecked.
	 */
	private void checkRadioButton(RadioGroup rg) {
		int definition = DefinitionManager.getCacheDefinition();
		switch (definition) {
		case 1:
			rg.check(R.id.rbLow);
			break;
		case 2:
			rg.check(R.id.rbHigh);
			break;
		case 3:
			rg.check(R.id.rbSuper);
			break;
		}
	}

	/**
	 * The choice is stored globally through DefinitionManager, so later assignDownloader calls and
	 * any row that reads it use the new definition.
	 */
	private void notifyDefinition(int definition) {
		DefinitionManager.setCacheDefinition(definition);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The delete starts only when the user confirms, and it runs on a DeleteAsyncTask rather than
	 * on the UI thread.
	 */
	private void deleteDialog(final Downloader downloader) {
		final XSDialog dialog = new XSDialog(getActivity());
		dialog.setTitle("是否删除该视频?");
		dialog.setOnClickCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnClickYesListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DeleteAsyncTask(downloader).execute();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.fragment_download_menu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			this.dismiss();
			break;
		}
	}

	private void loadDataFromNet() {
		if (isVip()) {
			// Both branches pass the shared callback, so the first page and later pages go through
			// the same getVideoMsg path.
			service.loadVipSubjectCourseModels(getActivity(), callback,
					mCourse_Id, 1, 12, true);
		} else {
			service.loadOpenSubjectCourseModels(getActivity(), callback,
					mCourse_Id, 1, 12, true);
		}
	}

	/**
	 * A non-null next link keeps loading enabled so onMoreAsked can fire again. A null link, or a
	 * link with no next page, marks the list complete.
	 */
	private void dealNextPage(Link link) {
		if (link != null && link.getNext() != null) {
			recyclerView.setLoadComplete(false);
		} else {
			recyclerView.setLoadComplete(true);
		}
	}

	private void dealNextPage() {
		if (isVip()) {
			dealNextPage(service.getVipCourseLink());
		} else {
			dealNextPage(service.getOpenCourseLink());
		}

	}

	private boolean isVip() {
		return mCourse_Type == Constants.VIP;
	}

	/**
	 * A null result is treated as success. A non-null result is ignored, so the list is not
	 * refreshed.
	 */
	XSCallback callback = new XSCallback() {

		@Override
		public void onCall(Result result) {
			if (result == null) {
				getVideoMsg(mList);
			}
		}
	};

	/**
	 * Ids are joined with a leading comma and the first character is then dropped. For example,
	 * ids a and b give ",a,b", which becomes "a,b". An empty list gives "", which triggers the
	 * "nothing to cache" toast. A single blank id gives ",", which strips to "" and takes the same
	 * branch.
	 */
	private void getVideoMsg(List<BasePeriodModel> list) {
		String vids = "";
		for (int i = 0; i < list.size(); i++) {
			String vid = XSVideoUtil.getVid(list.get(i).getVideo_url());
			vids = vids + "," + vid;
		}
		if (vids.indexOf(",") != -1) {
			vids = vids.substring(1, vids.length());
		}
		if (TextUtils.isEmpty(vids)) {
			mAdapter.notifyDataSetChanged();
			ToastUtil.show(getActivity(), "暂无课时可以缓存");
		} else {
			getVideoMsgFromVids(vids);
		}
	}

	/**
	 * No page argument is passed here, unlike loadDataFromNet. After each page, getVideoMsg runs
	 * over whatever mList holds at that point.
	 */
	private void loadNextPage() {
		if (isVip()) {
			service.loadVipSubjectCourseNextPageModels(getActivity(), callback);
		} else {
			service.loadOpenSubjectCourseNextPageModels(getActivity(), callback);
		}
	}

	/**
	 * The counts are not used; any request for more simply loads the next page.
	 */
	@Override
	public void onMoreAsked(int overallItemsCount, int itemsBeforeMore,
			int maxLastVisiblePosition) {
		loadNextPage();
	}

	@Override
	public void onRefresh() {
		loadDataFromNet();
	}

	/**
	 * On success, the video info is attached to the periods, paging is updated from the service's
	 * current link, and the rows are redrawn. A failure leaves the list unchanged.
	 */
	private void getVideoMsgFromVids(String vids) {
		videoService.getVideoMsg(getActivity(), new XSCallback() {

			@Override
			public void onCall(Result result) {
				if (result == null) {
					List<PLVideoMsgModel> list = videoService
							.getPlVideoMsgModelList();
					assignToList(list);
					dealNextPage();
					mAdapter.notifyDataSetChanged();
				}
			}
		}, vids);
	}

	/**
	 * Matching is by position: the i-th video info goes to the i-th period. mList must therefore
	 * hold at least as many entries as the returned list, in the same order as the ids sent.
	 */
	private void assignToList(List<PLVideoMsgModel> list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			PLVideoMsgModel model = list.get(i);
			mList.get(i).setPlVideoMsgModel(model);
		}
	}

	/**
	 * The delete runs in doInBackground off the UI thread. onPostExecute then runs on the UI
	 * thread to show the toast and redraw the rows.
	 */
	public class DeleteAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		private Downloader mDownloader;

		public DeleteAsyncTask(Downloader downloader) {
			mDownloader = downloader;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			downloadService.delete(mDownloader);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			ToastUtil.show(getActivity(), "删除成功");
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}
}
