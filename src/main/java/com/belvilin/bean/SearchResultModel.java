/*
 * Holds one search result entry as mutable fields with direct getter and setter pairs, including
 * nested teacher and latest-period objects. Field declarations are interleaved with the accessors,
 * which Java permits; wstatus and imageUrl are declared among the methods yet behave like every
 * other field. No method does more than store or return its field.
 */
package com.belvilin.bean;

/**
 * 搜索结果的实体类
 * 
 */
public class SearchResultModel {

    /**
     * wstatus is a primitive int, so it reads 0 until set and cannot signal that no value was
     * sent.
     */
    private int wstatus;

    public int getWstatus() {
        return wstatus;
    }

    private String imageUrl;

    public void setWstatus(int wstatus) {
        this.wstatus = wstatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * _id keeps its leading underscore in get_id and set_id, so bean introspection names the
     * property _id.
     */
    private int _id;

    private String cover_txt;
    private String cover;
    private String download_url;
    private String priority;
    private String name;
    /**
     * updated_dt is a String in this class, while ResModel keeps a long and SearchClassModel an
     * int, so copying the value between them needs explicit conversion.
     */
    private String updated_dt;
    private String validity_period;
    private String lesson;
    /**
     * studentCount and virtualStudentCount are separate ints. Nothing here adds or compares them,
     * so any displayed total must be computed by the caller.
     */
    private int studentCount;
    private int handover_id;
    private int status;
    private String relative_user;
    private int category_id;
    /**
     * code is an int here but a String in SearchClassModel, so the same value cannot be assigned
     * across without parsing, and parsing fails on non-numeric text.
     */
    private int code;
    /**
     * period is spelled in full here, whereas SearchClassModel uses perio, so mapping by name
     * between the two classes will not line them up.
     */
    private int period;
    private String created_id;
    private String image_id;
    private String intro;
    private int is_complete;
    /**
     * latestPeriod is typed LatestPeroidModel, which is a separate type from the LatestPeriodModel
     * used by ResModel, so an object of one cannot be stored in the other.
     */
    private LatestPeroidModel latestPeriod;
    private int virtualStudentCount;
    private int teacher_id;
    /**
     * teacher and coverImageUrl store whatever reference is passed, with no copy, and are null
     * until set.
     */
    private TeacherModel teacher;
    private String coverImageUrl;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getCover_txt() {
        return cover_txt;
    }

    public void setCover_txt(String cover_txt) {
        this.cover_txt = cover_txt;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdated_dt() {
        return updated_dt;
    }

    public void setUpdated_dt(String updated_dt) {
        this.updated_dt = updated_dt;
    }

    public String getValidity_period() {
        return validity_period;
    }

    public void setValidity_period(String validity_period) {
        this.validity_period = validity_period;
    }

    public String getLesson() {
        return lesson;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getHandover_id() {
        return handover_id;
    }

    public void setHandover_id(int handover_id) {
        this.handover_id = handover_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRelative_user() {
        return relative_user;
    }

    public void setRelative_user(String relative_user) {
        this.relative_user = relative_user;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getCreated_id() {
        return created_id;
    }

    public void setCreated_id(String created_id) {
        this.created_id = created_id;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getIs_complete() {
        return is_complete;
    }

    public void setIs_complete(int is_complete) {
        this.is_complete = is_complete;
    }

    public LatestPeroidModel getLatestPeriod() {
        return latestPeriod;
    }

    public void setLatestPeriod(LatestPeroidModel latestPeriod) {
        this.latestPeriod = latestPeriod;
    }

    public int getVirtualStudentCount() {
        return virtualStudentCount;
    }

    public void setVirtualStudentCount(int virtualStudentCount) {
        this.virtualStudentCount = virtualStudentCount;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherModel teacher) {
        this.teacher = teacher;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

}
