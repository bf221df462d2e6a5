package com.belvilin.bean;

import java.util.List;

/**
 * Wrapper {data: [VipClassInnerModel]}: the periods of one class of a VIP course.
 */
public class VipClassModel {

    private List<VipClassInnerModel> data;

    public List<VipClassInnerModel> getData() {
        return data;
    }
}
