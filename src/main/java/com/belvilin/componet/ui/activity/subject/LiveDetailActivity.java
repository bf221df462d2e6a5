/*
 * Shows the details of one live course passed in as a LiveListModel, and drives sign-up and entry
 * to the live room from a single button. onCreate starts two independent requests keyed by the
 * course id: the detail request fills the header views and builds the two tabs, and the status
 * request sets courseStatus and the button label. A tap checks login, then either offers
 * registration, which reuses the status request with the register action, or checks the live
 * status before opening LivePlayDetailActivity. Each callback treats a null Result as success and
 * reads its data from liveServiceImpl.
 */
package com.belvilin.componet.ui.activity.subject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.LiveListModel;
import com.belvilin.bean.LiveOpenDetailsModel;
import com.belvilin.bean.LiveStatusModel;
import com.belvilin.componet.adaper.PageFragmentAdapter;
import com.belvilin.componet.ui.fragment.subject.LiveCourseFragment;
import com.belvilin.componet.ui.fragment.subject.StudentListFragment;
import com.belvilin.service.impl.LiveServiceImpl;
import com.belvilin.utils.ImageLoaderUtil;
import com.belvilin.utils.TimeUtil;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.CircleImageView;
import com.belvilin.widget.XSPadDialog;

/**
 * 直播课程详情
 */
public class LiveDetailActivity extends XSBaseActivity implements View.OnClickListener{
    /**
     * Extra keys used by startThisActivity and onCreate; the model is read back with
     * getSerializable, so it travels as a Serializable.
     */
    private static String LIVINGITEM = "LivingListItemModel";
    private static String ANSWERID = "answerId";
    private LiveServiceImpl liveServiceImpl;
    LiveOpenDetailsModel liveOpenDetailsModel;
    private LiveStatusModel liveStatusModel;
    private LiveListModel livingListItemModel;

    /**
     * Holds the last status code returned by the select or register request; it stays 0 until one
     * of them succeeds.
     */
    private int courseStatus; //讲座状态
    @ViewInject(id = R.id.player)
    ImageView player;
    @ViewInject(id = R.id.img_back)
    ImageView img_back;
    @ViewInject(id = R.id.tvSubjectTitle)
    TextView tvSubjectTitle;
    @ViewInject(id = R.id.tv_top_Nmae)
    TextView tv_top_Nmae;
    @ViewInject(id = R.id.circleImageView)
    CircleImageView circleImageView;
    @ViewInject(id = R.id.tvTeacherName)
    TextView tvTeacherName;
    @ViewInject(id = R.id.tvIntro)
    TextView tvIntro;
    @ViewInject(id = R.id.button)
    Button button;
    @ViewInject(id = R.id.rlTab)
    RelativeLayout rlTab;
    @ViewInject(id = R.id.viewPager)
    ViewPager viewPager;
    private int mAnswerId = 0;

