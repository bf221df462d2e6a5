/*
 * Holds the currently selected course period, notifies every registered listener when a non-null
 * period is selected, and keeps a queue of later periods that have a video URL for automatic
 * advancing. setList builds that queue from the position after the current period, so
 * setBasePeriodModel must be called first. playNext pops the queue and selects the next period.
 * When the queue is empty it refills from the whole list, so playback wraps around.
 */
package com.belvilin.componet.ui.activity.subject;

import android.text.TextUtils;

import com.belvilin.bean.BasePeriodModel;
import com.belvilin.utils.L;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoObserver {

    /**
     * Listeners are called in the order they were added. A listener added twice is called twice.
     */
    public List<VideoSelectionListener> listenerList = new ArrayList<>();

    private BasePeriodModel basePeriodModel;

    private LinkedList<BasePeriodModel> modelLinkedList = new LinkedList<>();
    List<BasePeriodModel>mList=new ArrayList<>();
    /**
     * Example: with periods A(url), B(no url), C(url), D(url) and C selected, index becomes 3 and
     * the queue becomes [D]. If the current period is not in the list, index stays 0 and the queue
     * becomes [A, C, D]. A null current period throws NullPointerException.
     */
    public void setList(List<BasePeriodModel> list){
        this.mList=list;
        modelLinkedList.clear();
        int index=0;
        for (int i=0;i<list.size();i++){
            if (list.get(i).getPeriodId()==basePeriodModel.getPeriodId()){
                index=i+1;
                break;
            }
        }


        L.e("index",index+"");
        for (int i = index; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).getVideo_url())) {
                modelLinkedList.add(list.get(i));
            }
        }
    }
    /**
     * Refills the queue from the stored full list, keeping only periods that have a video URL, so
     * playback restarts from the first playable period.
     */
    private void repeat(){
        modelLinkedList.clear();
        for (int i = 0; i < mList.size(); i++) {
            if (!TextUtils.isEmpty(mList.get(i).getVideo_url())) {
                modelLinkedList.add(mList.get(i));
            }
        }
    }


    public void addListener(VideoSelectionListener listener) {
        listenerList.add(listener);
    }

    public void removeListener(VideoSelectionListener listener) {
        listenerList.remove(listener);
    }

    public BasePeriodModel getBasePeriodModel() {
        return basePeriodModel;
    }

    public void setBasePeriodModel(BasePeriodModel basePeriodModel) {
        this.basePeriodModel = basePeriodModel;
        // Setting null clears the selection without notifying listeners.
        if (basePeriodModel != null) {
            notifyObserved(basePeriodModel);
        }
    }

    public void notifyObserved(BasePeriodModel model) {
        for (VideoSelectionListener listener : listenerList) {
            listener.onPeriodSelected(model);
        }
    }





    /**
     * 播放下一个
     */
    public void playNext() {
        if (!modelLinkedList.isEmpty()) {
            // pop removes the head of the queue. setBasePeriodModel then notifies the listeners,
            // which start that period.
            BasePeriodModel model = modelLinkedList.pop();
            setBasePeriodModel(model);
            L.e(model.getVideo_url());
        } else {
            // If no period in the list has a video URL, the queue stays empty and nothing plays.
            repeat();
            if (modelLinkedList.isEmpty()) {
                return;
            }
            BasePeriodModel model = modelLinkedList.pop();
            setBasePeriodModel(model);
            L.e(model.getVideo_url());
        }
    }


    public interface VideoSelectionListener {
        void onPeriodSelected(BasePeriodModel basePeriodModel);
    }
}
