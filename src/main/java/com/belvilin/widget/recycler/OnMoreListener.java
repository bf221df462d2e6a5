package com.belvilin.widget.recycler;

/**
 * Callback for when the list asks for more data to be loaded.
 */
public interface OnMoreListener {
    //总数量,是否是回收，第一个可见项
    void onMoreAsked(int dataCount, int dragDown, int firstVisible);
}
