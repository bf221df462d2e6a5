/*
 * Fetches course data from the server and keeps it in memory for screens to read: category and tag
 * lists, paged open, VIP and live course lists, per-course period lists, course details, class
 * types and favourite state. Every loader takes an XSCallback and reports through onCall. It
 * passes null once the shared fields have been updated, and a Result carrying the error message on
 * failure. The main-screen, category and tag lists are cached under the MD5 of the request URL:
 * the cache is read unless a fresh load is forced, and the response is written after a network
 * success. Paged lists keep the Link from the last non-empty response, so a first-page load must
 * come before the matching next-page call, which follows that link's next href and appends. The
 * period and class-period lists are ObservableCollections that forward their change events to the
 * listeners registered with addNotify.
 */
package com.belvilin.service.impl;

import android.content.Context;
import android.text.TextUtils;

import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.bean.BaseMainSubjectModel;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.bean.BaseResponse;
import com.belvilin.bean.CategoryModel;
import com.belvilin.bean.CollectionModel;
import com.belvilin.bean.CourseClassDataModel;
import com.belvilin.bean.Link;
import com.belvilin.bean.LiveListData;
import com.belvilin.bean.LiveListModel;
import com.belvilin.bean.MetaModel;
import com.belvilin.bean.MyClassModel;
import com.belvilin.bean.OpenCourseDetailModel;
import com.belvilin.bean.OpenPeriodModel;
import com.belvilin.bean.VipClassModel;
import com.belvilin.bean.VipCourseDetailModel;
import com.belvilin.bean.VipPeriodModel;
import com.belvilin.bean.VipPlaybackPeriodModel;
import com.belvilin.bean.VipTagsModel;
import com.belvilin.utils.EncryptionMD5Util;
import com.belvilin.utils.collection.NotifyDataSetChanged;
import com.belvilin.utils.collection.ObservableCollection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

// 课程网络请求接口实现
public class SubjectServiceImpl extends BaseServiceImpl {
    // 开放课程，vip课程的详情model

    private OpenCourseDetailModel mOpenSubjectDetailModel = null;
    /**
     * Both detail fields hold the last reply of loadOpenSubjectDetailModels or
     * loadVipSubjectDetailModels and stay null until that call succeeds; each new reply replaces
     * the old value, even a null one.
     */
    private VipCourseDetailModel mVipSubjectDetailModel = null;

    // 开放课，vip课，点播课的links
    private Link mOpenLink = null;
    /**
     * Meta from the last open-course main-list page, written together with mOpenLink only when a
     * page returns at least one item.
     */
    private MetaModel mOpenMetaModel = null;
    /**
     * Pagination links for the VIP main list; its next href drives loadMainVipSubjectNextPage, and
     * a null link or null next makes that method return at once.
     */
    private Link mVipLink = null;
    private MetaModel mVipMetaModel = null;
    /**
     * Link for VIP playback periods, set by loadVipSubjectPlayBackModels and advanced by
     * loadVipSubjectPlayBackNextPageModels.
     */
    private Link mVipPlaybackLink = null;
    private MetaModel mVipPlaybackMetaModel = null;
    /**
     * Listeners told about changes in the four observable period lists; addNotify keeps each
     * listener at most once, as judged by equals.
     */
    private List<NotifyDataSetChanged> notifyDataSetChangedList = new ArrayList<NotifyDataSetChanged>();

    /**
     * Adding a listener that is already present does nothing, so registering the same screen twice
     * does not double its notifications.
     */
    public void addNotify(NotifyDataSetChanged notifyDatasetChanged) {
        if (!notifyDataSetChangedList.contains(notifyDatasetChanged))
            notifyDataSetChangedList.add(notifyDatasetChanged);
    }

    /**
     * Reached from each ObservableCollection's OnDataSetChanged override; it walks the list by
     * index, rereading size on each pass, and calls the listeners in registration order.
     */
    private void notifyDataSourceChange() {
        for (int i = 0; i < notifyDataSetChangedList.size(); i++) {
            notifyDataSetChangedList.get(i).OnDataSetChanged();
        }
    }

    /**
     * The contains check makes removing an unregistered listener a no-op; remove(Object) drops the
     * first equal entry.
     */
    public void removeNotify(NotifyDataSetChanged notifyDatasetChanged) {
        if (notifyDataSetChangedList.contains(notifyDatasetChanged))
            notifyDataSetChangedList.remove(notifyDatasetChanged);
    }

    /**
     * Live course list filled by loadLivingListItemModels; the getter hands out this same list
     * object, so callers see later clears and appends.
     */
    private List<LiveListModel> liveListModels = new ArrayList<>();
    public List<LiveListModel> getLivingListItemModels() {
        return liveListModels;
    }
    // 主界面的开放课程，vip课程的model
    List<BaseMainSubjectModel> mOpenSubjectList = new ArrayList<>();
    /**
     * Both main-screen lists are package-visible and returned by reference from their getters;
     * isPush loads clear them, while other loads and next-page calls append to them.
     */
    List<BaseMainSubjectModel> mVipSubjectList = new ArrayList<>();

