/*
 * Immutable holder of share content: all six fields are set once by the constructor and only read
 * afterwards.
 */
package com.belvilin.bean;

/**
 * What to share: built in code and handed to the share view.
 */
public class ShareModel {

    private String title;
    private String titleUrl;
    private String content;
    private String url;
    private String site;
    private String siteUrl;

    /**
     * Arguments go into the fields without checks, so a null stays null; all six are Strings, so a
     * swapped order still compiles: pass title, titleUrl, content, url, site, siteUrl.
     */
    public ShareModel(String title, String titleUrl, String content, String url, String site,
            String siteUrl) {
        this.title = title;
        this.titleUrl = titleUrl;
        this.content = content;
        this.url = url;
        this.site = site;
        this.siteUrl = siteUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getSite() {
        return site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }
}
