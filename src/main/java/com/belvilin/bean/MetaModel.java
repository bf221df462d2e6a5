package com.belvilin.bean;

import java.io.Serializable;

/**
 * The _meta paging object of a list response; kept but not read.
 */
public class MetaModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int totalCount;
    private int pageCount;
    private int currentPage;
    private int perPage;
}
