/*
 * Fetches live-room data over HTTP and keeps the latest result of each request in a field that a
 * getter exposes. Each load method passes a typed Gson callback. On success, a non-null response
 * replaces the stored model and the caller's XSCallback receives null. On failure, the callback
 * receives a Result carrying the message, and the stored model is left unchanged. Callers
 * therefore read the matching getter after their callback fires. The Tencent model stays null
 * until it is first loaded, while the other models start as empty instances.
 */
package com.belvilin.service.impl;

import android.content.Context;

import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.bean.ChatModel;
import com.belvilin.bean.FlowersModel;
import com.belvilin.bean.LivingListItemModel;
import com.belvilin.bean.PolyvLivingModel;
import com.belvilin.bean.TencentLiveModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;

public class LivePlayServiceImpl {

	/**
	 * Stays null until loadTencentLiveModel succeeds with a non-null response, so readers must
	 * handle null before that.
	 */
	private TencentLiveModel tencentLiveModel;
	IHttpClient httpClient = new XSOkHttpClient();
	private LivingListItemModel livingListItemModel = new LivingListItemModel();
	private FlowersModel flowersModel = new FlowersModel();
	private ChatModel chatModel = new ChatModel();
	private PolyvLivingModel polyvLivingModel = new PolyvLivingModel();

	public LivingListItemModel getLivingListItemModel() {
		return livingListItemModel;
	}

	public FlowersModel getFlowersModel() {
		return flowersModel;
	}

	public ChatModel getChatModel() {
		return chatModel;
	}

	public PolyvLivingModel getPolyvLivingModel() {
		return polyvLivingModel;
	}

	/**
	 * For a livingId of 0 or below, no request is sent and the callback is never called, so a
	 * caller waiting on it gets no reply.
	 */
	public void getFlowers(final Context context, final XSCallback xsCallBack,
			int livingId) {
		if (livingId > 0) {
			httpClient.get(context,
					ApiConstants.getGetFlowers(livingId),
					new GsonResponseCallback<FlowersModel>() {

						@Override
						public void onFailure(Call call, String msg, int code) {
							xsCallBack.onCall(new Result(msg));
						}

						@Override
						public void onSuccess(FlowersModel response, int code) {
							if (response != null) {
								flowersModel = response;
							}
							xsCallBack.onCall(null);
						}
					});
		}
	}

	/**
	 * Unlike getFlowers, this sends the request for any livingId without checking its range.
	 */
	public void getChat(final Context context, final XSCallback xsCallBack,
			int livingId) {
		httpClient.get(context, ApiConstants.getGetChat(livingId), new GsonResponseCallback<ChatModel>() {

			@Override
			public void onFailure(Call call, String msg, int code) {
				xsCallBack.onCall(new Result(msg));
			}

			@Override
			public void onSuccess(ChatModel response, int code) {
				if (response != null) {
					chatModel = response;
				}
				xsCallBack.onCall(null);
			}
		});
	}

	public TencentLiveModel getTencentLiveModel() {
		return tencentLiveModel;
	}

	public void loadTencentLiveModel(final Context context,
			final XSCallback callBack, int id) {
		httpClient.get(context,
				ApiConstants.GetLiveUrl(id),
				new GsonResponseCallback<TencentLiveModel>() {

					@Override
					public void onFailure(Call call, String msg, int code) {
						callBack.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(TencentLiveModel response, int code) {
						if (response != null) {
							tencentLiveModel = response;
						}
						callBack.onCall(null);
					}
				});
	}

	public void getLivingInfoFromPolyv(Context context,
			final XSCallback xsCallBack, int livingChannel) {
		// The base URL is fixed, and only the channel and a random number are appended below.
		String polyvUrl = "http://live.polyv.net/service/v1/channel.json?uid=YOUR_POLYV_UID";
		// nextInt(9999999) yields 0 to 9999998, so rand falls in 10000000 to 19999998, an
		// eight-digit value. For example, a draw of 42 gives 10000042, which varies the URL
		// between calls.
		int rand = new Random().nextInt(9999999) + 10000000;
		polyvUrl += "&vid=" + livingChannel + "&ran=" + rand;
		httpClient.get(context, polyvUrl,
				new GsonResponseCallback<PolyvLivingModel>() {

					@Override
					public void onFailure(Call call, String msg, int code) {
						xsCallBack.onCall(new Result(msg));
					}

					@Override
					public void onSuccess(PolyvLivingModel response, int code) {
						if (response != null) {
							polyvLivingModel = response;
						}
						xsCallBack.onCall(null);
					}
				});
	}

	/**
	 * Posts the room id as the form parameter "id". As in getFlowers, nothing is sent for ids of 0
	 * or below, and a returned model replaces flowersModel.
	 */
	public void sendFlowers(final Context context,
			final XSCallback xsCallBack, int livingId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		if (livingId > 0) {
			requestParams.put("id", "" + livingId);
			httpClient.post(context, ApiConstants.getSendFlowers(),
					requestParams, new GsonResponseCallback<FlowersModel>() {

						@Override
						public void onFailure(Call call, String msg, int code) {
							xsCallBack.onCall(new Result(msg));
						}

						@Override
						public void onSuccess(FlowersModel response, int code) {
							if (response != null) {
								flowersModel = response;
							}
							xsCallBack.onCall(null);
						}
					});
		}
	}

}
