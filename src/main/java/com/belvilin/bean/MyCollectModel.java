/*
 * Holds one favourite record: ids for the record, its user and the referenced resource, a type
 * code, a creation value and the nested ResModel. toString prints every field, and compareTo tells
 * records apart only by id.
 */
package com.belvilin.bean;

import java.io.Serializable;

/**
 * 收藏model
 */
public class MyCollectModel implements Serializable, Comparable<MyCollectModel> {
    private static final long serialVersionUID = 1L;
    private int id;
    private int user_id;
    private int res_type;
    private int res_id;
    private int type;
    /**
     * A long stored as received; this class does not interpret its unit.
     */
    private long created_dt;
    private ResModel res;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }

    public int getRes_id() {
        return res_id;
    }

    public void setRes_id(int res_id) {
        this.res_id = res_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreated_dt() {
        return created_dt;
    }

    public void setCreated_dt(long created_dt) {
        this.created_dt = created_dt;
    }

    public ResModel getRes() {
        return res;
    }

    public void setRes(ResModel res) {
        this.res = res;
    }

    @Override
    public String toString() {
        return "MyCollectModel [id=" + id + ", user_id=" + user_id
                + ", res_type=" + res_type + ", res_id=" + res_id + ", type="
                + type + ", created_dt=" + created_dt + ", res=" + res + "]";
    }

    @Override
    public int compareTo(MyCollectModel another) {
        if (another == null) {
            return 1;
        }
        if (another.getId() != this.id) {
            return 1;
        }
        return 0;
    }

}
