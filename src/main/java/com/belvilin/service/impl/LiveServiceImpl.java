/*
 * Loads live-course lists, categories, student lists and detail records from the server, holding
 * each result in a field that getters expose once the caller's XSCallback fires. Callbacks receive
 * null on success and a Result carrying the message on failure. Four lists are paged: a refresh
 * clears the list before the new items are added, and other loads append each page. The living
 * list and the category list can be served from a cache file named by the MD5 of the request URL,
 * using isExistDataCache, readObject and saveObject inherited from BaseServiceImpl.
 */
package com.belvilin.service.impl;

import android.content.Context;

import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.bean.CategoryModel;
import com.belvilin.bean.LiveApplyStatusData;
import com.belvilin.bean.LiveApplyStatusModel;
import com.belvilin.bean.LiveCourseData;
import com.belvilin.bean.LiveListData;
import com.belvilin.bean.LiveListModel;
import com.belvilin.bean.LiveListOpenData;
import com.belvilin.bean.LiveListOpenModel;
import com.belvilin.bean.LiveOpenDetailData;
import com.belvilin.bean.LiveStatusData;
import com.belvilin.bean.MyLiveListModel;
import com.belvilin.bean.StudentListData;
import com.belvilin.bean.StudentListModel;
import com.belvilin.utils.EncryptionMD5Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Each paged list keeps its own page counter. The Next methods advance that counter before
 * loading, a failed next page steps it back, and a refresh resets it to 1.
 */
public class LiveServiceImpl extends BaseServiceImpl {
	private String liveCourseStatus = "";
	/**
	 * One counter serves the living list for every categoryId. Switching category without a
	 * refresh therefore carries on from the old page number.
	 */
	private int currentPageIndex = 1; // 当前分页

	IHttpClient httpClient = new XSOkHttpClient();
	private List<LiveListModel> liveListModels = new ArrayList<LiveListModel>();
	private List<CategoryModel> mCategoryList = new ArrayList<CategoryModel>();
	private LiveOpenDetailData liveOpenDetailData = new LiveOpenDetailData(); // 直播信息模型
	private LiveCourseData liveCourseData = new LiveCourseData();
	private StudentListData studentListData = new StudentListData();
	private List<StudentListModel> studentListModels = new ArrayList<StudentListModel>();
	/**
	 * These three counters start at 0 by Java default, unlike currentPageIndex. A first call
	 * without refresh requests page 0, while a first Next call requests page 1.
	 */
	private int studentPageIndex;
	private int livePageIndex;
	private int openPageIndex;
	private List<MyLiveListModel> myLiveListModels = new ArrayList<MyLiveListModel>();
	private List<LiveListOpenModel> liveListOpenModels = new ArrayList<LiveListOpenModel>();
	private LiveStatusData liveStatusData = new LiveStatusData();
	/**
	 * Replaced by the data part of the response in loadLiveCourseStatus.
	 */
	private LiveApplyStatusModel liveApplyStatusModel = new LiveApplyStatusModel();

	public LiveApplyStatusModel getLiveApplyStatusModel() {
		return liveApplyStatusModel;
	}

	/**
	 * 获取直播列表
	 * 
	 * @return
	 */
	public List<LiveListModel> getLivingListItemModels() {
		return liveListModels;
	}

	/**
	 * 得到一级分类
	 * 
	 * @return
	 */
	public List<CategoryModel> getCategoryList() {
		return mCategoryList;
	}

	/**
	 * 获取直播信息
	 * 
	 * @return
	 */
	public LiveOpenDetailData getLiveOpenDetailsModel() {
		return liveOpenDetailData;
	}

	/**
	 * 得到学生列表
	 * 
	 * 
	 */
	public StudentListData getStudentListData() {
		return studentListData;
	}

	/**
	 * 得到学生列表
	 * 
	 * 
	 */
	public List<StudentListModel> getStudentListModels() {
		return studentListModels;
	}

	/**
	 * 获取课程信息
	 * 
	 * @return
	 */
	public LiveCourseData getLiveCourseData() {
		return liveCourseData;
	}

	/**
	 * 获取直播报名状态
	 * 
	 * @return
	 */
	public String getLiveCourseStatus() {
		return liveCourseStatus;
	}

	/**
	 * 获取往期直播简略信息（微直播）
	 * 
	 * @return
	 */
	public List<MyLiveListModel> getMyLiveListModels() {
		return myLiveListModels;
	}

	/**
	 * 获取往期直播开放简略信息（直播）
	 * 
	 * @return
	 */
	public List<LiveListOpenModel> getLiveListOpenModels() {
		return liveListOpenModels;
	}

