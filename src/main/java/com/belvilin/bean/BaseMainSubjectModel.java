package com.belvilin.bean;

import java.io.Serializable;

/**
 * Course card of the home, open and VIP lists. Cached with Java serialization, so every nested
 * type is Serializable too.
 */
public class BaseMainSubjectModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String category_name;
    private String thumbUrl;
    private String imageUrl;
    private TeacherModel teacher;
    private MainPeriodModel latestPeriod;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }

    public MainPeriodModel getLatestPeriod() {
        return latestPeriod;
    }

    /**
     * Decided by the subclass, not by the JSON.
     */
    public boolean isVip() {
        return false;
    }

    /**
     * An open (free) course.
     */
    public static class MainOpenSubjectModel extends BaseMainSubjectModel {

        private static final long serialVersionUID = 1L;
    }

    /**
     * A VIP course.
     */
    public static class MainVipSubjectModel extends BaseMainSubjectModel {

        private static final long serialVersionUID = 1L;

        @Override
        public boolean isVip() {
            return true;
        }
    }

    /**
     * latestPeriod of a course card.
     */
    public static class MainPeriodModel extends LatestPeriodModel implements Serializable {

        private static final long serialVersionUID = 1L;
    }
}
