/*
 * Shows one course's detail screen: an embedded video player, the course header text, a pager of
 * lesson lists, a right-hand menu, and buttons for caching, collecting and sharing. Setup reads
 * id, type, name and cover from the launch bundle, then asks SubjectServiceImpl for open or VIP
 * details depending on the type; the success callback fills the header and only then builds the
 * lesson pager. When VideoObserver reports a selected period, dealPlay picks between a finished
 * local download and a stream loaded over the network at the saved definition. The launch bundle
 * is passed to each fragment built here and is later written with ISBOUGHT and PERIOD_ID, while
 * the course type decides tabs, collection visibility and which download menus exist.
 */
package com.belvilin.componet.ui.activity.subject;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.ijk.IjkUtil;
import com.umeng.analytics.MobclickAgent;
import com.garravex.pad.R;
import com.belvilin.app.core.FragmentFactoryUtil;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.BaseCourseDetailModel;
import com.belvilin.bean.BasePeriodModel;
import com.belvilin.bean.CollectionModel;
import com.belvilin.bean.OpenCourseDetailModel;
import com.belvilin.bean.ShareModel;
import com.belvilin.bean.TeacherModel;
import com.belvilin.bean.VipCourseDetailModel;
import com.belvilin.componet.adaper.PageFragmentAdapter;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.fragment.subject.CourseMenuFragment;
import com.belvilin.componet.ui.fragment.subject.CoursePlaybackFragment;
import com.belvilin.componet.ui.fragment.subject.DownloadMenuFragment;
import com.belvilin.componet.ui.fragment.subject.DownloadPlaybackFragment;
import com.belvilin.componet.ui.fragment.subject.RightMenuPageFragment;
import com.belvilin.componet.ui.fragment.user.LoginDialogFragment;
import com.belvilin.db.DownloadInformation;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.utils.DefinitionManager;
import com.belvilin.utils.L;
import com.belvilin.utils.PreferencesUtil;
import com.belvilin.utils.ToastUtil;
import com.belvilin.utils.XSVideoUtil;
import com.belvilin.widget.PopupListItemView;
import com.belvilin.widget.ShareView;
import com.belvilin.widget.VideoDefinitionPW;
import com.belvilin.widget.video.MurphyMediaPlayer;
import com.belvilin.widget.video.player.MurphyMediaController;

import java.util.HashMap;

/**
 * Acts as the period listener for VideoObserver through onPeriodSelected, as the click handler for
 * the cache, share and collection icons, and as the login dialog's callback target through
 * callback().
 */