	/**
	 * 获取直播开放详细信息
	 * 
	 * @return
	 */
	public LiveStatusData getLiveStatusData() {
		return liveStatusData;
	}

	/**
	 * 根据分类ID加载直播用于展示(显示列表)
	 * 
	 * @param context
	 * @param xsCallBack
	 * @param refresh
	 * @param categoryId
	 * @param isNew
	 */
	public void loadLivingListItemModels(final Context context,
			final XSCallback xsCallBack, final boolean refresh,
			Integer categoryId, boolean isNew) {
		if (refresh) {
			currentPageIndex = 1;
		}
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("categoryId", categoryId + "");
		requestParams.put("page", currentPageIndex + "");
		requestParams.put("per-page", 20 + "");
		// The params go to assignUrl, and its result is hashed to name the cache file. The cache
		// key therefore follows the exact URL, so each category and page pair gets its own file.
		String url = assignUrl(ApiConstants.getLoadLivingListItemModels(),
				requestParams);
		String file = EncryptionMD5Util.encodeByMD5(url);
		// isNew skips the cache and always goes to the network, but the network response is still
		// written to the cache file.
		if (isNew) {
			// Null params are passed because the query has already been built into url.
			innerLoadMainLiveSubjectModels(context, xsCallBack, url, null,
					refresh, file);
		} else if (isExistDataCache(file)) {
			// A cache hit never touches the network and so never steps the counter back. An
			// unreadable or empty file falls through to the network below.
			LiveListData response = (LiveListData) readObject(file);
			if (response != null) {
				if (refresh) {
					liveListModels.clear();
				}
				if (response.getData().size() > 0) {
					liveListModels.addAll(response.getData());
				}
				xsCallBack.onCall(null);
			} else {
				innerLoadMainLiveSubjectModels(context, xsCallBack, url, null,
						refresh, file);
			}
		} else {
			innerLoadMainLiveSubjectModels(context, xsCallBack, url, null,
					refresh, file);
		}
	}

