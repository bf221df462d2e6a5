/*
 * Runs a live class screen: it plays the stream, shows the lesson and teacher details, joins a
 * chat room, shows the viewer and flower counts, and lets the viewer send flowers with a cooldown.
 * onCreate reads the live id and name from either launch form and builds the player, controller,
 * wake lock and chat list. It then starts the detail, chat and flower requests and creates the
 * chat client. Picking the stream depends on the chat request: its success callback sets up the
 * chat, then asks for the stream and either plays an RTMP URL or falls back to a Polyv lookup
 * using the chat model's video id. Chat messages and a one-second timer tick both go through
 * handlers that update the views, and onResume, onPause and onDestroy start and stop the player,
 * the wake lock, the timer and the chat together.
 */
package com.belvilin.componet.ui.activity.subject;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.chat.model.LivingChatMsgModel;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.ChatModel;
import com.belvilin.bean.FlowersModel;
import com.belvilin.bean.LiveListModel;
import com.belvilin.bean.LiveOpenDetailsModel;
import com.belvilin.bean.LivingListItemModel;
import com.belvilin.bean.PolyvLivingModel;
import com.belvilin.bean.TencentLiveModel;
import com.belvilin.componet.adaper.ChatAdapter;
import com.belvilin.service.impl.LivePlayServiceImpl;
import com.belvilin.service.impl.LiveServiceImpl;
import com.belvilin.utils.ChatUtil;
import com.belvilin.utils.ImageLoaderUtil;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.CircleImageView;
import com.belvilin.widget.FaceRelativeLayout;
import com.belvilin.widget.video.MurphyMediaPlayer;
import com.belvilin.widget.video.player.MurphyLiveMediaController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ChangeUserNumListener so the chat client can report the current viewer count through
 * change.
 */
public class LivePlayDetailActivity extends XSBaseActivity implements ChatUtil.ChangeUserNumListener {
    private static String tag = "SubjectDetailActivity";
    /**
     * startThisActivity stores a LiveListModel under this key, and onCreate reads it back as a
     * LiveListModel.
     */
    private static String LIVINGITEM = LivingListItemModel.class.getSimpleName();
    private static String ANSWERID = "answerId";

    @ViewInject(id = R.id.listView)
    ListView listView;
    @ViewInject(id = R.id.circleImageView)
    CircleImageView circleImageView;
    @ViewInject(id = R.id.tvTeacherName)
    TextView tvTeacherName;
    @ViewInject(id = R.id.tvIntro)
    TextView tvIntro;
    @ViewInject(id = R.id.tvSubjectTitle)
    TextView tvSubjectTitle;

    @ViewInject(id = R.id.tv_flower)
    TextView tv_flower;
    @ViewInject(id = R.id.tv_people)
    TextView tv_people;
    @ViewInject(id = R.id.rlFace)
    FaceRelativeLayout rlFace;


    private LivePlayServiceImpl livePlayServiceImpl;
    private LiveServiceImpl liveServiceImpl;
    private ChatAdapter chatAdapter;
    private String liveId;
    private String liveName;
    private int mAnswerId = 0;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen stays
     * bright only while the activity is in the foreground.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Launches with the whole list model; onCreate derives liveId from its id and liveName from
     * its name.
     */
    public static void startThisActivity(Context context, LiveListModel livingListItemModel, int answerId) {
        Intent intent = new Intent(context, LivePlayDetailActivity.class);
        intent.putExtra(LIVINGITEM, livingListItemModel);
        intent.putExtra(ANSWERID, answerId);
        context.startActivity(intent);
    }

