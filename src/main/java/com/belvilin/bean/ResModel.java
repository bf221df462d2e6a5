/*
 * Carries one resource record together with its teacher and latest-period objects, stored as plain
 * mutable fields behind getter and setter pairs that read and write them directly with no checks.
 * Accessor names keep the underscore spelling of fields such as cover_bg and course_category_id,
 * so bean-style property names match the field names. toString is the only method with logic: it
 * flattens every field into one bracketed line for logging.
 */
package com.belvilin.bean;

public class ResModel {
    private int id;
    private String name;
    private String cover1;
    private String cover2;
    /**
     * cover1, cover2 and cover_bg sit beside coverUrl1, coverUrl2 and thumbUrl, but nothing in
     * this class derives one set from the other, so each field must be set on its own.
     */
    private String cover_bg;
    private int course_category_id;
    private int course_tag;
    private String thumb;
    private String info;
    private String info_color;
    private int display_order;
    private int teacher_id;
    private int thread_id;
    private String section;
    private int status;
    private int updating;
    /**
     * updated_dt is a long here, while SearchClassModel keeps its updated_dt as an int and
     * SearchResultModel keeps it as a String, so values cannot move between these models without
     * conversion.
     */
    private long updated_dt;
    private String coverUrl1;
    private String coverUrl2;
    private String thumbUrl;
    /**
     * The teacher and latestPeriod setters store the given reference as is, so later changes to
     * that object show through this one; both fields are null until set.
     */
    private TeacherModel teacher;
    private LatestPeriodModel latestPeriod;
    /**
     * studentCount is a primitive int and reads 0 when it has never been set.
     */
    private int studentCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover1() {
        return cover1;
    }

    public void setCover1(String cover1) {
        this.cover1 = cover1;
    }

    public String getCover2() {
        return cover2;
    }

    public void setCover2(String cover2) {
        this.cover2 = cover2;
    }

    public String getCover_bg() {
        return cover_bg;
    }

    public void setCover_bg(String cover_bg) {
        this.cover_bg = cover_bg;
    }

    public int getCourse_category_id() {
        return course_category_id;
    }

    public void setCourse_category_id(int course_category_id) {
        this.course_category_id = course_category_id;
    }

    public int getCourse_tag() {
        return course_tag;
    }

    public void setCourse_tag(int course_tag) {
        this.course_tag = course_tag;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo_color() {
        return info_color;
    }

    public void setInfo_color(String info_color) {
        this.info_color = info_color;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public int getThread_id() {
        return thread_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUpdating() {
        return updating;
    }

    public void setUpdating(int updating) {
        this.updating = updating;
    }

    public long getUpdated_dt() {
        return updated_dt;
    }

    public void setUpdated_dt(long updated_dt) {
        this.updated_dt = updated_dt;
    }

    public String getCoverUrl1() {
        return coverUrl1;
    }

    public void setCoverUrl1(String coverUrl1) {
        this.coverUrl1 = coverUrl1;
    }

    public String getCoverUrl2() {
        return coverUrl2;
    }

    public void setCoverUrl2(String coverUrl2) {
        this.coverUrl2 = coverUrl2;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherModel teacher) {
        this.teacher = teacher;
    }

    public LatestPeriodModel getLatestPeriod() {
        return latestPeriod;
    }

    public void setLatestPeriod(LatestPeriodModel latestPeriod) {
        this.latestPeriod = latestPeriod;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    /**
     * Builds the text by string concatenation, so each null String prints as null, and the nested
     * teacher and latestPeriod are rendered by their own toString, or as null when unset. A
     * freshly constructed object gives "ResModel [id=0, name=null, cover1=null, ...
     * studentCount=0]". A field added to the class appears in this output only if it is also added
     * here by hand.
     */
    @Override
    public String toString() {
        return "ResModel [id=" + id + ", name=" + name + ", cover1=" + cover1
                + ", cover2=" + cover2 + ", cover_bg=" + cover_bg
                + ", course_category_id=" + course_category_id
                + ", course_tag=" + course_tag + ", thumb=" + thumb + ", info="
                + info + ", info_color=" + info_color + ", display_order="
                + display_order + ", teacher_id=" + teacher_id + ", thread_id="
                + thread_id + ", section=" + section + ", status=" + status
                + ", updating=" + updating + ", updated_dt=" + updated_dt
                + ", coverUrl1=" + coverUrl1 + ", coverUrl2=" + coverUrl2
                + ", thumbUrl=" + thumbUrl + ", teacher=" + teacher
                + ", latestPeriod=" + latestPeriod + ", studentCount="
                + studentCount + "]";
    }
}
