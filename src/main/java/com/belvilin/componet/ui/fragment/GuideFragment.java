/*
 * Shows a three-page swipeable introduction with a row of indicator dots, and on the last page
 * swaps the dots for a button that records the guide as seen and opens the main activity.
 * onActivityCreated inflates the pages, sizes the pager and bottom bar from the screen height,
 * then wires the adapter and the dots. Page swipes arrive in onPageSelected and dot taps in
 * onClick. Both move the selection through setCurDot, which keeps currentIndex and the single
 * disabled dot in step.
 */
package com.belvilin.componet.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.componet.adaper.GuidePageAdapter;
import com.belvilin.componet.ui.activity.MainActivity;
import com.belvilin.utils.AndroidUtils;
import com.belvilin.utils.PreferencesUtil;

public class GuideFragment extends XSBaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	@ViewInject(id = R.id.viewPager)
	private ViewPager mViewPager;

	@ViewInject(id = R.id.linearbottom)
	LinearLayout linearbottom;
	@ViewInject(id = R.id.lineardot)
	LinearLayout lineardot;
	@ViewInject(id=R.id.btnLoginGuide)
	Button btnLoginGuide;
	private View[] pages = null;
	private GuidePageAdapter mGuidePageAdapter;
	private ImageView[] dots;
	private int currentIndex;

    /**
     * Must equal the number of pages and of dot views in lineardot, since it bounds every index
     * check below.
     */
    int length=3;

	@Override
	public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
		View greenpage = LayoutInflater.from(activity).inflate(R.layout.guide_item_one, null,false);
		View bluepage = LayoutInflater.from(activity).inflate(R.layout.guide_item_two, null,false);
		View bluepage1 = LayoutInflater.from(activity).inflate(R.layout.guide_item_three, null,false);
		pages = new View[] { greenpage, bluepage, bluepage1};
		// Saves the current version code and isFirst = true, the two values WelcomeFragment
		// compares on later launches to skip this guide.
		btnLoginGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录版本
				PreferencesUtil.getInstance(activity).setValue("versionNumber",
						AndroidUtils.getAppVersionCode(getActivity()));
				PreferencesUtil.getInstance(activity).setValue("isFirst", true);
				gotoActivity(MainActivity.class,null);
				finish(true);
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		// The pager takes 1/1.2 of the screen height and the bottom bar 1/5.6. For a 1920 px tall
		// display that is 1600 px and about 342 px, truncated by the int casts below.
		float heightPageg = (float)(heightPixels/1.2);
		float heightLinear = (float)(heightPixels/5.6);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)heightPageg);
		mViewPager.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams layoutParamsl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)heightLinear);
		linearbottom.setLayoutParams(layoutParamsl);
		mGuidePageAdapter = new GuidePageAdapter(getActivity(), pages);
		mViewPager.setAdapter(mGuidePageAdapter);
		mViewPager.setOnPageChangeListener(this);
		initDots();
	}


	private void initDots() {
		dots = new ImageView[length];
		
		for (int i = 0; i < length; i++) {
			// Dots are not created here: lineardot must already hold at least length ImageView
			// children, and the first length of them are used in order.
			dots[i] = (ImageView) lineardot.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			// 用位置作为 tag，点击时据此切换到对应页面
			dots[i].setTag(i);
		}

		currentIndex = 0;
		// 当前页的指示点设为不可用以显示选中状态
		dots[currentIndex].setEnabled(false);
	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.guide_fragment;
	}



	/**
	 * 设置当前view
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Ignores positions outside 0..length-1 so the pager is never asked for a page that does
		// not exist.
		if (position<0||position>=length) {
			return;
		}
		mViewPager.setCurrentItem(position);
	}

	/**
	 * 设置当前指示点
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Returning when the position is already current keeps the one disabled dot from being
		// re-enabled.
		if (positon < 0 || positon > length - 1 || currentIndex == positon) {
			return;
		}

		// A disabled dot marks the selected page, so the new one is disabled, the old one
		// re-enabled, and currentIndex then follows.
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	/**
	 * 当滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int positon) {

	}

	/**
	 * 当当前页面被滑动时调用
	 */
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
		// Index 2 is the last of the three pages, and only there is the button shown in place of
		// the dots.
		if(position==2)
		{
		  btnLoginGuide.setVisibility(android.view.View.VISIBLE);
		  lineardot.setVisibility(android.view.View.GONE);
		}
		else
		{
		   lineardot.setVisibility(android.view.View.VISIBLE);
		   btnLoginGuide.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * 点击指示点时调用
	 */
	@Override
	public void onClick(View v) {
		// The tag set in initDots holds the dot's index as an Integer.
		int position = (Integer) v.getTag();
		setCurView(position);
		// If the page change has already moved currentIndex here, this call returns early at its
		// guard.
		setCurDot(position);
	}

}
