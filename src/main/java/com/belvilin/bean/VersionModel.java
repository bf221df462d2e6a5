/*
 * Describes an available app version: versionCode, update text, download url and a force-update
 * flag, all stored and returned directly.
 */
package com.belvilin.bean;

/**
 * 版本更新
 * 
 */
public class VersionModel {
    private boolean force_update;  //强制更新
    private int versionCode;
    private String updateCon;
    private String url;

    /**
     * This boolean getter uses the get prefix rather than is. Bean introspection accepts both, so
     * the property is still named force_update, and it is false until set.
     */
    public boolean getForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateCon() {
        return updateCon;
    }

    public void setUpdateCon(String updateCon) {
        this.updateCon = updateCon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
