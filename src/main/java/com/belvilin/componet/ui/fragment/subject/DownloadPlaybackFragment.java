/*
 * Dialog fragment that lets the user pick either a class or the live playback list of one course,
 * shows its periods, and starts, stops, restarts or deletes their video downloads at a chosen
 * definition. Startup waits for the shared DownloadService, then init builds the adapters, reads
 * the course arguments and loads the class categories. The chosen category decides whether
 * playback periods or class periods fill mList. Both period loads pass through getVideoMsg, which
 * joins the video ids and asks VideoServiceImpl for per-video details before the list is redrawn.
 * The field target records which source mList holds, and paging and refresh act on it.
 */
package com.belvilin.componet.ui.fragment.subject;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshDialogFragment;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.download.Downloader;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.bean.CourseClassDataModel;
import com.belvilin.bean.CourseClassListModel;
import com.belvilin.bean.CourseClassModel;
import com.belvilin.bean.Link;
import com.belvilin.bean.PLVideoMsgModel;
import com.belvilin.componet.adaper.ChoseClassCategoryAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class DownloadPlaybackFragment extends BaseSuperRefreshDialogFragment implements View.OnClickListener {

	@ViewInject(id = R.id.ivClose)
	ImageView ivClose;
	@ViewInject(id = R.id.recyclerView)
	SuperRecyclerView recyclerView;
	@ViewInject(id = R.id.radioGroup)
	RadioGroup radioGroup;
	@ViewInject(id = R.id.rbLow)
	RadioButton rbLow;
	@ViewInject(id = R.id.rbHigh)
	RadioButton rbHigh;
	@ViewInject(id = R.id.rbSuper)
	RadioButton rbSuper;
	@ViewInject(id = R.id.listView)
	ExpandableListView listView;

	/**
	 * Read from the arguments in initParams; Bundle.getInt yields 0 when the key is absent, so a
	 * missing id stays 0.
	 */
	private int mCourse_Id = 0;// 科目Id
	private int mCourse_Type = 0;

	private String mCourse_Name;// 科目名称
	private String mCourse_Cover;// 科目封面

	/**
	 * Set only by dealClassCategory; assignDownloader attaches both to every new download, so they
	 * must describe the class currently shown.
	 */
	private String mClassDesc;
	private int mClassId;
	/**
	 * Periods on screen, shared with mAdapter and with the video-detail callback; it is refilled
	 * in place with clear and addAll rather than replaced.
	 */
	List<BasePeriodModel> mList;
	/**
	 * Class categories for the expandable list; after loadAllClassCategory it always ends with the
	 * playback entry whose id is -1.
	 */
	private List<CourseClassModel> mClassList;

	SubjectServiceImpl service;
	VideoServiceImpl videoService;

	ChoseDownloadAdapter mAdapter;
	ChoseClassCategoryAdapter choseClassCategoryAdapter;

	/**
	 * The bundle must carry the SubjectDetailActivity course keys that initParams reads.
	 */
	public static DownloadPlaybackFragment getInstance(Bundle bundle) {
		DownloadPlaybackFragment fragment = new DownloadPlaybackFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	DownloadService downloadService;

	@Override
	public void onActivityCreated(Bundle savedInstanceState,
			final XSBaseActivity activity) {
		// When the service is not ready yet, init runs only after the async lookup calls back, and
		// the list gets its adapter then. Otherwise it runs at once.
		downloadService = XSApplication.getInstance().getDownLoadService();
		if (downloadService == null) {
			DownloadService.getInstanceAsync(activity,
					new DownloadService.GetInstanceCallback() {
						public void onCallback(DownloadService service) {
							XSApplication.getInstance()
									.setDownloadService(service);
							downloadService = service;
							init(activity);
							recyclerView.setAdapter(mAdapter);
						}
					});
		} else {
			init(activity);
		}

	}

	/**
	 * Order matters: adapters and lists exist before initEvent attaches listeners to them, and the
	 * arguments are read before loadAllClassCategory uses mCourse_Id.
	 */
	private void init(Activity activity) {
		service = new SubjectServiceImpl();
		videoService = new VideoServiceImpl();
		mList = new ArrayList<>();
		mClassList = new ArrayList<>();
		mAdapter = new ChoseDownloadAdapter(activity, mList, videoService);
		choseClassCategoryAdapter = new ChoseClassCategoryAdapter(activity,
				mClassList);
		listView.setAdapter(choseClassCategoryAdapter);
		initParams();
		initEvent();
		loadAllClassCategory();
	}

	private void initParams() {
		mCourse_Id = getArguments().getInt(SubjectDetailActivity.COURSE_ID);
		mCourse_Type = getArguments().getInt(SubjectDetailActivity.COURSE_TYPE);
		mCourse_Name = getArguments().getString(
				SubjectDetailActivity.COURSE_NAME);
		mCourse_Cover = getArguments().getString(
				SubjectDetailActivity.COURSE_COVER);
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
	 * Marks whether mList holds live playback periods, which can page, or one class's periods,
	 * which load in one call.
	 */
	private enum targetType {
		playback, innerClass
	};

	private targetType target = targetType.playback;

	/**
	 * A null result means success here: the playback periods replace mList, details are fetched,
	 * and target switches to playback.
	 */
	XSCallback callback = new XSCallback() {
		@Override
		public void onCall(Result result) {
			if (result == null) {
				mList.clear();
				mList.addAll(service.getPlaybackPeriodList());
				getVideoMsg(mList);
				target = targetType.playback;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivClose:
			dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Does nothing when no user is logged in; the task starts only if the service accepts it,
	 * since addTask may return null.
	 */
	private void doDownloader(BasePeriodModel period, final int position) {
		if (XSApplication.getInstance().getAccount().isLogin()) {
			Downloader downloader = assignDownloader(period, position);
			if (downloader != null) {
				downloader = downloadService.addTask(downloader);
				if (downloader != null) {
					downloadService.start(downloader);
				}
			}
		}
	}

	private Downloader assignDownloader(BasePeriodModel period, final int position) {
		Downloader downloader = null;
		if (downloadService != null) {
			// The size and definition come from the global cache definition, so the radio buttons
			// decide which file is downloaded.
			Long fileSize = DefinitionManager
					.getCacheDefinitionFileSize(period.getPlVideoMsgModel());
			downloader = downloadService.getDownloadNewInstance(mCourse_Cover,
					mCourse_Name, fileSize,
					DefinitionManager.getCacheDefinition(), mCourse_Id,
					mCourse_Type, period.getVideo_url(),
					period.getPeriodName(), mClassId, mClassDesc,
					2, period.getPeriodId(), position);
		}
		return downloader;
	}

	/**
	 * First page of playback periods, 20 per page, for the current course.
	 */
	private void loadPlaybackPeriod() {
		service.loadVipSubjectPlayBackModels(getActivity(), callback,
				mCourse_Id, 1, 20, true);
	}

	/**
	 * The service keeps the paging state, so this only works after loadPlaybackPeriod has run.
	 */
	private void loadPlaybackPeriodNextPage() {
		service.loadVipSubjectPlayBackNextPageModels(getActivity(), callback);
	}

	/**
	 * Builds a comma list of video ids: for ids a and b the loop makes ",a,b", and the leading
	 * comma is cut to give "a,b".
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
		// An empty list leaves vids empty, so the adapter is redrawn and a toast says there is
		// nothing to cache, with no detail request.
		if (TextUtils.isEmpty(vids)) {
			mAdapter.notifyDataSetChanged();
			ToastUtil.show(getActivity(), "暂无课时可以缓存");
		} else {
			getVideoMsgFromVids(vids);
		}

	}

	/**
	 * No link or no next page marks loading as complete, which stops further load-more requests.
	 */
	private void dealNextPage(Link link) {
		if (link == null || link.getNext() == null) {
			recyclerView.setLoadComplete(true);
		} else {
			recyclerView.setLoadComplete(false);
		}
	}

	private void getVideoMsgFromVids(String link) {
		// An answer that comes after mList took another class's periods is dropped.
		final List<BasePeriodModel> periods = new ArrayList<>(mList);
		videoService.getVideoMsg(getActivity(), new XSCallback() {
			public void onCall(Result result) {
				if (result == null && periods.equals(mList)) {
					List<PLVideoMsgModel> vlist = videoService
							.getPlVideoMsgModelList();
					assignToList(vlist);
					mAdapter.notifyDataSetChanged();
					// Only playback has paging; class periods always end the list.
					if (target == targetType.playback) {
						dealNextPage(service.getVipPlaybackSubjectLink());
					} else {
						dealNextPage(null);
					}
				}
			}
		}, link);
	}

	/**
	 * Pairs details with periods by position, so the i-th answer must belong to the i-th id joined
	 * in getVideoMsg.
	 */
	private void assignToList(List<PLVideoMsgModel> vlist) {
		int size = vlist.size();
		for (int i = 0; i < size; i++) {
			PLVideoMsgModel vmodel = vlist.get(i);
			mList.get(i).setPlVideoMsgModel(vmodel);
		}

	}

	private void initEvent() {
		ivClose.setOnClickListener(this);
		// Checked before the listener is attached, so restoring the saved definition does not call
		// notifyDefinition.
		checkRadioButton(radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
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
						default:
							break;
						}
					}
				});

		mAdapter.setOnItemClickListener(new ChoseDownloadAdapter.OnItemClickListener() {
			public void onItemClick(BasePeriodModel period,
					Downloader downloader, int position) {
				// The period's status picks the action: running downloads stop, waiting or stopped
				// ones start, failed ones restart, not-yet-cached ones are created, and finished
				// ones ask for deletion.
				switch (period.getDownloadStatus()) {
				case DownloadService.DOWNLOADING:
					downloadService.stop(downloader);
					break;
				case DownloadService.WAITING:
					downloadService.start(downloader);
					break;
				case DownloadService.CACHE:
					doDownloader(period, position);
					break;
				case DownloadService.SUCCESS:
					deleteDialog(downloader);
					ToastUtil.show(getActivity(), "提示删除");
					break;
				case DownloadService.NO_CACHE:
					ToastUtil.show(getActivity(), "无资源");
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
				// Redraws after every click so the row shows the new status.
				mAdapter.notifyDataSetChanged();
			}
		});
		choseClassCategoryAdapter
				.setOnChildClickListener(new ChoseClassCategoryAdapter.OnChildClickListener() {

					@Override
					public void onChildClick(CourseClassModel courseClassModel) {
						dealClassCategory(courseClassModel);
					}
				});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				// With at most one category, which is only the playback entry, the click is
				// consumed and the group never expands.
				if (mClassList == null || mClassList.size() <= 1) {
					return true;
				}
				return false;
			}
		});
	}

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
		default:
			break;
		}
	}

	/**
	 * The definition is stored globally. It also becomes the definition given to new downloads in
	 * assignDownloader.
	 */
	private void notifyDefinition(int definition) {
		DefinitionManager.setCacheDefinition(definition);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Paging applies only to playback; for class periods this is ignored.
	 */
	@Override
	public void onMoreAsked(int overallItemsCount, int itemsBeforeMore,
			int maxLastVisiblePosition) {
		if (target == targetType.playback) {
			loadPlaybackPeriodNextPage();
		}
	}

	/**
	 * Reloads whichever source target says is on screen.
	 */
	@Override
	public void onRefresh() {
		if (target == targetType.innerClass) {
			loadClassPeriod();
		} else {
			loadPlaybackPeriod();
		}
	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.fragment_download_playback;
	}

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
				// Deletion runs on a background thread; the dialog closes at once without waiting
				// for it.
				new DeleteAsyncTask(downloader).execute();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The playback entry is appended after any loaded classes, and on failure it is the only one.
	 * A class list is shown at full opacity only when the server's current class has a
	 * description; otherwise the list is dimmed and playback is chosen.
	 */
	private void loadAllClassCategory() {
		service.loadAllDLClassCategory(getActivity(), mCourse_Id,
				new XSCallback() {
					@Override
					public void onCall(Result result) {
						CourseClassModel dummy = getDefaultCourseClassModel();
						if (result == null) {
							CourseClassDataModel data = service
									.getCourseClassModel();
							CourseClassListModel classData = data.getData();
							if (classData != null
									&& classData.getItems() != null) {
								mClassList.addAll(data.getData().getItems());
							}
							mClassList.add(dummy);
							if (classData != null
									&& classData.getItems() != null
									&& classData.getItems().size() > 0) {
								if (!TextUtils.isEmpty(classData.getCurrent()
										.getDesc())) {
									listView.setAlpha(1.0f);
									dealClassCategory(classData.getCurrent());
								} else {
									listView.setAlpha(0.6f);
									dealClassCategory(dummy);
								}
							} else {
								listView.setAlpha(0.6f);
								dealClassCategory(dummy);
							}

						} else {
							listView.setAlpha(0.6f);
							mClassList.add(dummy);
							dealClassCategory(dummy);
						}

					}
				});
	}

	/**
	 * Stores the class id and description that assignDownloader attaches to new downloads. Id -1
	 * loads playback, and any other id loads that class's periods.
	 */
	private void dealClassCategory(CourseClassModel model) {
		choseClassCategoryAdapter.setSelectId(model.getId());
		choseClassCategoryAdapter.setTitle(model.getDesc());
		// Collapses the category group so the list closes after a pick.
		listView.collapseGroup(0);
		mClassId = model.getId();
		mClassDesc = model.getDesc();
		choseClassCategoryAdapter.notifyDataSetChanged();
		if (model.getId() == -1) {
			loadPlaybackPeriod();
		} else {
			loadClassPeriod();
		}
	}

	private void loadClassPeriod() {
		service.loadAllDLClass(getActivity(), mCourse_Id, mClassId,
				new XSCallback() {
					@Override
					public void onCall(Result result) {
						if (result == null) {
							mList.clear();
							mList.addAll(service.getClassPeriod());
							getVideoMsg(mList);
							target = targetType.innerClass;
						}
					}
				});
	}

	/**
	 * Id -1 is the value dealClassCategory treats as playback.
	 */
	private CourseClassModel getDefaultCourseClassModel() {
		CourseClassModel dummy = new CourseClassModel();
		dummy.setDesc("直播回放");
		dummy.setId(-1);
		return dummy;
	}

	/**
	 * Deletes one download off the main thread, then shows a toast and redraws on the main thread.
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