public class SubjectDetailActivity extends XSBaseActivity implements View.OnClickListener,
        VideoObserver.VideoSelectionListener, LoginDialogFragment.OnCallbackListener {

    /**
     * Used only as the wake lock tag in initEvent.
     */
    private static String tag = SubjectDetailActivity.class.getSimpleName();

    /**
     * Bundle keys: startThisActivity writes the id, type, name and cover keys and initParams reads
     * them back, while ISBOUGHT and PERIOD_ID are written into the same bundle after the VIP
     * detail load and on each period selection.
     */
    public static String COURSE_ID = "id";
    public static String COURSE_TYPE = "type";
    public static String COURSE_NAME = "name";
    public static String COURSE_COVER = "cover";
    public static String COURSE_MODEL = "model";
    public static String CLASS_ID = "classId";
    public static String PERIOD_ID = "periodId";
    public static String ISBOUGHT = "isBought";
    /**
     * rlTab is the container that setViewPager fills with a tab strip, and only for VIP courses.
     */
    @ViewInject(id = R.id.rlTab)
    RelativeLayout rlTab;
    @ViewInject(id = R.id.viewPager)
    ViewPager viewPager;
    @ViewInject(id = R.id.tvSubjectTitle)
    TextView tvSubjectTitle;
    @ViewInject(id = R.id.tvTeacherName)
    TextView tvTeacherName;
    @ViewInject(id = R.id.tvStudentCount)
    TextView tvStudentCount;
    @ViewInject(id = R.id.tvIntro)
    TextView tvIntro;
    @ViewInject(id = R.id.ivCache)
    ImageView ivCache;
    @ViewInject(id = R.id.ivCollection)
    ImageView ivCollection;
    @ViewInject(id = R.id.ivShare)
    ImageView ivShare;
    /**
     * Paused in onPause, started in onResume and destroyed in onDestroy; its controller is
     * attached in initEvent.
     */
    @ViewInject(id = R.id.player)
    MurphyMediaPlayer mPlayer;
    /**
     * Offers the choice between the two download lists; dealCache shows it only for VIP courses.
     */
    private PopupListItemView popupWindow;
    private VideoDefinitionPW videoDefinitionPW;
    private ShareView shareView;
    /**
     * Copied from the launch bundle in initParams; mCourse_Type alone drives isVip, and the name
     * and cover seed the controller.
     */
    private int mCourse_Id;
    private String mCourse_Name;
    private int mCourse_Type;
    private String mCourse_Cover;
    private View mRootView;
    /**
     * Created only for VIP courses in initDownloadFragment and stays null otherwise.
     */
    DownloadPlaybackFragment downloadPlaybackFragment;
    DownloadMenuFragment downloadMenuFragment;
    SubjectServiceImpl service;
    /**
     * Null until a detail request succeeds; dealShare and canPlay check for null before reading
     * it.
     */
    BaseCourseDetailModel baseCourseDetailModel;
    RightMenuPageFragment rightMenuPageFragment;
    VideoObserver mVideoObserver;
    /**
     * The most recently selected period, kept so a definition change can replay it.
     */
    private BasePeriodModel basePeriodModel;
    /**
     * The launch bundle, handed to every fragment created here; it receives ISBOUGHT after the VIP
     * detail load and PERIOD_ID on every period selection.
     */
    Bundle mBundle;
    /**
     * Local mirror of the server's collection state; dealCollection uses it to choose between
     * adding and removing.
     */
    private boolean isCollection = false;

    /**
     * The context must be an XSBaseActivity, or the cast below throws ClassCastException;
     * initParams expects to find this bundle in the intent under FRAGMENT_BUNDLE.
     */
    public static void startThisActivity(Context context, int id, int type, String name, String cover) {

        Bundle bundle = new Bundle();
        bundle.putInt(COURSE_ID, id);
        bundle.putInt(COURSE_TYPE, type);
        bundle.putString(COURSE_NAME, name);
        bundle.putString(COURSE_COVER, cover);

        ((XSBaseActivity) context).gotoActivity(SubjectDetailActivity.class, bundle);
    }

    /**
     * Exposes the single service made in init, so callers see the same models the callbacks here
     * read.
     */
    public SubjectServiceImpl getService() {
        return service;
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_subject_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, View rootView) {
        // Keeps the root view; all setup is delegated to init.
        mRootView = rootView;
        init();
    }

    /**
     * 在点击某个分享方式之前，动态设置分享参数
     */
    private void initShare(View view, String title, String website) {

        // One ShareView is reused across taps, but its listener and share parameters are replaced
        // on every call so they carry the current title and link.
        if (shareView == null) {
            shareView = new ShareView(this);
        }

        // Each callback posts its toast through runOnUiThread, so the toast is shown on the main
        // thread whatever thread reports the result; the error toast appends the throwable's
        // message.
        shareView.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, final Throwable arg2) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showLoadError(SubjectDetailActivity.this, 0, "分享失败" + arg2.getMessage());
                    }

                });
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showLoadError(SubjectDetailActivity.this, 0, "分享成功");
                    }
                });
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showLoadError(SubjectDetailActivity.this, 0, "取消分享");
                    }
                });
            }
        });
        // Reads baseCourseDetailModel without a null check; dealShare calls this method only once
        // that model is loaded.
        shareView.setText(baseCourseDetailModel.getName());
        String text = "我分享了示例学堂一个" + title + "，你也来看看吧~地址是:" + website;
        ShareModel shareModel = new ShareModel(title, website, text, website, website, website);
        shareView.initShareParams(shareModel);
        shareView.show(view);
    }

    /**
     * Order matters: initParams runs first because every later step reads mBundle or mCourse_Type,
     * and initEvent creates the controller before initDefinition calls
     * controller.setDefinitionText directly. The observer listener added here is removed in
     * onDestroy.
     */
    private void init() {
        service = new SubjectServiceImpl();
        mVideoObserver = new VideoObserver();
        mVideoObserver.addListener(this);
        initParams();
        loadBaseCourseModel();
        loadIsCollection();
        initEvent();
        initDefinitionPopupWindow();
        initDownloadFragment();
        initDefinition();
        initRightMenu();
    }

    private void initRightMenu() {
        // The null guard means the right menu fragment is created and committed at most once per
        // activity instance.
        if (rightMenuPageFragment == null) {
            rightMenuPageFragment = RightMenuPageFragment.getInstance(mBundle);
            setMenuFragment(rightMenuPageFragment);
        }
    }

    /**
     * Re-runs the detail request; on success dealCourseDetail refills the header and rebuilds the
     * pager.
     */
    public void reloadCourseData() {
        loadBaseCourseModel();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener keeps the observer from calling into this activity after it is
        // gone; the player is then destroyed.
        super.onDestroy();
        mVideoObserver.removeListener(this);
        mPlayer.destroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("SubjectDetailActivity");

        mPlayer.pause();
        // The wake lock is made non-reference-counted before release, so one release frees it
        // however many times it was acquired; any exception is printed and swallowed so pausing
        // still completes.
        try {
            if (mWakeLock != null) {
                mWakeLock.setReferenceCounted(false);
                mWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Also runs right after creation, so the first display starts the player and shows the
        // controller; the wake lock is acquired only when it is not already held.
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("SubjectDetailActivity");
        mPlayer.start();
        controller.show();
        if (mWakeLock != null && !mWakeLock.isHeld())
            mWakeLock.acquire();

    }

    /**
     * Period selections and playNext requests flow through this observer, with this activity
     * registered as one of its listeners.
     */
    public VideoObserver getVideoObserver() {
        return mVideoObserver;
    }

    /**
     * Created in initEvent and used afterwards by initDefinition, the collection callbacks and the
     * key handler.
     */
    MurphyMediaController controller;

    private void initEvent() {
        controller = new MurphyMediaController(this);
        controller.setOnceTitle(mCourse_Name);
        controller.setCover(mCourse_Cover);

        mPlayer.setController(controller);
        controller.setIsVip(isVip());
        ivCollection.setOnClickListener(this);
        ivCache.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while held, and ON_AFTER_RELEASE resets the user
        // activity timer on release so the screen stays on a little longer; it is acquired in
        // onResume and released in onPause.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);

        // The controller's buttons reach the same handlers as the activity's icons: collection
        // goes to dealCollection, share to dealShare and next to the observer; the menu and screen
        // callbacks do nothing here.
        controller.setOnControlListener(new MurphyMediaController.OnControlListener() {

            @Override
            public void onSelectMenu() {

            }

            @Override
            public void onSelectDefinition(View v) {
                videoDefinitionPW.show(v, DefinitionManager.getPlayDefinition());
            }

            @Override
            public void onQuitScreen() {

            }

            @Override
            public void onFullScreen() {

            }

            @Override
            public void playNext() {
                mVideoObserver.playNext();
            }

            @Override
            public void onCollection() {
                dealCollection();

            }

            @Override
            public void onShare(View v) {
                dealShare(v);
            }
        });
    }

    private void loadBaseCourseModel() {
        // Both request paths end in dealCourseDetail on success.
        if (isVip()) {
            loadVipCourseDetailModel();
        } else {
            loadOpenCourseDetailModel();
        }
    }

    private void initDownloadFragment() {
        // The video download menu always exists; the playback download menu exists only for VIP
        // courses, which are the only ones that reach the popup choosing between them.
        downloadMenuFragment = DownloadMenuFragment.getInstance(mBundle);
        if (isVip()) {
            downloadPlaybackFragment = DownloadPlaybackFragment.getInstance(mBundle);
        }
    }

    private void initParams() {
        // A missing bundle makes the next line throw, so the intent must carry one; absent int
        // keys read as 0 through Bundle.getInt.
        mBundle = getIntent().getBundleExtra(FragmentFactoryUtil.FRAGMENT_BUNDLE);
        mCourse_Id = mBundle.getInt(COURSE_ID);
        mCourse_Type = mBundle.getInt(COURSE_TYPE);
        mCourse_Name = mBundle.getString(COURSE_NAME);
        mCourse_Cover = mBundle.getString(COURSE_COVER);

    }

    private void setViewPager(ViewPager viewPager) {
        // Runs after every successful detail load and builds a fresh adapter each time. Open
        // courses get one page and no tabs; VIP courses get two pages and a tab strip.
        PageFragmentAdapter adapter = new PageFragmentAdapter(getSupportFragmentManager());

        CourseMenuFragment courseMenuFragment = CourseMenuFragment.getInstance(mBundle);
        adapter.addFragment(courseMenuFragment, "视频课时");

        if (isVip()) {
            CoursePlaybackFragment coursePlaybackFragment = CoursePlaybackFragment.getInstance(mBundle);
            adapter.addFragment(coursePlaybackFragment, "直播课时");
        }
        viewPager.setAdapter(adapter);
        if (isVip()) {
            TabLayout tabLayout = newTabLayout();
            tabLayout.setupWithViewPager(viewPager);
            // Clearing rlTab first makes a reload replace the tab strip instead of stacking a
            // second one beside it.
            rlTab.removeAllViews();
            rlTab.addView(tabLayout);
        }
    }

    private boolean isVip() {
        // Depends only on the type from the launch bundle, not on the loaded model.
        return mCourse_Type == Constants.VIP;
    }

    private void loadOpenCourseDetailModel() {
        service.loadOpenSubjectDetailModels(this, new XSCallback() {

            @Override
            public void onCall(Result result) {
                // A null result is treated as success and the model is then read from the service;
                // any non-null result is ignored, leaving the header unchanged.
                if (result == null) {
                    baseCourseDetailModel = service.getOpenCourseDetailModel();
                    dealCourseDetail(baseCourseDetailModel);
                }
            }
        }, mCourse_Id);
    }

    private void loadVipCourseDetailModel() {
        service.loadVipSubjectDetailModels(this, new XSCallback() {

            @Override
            public void onCall(Result result) {
                if (result == null) {
                    baseCourseDetailModel = service.getVipCourseDetailModel();
                    // The bought flag goes into the shared bundle before dealCourseDetail runs
                    // setViewPager, so the pages built there receive a bundle that already holds
                    // it.
                    mBundle.putBoolean(ISBOUGHT, baseCourseDetailModel.isBought());
                    dealCourseDetail(baseCourseDetailModel);
                }
            }
        }, mCourse_Id);
    }

    private void initDefinition() {
        // The popup preselects the saved definition, and the controller label is set from the same
        // saved value at the end.
        videoDefinitionPW = new VideoDefinitionPW(this);
        videoDefinitionPW.setLevel(DefinitionManager.getPlayDefinition());
        videoDefinitionPW.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the 0-based row index to the stored definition level: tapping the first row
                // saves level 1, the second saves level 2.
                position = position + 1;
                DefinitionManager.setPlayDefinition(position);

                videoDefinitionPW.setChooseStatus(position);
                controller.setDefinitionText(DefinitionManager.getDefinitionText(DefinitionManager
                        .getPlayDefinition()));

                // Records the current playback position on the player before dealPlay replaces the
                // stream.
                mPlayer.setLastPos(mPlayer.getCurrentPosition());
                // basePeriodModel is the period now playing, streamed or local. If no period has
                // played yet it is null and the switch ends in the failure toast, although the new
                // definition has already been saved above.
                if (basePeriodModel != null) {
                    // The vid is derived again from the period's URL and dealPlay runs with the
                    // new level, so a local download is used only if it was saved at that level.
                    dealPlay(XSVideoUtil.getVid(basePeriodModel.getVideo_url()), DefinitionManager.getPlayDefinition());
                } else {
                    ToastUtil.show(SubjectDetailActivity.this, "播放失败");
                }
                // The popup is hidden in both branches.
                videoDefinitionPW.hide();
            }

        });
        controller.setDefinitionText(DefinitionManager.getDefinitionText(DefinitionManager.getPlayDefinition()));
    }

    private int target = 0;
    Video innerVideoObject;

    /**
     * 处理课程详情
     */
    private void dealCourseDetail(BaseCourseDetailModel model) {
        // The loaded model's own isVip decides the cast, so it must be a VipCourseDetailModel or
        // an OpenCourseDetailModel to match. The VIP intro comes from cover_txt and the open intro
        // from info; a null or empty value falls back to the no-intro placeholder, and a null
        // teacher leaves the teacher line as it was.
        String cover_txt = "";
        if (model.isVip()) {
            VipCourseDetailModel vipCourseDetailModel = (VipCourseDetailModel) model;
            String money = "￥" + vipCourseDetailModel.getPrice();
            SpannableString ss = new SpannableString(money);
            ss.setSpan(new ForegroundColorSpan(0xFFFF6000), 0, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(20, true), 0, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSubjectTitle.setText("" + vipCourseDetailModel.getName());
            TeacherModel teacherModel = vipCourseDetailModel.getTeacher();
            if (teacherModel != null) {
                tvTeacherName.setText("主讲老师: " + teacherModel.getName());
            }
            tvStudentCount.setText("学习人数: " + vipCourseDetailModel.getStudentCount());
            cover_txt = vipCourseDetailModel.getCover_txt();
            if (!TextUtils.isEmpty(cover_txt)) {
                cover_txt = "课程简介：" + cover_txt;
            } else {
                cover_txt = "课程简介：" + "该课程暂无简介";
            }
        } else {
            OpenCourseDetailModel openCourseDetailModel = (OpenCourseDetailModel) model;
            tvSubjectTitle.setText("" + openCourseDetailModel.getName());
            TeacherModel teacherModel = openCourseDetailModel.getTeacher();
            if (teacherModel != null) {
                tvTeacherName.setText("主讲老师: " + teacherModel.getName());
            }
            tvStudentCount.setText("学习人数: " + openCourseDetailModel.getStudentCount());
            cover_txt = openCourseDetailModel.getInfo();
            if (!TextUtils.isEmpty(cover_txt)) {
                cover_txt = "课程简介：" + cover_txt;
            } else {
                cover_txt = "课程简介：" + "该课程暂无简介";
            }
        }
        tvIntro.setText(cover_txt);
        // The pager is built here, after the header is filled, rather than in init.
        setViewPager(viewPager);
    }

    /**
     * 添加收藏
     */
    private void addCollection() {
        // A status of 1 means the course was added: isCollection, the icon's selected state and
        // the controller's focus are updated together so the two views agree. A non-null result
        // shows nothing.
        service.addCollection(this, mCourse_Id, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    CollectionModel collectionModel = service.getCollectionModel();
                    if (collectionModel.getStatus() == 1) {
                        isCollection = true;
                        ivCollection.setSelected(isCollection);
                        controller.setFocus(isCollection);
                        ToastUtil.show(SubjectDetailActivity.this, "收藏成功");
                    } else {
                        ToastUtil.show(SubjectDetailActivity.this, "收藏失败");
                    }
                }
            }
        });
    }

    /**
     * 移除收藏
     */
    private void removeCollection() {
        // Removal also counts a status of 1 as success, then clears the flag, the icon and the
        // controller focus together.
        service.removeCollection(this, mCourse_Id, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    CollectionModel collectionModel = service.getCollectionModel();
                    if (collectionModel.getStatus() == 1) {
                        isCollection = false;
                        ivCollection.setSelected(isCollection);
                        controller.setFocus(isCollection);
                        ToastUtil.show(SubjectDetailActivity.this, "取消收藏成功");
                    } else {
                        ToastUtil.show(SubjectDetailActivity.this, "取消收藏失败");
                    }
                }
            }
        });
    }

    private void loadIsCollection() {
        // 如果是vip直接隐藏收藏
        if (mCourse_Type == Constants.VIP) {
            ivCollection.setVisibility(View.GONE);
        } else {
            ivCollection.setVisibility(View.VISIBLE);
            if (!XSApplication.getInstance().getAccount().isLogin()) {
                return;
            }
            service.loadIsCollection(this, mCourse_Id, new XSCallback() {
                @Override
                public void onCall(Result result) {
                    if (result == null) {
                        CollectionModel collectionModel = service.getCollectionModel();
                        if (collectionModel.getStatus() > 0) {
                            isCollection = true;
                        } else {
                            isCollection = false;
                        }
                        ivCollection.setSelected(isCollection);
                        controller.setFocus(isCollection);
                    }
                }
            });
        }
    }

    /**
     * 设置右侧菜单视图
     */
    private void setMenuFragment(Fragment fragment) {
        // Replaces whatever sits in the contentMenu container; commit schedules the transaction
        // rather than running it at once.
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.contentMenu, fragment);
        fTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.ivCache:
                dealCache(v);
                break;
            case R.id.ivShare:
                dealShare(v);
                break;
            case R.id.ivCollection:
                dealCollection();
                break;
            default:
                break;
        }
    }

    private void dealShare(View v) {
        // Anonymous users are sent to login first; a tap before the detail model loads does
        // nothing, and a course without links is shared with an empty address.
        if (!XSApplication.getInstance().getAccount().isLogin()) {
            gotoLogin(this);
            return;
        }
        if (baseCourseDetailModel != null) {
            initShare(v, mCourse_Name, baseCourseDetailModel.get_links() != null ? baseCourseDetailModel
                    .get_links().getShare() : "");
        }
    }

    private void dealCollection() {
        // The login check comes first, so the collection state is changed only for a logged-in
        // user; VIP courses just hide the icon and clear the controller focus.
        if (!XSApplication.getInstance().getAccount().isLogin()) {
            gotoLogin(this);
            return;
        }
        // 如果是vip直接隐藏收藏
        if (isVip()) {
            ivCollection.setVisibility(View.GONE);
            controller.setFocus(false);
        } else {
            if (isCollection) {
                removeCollection();
            } else {
                addCollection();
            }
        }
    }

    private void dealCache(View v) {
        // Example: a VIP course that is not bought, viewed by a user without SVIP, makes canPlay
        // false and shows the buy prompt. An allowed VIP course opens the choice popup, while an
        // open course goes straight to the video download menu.
        if (!XSApplication.getInstance().getAccount().isLogin()) {
            gotoLogin(this);
            return;
        }
        if (canPlay()) {
            if (isVip()) {
                popupWindow.show(v);
            } else {
                downloadMenuFragment.show(getSupportFragmentManager(), "DownloadMenuFragment");
            }
        } else {
            ToastUtil.show(this, "请先购买课程");
        }
    }

    private void initDefinitionPopupWindow() {
        // Item id 0 opens downloadMenuFragment and any other id opens downloadPlaybackFragment,
        // which is non-null here because this popup is shown only for VIP courses, the ones where
        // initDownloadFragment creates it.
        popupWindow = new PopupListItemView(this);
        popupWindow.addItem(0, "视频课时");
        popupWindow.addItem(1, "直播课时");
        popupWindow.setOnItemClickListener(new PopupListItemView.OnItemClickListener() {

            @Override
            public void onItemClick(PopupListItemView.ListItem model) {
                if (model.getId() == 0) {
                    downloadMenuFragment.show(getSupportFragmentManager(), "DownloadPlaybackFragment");
                } else {
                    downloadPlaybackFragment.show(getSupportFragmentManager(), "DownloadMenuFragment");
                }
            }
        });

    }

    @Override
    public void onPeriodSelected(BasePeriodModel periodModel) {
        // Called through VideoObserver: plays the period at the saved definition, stores its
        // PERIOD_ID in the shared bundle and remembers it for definition switching.
        String url = periodModel.getVideo_url();
        String vid = XSVideoUtil.getVid(url);

        controller.setTitle(periodModel.getPeriodName());
        if (periodModel != null) {
            dealPlay(vid, DefinitionManager.getPlayDefinition());
            mBundle.putInt(PERIOD_ID, periodModel.getPeriodId());
        }
        basePeriodModel = periodModel;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves full screen and stays when the player is full screen, otherwise finishes;
        // other keys return false so they are not consumed here.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPlayer.isFullScreen()) {
                controller.doToggleFullscreen();
            } else {
                finish(true);
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Plays a local download only when three things hold: its status is SUCCESS, the M3U8 check
     * returns 1, and its definition equals the requested one. Any other case, including no local
     * record, loads the video information over the network instead.
     */
    private void dealPlay(String vid, int i_definition) {

        DownloadInformation dinformation = XSVideoUtil.getLocalVideoMsg(vid);
        if (dinformation != null) {
            int definition = dinformation.getDefinition();
            int status = dinformation.getStatus();
            // 5371: download finished
            if (status == DownloadService.SUCCESS) {
                // A result of 1 means the local files passed the check; codes 2 to 6 map to
                // specific toasts, and any other code shows an empty toast.
                int result = IjkUtil.validateM3U8Video(vid, definition);
                if (result == 1) {
                    /* 播放时选择的清晰度和下载时的清晰度一致 */
                    if (i_definition == definition) {
                        // The local URI is built from SDKUtil.getPid(), the vid and the definition
                        // the file was saved at.
                        Uri uri = XSVideoUtil.getLocalM3U8Uri(SDKUtil.getPid(), vid, definition);
                        mPlayer.setVideoURI(uri);
                        mPlayer.playVideo();
                    } else {
                        /* 清晰度改变时需要走下面流程 */
                        new LoadVideoJsonTask(this, videoPrepareListener).execute(vid);
                    }
                } else {
                    String toastStr = "";
                    switch (result) {
                        case 2:
                            toastStr = "m3u8文件未找到";
                            break;
                        case 3:
                            toastStr = "m3u8文件内容为空";
                            break;
                        case 4:
                            toastStr = "ts列表为空";
                            break;
                        case 5:
                            toastStr = "ts文件未找到";
                            break;
                        case 6:
                            toastStr = "key文件未找到";
                            break;
                    }
                    ToastUtil.show(this, toastStr);
                }
            } else {
                new LoadVideoJsonTask(this, videoPrepareListener).execute(vid);
                return;
            }
        } else {
            new LoadVideoJsonTask(this, videoPrepareListener).execute(vid);
            return;
        }
    }

    /**
     * Shared by every network path in dealPlay: the returned path becomes the player's URI, the
     * Video object is kept in innerVideoObject, and playback starts.
     */
    LoadVideoJsonTask.videoPrepareListener videoPrepareListener = new LoadVideoJsonTask.videoPrepareListener() {

        @Override
        public void onComplete(Video v, String videoPath) {
            mPlayer.setVideoURI(Uri.parse(videoPath));
            L.e("url", videoPath);
            innerVideoObject = v;
            PreferencesUtil.getInstance(SubjectDetailActivity.this).getValue("key_set_net_play_no_wifi", false);
            mPlayer.playVideo();

        }

    };

    private boolean canPlay() {
        // Playing is allowed when the course is bought, when it is not a VIP course, or when the
        // logged-in user is SVIP; isSvip is read only for a logged-in user.
        boolean isSvip = false;
        if (XSApplication.getInstance().getAccount().isLogin()) {
            isSvip = XSApplication.getInstance().getAccount().getUserModel().isSVip();
        }
        if ((baseCourseDetailModel != null && baseCourseDetailModel.isBought()) || !isVip() || isSvip) {
            return true;
        }

        return false;
    }

    @Override
    public void callback() {
        // After the login dialog reports back, both the course details and the collection state
        // are reloaded, since the bought flag and the collection status depend on the account.
        reloadCourseData();
        loadIsCollection();
    }

    private TabLayout newTabLayout() {
        // Fixed mode with fill gravity makes the tabs share the full width equally; the height
        // comes from a dimension resource.
        TabLayout tabLayout = new TabLayout(this);
        tabLayout.setBackgroundResource(R.drawable.forum_menu_bg);
        tabLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.DIMEN_112PX)));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(getResources().getColor(R.color.study_ticket_used),
                getResources().getColor(R.color.blue_f7));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blue_f7));
        return tabLayout;
    }

    /**
     * Created in initEvent, acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock = null;

}
