/*
 * Read-only holder of one live list item: with no setters and only the default constructor, its
 * fields keep whatever the deserializer wrote, and the Serializable marker lets it travel in an
 * Intent.
 */
package com.belvilin.bean;

import java.io.Serializable;

/**
 * Live course list item. course_type 1 = open, 2 = VIP, 3 = answering; status 1 = live,
 * 2 = not started, 3 = finished; is_paid 1 = bought. Passed in Intents, so Serializable.
 */
public class LiveListModel implements Serializable {

    /**
     * A fixed version id lets copies already written to a cache or Intent still deserialize after
     * compatible field changes; changing it makes those copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int course_id;
    private String name;
    private String image_url;
    private String teacher_name;
    private String category_name;
    private int course_type;
    private int status;
    private int is_paid;
    /**
     * Start and end times stay as the raw strings from the response; any parsing happens in the
     * caller.
     */
    private String start_time;
    private String end_time;

    public int getId() {
        return id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getCourse_type() {
        return course_type;
    }

    public int getStatus() {
        return status;
    }

    public int getIs_paid() {
        return is_paid;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