	private void innerLoadMainLiveSubjectModels(final Context context,
			final XSCallback callback, String url,
			Map<String, String> requestParams, final boolean refresh,
			final String file) {
		httpClient.get(context, url, requestParams,
				new GsonResponseCallback<LiveListData>() {

					@Override
					public void onFailure(Call call, String msg, int code) {
						// Only a next-page failure steps the counter back. A failed refresh leaves
						// it at 1 and leaves the list as it was.
						if (!refresh) {
							currentPageIndex--;
						}
						callback.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(LiveListData response, int code) {
						// On a refresh, the old items are cleared even when the response turns out
						// null or empty.
						if (refresh) {
							liveListModels.clear();
						}
						if (response != null && response.getData().size() > 0) {
							liveListModels.addAll(response.getData());
						}

						// The caller is notified before the cache is written, and saveObject
						// receives the response even when it is null.
						callback.onCall(null);
						saveObject(response, file);
					}
				});
	}

	/**
	 * 根据分类ID加载直播用于展示(显示列表)
	 * 
	 * @param context
	 * @param xsCallBack
	 * @param categoryId
	 * @param isNew
	 */
	public void loadLivingListItemModelsNext(final Context context,
			final XSCallback xsCallBack, Integer categoryId, boolean isNew) {
		// The counter is advanced before the request; a failed load steps it back, so the same
		// page is asked for again.
		currentPageIndex++;
		// isNew is passed on, so a next page can also come from its own cache file.
		loadLivingListItemModels(context, xsCallBack, false, categoryId, isNew);
	}

	/**
	 * 加载学生信息
	 * 
	 * @param context
	 * @param xsCallBack
	 * @param refresh
	 * @param id
	 */
	public void loadStudentListData(final Context context,
			final XSCallback xsCallBack, final boolean refresh, String id) {
		if (refresh) {
			studentPageIndex = 1;
		}
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", id);
		// No per-page parameter is sent here, so the page size is left to the server.
		requestParams.put("page", studentPageIndex + "");
		httpClient.get(context, ApiConstants.getLoadStudentListData(),
				requestParams, new GsonResponseCallback<StudentListData>() {

					// A failed request keeps the list's old contents, and a failed next page steps
					// the counter back.
					@Override
					public void onFailure(Call call, String msg, int code) {
						if (!refresh) {
							studentPageIndex--;
						}
						xsCallBack.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(StudentListData response, int code) {

						if (refresh) {
							studentListModels.clear();
						}

						if (response != null) {
							studentListModels.addAll(response.getData());
						}

						xsCallBack.onCall(null);
					}
				});
	}

	/**
	 * 加载更多学生信息
	 * 
	 * @param context
	 * @param xsCallBack
	 * @param id
	 */
	public void loadStudentListDataNext(final Context context,
			final XSCallback xsCallBack, String id) {
		// For example, with studentPageIndex at 2, this requests page 3, and a failure brings the
		// counter back to 2.
		studentPageIndex++;
		loadStudentListData(context, xsCallBack, false, id);
	}

	/**
	 * 加载一级分类
	 * 
	 * @param context
	 * @param xsCallBack
	 */
	public void loadCategoryList(final Context context,
			final XSCallback xsCallBack) {
		String url = ApiConstants.getLoadCategoryList();
		String file = EncryptionMD5Util.encodeByMD5(url);
		// There is no isNew switch here, so any readable cached copy wins, and only a missing or
		// unreadable file leads to a network request.
		if (isExistDataCache(file)) {
			List<CategoryModel> response = (List<CategoryModel>) readObject(file);
			if (response != null) {
				mCategoryList.clear();
				mCategoryList.addAll(response);
				// The "All courses" entry is inserted at index 0 after clearing, so it is always
				// first and appears only once.
				mCategoryList.add(0, getAllClass());
				xsCallBack.onCall(null);
			} else {
				innerLoadCategory(context, xsCallBack, url, file);
			}
		} else {
			innerLoadCategory(context, xsCallBack, url, file);
		}
	}

	private void innerLoadCategory(final Context context,
			final XSCallback callback, String url, final String file) {
		httpClient.get(context, url,
				new GsonResponseCallback<List<CategoryModel>>() {

					@Override
					public void onFailure(Call call, String msg, int code) {
						callback.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(List<CategoryModel> response, int code) {
						mCategoryList.clear();
						mCategoryList.addAll(response);
						mCategoryList.add(0, getAllClass());
						callback.onCall(null);
						// The raw server list is cached without the extra entry, so reading it
						// back and inserting again still yields a single "All courses" item. The
						// cast relies on the list's runtime class being serializable.
						saveObject((Serializable) response, file);
					}
				});
	}

	/**
	 * Builds a category with only its name set; every other field keeps its default value.
	 */
	private CategoryModel getAllClass() {
		CategoryModel model = new CategoryModel();
		model.setName("全部课程");
		return model;
	}

	/**
	 * 获取直播信息
	 * 
	 * @param context
	 * @param xsCallback
	 * @param id
	 */
	public void loadLiveOpenDetail(final Context context,
			final XSCallback xsCallback, String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// The id is sent as a query parameter, and a failure or a null response keeps the previous
		// detail data.
		httpClient.get(context, ApiConstants.getLoadLiveOpenDetail(), map,
				new GsonResponseCallback<LiveOpenDetailData>() {
					@Override
					public void onFailure(Call call, String msg, int code) {
						xsCallback.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(LiveOpenDetailData response,
							int code) {
						if (response != null) {
							liveOpenDetailData = response;
						}
						xsCallback.onCall(null);
					}
				});

	}

	/**
	 * 获取课程信息
	 * 
	 * @param context
	 * @param xsCallback
	 * @param id
	 */
	public void loadLiveCourse(final Context context,
			final XSCallback xsCallback, String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// Follows the same pattern as loadLiveOpenDetail: the old course data stays when a request
		// fails.
		httpClient.get(context, ApiConstants.getLoadLiveCourse(), map,
				new GsonResponseCallback<LiveCourseData>() {
					@Override
					public void onFailure(Call call, String msg, int code) {
						xsCallback.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(LiveCourseData response, int code) {
						if (response != null) {
							liveCourseData = response;
						}
						xsCallback.onCall(null);
					}
				});

	}

	/**
	 * 获取直播开放报名信息
	 * 
	 * @param context
	 * @param xsCallback
	 * @param course_id
	 * @param type
	 */
	public void loadLiveCourseStatus(final Context context,
			final XSCallback xsCallback, String course_id, String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("course_id", course_id);
		map.put("type", type);
		httpClient.get(context, ApiConstants.getLoadLiveCourseStatus(), map,
				new GsonResponseCallback<LiveApplyStatusData>() {
					@Override
					public void onFailure(Call call, String msg, int code) {
						xsCallback.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(LiveApplyStatusData response,
							int code) {
						if (response != null) {
							// Only the data part of the response is stored; the wrapper object is
							// discarded.
							liveApplyStatusModel = response.getData();
						}

						xsCallback.onCall(null);
					}
				});
	}

	/**
	 * 获取往期直播简略信息
	 * 
	 * @param context
	 * @param xsCallBack
	 * @param isRefresh
	 */
	public void lodMyLivingSubject(final Context context,
			final XSCallback xsCallBack, final boolean isRefresh) {
		if (isRefresh) {
			livePageIndex = 1;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", livePageIndex + "");
		map.put("per-page", 20 + "");
		// Sends page and per-page 20, and the response is a bare list rather than a wrapper
		// object.
		httpClient.get(context, ApiConstants.getLodMyLivingSubject(), map,
				new GsonResponseCallback<List<MyLiveListModel>>() {
					@Override
					public void onFailure(Call call, String msg, int code) {
						if (!isRefresh) {
							livePageIndex--;
						}
						xsCallBack.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(List<MyLiveListModel> response,
							int code) {
						if (isRefresh) {
							myLiveListModels.clear();
						}
						if (response.size() > 0) {
							myLiveListModels.addAll(response);
						}
						xsCallBack.onCall(null);
					}
				});
	}

	/**
	 * 获取往期直播简略信息
	 * 
	 * @param context
	 * @param xsCallBack
	 * @param isRefresh
	 */
	public void lodMyLivingSubjectNext(final Context context,
			final XSCallback xsCallBack, final boolean isRefresh) {
		// The increment happens before isRefresh is passed on. Passing true resets the counter to
		// 1, so for example a counter at 3 becomes 4 and then 1.
		livePageIndex++;
		lodMyLivingSubject(context, xsCallBack, isRefresh);
	}

	/**
	 * 获取往期直播开放简略信息
	 * 
	 * @param context
	 * @param xsCallBack
	 * @param isRefresh
	 */
	public void loadMyLiveListOpenData(final Context context,
			final XSCallback xsCallBack, final boolean isRefresh) {
		if (isRefresh) {
			openPageIndex = 1;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", openPageIndex + "");
		map.put("per-page", 20 + "");
		httpClient.get(context, ApiConstants.getLoadMyLiveListOpenData(), map,
				new GsonResponseCallback<LiveListOpenData>() {
					@Override
					public void onFailure(Call call, String msg, int code) {
						if (!isRefresh) {
							openPageIndex--;
						}
						xsCallBack.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(LiveListOpenData response, int code) {
						if (isRefresh) {
							liveListOpenModels.clear();
						}
						// Items are appended only when the nested list is non-null, while a
						// refresh has already cleared the old ones.
						if (response.getLiveListOpenModels() != null) {
							liveListOpenModels.addAll(response
									.getLiveListOpenModels());
						}
						xsCallBack.onCall(null);
					}
				});
	}

	/**
	 * 获取往期直播开放简略信息
	 * 
	 * @param context
	 * @param xsCallBack
	 * @param isRefresh
	 */
	public void loadMyLiveListOpenDataNext(final Context context,
			final XSCallback xsCallBack, final boolean isRefresh) {
		// Behaves like lodMyLivingSubjectNext, with the same reset if isRefresh is true.
		openPageIndex++;
		loadMyLiveListOpenData(context, xsCallBack, isRefresh);
	}

	/**
	 * 获取直播开放详细信息
	 * 
	 * @param context
	 * @param xsCallback
	 * @param id
	 */
	public void loadLiveStatus(final Context context,
			final XSCallback xsCallback, String id) {
		// The id goes into the URL built by ApiConstants rather than into a parameter map, and a
		// failure keeps the previous status data.
		httpClient.get(context,
				ApiConstants.getLoadLiveStatus(id),
				new GsonResponseCallback<LiveStatusData>() {
					@Override
					public void onFailure(Call call, String msg, int code) {
						xsCallback.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(LiveStatusData response, int code) {
						if (response != null) {
							liveStatusData = response;
						}
						xsCallback.onCall(null);
					}
				});
	}

	/**
	 * Adds a key only for each argument that is non-null. For example, (1, null, 5, 2, 20) gives
	 * type=1, tagId=5, page=2 and per-page=20, with no categoryId entry.
	 */
	private Map<String, String> getRequestParams(Integer type,
			Integer categoryId, Integer tagId, Integer page, Integer per_page) {
		Map<String, String> requestParams = new HashMap<String, String>();
		if (type != null) {
			requestParams.put("type", type + "");
		}
		if (categoryId != null) {
			requestParams.put("categoryId", categoryId + "");
		}
		if (tagId != null) {
			requestParams.put("tagId", tagId + "");
		}
		if (page != null) {
			requestParams.put("page", page + "");
		}
		if (per_page != null) {
			requestParams.put("per-page", per_page + "");
		}
		return requestParams;
	}
}
