/*
 * Splash screen that waits three seconds, then opens either the guide or the main activity. It
 * reads the current version code and the isFirst and versionNumber preferences that GuideFragment
 * writes, and gotoMain picks the destination.
 */
package com.belvilin.componet.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.utils.AndroidUtils;
import com.belvilin.utils.PreferencesUtil;

public class WelcomeFragment extends XSBaseFragment {
	@ViewInject(id = R.id.tvWelcome)
	TextView tvTitle;
	private boolean isFirst = true; // 是否已看过引导页
	private int version; // 当前软件的版本号
	private int versionNumber;

	@Override
	public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
		tvTitle.setText("@2016 示例学堂");
		// 获取当前软件版本号
		version = AndroidUtils.getAppVersionCode(activity);
		// 是否记录了版本
		isFirst = PreferencesUtil.getInstance(activity).getValue("isFirst", false);
		// Missing keys read as false and 0, so a fresh install always goes to the guide.
		versionNumber = PreferencesUtil.getInstance(activity).getValue(
				"versionNumber", 0);
		gotoMain();

	}

	private void gotoActivityForGuest() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				gotoCommonActivity(GuideFragment.class, null);
				finish();
			}
		}, 0);
	}

	private void gotoMain() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: a stored versionNumber of 5 with installed version 6 shows the guide
				// again, while equal numbers go straight to the main activity.
				if (isFirst) {
					if (version > versionNumber) {
						// 发现新版本
						gotoActivityForGuest();
					} else {// 正常流程
						gotoActivity(MainActivity.class, null);
						finish();
					}

				} else {
					// 首次操作
					gotoActivityForGuest();
				}
			}
		}, 3000);
	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.fragment_welcome;
	}
}
