/*
 * Generic envelope for a server reply: a list of items of type I, plus links of type L and
 * metadata of type M, with accessors and a toString that prints all three.
 */
package com.belvilin.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回的数据格式
 */
public class BaseResponse<I, L, M> implements Serializable {
    /**
     * Starts as an empty list, so get_items is non-null until set_items replaces it.
     */
    private List<I> _items = new ArrayList<I>();
    private L _links;
    private M _meta;

    public List<I> get_items() {
        return _items;
    }

    public void set_items(List<I> _items) {
        this._items = _items;
    }

    public L get_links() {
        return _links;
    }

    public void set_links(L _links) {
        this._links = _links;
    }

    public M get_meta() {
        return _meta;
    }

    public void set_meta(M _meta) {
        this._meta = _meta;
    }

    @Override
    public String toString() {
        return "BaseResponse[_items=" + _items + ",_links=" + _links + ",_meta=" + _meta + "]";
    }
}
