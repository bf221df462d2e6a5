/*
 * Describes one course entry in a search result, adding its own fields to those inherited from
 * SubjectModel and marking the whole object as Java-serializable. Every field is reached through a
 * getter and setter that store and return the value directly, and the latestPeriod reference
 * points at a VipPeriodModel. Instances are collected in the result list of SearchCourseModel.
 */
package com.belvilin.bean;

import java.io.Serializable;

/**
 * If SubjectModel is not itself Serializable, its fields are skipped during serialization and are
 * rebuilt through its no-argument constructor when the object is read back.
 */
public class SearchClassModel extends SubjectModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps already serialized instances readable after compatible edits
     * to the class; changing it makes those old streams fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -5900824849744020023L;

    private String code;
    private String intro;
    private int perio;
    /**
     * created_dt and updated_dt are ints here, so they hold at most 2147483647, unlike the long
     * updated_dt in ResModel.
     */
    private int created_dt;
    private int category_id;
    private int handover_id;
    private String cover;
    private String image_id; 
    private String priority;
    private int status;
    private String download_url;
    private String validity_period;
    private String template;   
    
    private int is_complete;
    private int updated_dt;
    
    private String coverImageUrl;
    
    /**
     * When latestPeriod is set, VipPeriodModel must itself be Serializable, or writing this object
     * fails with NotSerializableException; a null latestPeriod serializes without that
     * requirement.
     */
    private VipPeriodModel latestPeriod;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getPerio() {
        return perio;
    }

    public void setPerio(int perio) {
        this.perio = perio;
    }

    public int getCreated_dt() {
        return created_dt;
    }

    public void setCreated_dt(int created_dt) {
        this.created_dt = created_dt;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getHandover_id() {
        return handover_id;
    }

    public void setHandover_id(int handover_id) {
        this.handover_id = handover_id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getValidity_period() {
        return validity_period;
    }

    public void setValidity_period(String validity_period) {
        this.validity_period = validity_period;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
    
    public int getIs_complete() {
        return is_complete;
    }

    public void setIs_complete(int is_complete) {
        this.is_complete = is_complete;
    }

    public int getUpdated_dt() {
        return updated_dt;
    }

    public void setUpdated_dt(int updated_dt) {
        this.updated_dt = updated_dt;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public VipPeriodModel getLatestPeriod() {
        return latestPeriod;
    }

    public void setLatestPeriod(VipPeriodModel latestPeriod) {
        this.latestPeriod = latestPeriod;
    }
    
    
}
