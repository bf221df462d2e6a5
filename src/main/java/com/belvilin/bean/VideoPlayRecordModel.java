/*
 * Records one playback entry: which resource and period were played, by whom, at what position, on
 * which platform and when, plus a nested format object that carries display details. Both the
 * outer class and the inner VideoPlayRecordFormatModel expose each field through direct getters
 * and setters with no checks. format is null until set.
 */
package com.belvilin.bean;

public class VideoPlayRecordModel {
    private String res_id;
    private String period_id;

    private String user_id;
    private String play_time;  // 当前播放的时间
    /**
     * res_type and platform are int codes. Nothing in this class limits or interprets their
     * values, and both read 0 when unset.
     */
    private int res_type;
    private int platform;
    /**
     * created_dt is a long, while play_time is held as a String, so any arithmetic on the play
     * position needs the caller to parse it first.
     */
    private long created_dt;

    private VideoPlayRecordFormatModel format;

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public String getPeriod_id() {
        return period_id;
    }

    public void setPeriod_id(String period_id) {
        this.period_id = period_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPlay_time() {
        return play_time;
    }

    public void setPlay_time(String play_time) {
        this.play_time = play_time;
    }

    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public long getCreated_dt() {
        return created_dt;
    }

    public void setCreated_dt(long created_dt) {
        this.created_dt = created_dt;
    }

    public VideoPlayRecordFormatModel getFormat() {
        return format;
    }

    public void setFormat(VideoPlayRecordFormatModel format) {
        this.format = format;
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to an enclosing
     * VideoPlayRecordModel and, from outside, must be created as record.new
     * VideoPlayRecordFormatModel().
     */
    public class VideoPlayRecordFormatModel {

        private String image;
        private String name;
        private String periodName;
        private int periodOrder;
        private String periodUrl;
        /**
         * These boolean fields carry an is prefix, while their accessors are isGkkCourse and
         * setGkkCourse, isCourse and setCourse, and so on. Bean introspection therefore names the
         * properties gkkCourse, course, taped and mobilePlatform rather than the field names, so
         * mapping by field and mapping by property see different names.
         */
        private boolean isGkkCourse;
        private boolean isCourse;

        private boolean isTaped;
        private boolean isMobilePlatform;  //是移动平台

        public String getPeriodUrl() {
            return periodUrl;
        }

        public void setPeriodUrl(String periodUrl) {
            this.periodUrl = periodUrl;
        }

        public boolean isMobilePlatform() {
            return isMobilePlatform;
        }

        public void setMobilePlatform(boolean isMobilePlatform) {
            this.isMobilePlatform = isMobilePlatform;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getPeriodName() {
            return periodName;
        }

        public void setPeriodName(String periodName) {
            this.periodName = periodName;
        }

        public int getPeriodOrder() {
            return periodOrder;
        }

        public void setPeriodOrder(int periodOrder) {
            this.periodOrder = periodOrder;
        }

        public boolean isGkkCourse() {
            return isGkkCourse;
        }

        public void setGkkCourse(boolean isGkkCourse) {
            this.isGkkCourse = isGkkCourse;
        }

        public boolean isCourse() {
            return isCourse;
        }

        public void setCourse(boolean isCourse) {
            this.isCourse = isCourse;
        }

        public boolean isTaped() {
            return isTaped;
        }

        public void setTaped(boolean isTaped) {
            this.isTaped = isTaped;
        }

    }
}
