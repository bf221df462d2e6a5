/*
 * Shows a paged list of students for the id passed under the "id" argument key. The adapter is
 * bound to the list object the student service owns, and the callback only redraws it. The end of
 * the list is detected by comparing the list size after each load with the size recorded after the
 * previous one. A refresh resets that count.
 */
package com.belvilin.componet.ui.fragment.subject;

import android.os.Bundle;

import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshFragment;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.StudentListModel;
import com.belvilin.componet.adaper.StudentListAdpter;
import com.belvilin.service.impl.LiveServiceImpl;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import java.util.List;

public class StudentListFragment extends BaseSuperRefreshFragment {

    @ViewInject(id = R.id.recyclerView)
    SuperRecyclerView recyclerView;

    private LiveServiceImpl liveServiceImpl;
    private List<StudentListModel> studentListModelList;
    private StudentListAdpter studentListAdpter;
    private int currentCount = 0;
    private String id = "";

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.live_student_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState, XSBaseActivity activity) {
        // getString returns null if the key is absent. The value is passed as-is to both load
        // calls.
        id = getArguments().getString("id");
        liveServiceImpl = new LiveServiceImpl();
        // The callback below never copies rows, so the rows shown are whatever the service keeps
        // in this list.
        studentListModelList = liveServiceImpl.getStudentListModels();
        studentListAdpter = new StudentListAdpter(getActivity(), studentListModelList);
        loadStudentData();
    }

    private void loadStudentData() {
        liveServiceImpl.loadStudentListData(getActivity(), xsCallback, true, id);
    }

    @Override
    public Object getAdapter() {
        return studentListAdpter;
    }

    @Override
    public ISuperRefreshView getRefreshView() {
        return recyclerView;
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        liveServiceImpl.loadStudentListDataNext(getActivity(), xsCallback, id);
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes a non-empty first page count as growth. Example: page 1 brings 20
        // rows, so 20 != 0, currentCount becomes 20 and load-more stays on. If the next page adds
        // nothing, 20 == 20 and the list is marked complete. An empty first page is complete at
        // once.
        currentCount = 0;
        loadStudentData();
    }

    XSCallback xsCallback = new XSCallback() {
        @Override
        public void onCall(Result result) {
            // On a non-null result the rows are not redrawn and the load-more state is left as it
            // was.
            if (result == null) {
                if (currentCount != liveServiceImpl.getStudentListModels().size()) {
                    currentCount = liveServiceImpl.getStudentListModels().size();
                    recyclerView.setLoadComplete(false);
                } else {
                    //无下一页
                    recyclerView.setLoadComplete(true);
                }
                studentListAdpter.notifyDataSetChanged();
            }
        }
    };
}