    // 二级分类的列表
    private List<CategoryModel> mCategoryList = new ArrayList<>();

    /**
     * After each successful tag load, index 0 holds the synthetic 全部 entry and the server's tags
     * follow it.
     */
    private List<VipTagsModel> mTagList = new ArrayList<>();

    //我的班级
    private Link mMyClassLink;
    /**
     * Appended to by loadMyClassNextPage, which pages through it with mMyClassLink.
     */
    private List<MyClassModel> myClassModels = new ArrayList<>();

    public List<BaseMainSubjectModel> getOpenSubjectList() {
        return mOpenSubjectList;
    }

    public List<BaseMainSubjectModel> getVipSubjectList() {
        return mVipSubjectList;
    }

    public List<CategoryModel> getCategoryList() {
        return mCategoryList;
    }

    public List<VipTagsModel> getTagList() {
        return this.mTagList;
    }

    // 开放课程教学进度
    private ObservableCollection<BasePeriodModel> mOpenPeriodList = new ObservableCollection<BasePeriodModel>() {
        // Each observable list overrides OnDataSetChanged to forward to notifyDataSourceChange, so
        // a change reported by any of them reaches every registered listener.
        @Override
        public void OnDataSetChanged() {
            notifyDataSourceChange();
        }
    };
    /**
     * Meta and link of the last non-empty open period page; getOpenCourseLink returns the link,
     * and loadOpenSubjectCourseNextPageModels follows it.
     */
    private MetaModel mOpenPeriodMetaModel;
    private Link mOpenPeriodLink;

    // VIP课程教学进度
    private ObservableCollection<BasePeriodModel> mVipPeriodList = new ObservableCollection<BasePeriodModel>() {
        // Same forwarding as the open period list.
        @Override
        public void OnDataSetChanged() {
            notifyDataSourceChange();
        }
    };
    /**
     * Updated by loadVipSubjectCourseModels and its next-page call; getVipCourseLink returns the
     * link.
     */
    private MetaModel mVipPeriodMetaModel;
    private Link mVipPeriodLink;

    // VIP课程 点播 进度
    private ObservableCollection<BasePeriodModel> mPlaybackPeriodList = new ObservableCollection<BasePeriodModel>() {
        // Holds the VipPlaybackPeriodModel items from the two playback loaders, paged with
        // mVipPlaybackLink.
        @Override
        public void OnDataSetChanged() {
            notifyDataSourceChange();
        }
    };

    /**
     * Class-period list that loadAllClass and loadAllDLClass replace whole (clear, then addAll);
     * exposed through getClassPeriod.
     */
    private ObservableCollection<BasePeriodModel> mVipClassInnerModels = new ObservableCollection<BasePeriodModel>() {
        @Override
        public void OnDataSetChanged() {
            notifyDataSourceChange();
        }
    };


    /**
     * The four period getters return the observable collections themselves, typed as List, not
     * copies.
     */
    public List<BasePeriodModel> getOpenPeriodList() {
        return mOpenPeriodList;
    }

    public List<BasePeriodModel> getVipPeriodList() {
        return mVipPeriodList;
    }

    public List<BasePeriodModel> getPlaybackPeriodList() {
        return mPlaybackPeriodList;
    }

    public List<BasePeriodModel> getClassPeriod(){
        return mVipClassInnerModels;
    }

    /**
     * One client per service instance; every request in this class goes through it, with
     * GsonResponseCallback parsing the reply into the generic type it is declared with.
     */
    IHttpClient httpClient = new XSOkHttpClient();