    /**
     * Launches with a bare id and name. When both extra forms are present, these win because
     * onCreate reads them second.
     */
    public static void startOpenActivity(Context context, String liveId, String liveName, int answerId) {
        Intent intent = new Intent(context, LivePlayDetailActivity.class);
        intent.putExtra("liveId", liveId);
        intent.putExtra("liveName", liveName);
        intent.putExtra(ANSWERID, answerId);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_play_live_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("直播教室");
        player.start();
        controller.show();


        // Acquires only when the lock is not already held, so repeated resumes do not stack holds.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    MurphyLiveMediaController controller;
    LiveOpenDetailsModel liveOpenDetailsModel;
    @ViewInject(id = R.id.player)
    MurphyMediaPlayer player;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the once-per-second ticks from posting to the handler after
        // the activity is gone. The null check covers a chat client that initChat never created.
        timer.cancel();
        player.destroy();
        if (chatUtil != null) {
            chatUtil.logout();
            chatUtil.disconnect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("直播教室");
        player.pause();
        try {
            if (mWakeLock != null) {
                // With reference counting off, one release drops the lock however many times it
                // was acquired. Any exception from release is logged so that onPause still
                // finishes.
                mWakeLock.setReferenceCounted(false);
                mWakeLock.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private LivingListItemModel livingListItemModel;
    private LiveListModel liveListModel;

    private ChatModel chatModel;
    private List<LivingChatMsgModel> msgModelList;

    @Override
    public void onCreate(Bundle savedInstanceState, View rootView) {
        // Example: startOpenActivity(ctx, "42", "Math", 0) skips this branch and sets liveId to
        // "42" below. liveId must be a decimal integer string, because getChat and getFlowers pass
        // it to Integer.valueOf, which throws NumberFormatException otherwise.
        if (getIntent().hasExtra(LIVINGITEM)) {
            liveListModel = (LiveListModel) getIntent().getExtras().getSerializable(LIVINGITEM);
            liveId = liveListModel.getId() + "";
            liveName = liveListModel.getName() + "";
        }
        if (getIntent().hasExtra("liveId")) {
            liveId = getIntent().getExtras().getString("liveId");
            liveName = getIntent().getExtras().getString("liveName");
        }

        mAnswerId = getIntent().getExtras().getInt(ANSWERID);

        livePlayServiceImpl = new LivePlayServiceImpl();
        liveServiceImpl = new LiveServiceImpl();


        controller = new MurphyLiveMediaController(this);
        controller.setTitle(liveName);
        player.setController(controller);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright during playback. ON_AFTER_RELEASE
        // resets the user-activity timer on release, so the screen stays on a little longer after
        // pausing.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, tag);

        // The adapter and mHandler share this list: mHandler appends to it and then tells the
        // adapter to redraw.
        msgModelList = new ArrayList<>();
        chatAdapter = new ChatAdapter(this, msgModelList);
        listView.setAdapter(chatAdapter);

        // These three requests are independent of each other. However, getChat's callback
        // dereferences chatUtil, which is only assigned by initChat below.
        loadLiveDetail();
        getChat();
        getFlowers();

        initChat();
        rlFace.SetSendMessageListener(new FaceRelativeLayout.SendMessageListener() {
            @Override
            public void Send(String s) {
                chatUtil.sendMessage(s);
            }

            @Override
            public void SendFlower() {
                // Example: a tap while currentTime is 0 sets it to 90 and sends a flower, and the
                // timer then counts it down. A tap with 37 seconds left only shows a toast with
                // 37. A negative value, such as one set from a server reply, is reset to 0 so that
                // the next tap can send.
                if (currentTime == 0) {
                    currentTime = totalTime;
                    sendFlowers();

                } else if (currentTime > 0) {
                    ToastUtil.show(LivePlayDetailActivity.this, currentTime + "秒后才能重新送花");
                } else if (currentTime < 0) {
                    currentTime = 0;
                }

            }
        });

        // Fires immediately and then every 1000 ms on the timer's daemon thread. The task only
        // posts a message, so all view changes happen in handler.
        timer.schedule(task, 0, 1000);
    }


    ChatUtil chatUtil;

    /**
     * Incoming messages are posted to mHandler rather than added to the adapter directly. mHandler
     * uses the no-argument Handler constructor in a field initializer, so it is bound to the main
     * thread's looper.
     */
    private void initChat() {
        chatUtil = new ChatUtil(this);

        chatUtil.setChatListener(new ChatUtil.ChatListener() {
            @Override
            public void newMessage(LivingChatMsgModel model) {
                Message ms = new Message();
                ms.obj = model;
                mHandler.sendMessage(ms);
            }
        });
        chatUtil.setChangeNumListener(this);
    }

    /**
     * Each message carries exactly one chat model in obj. It is appended to the end of the shared
     * list, and the adapter is refreshed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            List<LivingChatMsgModel> list = new ArrayList<>();
            list.add((LivingChatMsgModel) (msg.obj));
            Collections.reverse(list);
            for (int i = 0; i < list.size(); i++) {
                msgModelList.add(list.get(i));
            }
            chatAdapter.notifyDataSetChanged();
        }
    };

    /**
     * In every callback here, a null Result means success. On success the title falls back to the
     * launch name when the detail name is null, and the intro falls back to placeholder text when
     * it is an empty string.
     */
    private void loadLiveDetail() {
        liveServiceImpl.loadLiveOpenDetail(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    liveOpenDetailsModel = liveServiceImpl.getLiveOpenDetailsModel().getData();
                    if (liveOpenDetailsModel.getName() == null) {
                        tvSubjectTitle.setText(liveName);
                    } else {
                        tvSubjectTitle.setText(liveOpenDetailsModel.getName());
                    }
                    ImageLoaderUtil.displayImageAvatar(LivePlayDetailActivity.this,
                            liveOpenDetailsModel.getTeacher_image(), circleImageView);
                    tvTeacherName.setText(liveOpenDetailsModel.getTeacher_name());
                    if (liveOpenDetailsModel.getTeacher_intro().equals("")) {
                        tvIntro.setText("暂无讲师简介");
                    } else {
                        tvIntro.setText(liveOpenDetailsModel.getTeacher_intro());
                    }
                }

            }
        }, liveId);
    }

    /**
     * On success this sets the chat identity, connects to the room URL and only then looks up the
     * stream. That order is why chatModel is always set by the time loadTencentLiveUrl's fallback
     * reads its video id.
     */
    private void getChat() {
        livePlayServiceImpl.getChat(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    chatModel = livePlayServiceImpl.getChatModel();
                    chatUtil.set(chatModel.getUserAvater(), chatModel.getUserId(), chatModel.getUserName());
                    chatUtil.init(chatModel.getRoomUrl());
                    loadTencentLiveUrl(Integer.valueOf(liveId));
                }
            }
        }, Integer.valueOf(liveId));
    }

    /**
     * This callback does not check the result. It plays only when a model is present with a
     * non-empty m3u8 URL, and otherwise leaves the player idle without a message.
     */
    private void loadPolyvItem(int videoId) {
        livePlayServiceImpl.getLivingInfoFromPolyv(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                PolyvLivingModel polyvLivingModel = livePlayServiceImpl.getPolyvLivingModel();
                if (polyvLivingModel != null && !TextUtils.isEmpty(polyvLivingModel.getM3u8Url())) {

                    player.setVideoURI(Uri.parse(polyvLivingModel.getM3u8Url()));
                    player.playVideo();
                }
            }
        }, videoId);
    }

    /**
     * A play method equal to TencentLiveModel.tencent plays the RTMP URL directly. Any other
     * method falls back to the Polyv lookup. A failed request only shows a toast, and nothing
     * plays.
     */
    private void loadTencentLiveUrl(int liveId) {
        livePlayServiceImpl.loadTencentLiveModel(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    TencentLiveModel liveModel = livePlayServiceImpl.getTencentLiveModel();
                    if (liveModel.getPlay_method().equals(TencentLiveModel.tencent)) {
                        player.setVideoURI(Uri.parse(liveModel.getRtmp()));
                        player.playVideo();
                    } else {
                        loadPolyvItem(chatModel.getVideo_id());
                    }
                } else {
                    ToastUtil.show(LivePlayDetailActivity.this, "获取直播信息失败");
                }
            }
        }, liveId);
    }

    /**
     * Fills the flower count once at startup. sendFlowers later updates it only after a successful
     * send.
     */
    private void getFlowers() {
        livePlayServiceImpl.getFlowers(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    FlowersModel flowersModel = livePlayServiceImpl.getFlowersModel();
                    tv_flower.setText(flowersModel.getFlowers() + "");
                }
            }
        }, Integer.valueOf(liveId));
    }

    /**
     * Runs after SendFlower has already started the cooldown. The server reply either confirms the
     * flower or replaces the countdown.
     */
    private void sendFlowers() {
        livePlayServiceImpl.sendFlowers(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    FlowersModel flowersModel = livePlayServiceImpl.getFlowersModel();
                    // A result of 1 means the flower was accepted and is told to the chat. Any
                    // other value carries the server's remaining wait in getTime, which replaces
                    // the local 90-second countdown.
                    if (flowersModel.getResult() == 1) {
                        chatUtil.sendFlower();
                        tv_flower.setText(flowersModel.getFlowers() + "");
                    } else {   //失败
                        currentTime = flowersModel.getTime();
                    }
                }
            }
        }, Integer.valueOf(liveId));
    }

    /**
     * Called by the chat client with the viewer count, which is shown as plain text.
     */
    @Override
    public void change(int num) {
        tv_people.setText(num + "");
    }

    /**
     * Seconds left in the flower cooldown; 0 means a flower can be sent. totalTime is the cooldown
     * length that a successful tap starts from.
     */
    private int currentTime = 0;
    private int totalTime = 90;


    /**
     * The true argument makes this a daemon timer, so its thread does not keep the process alive.
     */
    Timer timer = new Timer(true);
    // Counts down the flower cooldown once per tick and toggles the flower button / countdown text
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: starting from 3, ticks show 2s, 1s and 0s with the button hidden.
                    // The next tick sees 0 and swaps the button back in.
                    if (currentTime > 0) {
                        currentTime--;
                        rlFace.setTvSendTimeText(currentTime + "s");
                        rlFace.setFlower(View.GONE);
                        rlFace.setTvSendTime(View.VISIBLE);
                    } else {
                        rlFace.setFlower(View.VISIBLE);
                        rlFace.setTvSendTime(View.GONE);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Runs on the timer thread, so it only posts a what=1 message for the handler to process on
     * the main thread.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);

        }
    };
}
