/*
 * List that refuses items comparing equal to one it already holds, and calls its own abstract
 * OnDataSetChanged hook after each successful change. add, remove and contains match by compareTo
 * returning 0 rather than by equals, and subclasses supply the hook.
 */
package com.belvilin.utils.collection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List 容器（观察者模式）
 */
public abstract class ObservableCollection<E extends Comparable<E>> extends ArrayList<E> implements NotifyDataSetChanged {


    @Override
    public boolean add(E object) {
        // A duplicate by compareTo is refused with false and no notification.
        if (!contains(object)) {

            boolean isSuccess = super.add(object);

            if (isSuccess) {
                OnDataSetChanged();
                return true;
            }
        }

        return false;
    }

    public boolean remove(E object) {
        E findE = null;
        // The loop runs to the end, so the last matching element is picked; the removal itself
        // goes through ArrayList, which matches by equals.
        for (int i = 0; i < size(); i++) {
            if (get(i).compareTo(object) == 0) {
                findE = get(i);
            }
        }
        if (findE != null) {
            boolean isSuccess = super.remove(findE);
            if (isSuccess) {
                OnDataSetChanged();
                return true;
            }
        }

        return false;
    }

    public boolean contains(E object) {
        for (int i = 0; i < size(); i++) {
            if (get(i).compareTo(object) == 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Appends without the duplicate check that add applies.
        boolean b = super.addAll(collection);
        if (b) {
            OnDataSetChanged();
        }
        return b;
    }

    @Override
    public void clear() {
        super.clear();
        OnDataSetChanged();
    }
}
