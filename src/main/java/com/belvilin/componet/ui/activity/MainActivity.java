/*
 * Runs the app's main screen: a radio group swaps one of four tab fragments into the main content
 * container, a locked right-side drawer lists the user's play records page by page, and a header
 * shows the signed-in account or a login prompt. onCreate wires the listeners and creates the
 * fragments before registering on the default EventBus. It then fills the header, builds the
 * adapter over the service's record list, loads the first page and, outside beta builds, checks
 * for an app update. A "login" event later refreshes the header, the record list and whichever
 * attached tab needs fresh live data. The inherited refresh contract drives paging through
 * getAdapter, getRefreshView, onRefresh and onMoreAsked.
 */
package com.belvilin.componet.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.garravex.pad.R;
import com.belvilin.app.core.BaseSuperRefreshActivity;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.componet.adaper.PlayRecordAdapter;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.componet.ui.activity.search.SearchSubjectActivity;
import com.belvilin.componet.ui.fragment.main.HomeFragment;
import com.belvilin.componet.ui.fragment.main.LiveFragment;
import com.belvilin.componet.ui.fragment.main.OpenFragment;
import com.belvilin.componet.ui.fragment.main.VipFragment;
import com.belvilin.componet.ui.fragment.user.SetDialogFargment;
import com.belvilin.eventbus.EventBusModel;
import com.belvilin.service.impl.CheckVersionsUpdateImpl;
import com.belvilin.service.impl.PlayRecordServiceImpl;
import com.belvilin.service.impl.UpdateService;
import com.belvilin.utils.AndroidUtils;
import com.belvilin.utils.ImageLoaderUtil;
import com.belvilin.utils.PreferencesUtil;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.CircleImageView;
import com.belvilin.widget.CommonDialog;
import com.belvilin.widget.CustomDrawerLayout;
import com.belvilin.widget.recycler.ISuperRefreshView;
import com.belvilin.widget.recycler.SuperRecyclerView;

import de.greenrobot.event.EventBus;

/**
 * Builds on the base refresh activity, from which gotoActivity and gotoLogin are inherited.
 */
public class MainActivity extends BaseSuperRefreshActivity {

	/**
	 * Views are bound by layout id through the ViewInject annotation; onCreate(View) dereferences
	 * them at once, so binding must be finished before it runs.
	 */
	@ViewInject(id = R.id.layout_userInfor)
	LinearLayout layout_userInfor;

	@ViewInject(id = R.id.tvName)
	TextView tvName;

	@ViewInject(id = R.id.tvUID)
	TextView tvUID;

	@ViewInject(id = R.id.ivPortrait)
	CircleImageView ivPortrait;

	@ViewInject(id = R.id.ivSetting)
	ImageView ivSetting;

	@ViewInject(id = R.id.ivRecord)
	ImageView ivRecord;

	@ViewInject(id = R.id.drawer_layout)
	CustomDrawerLayout drawer_layout;

	@ViewInject(id = R.id.listview)
	SuperRecyclerView listview;

	@ViewInject(id = R.id.radioGroup)
	RadioGroup group;

	@ViewInject(id = R.id.relative_search)
	RelativeLayout relative_search;

	@ViewInject(id = R.id.rbVIP)
	RadioButton rbVIP;
	@ViewInject(id = R.id.rbOpen)
	RadioButton rbOpen;
	@ViewInject(id = R.id.rbHome)
	RadioButton rbHome;

	/**
	 * Holds the version model that the update callback reads back after checkUpdate completes.
	 */
	private CheckVersionsUpdateImpl checkVersionsUpdateImpl;
	/**
	 * Owns the record list; the adapter is handed the list from getVideoPlayRecordModels once, and
	 * later loads are followed only by notifyDataSetChanged, never by a new list.
	 */
	private PlayRecordServiceImpl playRecordService;

	protected FragmentManager fragmentManager;
	private PlayRecordAdapter playRecordAdapter;