    /**
     * Callers should launch through this, since onCreate reads both extras without null checks.
     */
    public static void startThisActivity(Context context, LiveListModel model, int answerId) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        intent.putExtra(LIVINGITEM, model);
        intent.putExtra(ANSWERID, answerId);
        context.startActivity(intent);
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("LiveDetailActivity");
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("LiveDetailActivity");
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_live_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, View rootView) {
        // The busy indicator is cleared only in loadLiveDetail's callback, on success or failure
        // alike; the status request never clears it.
        showBusyStatus();
        liveServiceImpl = new LiveServiceImpl();
        livingListItemModel = (LiveListModel) getIntent().getExtras().getSerializable(LIVINGITEM);
        mAnswerId = getIntent().getExtras().getInt(ANSWERID);

        button.setOnClickListener(this);
        // The two requests run side by side and can finish in either order; the tabs depend only
        // on the first and the button label only on the second.
        loadLiveDetail();
        loadLiveCourseStatus();
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(true);
            }
        });
    }

    /**
     * Both fragments get the same Bundle, holding the course id as a String under key id; the
     * order of addFragment sets tab order, with the course schedule first and the student list
     * second.
     */
    private void initTab() {
        Bundle bundle = new Bundle();
        bundle.putString("id", "" + livingListItemModel.getCourse_id());

        PageFragmentAdapter pageFragmentAdapter = new PageFragmentAdapter(getSupportFragmentManager());

        LiveCourseFragment liveCourseFragment = new LiveCourseFragment();
        pageFragmentAdapter.addFragment(liveCourseFragment, "直播课表");
        liveCourseFragment.setArguments(bundle);

        StudentListFragment studentListFragment = new StudentListFragment();
        pageFragmentAdapter.addFragment(studentListFragment, "学员列表");
        studentListFragment.setArguments(bundle);

        viewPager.setAdapter(pageFragmentAdapter);
        TabLayout tabLayout = newTabLayout();
        tabLayout.setupWithViewPager(viewPager);
        rlTab.addView(tabLayout);
    }

    private void loadLiveDetail() {
        liveServiceImpl.loadLiveOpenDetail(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                // A null Result is the success case; the data then comes from the service object,
                // not from result.
                if (result == null) {
                    liveOpenDetailsModel = liveServiceImpl.getLiveOpenDetailsModel().getData();
                    tvSubjectTitle.setText(liveOpenDetailsModel.getName());
                    tv_top_Nmae.setText(liveOpenDetailsModel.getName());
                    ImageLoaderUtil.displayImageAvatar(LiveDetailActivity.this, liveOpenDetailsModel.getTeacher_image(), circleImageView);
                    ImageLoaderUtil.displayLiveDetail(liveOpenDetailsModel.getImage_url(), player);
                    tvTeacherName.setText(liveOpenDetailsModel.getTeacher_name());
                    // An empty intro shows the fixed placeholder text instead of a blank field.
                    if (liveOpenDetailsModel.getCourse_info().equals("")){
                        tvIntro.setText("暂无课程简介");
                    }else {
                        tvIntro.setText(liveOpenDetailsModel.getCourse_info());
                    }
                    // Tabs are built only after a successful detail load, so a failed request
                    // leaves the pager without an adapter.
                    initTab();
                }
                cancelBusyStatus();
            }
        }, livingListItemModel.getCourse_id() + "");
    }

    /**
     * Uses the select action; loadLiveCourseApply calls the same service method with register and
     * handles the reply the same way.
     */
    private void loadLiveCourseStatus() {
        liveServiceImpl.loadLiveCourseStatus(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    courseStatus = liveServiceImpl.getLiveApplyStatusModel().getStatus();
                    // Codes -1 and 0 show the sign-up label and codes 1 and 2 show the
                    // enter-classroom label; any other code leaves the label as it was, though
                    // courseStatus still keeps the new value. For example, status 2 sets
                    // courseStatus to 2, so the next tap goes straight to doLiveStatus.
                    switch (courseStatus) {
                        case -1:
                            button.setText("我要报名");
                            break;
                        case 0:
                            button.setText("我要报名");
                            break;
                        case 1:
                            button.setText("进入教室");
                            break;
                        case 2:
                            button.setText("进入教室");
                            break;
                        default:
                            break;
                    }

                }
            }
        }, livingListItemModel.getCourse_id() + "", "select");
    }

    /**
     * Exposes the current button label to code outside this activity.
     */
    public String getTextButton(){
        return button.getText().toString();
    }

    private void loadLiveCourseApply() {
        liveServiceImpl.loadLiveCourseStatus(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                // After registering, the returned status updates both courseStatus and the button,
                // using the same mapping as loadLiveCourseStatus.
                if (result == null) {
                    courseStatus = liveServiceImpl.getLiveApplyStatusModel().getStatus();
                    switch (courseStatus) {
                        case -1:
                            button.setText("我要报名");
                            break;
                        case 0:
                            button.setText("我要报名");
                            break;
                        case 1:
                            button.setText("进入教室");
                            break;
                        case 2:
                            button.setText("进入教室");
                            break;
                        default:
                            break;
                    }

                }
            }
        }, livingListItemModel.getCourse_id() + "", "register");
    }

    /**
     * Builds the tab strip in code: full width, height from DIMEN_112PX, fixed tabs filling the
     * width, and one blue color shared by the selected text and the indicator.
     */
    private TabLayout newTabLayout() {
        TabLayout tabLayout = new TabLayout(this);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.f1f1f5));
        tabLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.DIMEN_112PX)));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(getResources().getColor(R.color.study_ticket_used), getResources().getColor(R.color.blue_f7));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blue_f7));
        return tabLayout;
    }

    public void doLiveCourseStatus(){
        // A null user model counts as not logged in and sends the user to login before any request
        // is made.
        if (XSApplication.getInstance().getAccount().getUserModel() != null){

            // courseStatus starts at 0, so a tap before the status request returns also asks the
            // user to sign up. Status -1 is not signed up either and asks the same.
            if (courseStatus==0 || courseStatus==-1){
                String msg ="尚未报名该直播公开课，是否现在报名？";
                // The dialog is final so its listeners can dismiss it; Yes sends the register
                // request before closing, Cancel only closes.
                final XSPadDialog xsDialog = new XSPadDialog(this,null,msg,false);
                xsDialog.setOnClickYesListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadLiveCourseApply();
                            xsDialog.dismiss();
                        }
                    });
                xsDialog.setOnClickCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xsDialog.dismiss();
                    }
                });
                xsDialog.show();
            }

            else  {
                // Any status other than 0 and -1, including codes the button mapping ignores, goes
                // on to the live status check.
                doLiveStatus();
            }

        }
        else {
            gotoLogin();
        }
    }

    /**
     * 获取讲座的状态，是否可以进入
     */
    public LiveStatusModel getLiveStatusModel() {
        // The request is asynchronous, so this returns whatever liveStatusModel held before the
        // call; the callback replaces the field later.
        liveServiceImpl.loadLiveStatus(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    liveStatusModel = liveServiceImpl.getLiveStatusData().getData();
                }
            }
        }, livingListItemModel.getCourse_id() + "");
        return liveStatusModel;
    }

    /**
     * 获取进入直播间状态
     */
    private void doLiveStatus() {
        // Fetches the live status again on every tap instead of reusing liveStatusModel.
        liveServiceImpl.loadLiveStatus(this, new XSCallback() {
            @Override
            public void onCall(Result result) {
                if (result == null) {
                    liveStatusModel = liveServiceImpl.getLiveStatusData().getData();
                    // When the data object is null the tap has no visible effect.
                    if (liveStatusModel != null) {
                        // When TimeUtil.getCurrentTime accepts the course start and end times from
                        // the list model, the live room opens; otherwise the message carried in
                        // the status data is shown as a toast.
                        if (TimeUtil.getCurrentTime(livingListItemModel.getStart_time(), livingListItemModel.getEnd_time())) {
                            LivePlayDetailActivity.startThisActivity(LiveDetailActivity.this, livingListItemModel, 1);
                        } else {
                            ToastUtil.show(LiveDetailActivity.this, liveStatusModel.getMsg());
                        }
                    }
                }
            }
        }, livingListItemModel.getCourse_id() + "");
    }


    @Override
    public void onClick(View view) {
        // Only the main button is routed here; the back icon has its own listener, set in
        // onCreate.
        switch(view.getId()){
            case R.id.button:
                doLiveCourseStatus();
                break;
            default:
                break;

        }
    }
}