    /**
     * Network path for categories. On success the list is rebuilt as the server items plus the
     * 全部课程 entry at index 0, and the caller is notified. Only then is the raw response, without
     * the synthetic entry, written to the cache file, so a later cache read adds the entry once
     * instead of twice.
     */
    private void innerLoadCategory(Context context, final XSCallback callback, String url,
                                   final String file) {
        httpClient.get(context, url, new GsonResponseCallback<List<CategoryModel>>() {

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
                // Saving after the callback means the caller sees the new list before the cache
                // write; the cast requires the parsed list to be Serializable.
                saveObject((Serializable) response, file);
            }
        });
    }

    // 请求二级分类列表
    public void loadCategory(Context context, final XSCallback callback) {
        // The cache file name is the MD5 of the request URL, so each URL maps to exactly one cache
        // entry.
        String url = ApiConstants.getLoadCategory();
        final String file = EncryptionMD5Util.encodeByMD5(url);
        // A readable cache entry is used as is, with no network call, and the callback fires
        // before this method returns. Only a missing file or a null read falls through to
        // innerLoadCategory, so a cache hit never refreshes from the server.
        if (isExistDataCache(file)) {
            List<CategoryModel> response = (List<CategoryModel>) readObject(file);
            if (response != null) {
                mCategoryList.clear();
                mCategoryList.addAll(response);
                mCategoryList.add(0, getAllClass());
                callback.onCall(null);

            } else {
                innerLoadCategory(context, callback, url, file);
            }
        } else {
            innerLoadCategory(context, callback, url, file);
        }
    }


    /**
     * Same flow as innerLoadCategory, but for tags: the 全部 entry goes to index 0 and the raw
     * server list is what gets cached.
     */
    private void innerLoadTagList(Context context, final XSCallback callback, String url,
                                  final String file) {
        httpClient.get(context, url, new GsonResponseCallback<List<VipTagsModel>>() {

            @Override
            public void onFailure(Call call, String msg, int code) {
                callback.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(List<VipTagsModel> response, int code) {
                mTagList.clear();
                mTagList.addAll(response);
                mTagList.add(0, getAllTags());
                callback.onCall(null);
                saveObject((Serializable) response, file);
            }
        });
    }

    // 请求标签列表
    public void loadTagList(Context context, final XSCallback callback, Integer catId) {
        String url = ApiConstants.getLoadTagList();
        // catId is appended only when it is positive; null, 0 or a negative value asks for every
        // tag. Example: catId 5 gives the base URL plus ?catId=5, whose different MD5 gives it its
        // own cache file.
        if (catId != null && catId > 0) {
            url += "?catId=" + catId;
        }
        final String file = EncryptionMD5Util.encodeByMD5(url);
        // As with categories, a readable cache entry wins over the network, and only a null read
        // or a missing file triggers a request.
        if (isExistDataCache(file)) {
            List<VipTagsModel> response = (List<VipTagsModel>) readObject(file);
            if (response != null) {
                mTagList.clear();
                mTagList.addAll(response);
                mTagList.add(0, getAllTags());
                callback.onCall(null);

            } else {
                innerLoadTagList(context, callback, url, file);
            }
        } else {
            innerLoadTagList(context, callback, url, file);
        }
    }

    /**
     * Only the display name is set on these synthetic first entries.
     */
    private VipTagsModel getAllTags() {
        VipTagsModel tagsModel = new VipTagsModel();
        tagsModel.setName("全部");
        return tagsModel;
    }

    private CategoryModel getAllClass() {
        CategoryModel categoryModel = new CategoryModel();
        categoryModel.setName("全部课程");
        return categoryModel;
    }

    /**
     * Link getters return whatever the last non-empty page stored, or null before the first
     * successful load.
     */
    public Link getOpenSubjectLink() {
        return mOpenLink;
    }

    public Link getVipSubjectLink() {
        return mVipLink;
    }

    public Link getVipPlaybackSubjectLink() {
        return mVipPlaybackLink;
    }

    public Link getOpenCourseLink() {
        return mOpenPeriodLink;
    }

    public Link getVipCourseLink() {
        return mVipPeriodLink;
    }

    // 主界面上往下拉，加载下一页
    public void loadMainVipSubjectNextPage(Context context, final XSCallback callback) {
        // With no stored link, or no next href, the method returns without invoking the callback,
        // so a caller waiting on onCall gets no completion signal on the last page.
        if (mVipLink == null) {
            return;
        }

        if (mVipLink.getNext() == null) {

            return;
        }

        // The full next-page URL comes from the server's link, so no query parameters are built
        // here.
        String url = mVipLink.getNext().getHref();

        // 发起请求

        httpClient.get(
                context,
                url,
                new GsonResponseCallback<BaseResponse<BaseMainSubjectModel.MainVipSubjectModel, Link, MetaModel>>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        callback.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(
                            BaseResponse<BaseMainSubjectModel.MainVipSubjectModel, Link, MetaModel> response,
                            int code) {
                        // A null or empty page leaves the list, meta and link unchanged. The link
                        // then still points at the same next href, so another call requests that
                        // page again. The callback still gets null.
                        if (response != null
                                && response.get_items().size() > 0) {

                            mVipSubjectList.addAll(response.get_items());
                            mVipMetaModel = response
                                    .get_meta();
                            mVipLink = response.get_links();

                        }
                        callback.onCall(null);



                    }
                });

    }

    // 主界面上往下拉，加载下一页
    public void loadMainOpenSubjectNextPage(Context context, final XSCallback callback) {
        // Open-course counterpart of loadMainVipSubjectNextPage, with the same silent return when
        // there is no further page.
        if (mOpenLink == null) {
            return;
        }

        if (mOpenLink.getNext() == null) {

            return;
        }

        String url = mOpenLink.getNext().getHref();

        // 发起请求

        httpClient.get(
                context,
                url,
                new GsonResponseCallback<BaseResponse<BaseMainSubjectModel.MainOpenSubjectModel, Link, MetaModel>>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        callback.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(
                            BaseResponse<BaseMainSubjectModel.MainOpenSubjectModel, Link, MetaModel> response,
                            int code) {
                        if (response != null
                                && response.get_items().size() > 0) {
                            mOpenSubjectList.addAll(response.get_items());
                            mOpenMetaModel = response
                                    .get_meta();
                            mOpenLink = response.get_links();

                        }
                        callback.onCall(null);
                    }
                });

    }

    //主界面上开放课的根据分类查找课程信息 （分类见CategoryModel）
    public void loadMainOpenSubjectModels(Context context, final XSCallback callback,
                                          Integer page, Integer count, String orderby, Integer catId, boolean isPush, boolean isLoadData) {
        // Open courses are filtered only by catId; tag is passed as null, so no tag parameter is
        // sent.
        Map<String, String> params = getRequestParams(page, count, orderby, catId, null);
        // The parameters go into url here, and the inner loader receives null params, so each
        // page, size, sort and category combination hashes to its own cache file.
        String url = assignUrl(ApiConstants.getLoadMainOpenSubjectModels(), params);
        final String file = EncryptionMD5Util.encodeByMD5(url);
        // isLoadData forces a network request and skips the cache read; the fresh response is
        // still written to the cache afterwards.
        if (isLoadData) {
            innerLoadMainOpenSubjectModels(context, callback, url, null, isPush, file);
        } else if (isExistDataCache(file)) {
            BaseResponse<BaseMainSubjectModel.MainOpenSubjectModel, Link, MetaModel> response = (BaseResponse<BaseMainSubjectModel.MainOpenSubjectModel, Link, MetaModel>) readObject(file);
            if (response != null) {
                // isPush marks a fresh first page, so the list is cleared before appending;
                // otherwise cached items are appended to whatever is already in the list.
                if (isPush) {
                    mOpenSubjectList.clear();

                }
                if (response != null
                        && response.get_items().size() > 0) {
                    mOpenSubjectList.addAll(response.get_items());
                    mOpenMetaModel = response
                            .get_meta();
                    mOpenLink = response.get_links();
                }
                callback.onCall(null);

            } else {
                innerLoadMainOpenSubjectModels(context, callback, url, null, isPush, file);
            }
        } else {
            innerLoadMainOpenSubjectModels(context, callback, url, null, isPush, file);
        }

    }

    /**
     * Network path for the open main list. It clears on isPush, appends any items, updates meta
     * and link only for a non-empty page, notifies the caller, then caches the whole response.
     */
    private void innerLoadMainOpenSubjectModels(Context context, final XSCallback callback, String url, Map<String, String> params, final boolean isPush, final String file) {
        httpClient.get(context, url, params, new GsonResponseCallback<BaseResponse<BaseMainSubjectModel.MainOpenSubjectModel, Link, MetaModel>>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                callback.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(BaseResponse<BaseMainSubjectModel.MainOpenSubjectModel, Link, MetaModel> response, int code) {
                // Clearing sits outside the non-empty check, so a pushed load that returns no
                // items ends with an empty list.
                if (isPush) {
                    mOpenSubjectList.clear();
                }

                if (response != null
                        && response.get_items().size() > 0) {
                    mOpenSubjectList.addAll(response.get_items());
                    mOpenMetaModel = response
                            .get_meta();
                    mOpenLink = response.get_links();
                }
                callback.onCall(null);
                // The whole response is cached, so a later cache read restores items, meta and
                // link together.
                saveObject(response, file);
            }
        });

    }

    /**
     * Same flow as innerLoadMainOpenSubjectModels, but for mVipSubjectList, mVipMetaModel and
     * mVipLink.
     */
    private void innerLoadMainVipSubjectModels(Context context, final XSCallback callback, String url, Map<String, String> params, final boolean isPush, final String file) {
        httpClient.get(context, url, params, new GsonResponseCallback<BaseResponse<BaseMainSubjectModel.MainVipSubjectModel, Link, MetaModel>>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                callback.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(BaseResponse<BaseMainSubjectModel.MainVipSubjectModel, Link, MetaModel> response, int code) {
                if (isPush) {
                    mVipSubjectList.clear();
                }

                if (response != null
                        && response.get_items().size() > 0) {
                    mVipSubjectList.addAll(response.get_items());
                    mVipMetaModel = response
                            .get_meta();
                    mVipLink = response.get_links();
                }
                callback.onCall(null);
                saveObject(response, file);
            }
        });

    }

    /**
     * Live list loader: items come from LiveListData.getData and are appended. No link or meta is
     * stored for live lists, so moving between pages depends on the page argument.
     */
    private void innerLoadMainLiveSubjectModels(Context context, final XSCallback callback, String url, Map<String, String> params, final boolean isPush, final String file) {
        httpClient.get(context, url, params, new GsonResponseCallback<LiveListData>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                callback.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(LiveListData response, int code) {
                if (isPush) {
                    liveListModels.clear();
                }
                if (response != null
                        && response.getData().size() > 0) {
                    liveListModels.addAll(response.getData());
                }
                callback.onCall(null);
                saveObject(response, file);
            }
        });

    }

    public void loadLivingListItemModels(Context context, final XSCallback xsCallBack, final boolean isPush, Integer page, Integer catId, Integer per_page, boolean isLoadData) {
        // Only page and per_page are sent, and sort falls back to -updated_dt because orderby is
        // null.
        Map<String, String> params = getRequestParams(page, per_page, null, null, null);
        String url = assignUrl(ApiConstants.getLoadLivingListItemModels(), params);
        final String file = EncryptionMD5Util.encodeByMD5(url);
        // Same cache rules as the main course lists: isLoadData goes to the network, otherwise a
        // readable cache file is used.
        if (isLoadData) {
            innerLoadMainLiveSubjectModels(context, xsCallBack, url, null, isPush, file);
        } else if (isExistDataCache(file)) {
            LiveListData response = (LiveListData) readObject(file);
            if (response != null) {
                if (isPush) {
                    liveListModels.clear();
                }
                if (response != null
                        && response.getData().size() > 0) {
                    liveListModels.addAll(response.getData());
                }
                xsCallBack.onCall(null);

            } else {
                innerLoadMainLiveSubjectModels(context, xsCallBack, url, null, isPush, file);
            }
        } else {
            innerLoadMainLiveSubjectModels(context, xsCallBack, url, null, isPush, file);
        }
    }

    //主界面上VIP课的根据分类查找课程信息 （分类见CategoryModel）
    public void loadMainVipSubjectModels(Context context, final XSCallback callback,
                                         Integer page, Integer count, String orderby, Integer catId, String tag, boolean isPush, boolean isLoadData) {
        // VIP list requests can filter by both catId and tag; any non-null tag, even an empty one,
        // is sent.
        Map<String, String> params = getRequestParams(page, count, orderby, catId, tag);
        String url = assignUrl(ApiConstants.getLoadMainVipSubjectModels(), params);
        final String file = EncryptionMD5Util.encodeByMD5(url);
        if (isLoadData) {
            innerLoadMainVipSubjectModels(context, callback, url, null, isPush, file);
        } else if (isExistDataCache(file)) {
            BaseResponse<BaseMainSubjectModel.MainVipSubjectModel, Link, MetaModel> response = (BaseResponse<BaseMainSubjectModel.MainVipSubjectModel, Link, MetaModel>) readObject(file);
            // The cache path applies isPush the same way as the network path, but only when the
            // cached object reads back non-null; a null read falls back to the network.
            if (response != null) {
                if (isPush) {
                    mVipSubjectList.clear();

                }
                if (response != null
                        && response.get_items().size() > 0) {
                    mVipSubjectList.addAll(response.get_items());
                    mVipMetaModel = response
                            .get_meta();
                    mVipLink = response.get_links();
                }
                callback.onCall(null);

            } else {
                innerLoadMainVipSubjectModels(context, callback, url, null, isPush, file);
            }
        } else {
            innerLoadMainVipSubjectModels(context, callback, url, null, isPush, file);
        }
    }

    // vip课页详情接口
    public void loadVipSubjectCourseModels(Context context, final XSCallback xsCallBack, int course_Id,
                                           Integer page, Integer per_page, boolean isLoadData) {
        // Period list for one VIP course, sorted by period_order and never cached; isLoadData only
        // decides whether the old periods are cleared.
        httpClient
                .get(context, ApiConstants.getLoadVipSubjectCourseModels(course_Id),
                        getRequestParams(page, per_page, "period_order", null, null),
                        new GsonResponseCallback<BaseResponse<VipPeriodModel, Link, MetaModel>>() {

                            @Override
                            public void onFailure(Call call, String msg, int code) {
                                xsCallBack.onCall(new Result(msg));
                            }

                            @Override
                            public void onSuccess(
                                    BaseResponse<VipPeriodModel, Link, MetaModel> response,
                                    int code) {
                                if (response != null
                                        && response.get_items().size() > 0) {
                                    // Clearing happens inside the non-empty branch, so a reply
                                    // with no items keeps the existing entries, for example the
                                    // periods of the course shown before.
                                    if (isLoadData) mVipPeriodList.clear();
                                    mVipPeriodList.addAll(response.get_items());
                                    mVipPeriodMetaModel = response.get_meta();
                                    // Storing the link lets loadVipSubjectCourseNextPageModels
                                    // continue from this page.
                                    mVipPeriodLink = response.get_links();
                                }
                                xsCallBack.onCall(null);

                            }
                        });

    }

    // vip课页详情点击往下拉，翻页接口
    public void loadVipSubjectCourseNextPageModels(Context context, final XSCallback xsCallBack) {

        // Unlike the main-list next-page methods, the period next-page methods call the callback
        // with null when there is no link or no next href, so every path ends in an onCall.
        if (mVipPeriodLink == null) {

            xsCallBack.onCall(null);
            return;
        }
        if (mVipPeriodLink.getNext() == null) {

            xsCallBack.onCall(null);
            return;
        }
        // Next-page replies are appended without clearing, and the link advances only when the
        // page has items.
        httpClient.get(context, mVipPeriodLink.getNext().getHref(),
                new GsonResponseCallback<BaseResponse<VipPeriodModel, Link, MetaModel>>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        xsCallBack.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(BaseResponse<VipPeriodModel, Link, MetaModel> response,
                                          int code) {
                        if (response != null
                                && response.get_items().size() > 0) {
                            mVipPeriodList.addAll(response.get_items());
                            mVipPeriodMetaModel = response.get_meta();
                            mVipPeriodLink = response.get_links();
                        }
                        xsCallBack.onCall(null);

                    }
                });
    }

    // 开放课页详情接口
    public void loadOpenSubjectCourseModels(Context context, final XSCallback xsCallBack, int course_Id,
                                            Integer page, Integer per_page, boolean isLoadData) {
        // Open-course counterpart of loadVipSubjectCourseModels, writing to mOpenPeriodList,
        // mOpenPeriodMetaModel and mOpenPeriodLink.
        httpClient
                .get(context, ApiConstants.getLoadOpenSubjectCourseModels(course_Id),
                        getRequestParams(page, per_page, "period_order", null, null),
                        new GsonResponseCallback<BaseResponse<OpenPeriodModel, Link, MetaModel>>() {

                            @Override
                            public void onFailure(Call call, String msg, int code) {
                                xsCallBack.onCall(new Result(msg));
                            }

                            @Override
                            public void onSuccess(
                                    BaseResponse<OpenPeriodModel, Link, MetaModel> response,
                                    int code) {
                                if (response != null
                                        && response.get_items().size() > 0) {
                                    // As with VIP periods, a reply with no items leaves the old
                                    // list in place even when isLoadData is true.
                                    if (isLoadData) mOpenPeriodList.clear();
                                    mOpenPeriodList.addAll(response.get_items());
                                    mOpenPeriodMetaModel = response.get_meta();
                                    mOpenPeriodLink = response.get_links();
                                }
                                xsCallBack.onCall(null);

                            }
                        });

    }

    // 开放课页详情点击往下拉，翻页接口
    public void loadOpenSubjectCourseNextPageModels(Context context, final XSCallback xsCallBack) {
        // Same guards as the VIP period next-page call: a missing link or next href reports
        // completion with null.
        if (mOpenPeriodLink == null) {

            xsCallBack.onCall(null);
            return;
        }
        if (mOpenPeriodLink.getNext() == null) {

            xsCallBack.onCall(null);
            return;
        }
        httpClient.get(context, mOpenPeriodLink.getNext().getHref(),
                new GsonResponseCallback<BaseResponse<OpenPeriodModel, Link, MetaModel>>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        xsCallBack.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(BaseResponse<OpenPeriodModel, Link, MetaModel> response,
                                          int code) {
                        if (response != null
                                && response.get_items().size() > 0) {
                            mOpenPeriodList.addAll(response.get_items());
                            mOpenPeriodMetaModel = response.get_meta();
                            mOpenPeriodLink = response.get_links();
                        }
                        xsCallBack.onCall(null);

                    }
                });
    }

    /**
     * Follows mVipPlaybackLink, which loadVipSubjectPlayBackModels sets, and appends to
     * mPlaybackPeriodList.
     */
    public void loadVipSubjectPlayBackNextPageModels(Context context, final XSCallback xsCallBack) {
        if (mVipPlaybackLink == null) {

            xsCallBack.onCall(null);
            return;
        }
        if (mVipPlaybackLink.getNext() == null) {

            xsCallBack.onCall(null);
            return;
        }
        httpClient.get(context, mVipPlaybackLink.getNext().getHref(),
                new GsonResponseCallback<BaseResponse<VipPlaybackPeriodModel, Link, MetaModel>>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        xsCallBack.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(
                            BaseResponse<VipPlaybackPeriodModel, Link, MetaModel> response, int code) {
                        if (response != null
                                && response.get_items().size() > 0) {
                            mPlaybackPeriodList.addAll(response.get_items());
                            mVipPlaybackMetaModel = response.get_meta();
                            mVipPlaybackLink = response.get_links();
                        }
                        xsCallBack.onCall(null);

                    }
                });

    }

    /**
     * First page of playback periods for a course. isLoadData clears the list only when the reply
     * has items, and the stored link seeds the next-page call.
     */
    public void loadVipSubjectPlayBackModels(Context context, final XSCallback xsCallBack, int course_Id,
                                             Integer page, Integer per_page, boolean isLoadData) {
        httpClient.get(context, ApiConstants.getLoadVipSubjectPlayBackModels(course_Id),
                getRequestParams(page, per_page, "period_order", null, null),
                new GsonResponseCallback<BaseResponse<VipPlaybackPeriodModel, Link, MetaModel>>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        xsCallBack.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(
                            BaseResponse<VipPlaybackPeriodModel, Link, MetaModel> response, int code) {
                        if (response != null
                                && response.get_items().size() > 0) {
                            if (isLoadData) mPlaybackPeriodList.clear();
                            mPlaybackPeriodList.addAll(response.get_items());
                            mVipPlaybackMetaModel = response.get_meta();
                            mVipPlaybackLink = response.get_links();
                        }
                        xsCallBack.onCall(null);

                    }
                });

    }

    //请求参数后缀的组合（一般会需要分页的情况）
    private Map<String, String> getRequestParams(Integer page, Integer count, String orderby, Integer catId, String tag) {
        // Builds the query parameters for paged requests. Null arguments are left out, except
        // sort, which falls back to -updated_dt. Example: page 2, count 10, orderby null, catId 3
        // and tag null give page=2, per-page=10, sort=-updated_dt and catId=3.
        Map<String, String> map = new HashMap<String, String>();
        if (page != null) {
            map.put("page", page + "");

        }
        if (count != null) {
            map.put("per-page", count + "");

        }

        // TextUtils.isEmpty treats both null and the empty string as missing, so either gives the
        // default sort.
        if (!TextUtils.isEmpty(orderby)) {
            map.put("sort", orderby);
        } else {
            map.put("sort", "-updated_dt");
        }
        if (catId != null) {
            map.put("catId", catId + "");
        }
        if (tag != null) {
            map.put("tag", tag);
        }
        return map;
    }

    // 开放课的详情，获取接口 , 请求接口返回的数据存放到成员变量mOpenSubjectDetailModel中
    public void loadOpenSubjectDetailModels(Context context, final XSCallback xsCallBack,
                                            Integer course_Id) {
        // The response is stored as received, a null one included, and the callback then gets
        // null.
        httpClient.get(context, ApiConstants.getLoadOpenSubjectDetailModels(course_Id),
                new GsonResponseCallback<OpenCourseDetailModel>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        xsCallBack.onCall(new Result(msg));

                    }

                    @Override
                    public void onSuccess(OpenCourseDetailModel response, int code) {
                        mOpenSubjectDetailModel = response;
                        xsCallBack.onCall(null);

                    }

                });
    }

    /**
     * Returns the last stored detail, or null before a successful load.
     */
    public OpenCourseDetailModel getOpenCourseDetailModel() {
        return mOpenSubjectDetailModel;
    }

    public VipCourseDetailModel getVipCourseDetailModel() {
        return mVipSubjectDetailModel;
    }

    // vip的详情，获取接口
    public void loadVipSubjectDetailModels(Context context, final XSCallback xsCallBack,
                                           Integer course_Id) {
        // Same flow for the VIP detail, stored in mVipSubjectDetailModel.
        httpClient.get(context, ApiConstants.getLoadVipSubjectDetailModels(course_Id),
                new GsonResponseCallback<VipCourseDetailModel>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        xsCallBack.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(VipCourseDetailModel response, int code) {
                        mVipSubjectDetailModel = response;
                        xsCallBack.onCall(null);

                    }
                });
    }

    // 课程分类
    private CourseClassDataModel courseClassListModel;

    /**
     * Stores the class-category response; a null body is reported through the callback as a Result
     * with the message 获取失败, not as success.
     */
    public void loadAllClassCategory(Context context, int id, final XSCallback callBack) {
        httpClient.get(context, ApiConstants.getLoadAllClassCategory(id),
                new GsonResponseCallback<CourseClassDataModel>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        callBack.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(CourseClassDataModel response, int code) {
                        if (response != null) {
                            courseClassListModel = response;
                            callBack.onCall(null);
                        } else {
                            callBack.onCall(new Result("获取失败"));
                        }

                    }
                });
    }

    /**
     * Same as loadAllClassCategory against the other endpoint. Both write courseClassListModel, so
     * whichever reply arrives last decides what getCourseClassModel returns.
     */
    public void loadAllDLClassCategory(Context context, int id, final XSCallback callBack) {
        httpClient.get(context, ApiConstants.getLoadAllDLClassCategory(id),
                new GsonResponseCallback<CourseClassDataModel>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        callBack.onCall(new Result(msg));

                    }

                    @Override
                    public void onSuccess(CourseClassDataModel response, int code) {
                        if (response != null) {
                            courseClassListModel = response;
                            callBack.onCall(null);
                        } else {
                            callBack.onCall(new Result("获取失败"));
                        }


                    }
                });
    }

    /**
     * Returns the category data from whichever of the two loaders succeeded last, or null before
     * either has.
     */
    public CourseClassDataModel getCourseClassModel() {
        return courseClassListModel;
    }


    // 班型
    private VipClassModel vipClassModel;

    /**
     * Keeps the whole reply in vipClassModel and replaces the class periods with
     * response.getData(). A null response keeps the old data and still reports null, just like
     * success.
     */
    public void loadAllClass(Context context, int courseId,
                             int categoryId, final XSCallback callBack) {
        httpClient.get(context,
                ApiConstants.getLoadAllClass(courseId, categoryId),
                new GsonResponseCallback<VipClassModel>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        callBack.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(VipClassModel response,
                                          int code) {
                        if (response != null) {
                            vipClassModel = response;
                            // Clearing before addAll makes the list hold only this reply's
                            // classes.
                            mVipClassInnerModels.clear();
                            mVipClassInnerModels.addAll(response.getData());
                            callBack.onCall(null);
                        } else {
                            callBack.onCall(null);
                        }

                    }

                });

    }


    /**
     * Same as loadAllClass for the other endpoint; here the callback is called once after the null
     * check, with null in both cases.
     */
    public void loadAllDLClass(Context context, int courseId,
                               int categoryId, final XSCallback callBack) {
        httpClient.get(context,
                ApiConstants.getLoadAllDLClass(courseId, categoryId),
                new GsonResponseCallback<VipClassModel>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        callBack.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(VipClassModel response,
                                          int code) {
                        if (response != null) {
                            vipClassModel = response;
                            mVipClassInnerModels.clear();
                            mVipClassInnerModels.addAll(response.getData());

                        }

                        callBack.onCall(null);

                    }

                });
    }

    /**
     * Latest favourite-state reply; addCollection, removeCollection and loadIsCollection each
     * overwrite it.
     */
    private CollectionModel collectionModel;

    public CollectionModel getCollectionModel() {
        return collectionModel;
    }

    /**
     * Adds the course as a favourite with a POST of the form params type, res_id and res_type;
     * removeCollection and loadIsCollection send the same three params.
     */
    public void addCollection(Context context, int courseId, final XSCallback callback) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        params.put("res_id", courseId + "");
        params.put("res_type", "7");
        httpClient.post(context, ApiConstants.getAddCollection(), params, new GsonResponseCallback<CollectionModel>() {


            @Override
            public void onFailure(Call call, String msg, int code) {
                callback.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(CollectionModel response, int code) {


                collectionModel = response;
                callback.onCall(null);
            }
        });

    }

    /**
     * Removal sends the same params as addCollection, but as a GET; the parsed reply replaces
     * collectionModel.
     */
    public void removeCollection(Context context, int courseId, final XSCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        params.put("res_id", courseId + "");
        params.put("res_type", "7");
        httpClient.get(context, ApiConstants.getRemoveCollection(), params, new GsonResponseCallback<CollectionModel>() {


            @Override
            public void onFailure(Call call, String msg, int code) {
                callback.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(CollectionModel response, int code) {


                collectionModel = response;
                callback.onCall(null);
            }
        });
    }

    /**
     * Asks the server for the course's favourite state; read the answer from getCollectionModel
     * after onCall(null).
     */
    public void loadIsCollection(Context context, int courseId, final XSCallback callback) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        params.put("res_id", courseId + "");
        params.put("res_type", "7");
        httpClient.get(context, ApiConstants.getLoadIsCollection(), params, new GsonResponseCallback<CollectionModel>() {

            @Override
            public void onFailure(Call call, String msg, int code) {
                callback.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(CollectionModel response, int code) {


                collectionModel = response;
                callback.onCall(null);
            }
        });
    }

    public List<MyClassModel> getMyClassModels() {
        return this.myClassModels;
    }

    public Link getMyClassLink() {
        return this.mMyClassLink;
    }

    // 我的班级往下拉，加载下一页
    public void loadMyClassNextPage(Context context, final XSCallback callback) {
        // Unlike the main-list next-page methods, this one calls the callback with null when there
        // is no link or no next page.
        if (mMyClassLink == null) {
            callback.onCall(null);
            return;
        }

        if (mMyClassLink.getNext() == null) {
            callback.onCall(null);
            return;
        }

        String url = mMyClassLink.getNext().getHref();

        // 发起请求

        httpClient.get(
                context,
                url,
                new GsonResponseCallback<BaseResponse<MyClassModel, Link, MetaModel>>() {

                    @Override
                    public void onFailure(Call call, String msg, int code) {
                        callback.onCall(new Result(msg));
                    }

                    @Override
                    public void onSuccess(
                            BaseResponse<MyClassModel, Link, MetaModel> response,
                            int code) {
                        // Only a non-empty page appends and advances mMyClassLink; no meta is kept
                        // for this list.
                        if (response != null
                                && response.get_items().size() > 0) {

                            myClassModels.addAll(response.get_items());
                            mMyClassLink = response.get_links();

                        }
                        callback.onCall(null);
                    }
                });

    }

}
