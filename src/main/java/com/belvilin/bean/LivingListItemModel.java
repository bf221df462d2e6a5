/*
 * Carries one row of a live-course list. It holds ids that link the item to its course, class,
 * teacher, category and schedule, along with display text and times kept as unparsed strings. Int
 * codes record status, type, enrolment and payment. Every member is a plain accessor with no
 * validation or derived value, so any meaning of the codes lives in callers.
 */
package com.belvilin.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a member changes it, and older serialized items then fail to load.
 */
@SuppressWarnings("serial")
public class LivingListItemModel implements Serializable {
    private int id;
    private String name;
    private String category_name;
    private String current_period;
    private String live_period_subject;
    private int teacher_id;
    private String teacher_name;
    private int course_id;
    private int class_id;
    private int category_id;
    private int tag_id;
    /**
     * A plain string here, whereas BasePeriodModel keeps channels as a ChannelsVideoModel; the two
     * are not interchangeable.
     */
    private String channels;
    private int flowers;
    private int channel;
    private int live_schedule_id;
    private int live_period_id;
    private int faq_id;
    /**
     * All three times are strings stored as received; nothing here parses or compares them.
     */
    private String play_time;
    private String start_time;
    private String end_time;
    private String image_url;
    /**
     * A raw int; this class defines no values for it.
     */
    private int play_status;
    // # 1 是进入教室/观看回放 0是加入课程/列表的详情界面
    private int status;
    // # 1 公开课 0收费课
    private int type;
    //  # 0是报名了礼物课 1是没有报名礼物课
    private int userHasClass;
    //  # 0是未付费 1是付费
    private int userIsPaid;
    /**
     * A string kept separately from the int type field; the two are set independently and nothing
     * keeps them consistent.
     */
    private String course_type;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCurrent_period() {
        return current_period;
    }

    public void setCurrent_period(String current_period) {
        this.current_period = current_period;
    }

    public String getLive_period_subject() {
        return live_period_subject;
    }

    public void setLive_period_subject(String live_period_subject) {
        this.live_period_subject = live_period_subject;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getTag_id() {
        return tag_id;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    /**
     * Returns the raw string; any splitting or decoding is left to callers.
     */
    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public int getFlowers() {
        return flowers;
    }

    public void setFlowers(int flowers) {
        this.flowers = flowers;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getLive_schedule_id() {
        return live_schedule_id;
    }

    public void setLive_schedule_id(int live_schedule_id) {
        this.live_schedule_id = live_schedule_id;
    }

    public int getLive_period_id() {
        return live_period_id;
    }

    public void setLive_period_id(int live_period_id) {
        this.live_period_id = live_period_id;
    }

    public int getFaq_id() {
        return faq_id;
    }

    public void setFaq_id(int faq_id) {
        this.faq_id = faq_id;
    }

    /**
     * Returns the raw code; callers compare it against the values noted on the field.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Per the field note, 0 here means signed up, the opposite polarity from userIsPaid, where 1
     * means paid. Check the value rather than treating either code as a boolean.
     */
    public int getUserHasClass() {
        return userHasClass;
    }

    public void setUserHasClass(int userHasClass) {
        this.userHasClass = userHasClass;
    }


    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getPlay_status() {
        return play_status;
    }

    public void setPlay_status(int play_status) {
        this.play_status = play_status;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * play_time is a separate string from start_time and end_time; no relation between them is
     * enforced.
     */
    public String getPlay_time() {
        return play_time;
    }

    public void setPlay_time(String play_time) {
        this.play_time = play_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    /**
     * Raw 0/1 code as noted on the field; any other value passes through unchanged.
     */
    public int getUserIsPaid() {
        return userIsPaid;
    }

    public void setUserIsPaid(int userIsPaid) {
        this.userIsPaid = userIsPaid;
    }

    /**
     * Per the field note, 1 is a public course and 0 a paid one; the value is returned exactly as
     * stored.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
