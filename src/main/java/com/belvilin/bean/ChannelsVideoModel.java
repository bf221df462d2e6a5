package com.belvilin.bean;

import java.io.Serializable;

/**
 * The channels object of a period. Nothing reads its contents.
 */
public class ChannelsVideoModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
