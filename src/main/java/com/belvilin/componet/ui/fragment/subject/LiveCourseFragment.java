/*
 * Shows the live courses for the id passed in the arguments as a single group in a vertical list.
 * On creation it sets up the adapter and requests the courses from LiveServiceImpl; on success
 * every course is gathered into one LiveCourseRegroupModel with a date span and a course count,
 * which replaces whatever the list held.
 */
package com.belvilin.componet.ui.fragment.subject;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.LiveCourseModel;
import com.belvilin.bean.LiveCourseRegroupModel;
import com.belvilin.componet.adaper.LiveCourseAdapter;
import com.belvilin.service.impl.LiveServiceImpl;
import com.belvilin.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播课
 * 
 */
public class LiveCourseFragment extends XSBaseFragment {

	@ViewInject(id = R.id.recyclerView)
	RecyclerView recyclerView;

	LiveCourseAdapter liveCourseAdapter;
	private LiveServiceImpl liveServiceImpl;
	/**
	 * Shared with liveCourseAdapter and holds at most one group after each load.
	 */
	List<LiveCourseRegroupModel> liveCourseRegroupModels = new ArrayList<>();
	private String id = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState, View rootView,
			XSBaseActivity activity) {
		liveServiceImpl = new LiveServiceImpl();
		// Bundle.getString gives null when the "id" key is missing, and that null is passed to the
		// request.
		id = getArguments().getString("id");
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		liveCourseAdapter = new LiveCourseAdapter(getActivity(),
				liveCourseRegroupModels);
		recyclerView.setAdapter(liveCourseAdapter);
		loadLiveCourse();
	}

	private void loadLiveCourse() {
		liveServiceImpl.loadLiveCourse(getActivity(), new XSCallback() {
			@Override
			public void onCall(Result result) {
				// A null result means success, after which the service holds the data.
				if (result == null) {
					doLiveCourseRegroup(liveServiceImpl.getLiveCourseData()
							.getData());
				}
			}
		},id);
	}

	private void doLiveCourseRegroup(List<LiveCourseModel> model) {
		// nothing to group without any course
		if (model.isEmpty()) {
			return;
		}
		LiveCourseRegroupModel regroupModel = new LiveCourseRegroupModel();
		// The span runs from the first course's start to the last course's end, so it is right
		// only when courses come in time order.
		regroupModel.setTimes(TimeUtil.getMmDd(model.get(0).getStart_time()) + " - "
				+ TimeUtil.getMmDd(model.get(model.size() - 1).getEnd_time()));
		// The course count, as text: five courses give "5".
		regroupModel.setHours("" + model.size());
		regroupModel.setLiveCourseModel(model);
		// Cleared first so repeated loads keep a single group.
		liveCourseRegroupModels.clear();
		liveCourseRegroupModels.add(regroupModel);
		liveCourseAdapter.notifyDataSetChanged();
	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.live_course_fragment;
	}

}