	/**
	 * The four tab fragments are created once and reused on every switch, so the same instances
	 * are replaced back into the container.
	 */
	HomeFragment homeFragment;
	LiveFragment liveFragment;
	OpenFragment openFragment;
	VipFragment vipFragment;
	private FragmentTransaction transaction;

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.activity_main;
	}

	@Override
	public void onCreate(View rootView) {
		checkVersionsUpdateImpl = new CheckVersionsUpdateImpl();
		fragmentManager = getSupportFragmentManager();
		playRecordService = new PlayRecordServiceImpl();
		// initEvent runs before register, so the fragments that the login handler touches already
		// exist when an event can arrive.
		initEvent();

		EventBus.getDefault().register(this);
		initUserInfo();

		// The adapter must exist before loadData, because the load callback calls
		// notifyDataSetChanged on it.
		playRecordAdapter = new PlayRecordAdapter(this,
				playRecordService.getVideoPlayRecordModels());
		loadData();
		if (!Constants.IS_BETA) {
			checkUpdate();
		}

		/**
		 * @说明:RecyclerView EmptyView的展示
		 */
		doViewHint();
	}

	/**
	 * @说明:RecyclerView EmptyView的展示
	 */
	private void doViewHint() {

		// Fills the drawer list's empty view, which is shown while there are no play records.
		ImageView img_hint = listview.getEmptyView().findViewById(
				R.id.img_hint);
		TextView textHintTitle = listview.getEmptyView()
				.findViewById(R.id.textHintTitle);
		TextView textHintText = listview.getEmptyView()
				.findViewById(R.id.textHintText);

		img_hint.setBackgroundResource(R.drawable.img_play_record);
		textHintTitle.setText("没有观看记录");
		textHintText.setText("赶紧去学习课程吧");
	}

	private void checkUpdate() {
		this.checkVersionsUpdateImpl.checkUpdate(this, new XSCallback() {
			@Override
			public void onCall(final Result result) {
				// A null result means success here, as in loadData; nothing happens unless the
				// version model carries a download URL.
				if (result == null
						&& checkVersionsUpdateImpl.getVersionModel().getUrl() != null) {
					final String updateUrl = checkVersionsUpdateImpl
							.getVersionModel().getUrl().trim();
					int versionCode = AndroidUtils.getAppVersionCode(MainActivity.this);
					// Compares the server versionCode with the installed one: with server 12 and
					// installed 12 the flag is stored false and no dialog appears; with server 13
					// it is stored true and the dialog path runs.
					if (checkVersionsUpdateImpl.getVersionModel()
							.getVersionCode() <= versionCode) {
						PreferencesUtil.getInstance(MainActivity.this).setValue(
								"setIsNewVersion", false);
					} else {
						PreferencesUtil.getInstance(MainActivity.this).setValue(
								"setIsNewVersion", true);
						if (TextUtils.isEmpty(checkVersionsUpdateImpl
								.getVersionModel().getUrl())) {
							ToastUtil.show(MainActivity.this, R.string.common_update_fail);
						} else {
							String msg = checkVersionsUpdateImpl
									.getVersionModel().getUpdateCon();
							final CommonDialog xsDialog = new CommonDialog(
									MainActivity.this);
							// Touching outside the dialog cannot close it, so the user has to
							// press one of its two buttons.
							xsDialog.setCanceledOnTouchOutside(false);
							xsDialog.setTitle("更新提示");
							xsDialog.setMsg(msg);
							xsDialog.setOnClickYesListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									xsDialog.dismiss();
									// Starts UpdateService with the trimmed URL in the "updateUrl"
									// extra.
									Intent intent = new Intent(
											MainActivity.this,
											UpdateService.class);
									intent.putExtra("updateUrl", updateUrl);
									startService(intent);
								}
							});
							xsDialog.setOnClickCancelListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// On a forced update, cancelling ends the whole process, so
									// this version cannot be kept in use.
									if (checkVersionsUpdateImpl
											.getVersionModel()
											.getForce_update()) {
										System.exit(0);
									}
									xsDialog.dismiss();
								}
							});
							xsDialog.show();
						}
					}
				}
			}
		});
	}

	private void loadData() {
		playRecordService.loadPlayRecordModels(this, new XSCallback() {
			@Override
			public void onCall(Result result) {
				if (result == null) {
					// Passes the service's completion flag to the list before redrawing the rows.
					listview.setLoadComplete(playRecordService.isLoadComplete());
					playRecordAdapter.notifyDataSetChanged();
				} else {
					// A non-null result carries a message, which is shown as a toast.
					ToastUtil.show(MainActivity.this, result.getContent());
				}
			}
		});
	}

	// 线上统计
	@Override
	public void onResume() {
		super.onResume();
		// Each start call here is matched in onPause with the same page name, so the page is timed
		// only while it is in the foreground.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("MainActivity");
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("MainActivity");
		StatService.onPause(this);
	}

	@Override
	public Object getAdapter() {
		return playRecordAdapter;
	}

	@Override
	public ISuperRefreshView getRefreshView() {
		return listview;
	}

	private void initEvent() {
		// Locked closed, the drawer cannot be swiped open; only the record button opens it.
		drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		homeFragment = new HomeFragment();
		liveFragment = new LiveFragment();
		openFragment = new OpenFragment();
		vipFragment = new VipFragment();
		// The home tab is shown first.
		replaceFragment(R.id.mainContent, homeFragment);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbHome:
					replaceFragment(R.id.mainContent, homeFragment);
					break;
				case R.id.rbLive:
					replaceFragment(R.id.mainContent, liveFragment);
					break;
				case R.id.rbOpen:
					replaceFragment(R.id.mainContent, openFragment);
					break;
				case R.id.rbVIP:
					replaceFragment(R.id.mainContent, vipFragment);
					break;
				default:
					break;
				}
			}

		});
		layout_userInfor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no user model the header sends the user to login; otherwise it opens the
				// profile screen.
				if (null == XSApplication.getInstance().getAccount().getUserModel()) {
					gotoLogin();
				} else {
					gotoActivity(MyActivity.class, null);
				}
			}
		});

		ivSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new settings dialog fragment is created on every click.
				SetDialogFargment setDialogFargment = new SetDialogFargment();
				setDialogFargment.show(getSupportFragmentManager(),
						"setDialogFargment");
			}
		});

		relative_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gotoActivity(SearchSubjectActivity.class, null);
			}
		});

		ivRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The record drawer needs a signed-in user; when signed in, the button toggles the
				// drawer open or closed.
				if (null == XSApplication.getInstance().getAccount().getUserModel()) {
					gotoLogin();
				} else {
					if (drawer_layout.isDrawerVisible(Gravity.END)) {
						drawer_layout.closeDrawers();
					} else {
						drawer_layout.openDrawer(Gravity.RIGHT);
					}
				}

			}
		});
	}

	public void gotoOpen(){
		// Checking the button keeps the bottom selector in step with the fragment that is shown.
		group.check(R.id.rbOpen);
		replaceFragment(R.id.mainContent, openFragment);
	}

	public void gotoLive(){
		group.check(R.id.rbLive);
		replaceFragment(R.id.mainContent, liveFragment);
	}
	public void gotoVip(){
		group.check(R.id.rbVIP);
		replaceFragment(R.id.mainContent, vipFragment);
	}

	public void replaceFragment(int contentId,
			Fragment fragment) {
		// Each call commits a new transaction; replace removes whatever fragment is currently in
		// the container before adding the given one.
		getSupportFragmentManager().beginTransaction().replace(contentId, fragment)
				.commit();
	}

	private void initUserInfo() {
		// Called from onCreate and again after login. A signed-in user's name, "UID：" plus the id,
		// and avatar are shown; otherwise a default avatar and prompt texts are shown.
		if (null != XSApplication.getInstance().getAccount().getUserModel()) {
			String name = XSApplication.getInstance().getAccount()
					.getUserModel().getUsername();
			String url = XSApplication.getInstance().getAccount()
					.getUserModel().getAvatar();
			int uid = XSApplication.getInstance().getAccount().getUserModel()
					.getId();
			tvName.setText(name);
			tvUID.setText("UID：" + uid);
			ImageLoaderUtil.displayImageAvatar(this, url, ivPortrait);
		} else {
			ivPortrait.setImageResource(R.drawable.common_default_avatar_loading);
			tvName.setText("点击登录");
			tvUID.setText("立即开始你的学习之旅");
		}

	}

	/*
	 * 接收EventBusModel事件，登录后刷新用户信息和数据
	 */
	public void onEventMainThread(EventBusModel eventBusLogin) {
		// Only the "login" message is handled; any other message is ignored.
		if (eventBusLogin.getMsg().equals("login")) {
			initUserInfo();
			loadData();
			// The isAdded guards refresh only fragments that are attached: while the VIP tab is
			// showing, neither the home nor the live refresh runs.
			if (homeFragment.isAdded()) homeFragment.loadLiveDataFormNet(false);
			if (liveFragment.isAdded()) liveFragment.loadLivingList();
		}
	}

	// 此处销毁EVENT
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate, so the bus stops delivering events to this
		// activity.
		EventBus.getDefault().unregister(this);
	};

	@Override
	public void onMoreAsked(int overallItemsCount, int itemsBeforeMore,
			int maxLastVisiblePosition) {
		// The item counts are not used; the service fetches the next page, and the result is
		// handled the same way as in loadData.
		playRecordService.loadPlayRecordModelsNext(this, new XSCallback() {
			@Override
			public void onCall(Result result) {
				if (result == null) {
					listview.setLoadComplete(playRecordService.isLoadComplete());
					playRecordAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(MainActivity.this, result.getContent());
				}
			}
		});
	}

	/**
	 * Time of the last back press that showed the exit toast; a second press within exitTime
	 * milliseconds closes the screen.
	 */
	private long lastTime = 0;
	private int exitTime = 2000;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the drawer is showing, any key press only closes it.
		if (drawer_layout.isDrawerVisible(Gravity.END)) {
			drawer_layout.closeDrawers();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Starting with lastTime 0, a press at 10000 ms gives a difference of at least 2000,
			// so the toast shows, lastTime becomes 10000 and the key is consumed. A press at 11500
			// ms gives 1500, so finish runs and the event still goes on to super.
			if (System.currentTimeMillis() - lastTime >= exitTime) {
				lastTime = System.currentTimeMillis();
				Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT)
						.show();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the first page through the same path used at creation.
		loadData();
	}

}
