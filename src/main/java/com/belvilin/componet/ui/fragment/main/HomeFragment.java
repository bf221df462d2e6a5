/*
 * Home screen with three four-column grids (live lessons, open courses and VIP courses) placed in
 * a header inside a pull-to-refresh ListView. init takes list objects from SubjectServiceImpl,
 * binds them to adapters, then starts three network loads. The load callbacks only notify the
 * adapters on success, so the shown data flows through those same list objects. The busy status
 * goes up before the first load and comes down in the open-course callback. "More" links hand off
 * to MainActivity, and grid taps open SubjectDetailActivity.
 */
package com.belvilin.componet.ui.fragment.main;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.BaseMainSubjectModel;
import com.belvilin.bean.LiveListModel;
import com.belvilin.componet.adaper.LiveSubjectAdapter;
import com.belvilin.componet.adaper.MainSubjectAdapter;
import com.belvilin.componet.adaper.NullImplementAdapter;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.componet.ui.activity.subject.SubjectDetailActivity;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.widget.FixedHeightGridLayoutManager;
import com.belvilin.widget.decoration.SpacesItemDecoration;

import java.util.List;

public class HomeFragment extends XSBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.refreshLayout)
	SwipeRefreshLayout refreshLayout;
	@ViewInject(id = R.id.listView)
	ListView listView;
	@ViewInject(id = R.id.tvMoreLive)
	TextView tvMoreLive;
	@ViewInject(id = R.id.tvMoreVip)
	private TextView tvVipMore;
	@ViewInject(id = R.id.tvMoreOpen)
	private TextView tvOpenMore;
	View contentView;
	@ViewInject(id = R.id.recyclerViewLive)
	RecyclerView recyclerViewLive;
	@ViewInject(id = R.id.recyclerViewOpen)
	RecyclerView recyclerViewOpen;
	@ViewInject(id = R.id.recyclerViewVip)
	RecyclerView recyclerViewVip;
	private LiveSubjectAdapter liveSubjectAdapter;
	private MainSubjectAdapter mOpenAdapter;
	private MainSubjectAdapter mVipAdapter;
	private List<LiveListModel> livingListItemModels;
	List<BaseMainSubjectModel> mOpenList;
	List<BaseMainSubjectModel> mVipList;

	SubjectServiceImpl subjectService;

	@Override
	public void onActivityCreated(Bundle savedInstanceState, View rootView,
			XSBaseActivity activity) {
		// The grids and "more" links live in this separate layout, which becomes the ListView
		// header so all three sections scroll together under the refresh gesture.
		contentView = View.inflate(getActivity(), R.layout.item_home_content,
				null);

		// init uses views from contentView, so this injection must come first.
		initIocView(contentView);
		init();

	}

	private void init() {
		subjectService = new SubjectServiceImpl();

		mVipList = subjectService.getVipSubjectList();
		mOpenList = subjectService.getOpenSubjectList();
		livingListItemModels = subjectService.getLivingListItemModels();
		liveSubjectAdapter = new LiveSubjectAdapter(getActivity(),
				livingListItemModels);

		mVipAdapter = new MainSubjectAdapter(getActivity(), mVipList);
		mOpenAdapter = new MainSubjectAdapter(getActivity(), mOpenList);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(contentView);
		listView.setAdapter(new NullImplementAdapter(getActivity()));
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(
				R.color.blue_f7));

		initRecyclerView(recyclerViewLive);
		initRecyclerView(recyclerViewOpen);
		initRecyclerView(recyclerViewVip);
		recyclerViewLive.setAdapter(liveSubjectAdapter);
		recyclerViewOpen.setAdapter(mOpenAdapter);
		recyclerViewVip.setAdapter(mVipAdapter);

		loadDataFromNet();
		initEvent();

	}

	/**
	 * Each "more" handler casts the host to MainActivity, so this fragment works only when hosted
	 * there.
	 */
	private void initEvent() {
		tvMoreLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).gotoLive();
			}
		});
		tvOpenMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).gotoOpen();
			}
		});
		tvVipMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).gotoVip();
			}
		});
		// Open courses pass getThumbUrl and Constants.OPEN, while VIP courses below pass
		// getImageUrl and Constants.VIP.
		mOpenAdapter.setOnItemClickListener(
				new MainSubjectAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(BaseMainSubjectModel baseModel) {
						SubjectDetailActivity.startThisActivity(getActivity(),
								baseModel.getId(), Constants.OPEN, baseModel.getName(),
								baseModel.getThumbUrl());
					}
				});
		mVipAdapter
				.setOnItemClickListener(new MainSubjectAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(BaseMainSubjectModel model) {
						SubjectDetailActivity.startThisActivity(getActivity(),
								model.getId(), Constants.VIP, model.getName(),
								model.getImageUrl());
					}
				});
	}

	/**
	 * Called once per grid, so each grid gets its own manager with four columns and a 1px spacing
	 * decoration.
	 */
	private void initRecyclerView(RecyclerView recyclerView) {
		FixedHeightGridLayoutManager gridLayoutManager = new FixedHeightGridLayoutManager(
				getActivity(), 4);

		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(),
				getResources().getDimensionPixelSize(R.dimen.DIMEN_1PX)));
	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.fragment_home;
	}

	@Override
	public void onRefresh() {
		// Live data reloads with isNew false, while the VIP and open reloads pass true.
		loadLiveDataFormNet(false);
		loadVipDataFromNet(true);
		loadOpenDataFromNet(true);
		// The spinner is stopped at once, without waiting for the three loads to finish.
		refreshLayout.setRefreshing(false);

	}

	private void loadDataFromNet() {
		showBusyStatus();
		// 获取正在直播的数据
		loadLiveDataFormNet(false);
		// 加载VIP专场数据
		loadVipDataFromNet(false);
		// 加载公开课数据
		loadOpenDataFromNet(false);
	}

	public void loadLiveDataFormNet(boolean isNew) {
		subjectService.loadLivingListItemModels(getActivity(), new XSCallback() {
			@Override
			public void onCall(Result result) {
				// A null result is treated as success. On any other result the adapter is left
				// unchanged.
				if (result == null) {
					liveSubjectAdapter.notifyDataSetChanged();
				}
			}
		}, true, 1, null, 4, isNew);
	}

	private void loadVipDataFromNet(boolean isNew) {
		subjectService.loadMainVipSubjectModels(getActivity(),
				new XSCallback() {
					@Override
					public void onCall(Result result) {
						if (result == null) {
							mVipAdapter.notifyDataSetChanged();
						}
					}
				}, 1, 4, null, 0, null, true, isNew);
	}

	private void loadOpenDataFromNet(boolean isNew) {
		subjectService.loadMainOpenSubjectModels(getActivity(),
				new XSCallback() {
					@Override
					public void onCall(Result result) {
						if (result == null) {
							mOpenAdapter.notifyDataSetChanged();
						}
						// Runs on success or failure, and also after a pull-to-refresh, where no
						// busy status was shown.
						cancelBusyStatus();
					}
				}, 1, 4, null, 0, true, isNew);
	}
}
