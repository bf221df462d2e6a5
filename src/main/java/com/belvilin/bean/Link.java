package com.belvilin.bean;

import java.io.Serializable;

/**
 * The _links object of a paged list; next is null on the last page.
 */
public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private Href next;

    public Href getNext() {
        return next;
    }
}
