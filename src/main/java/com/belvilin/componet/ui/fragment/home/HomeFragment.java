/*
 * Placeholder fragment that only supplies the fragment_home layout, and its onActivityCreated does
 * nothing.
 */
package com.belvilin.componet.ui.fragment.home;

import android.os.Bundle;
import android.view.View;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;

public class HomeFragment extends XSBaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState, View rootView,
			XSBaseActivity activity) {
		
	}

	@Override
	public int getContentViewLayoutResID() {
		return R.layout.fragment_home;
	}
	
}
