/*
 * Mutable holder pairing one play_status value with the user's VIP live sessions in that state;
 * the setters let each group be built in code.
 */
package com.belvilin.bean;

import java.util.List;

/**
 * UI grouping of the user's VIP live sessions by play_status.
 */
public class MyLiveListData {

    private int play_status;
    private List<MyLiveListModel> myLiveListModelList;

    public int getPlay_status() {
        return play_status;
    }

    public void setPlay_status(int play_status) {
        this.play_status = play_status;
    }

    public List<MyLiveListModel> getMyLiveListModelList() {
        return myLiveListModelList;
    }

    public void setMyLiveListModelList(List<MyLiveListModel> myLiveListModelList) {
        this.myLiveListModelList = myLiveListModelList;
    }
}
