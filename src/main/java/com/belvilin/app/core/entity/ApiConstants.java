/*
 * Builds the server endpoint URLs once, at class initialization, by appending a path to one base
 * HOST, and also exposes each of them through a static method. Paths containing %s or %d are
 * String.format templates whose method takes the values to fill in; paths without placeholders are
 * returned unchanged. HOST comes from the system property garravex.api.host when it is set,
 * otherwise from Constants.IS_DEBUG, so the chosen server stays fixed for the life of the process.
 */
package com.belvilin.app.core.entity;

public class ApiConstants {

    /**
     * Base address picked when Constants.IS_DEBUG is true and the host property is not set.
     */
    private static final String HOST_TEST = "https://api.dev.edu-app.example/v2";// 网络请求的主地址
    /**
     * Base address picked when Constants.IS_DEBUG is false and the host property is not set.
     */
    private static final String HOST_RELEASE = "https://api.edu-app.example/v2";// 网络请求的主地址
    /**
     * Computed once: a non-null garravex.api.host property wins, otherwise IS_DEBUG picks test or
     * release. Every URL below is concatenated from HOST in the same initialization, so changing
     * Constants.IS_DEBUG or the property after this class has loaded moves none of them. Both must
     * be set before the first access.
     */
    public static final String HOST = System.getProperty("garravex.api.host", Constants.IS_DEBUG ? HOST_TEST : HOST_RELEASE);
    /**
     * Chosen by the same debug flag and fixed at class initialization like HOST, but the host
     * property does not affect it.
     */
    public static final String COOKIE_NAME = Constants.IS_DEBUG ? "__xstn__" : "__xst__";
    //Http Host
    public static final String BoundAuthUser = HOST + "/o-auth/%s?type=%s&expand=role";
    public static final String LoginAuth = HOST + "/o-auth";
    public static final String LoginForServer = HOST + "/session?expand=role&platform=2";
    public static final String RegisterAuth = HOST + "/o-auth?id=%s&type=%s&expand=role";
    public static final String RegisterForServer = HOST + "/member?expand=role";
    public static final String UploadAvtar = HOST + "/user/avatar";
    public static final String CheckUpdate = HOST + "/version/4";
    public static final String GetChat = HOST + "/live/chat?id=%s";
    public static final String GetFlowers = HOST + "/live/flowers?id=%s";
    public static final String SendFlowers = HOST + "/live/send-flowers";
    public static final String LoadCategoryList = HOST + "/course/get-category";
    public static final String LoadLiveCourse = HOST + "/new-live/get-schedule";
    public static final String LoadLiveCourseStatus = HOST + "/new-live/course-register";
    public static final String LoadLiveOpenDetail = HOST + "/new-live/live-open";
    public static final String LoadLiveStatus = HOST + "/new-live/live-status?id=%s";
    public static final String loadLivingListItemModels = HOST + "/new-live/live-list";//获取直播列表
    public static final String LoadMyLiveListOpenData = HOST + "/new-live/get-open-live";//老师获取我的直播
    public static final String LoadStudentListData = HOST + "/new-live/get-student";//老师获取学生列表
    public static final String LodMyLivingSubject = HOST + "/live/list";//我的直播公开课
    public static final String DisCollect = HOST + "/favor/batch-delete";
    public static final String LodMyCollect = HOST + "/favor/course/open";//我的公开课收藏
    public static final String LoadMySubjectModel = HOST + "/user/course";//我的课程
    public static final String LodSubjectCategory = HOST + "/user/course-category";//获取我的课程分类
    public static final String LoadPlayRecordModels = HOST + "/video-play-log";
    public static final String LodSearchResultData = HOST + "/search";
    public static final String Uploading = HOST + "/image";
    public static final String AddCollection = HOST + "/favor/create-to-theme";// 添加收藏
    public static final String LoadAllClass = HOST + "/course/get-class?id=%s&class_id=%s";
    public static final String LoadAllClassCategory = HOST + "/course/get-all-class?id=%s";
    public static final String LoadAllDLClass = HOST + "/course/get-dl-class?id=%s&class_id=%s";
    public static final String LoadAllDLClassCategory = HOST + "/course/get-all-dl-class?id=%s";
    /**
     * Same path as LoadCategoryList, so both methods return equal strings.
     */
    public static final String LoadCategory = HOST + "/course/get-category";// 分类大纲
    public static final String LoadIsCollection = HOST + "/favor/status-to-theme";// 是否收藏
    public static final String LoadMainOpenSubjectModels = HOST + "/course/open";// 加载公开课的课程
    public static final String LoadMainVipSubjectModels = HOST + "/course/vip";// 加载vip的课程
    /**
     * The placeholder sits inside the path: course id 15 gives HOST + "/course/open/15/periods".
     */
    public static final String LoadOpenSubjectCourseModels = HOST + "/course/open/%s/periods";// 加载课程列表
    public static final String LoadOpenSubjectDetailModels = HOST + "/course/open/%s";// 加载课程详情
    public static final String LoadTagList = HOST + "/course/tags";// 加载标签
    public static final String LoadVipSubjectCourseModels = HOST + "/course/vip/%s/periods";
    public static final String LoadVipSubjectDetailModels = HOST + "/course/vip/%s";
    public static final String LoadVipSubjectPlayBackModels = HOST + "/course/taped/%s/periods";
    public static final String RemoveCollection = HOST + "/favor/delete-to-theme";// 取消Collection
    /**
     * The only template using %d, so its argument must be an integer type; passing a String to
     * String.format here would throw IllegalFormatConversionException.
     */
    public static final String GetLiveUrl = HOST + "/live/get-course-rtmp?id=%d";
    //第三方
    public static final String PL_API_SERVER = "http://v.polyv.net/uc/video/info";

