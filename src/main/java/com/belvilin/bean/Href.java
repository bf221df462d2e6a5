/*
 * Serializable holder of one link URL, read through getHref; the field has no setter.
 */
package com.belvilin.bean;

import java.io.Serializable;

/**
 * {href: url} link object.
 */
public class Href implements Serializable {

    private static final long serialVersionUID = 1L;

    private String href;

    public String getHref() {
        return href;
    }
}
