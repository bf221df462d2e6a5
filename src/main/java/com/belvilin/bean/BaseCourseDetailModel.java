package com.belvilin.bean;

/**
 * Course detail shared by open and VIP courses; the subclass says which one it is.
 */
public abstract class BaseCourseDetailModel {

    private String name;
    private TeacherModel teacher;
    private int studentCount;
    private String info;
    private String cover_txt;
    private String price;
    private boolean is_bought;
    private LinksModel _links;

    public abstract boolean isVip();

    public String getName() {
        return name;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public String getInfo() {
        return info;
    }

    public String getCover_txt() {
        return cover_txt;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Whether the user bought the course; unlocks its paid periods.
     */
    public boolean isBought() {
        return is_bought;
    }

    public LinksModel get_links() {
        return _links;
    }

    /**
     * The _links object of a course detail.
     */
    public static class LinksModel {
        /** Share URL of the course. */
        private String share;

        public String getShare() {
            return share;
        }
    }
}
