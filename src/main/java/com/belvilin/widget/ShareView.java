/*
 * A popup that offers sharing to QQ, QZone and Sina Weibo through ShareSDK. initShareParams turns
 * a ShareModel into stored share parameters. Each button copies those into a fresh ShareParams,
 * sends it to the matching platform with the caller's PlatformActionListener, and then dismisses
 * the popup. initShareParams must have stored parameters before any button is tapped, since the
 * share methods read shareParams without a check.
 */
package com.belvilin.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.garravex.pad.R;
import com.belvilin.bean.ShareModel;

public class ShareView extends PopupWindow {
	private Context context;
	private View rootView;
	private View QQbtn, QzoneBtn, SinaWeiboBtn;
	private TextView tvTitle;
	private PlatformActionListener platformActionListener;
	/**
	 * Only initShareParams sets this, and only for a non-null model; it stays null until then.
	 */
	private Platform.ShareParams shareParams;

	public ShareView(Context context) {
		this.context = context;
		init();
	}

	public PlatformActionListener getPlatformActionListener() {
		return platformActionListener;
	}

	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	public void show(View view) {
		// Places the popup so a window of width DIMEN_450PX is centred on the anchor. For example,
		// a 200-pixel anchor and a dimension of 450 give an offset of -225 + 100 = -125.
		int x = view.getWidth() / 2;
		int width = (int) (context.getResources().getDimension(
				R.dimen.DIMEN_450PX) / 2);
		showAsDropDown(view, -width + x, 0);
	}

	private void init() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_share_layout, null);
		QQbtn = rootView.findViewById(R.id.shareQQ);
		QzoneBtn = rootView.findViewById(R.id.shareQzone);
		SinaWeiboBtn = rootView.findViewById(R.id.shareSinaweibo);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);

		QQbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareQQ();
				// The popup closes right after the share call is started; results arrive through
				// platformActionListener.
				dismiss();

			}
		});

		QzoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareQzone();
				dismiss();

			}
		});

		SinaWeiboBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareSinaWeibo();
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(rootView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// Being focusable and outside-touchable, with the transparent background set above, lets a
		// touch outside the popup close it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
	}

	public void setText(String txt) {
		// The title reads 分享 followed by two spaces and the text in double quotes; a null txt
		// shows as null.
		String str = "分享  \"" + txt + "\"";
		tvTitle.setText(str);
	}

	public void initShareParams(ShareModel shareModel) {
		if (shareModel != null) {
			Platform.ShareParams sp = new Platform.ShareParams();
			// The second call replaces the first, so the stored type is SHARE_WEBPAGE. A null
			// model leaves any earlier parameters in place.
			sp.setShareType(Platform.SHARE_TEXT);
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(shareModel.getTitle());
			sp.setText(shareModel.getContent());
			sp.setUrl(shareModel.getUrl());
			sp.setSite(shareModel.getSite());
			sp.setSiteUrl(shareModel.getSiteUrl());
			sp.setTitleUrl(shareModel.getTitleUrl());

			this.shareParams = sp;
		}
	}

	private void shareQQ() {
		// Copies six text and URL fields from the stored parameters into new ones and shares them
		// to the platform named "QQ".
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareParams.getTitle());
		sp.setTitleUrl(shareParams.getTitleUrl());
		sp.setText(shareParams.getText());
		sp.setSite(shareParams.getSite());
		sp.setSiteUrl(shareParams.getSiteUrl());
		sp.setUrl(shareParams.getUrl());

		Platform qq = ShareSDK.getPlatform(context, "QQ");
		qq.setPlatformActionListener(platformActionListener);
		qq.share(sp);
	}

	private void shareQzone() {
		// Does the same copy as shareQQ but shares to the platform named "QZone".
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareParams.getTitle());
		sp.setTitleUrl(shareParams.getTitleUrl());
		sp.setText(shareParams.getText());
		sp.setSite(shareParams.getSite());
		sp.setSiteUrl(shareParams.getSiteUrl());
		sp.setUrl(shareParams.getUrl());

		Platform qzone = ShareSDK.getPlatform(context, "QZone");
		qzone.setPlatformActionListener(platformActionListener);
		qzone.share(sp);
	}

	private void shareSinaWeibo() {
		// Does the same copy but shares to the platform named "SinaWeibo".
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareParams.getTitle());
		sp.setTitleUrl(shareParams.getTitleUrl());
		sp.setText(shareParams.getText());
		sp.setSite(shareParams.getSite());
		sp.setSiteUrl(shareParams.getSiteUrl());
		sp.setUrl(shareParams.getUrl());

		Platform sinaWeibo = ShareSDK.getPlatform(context, "SinaWeibo");
		sinaWeibo.setPlatformActionListener(platformActionListener);
		sinaWeibo.share(sp);
	}

}
