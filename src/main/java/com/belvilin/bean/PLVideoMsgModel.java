/*
 * Serializable holder of a video's three per-definition file sizes, kept as long so sizes above 2
 * GB fit.
 */
package com.belvilin.bean;

import java.io.Serializable;

/**
 * Video info: file size in bytes of definition 1, 2 and 3.
 */
public class PLVideoMsgModel implements Serializable {

    /**
     * Fixed version id keeps serialized copies readable.
     */
    private static final long serialVersionUID = 1L;

    private long filesize1;
    private long filesize2;
    private long filesize3;

    public long getFilesize1() {
        return filesize1;
    }

    public long getFilesize2() {
        return filesize2;
    }

    public long getFilesize3() {
        return filesize3;
    }
}