    /**
     * Fills the two %s slots in order: id goes into the path and type into the query.
     */
    public static String getBoundAuthUser(String id, String type) {
        return String.format(BoundAuthUser, id, type);
    }

    /**
     * Shares its name with the field, but Java keeps fields and methods apart, so GetLiveUrl
     * inside the body is the template; 7 gives HOST + "/live/get-course-rtmp?id=7".
     */
    public static String GetLiveUrl(int id) {
        return String.format(GetLiveUrl, id);
    }

    public static String getLoginAuth() {
        return LoginAuth;
    }

    public static String getLoginForServer() {
        return LoginForServer;
    }

    public static String getRegisterAuth(String id, String type) {
        return String.format(RegisterAuth, id, type);
    }

    public static String getRegisterForServer() {
        return RegisterForServer;
    }

    public static String getUploadAvtar() {
        return UploadAvtar;
    }

    public static String getCheckUpdate() {
        return CheckUpdate;
    }

    /**
     * The int is formatted by %s through its decimal text, so 42 gives HOST + "/live/chat?id=42".
     */
    public static String getGetChat(int livingId) {
        return String.format(GetChat, livingId);
    }

    public static String getGetFlowers(int livingId) {
        return String.format(GetFlowers, livingId);
    }

    public static String getSendFlowers() {
        return SendFlowers;
    }

    public static String getLoadCategoryList() {
        return LoadCategoryList;
    }

    public static String getLoadLiveCourse() {
        return LoadLiveCourse;
    }

    public static String getLoadLiveCourseStatus() {
        return LoadLiveCourseStatus;
    }

    public static String getLoadLiveOpenDetail() {
        return LoadLiveOpenDetail;
    }

    /**
     * Takes a String, inserted as is without URL-encoding, so characters such as & or a space in
     * id end up raw in the query.
     */
    public static String getLoadLiveStatus(String id) {
        return String.format(LoadLiveStatus, id);
    }

    public static String getLoadLivingListItemModels() {
        return loadLivingListItemModels;
    }

    public static String getLoadMyLiveListOpenData() {
        return LoadMyLiveListOpenData;
    }

    public static String getLoadStudentListData() {
        return LoadStudentListData;
    }

    public static String getLodMyLivingSubject() {
        return LodMyLivingSubject;
    }

    public static String getDisCollect() {
        return DisCollect;
    }

    public static String getLodMyCollect() {
        return LodMyCollect;
    }

    public static String getLoadMySubjectModel() {
        return LoadMySubjectModel;
    }

    public static String getLodSubjectCategory() {
        return LodSubjectCategory;
    }

    public static String getLoadPlayRecordModels() {
        return LoadPlayRecordModels;
    }

    public static String getLodSearchResultData() {
        return LodSearchResultData;
    }

    public static String getUploading() {
        return Uploading;
    }

    public static String getAddCollection() {
        return AddCollection;
    }

    /**
     * Fills id, then class_id, in that order: (3, 8) gives HOST +
     * "/course/get-class?id=3&class_id=8".
     */
    public static String getLoadAllClass(int id, int class_id) {
        return String.format(LoadAllClass, id, class_id);
    }

    public static String getLoadAllClassCategory(int id) {
        return String.format(LoadAllClassCategory, id);
    }

    /**
     * Same argument order as getLoadAllClass, but against the get-dl-class path.
     */
    public static String getLoadAllDLClass(int id, int class_id) {
        return String.format(LoadAllDLClass, id, class_id);
    }

    public static String getLoadAllDLClassCategory(int id) {
        return String.format(LoadAllDLClassCategory, id);
    }

    public static String getLoadCategory() {
        return LoadCategory;
    }

    public static String getLoadIsCollection() {
        return LoadIsCollection;
    }

    public static String getLoadMainOpenSubjectModels() {
        return LoadMainOpenSubjectModels;
    }

    public static String getLoadMainVipSubjectModels() {
        return LoadMainVipSubjectModels;
    }

    public static String getLoadOpenSubjectCourseModels(int course_Id) {
        return String.format(LoadOpenSubjectCourseModels, course_Id);
    }

    /**
     * Takes a boxed Integer, and String.format prints null as the text null, so a null id yields
     * HOST + "/course/open/null" instead of an exception.
     */
    public static String getLoadOpenSubjectDetailModels(Integer course_Id) {
        return String.format(LoadOpenSubjectDetailModels, course_Id);
    }

    public static String getLoadTagList() {
        return LoadTagList;
    }

    public static String getLoadVipSubjectCourseModels(int course_Id) {
        return String.format(LoadVipSubjectCourseModels, course_Id);
    }

    /**
     * Also boxed, so a null id formats as the text null here too.
     */
    public static String getLoadVipSubjectDetailModels(Integer course_Id) {
        return String.format(LoadVipSubjectDetailModels, course_Id);
    }

    /**
     * Fills the /course/taped/ template, not the vip one: 9 gives HOST +
     * "/course/taped/9/periods".
     */
    public static String getLoadVipSubjectPlayBackModels(int course_Id) {
        return String.format(LoadVipSubjectPlayBackModels, course_Id);
    }

    public static String getRemoveCollection() {
        return RemoveCollection;
    }



}
