/*
 * Hosts a profile screen: a header with the account's name, UID, role and level icons and avatar,
 * above four tabbed fragments in a ViewPager. Setup waits until a download service exists, taken
 * from the application or fetched asynchronously, and only then wires the views and builds the
 * tabs. Tapping the avatar opens a picker; a camera or gallery result goes through a crop step,
 * and the cropped file is uploaded and then bound to the account by its file id, which refreshes
 * the avatar and posts a "login" event. Child fragments call back through the public listeners,
 * getService, replaceFragment and deleteDialog, which deletes downloads on a background task.
 */
package com.belvilin.componet.ui.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSBaseFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.download.Downloader;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.UploadModel;
import com.belvilin.componet.adaper.TitleFragmentAdapter;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.ui.fragment.me.MyCacheFragment;
import com.belvilin.componet.ui.fragment.me.MyClassFragment;
import com.belvilin.componet.ui.fragment.me.MyCollectionFragment;
import com.belvilin.componet.ui.fragment.me.MyLiveListFragment;
import com.belvilin.componet.ui.fragment.user.PicturePickerFragment;
import com.belvilin.eventbus.EventBusModel;
import com.belvilin.service.impl.CheckinServiceImpl;
import com.belvilin.service.impl.SubjectServiceImpl;
import com.belvilin.service.impl.UploadPictureServiceImpl;
import com.belvilin.utils.CropPicture;
import com.belvilin.utils.ImageLoaderUtil;
import com.belvilin.utils.RoleUtil;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.CircleImageView;
import com.belvilin.widget.XSDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 */
public class MyActivity extends XSBaseActivity {

    /**
     * Each ViewInject field names the layout view id it stands for; init and setUserInfo
     * dereference these fields, so they must be filled before those run.
     */
    @ViewInject(id = R.id.tabLayout)
    TabLayout tabLayout;
    @ViewInject(id = R.id.viewPager)
    ViewPager viewPager;
    @ViewInject(id = R.id.ivBack)
    ImageView ivBack;
    @ViewInject(id = R.id.ivAvatar)
    CircleImageView ivAvatar;
    @ViewInject(id = R.id.ivRole)
    ImageView ivRole;
    @ViewInject(id = R.id.tvUserName)
    TextView tvUserName;
    @ViewInject(id = R.id.tvUID)
    TextView tvUID;
    @ViewInject(id = R.id.ivLevel)
    ImageView ivLevel;
    CheckinServiceImpl checkinServiceImpl;//用户信息服务
    /**
     * Carries the image between steps: first the camera capture target, then the crop output that
     * the REQUEST_CROP case reads back.
     */
    Uri selectUri;//头像
    /**
     * Set in onCreate, either from the application or from the async callback; DeleteAsyncTask
     * checks it for null before deleting.
     */
    DownloadService downloadService;
    TitleFragmentAdapter titleFragmentAdapter;
    /**
     * Reassigned each time getContentFragments runs; it is the second tab.
     */
    MyCacheFragment myCacheFragment;
    /**
     * Only stored and returned here; this activity never calls it.
     */
    OnCacheControllerListener mListener = null;
    /**
     * Told about changes by replaceFragment, with the new tag, and by DeleteAsyncTask after a
     * deletion; both check it for null.
     */
    OnFragmentChangeListener onFragmentChangeListener = null;
    protected FragmentManager fragmentManager;
    /**
     * Holds a transaction only inside replaceFragment and is reset to null right after commit.
     */
    private FragmentTransaction transaction;

    public void setOnFragmentChangeListener(OnFragmentChangeListener listener) {
        this.onFragmentChangeListener = listener;
    }

    /**
     * 主要是在编辑状态下  我的缓存页的切换功能
     *
     * @param listener 接口
     */
    public void setOnCacheControllerListener(OnCacheControllerListener listener) {
        this.mListener = listener;
    }

    /**
     * 获取缓存监听
     *
     * @return 接口
     */
    public OnCacheControllerListener getListener() {
        return mListener;
    }

    /**
     * Created in init, so getService returns null until init has run.
     */
    SubjectServiceImpl subjectService;

    public SubjectServiceImpl getService() {
        return subjectService;
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_my;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, View rootView) {
        downloadService = XSApplication.getInstance().getDownLoadService();
        // With no service on the application yet, init is deferred into the async callback, which
        // also stores the service on the application for reuse.
        if (downloadService == null) {
            DownloadService.getInstanceAsync(this, new DownloadService.GetInstanceCallback() {
                @Override
                public void onCallback(DownloadService downloadService) {
                    XSApplication.getInstance().setDownloadService(downloadService);
                    MyActivity.this.downloadService = downloadService;
                    init();
                }
            });
        } else {
            // The service is already present, so init runs at once.
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end use the same page name in onResume and onPause, so analytics times
        // each visible span.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("个人主页"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("个人主页");
    }

    private void init() {
        // Reads the account's user model, so the account and its user model must be non-null here.
        setUserInfo();
        checkinServiceImpl = new CheckinServiceImpl();
        subjectService = new SubjectServiceImpl();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
        // Fragments and titleName share their order, so tab i shows title i.
        titleFragmentAdapter = new TitleFragmentAdapter(this, getSupportFragmentManager(), getContentFragments(), titleName);
        // With four pages, a limit of 3 keeps every other page alive from any tab; from tab 0,
        // pages 1 to 3 are retained, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(titleFragmentAdapter);
        // Called after setAdapter, so the tab layout builds its tabs from the adapter now in
        // place.
        tabLayout.setupWithViewPager(viewPager);

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicturePicker();
            }
        });
    }


    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        String name = XSApplication.getInstance().getAccount().getUserModel().getUsername();
        String url = XSApplication.getInstance().getAccount().getUserModel().getAvatar();
        String role = XSApplication.getInstance().getAccount().getUserModel().getRole();
        int rank = XSApplication.getInstance().getAccount().getUserModel().getRank();
        int uid = XSApplication.getInstance().getAccount().getUserModel().getId();
        tvUserName.setText(name);
        tvUID.setText("UID：" + uid);
        RoleUtil.setUserRoleLevel(this, tvUserName, name, ivRole, role, ivLevel, rank);
        ImageLoaderUtil.displayImageAvatar(this, url, ivAvatar);
    }

    /**
     * 填充四个fragment
     */
    private List<XSBaseFragment> getContentFragments() {
        // The insertion order here is the tab order.
        List<XSBaseFragment> list = new ArrayList<>();
        MyClassFragment myClassFragment = new MyClassFragment();
        myCacheFragment = new MyCacheFragment();
        MyLiveListFragment myLiveListFragment = new MyLiveListFragment();
        MyCollectionFragment myCollectionFragment = new MyCollectionFragment();
        list.add(myClassFragment);
        list.add(myCacheFragment);
        list.add(myLiveListFragment);
        list.add(myCollectionFragment);
        return list;
    }

    /**
     * Field initializers run at construction, before onCreate, so init sees this array filled even
     * though it is declared below its use.
     */
    String[] titleName = new String[]{"我的课程", "我的缓存", "我的直播表", "我的收藏"};


    private void showPicturePicker() {
        String url = XSApplication.getInstance().getAccount().getUserModel().getAvatar();
        PicturePickerFragment picturePickerFragment = new PicturePickerFragment();
        picturePickerFragment.setStyle(R.style.DialogStyle, R.style.DialogStyle);
        Bundle bundle = new Bundle();
        bundle.putString(PicturePickerFragment.KEY_IMAGE_URL, url);
        picturePickerFragment.setArguments(bundle);
        picturePickerFragment.setOnPictureChooseListener(new PicturePickerFragment.PicturePickerListener() {
            // The returned Uri is kept because the REQUEST_CAMERA case crops from selectUri.
            @Override
            public void onClickCamera() {
                selectUri = CropPicture.getInstance().selectCamera(MyActivity.this);
            }

            @Override
            public void onClickPhoto() {
                // No Uri is kept; the chosen image comes back as the result intent's data.
                CropPicture.getInstance().selectPicture(MyActivity.this);
            }

            // Left empty; the picked image is handled in onActivityResult instead.
            @Override
            public void onResult(String avatarPath, Uri uri) {

            }

            @Override
            public void onDismiss() {

            }
        });
        picturePickerFragment.show(getSupportFragmentManager(), PicturePickerFragment.TAG);
    }

    /**
     * 获取头像
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are ignored and leave selectUri
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The crop source is the gallery image from the intent; the crop output Uri
                // replaces selectUri.
                case CropPicture.REQUEST_PICTURE: // 相册选图后裁剪
                    selectUri = CropPicture.getInstance().cropPicture(this, data.getData());
                    break;
                case CropPicture.REQUEST_CROP: // 裁剪完成后上传
                    // Reads selectUri, so this step must follow a crop started by one of the other
                    // two cases; the Uri path becomes a file path string for upload.
                    File file = new File(selectUri.getPath());
                    String selectPath = file.toString();
                    uploadAVTAR(selectPath);
                    break;
                case CropPicture.REQUEST_CAMERA: // 拍照后裁剪
                    // Crops from the Uri saved in onClickCamera, then overwrites it with the crop
                    // output.
                    selectUri = CropPicture.getInstance().cropPicture(this, selectUri);
                    break;
            }
        }
    }

    /**
     * 上传到服务器
     */
    private void uploadAVTAR(final String photoPath) {
        // A one-item list, since uploadImages takes a list of paths.
        List<String> images = new ArrayList<>();
        images.add(photoPath);
        uploadImages(images, new OnUploadCompleteListener() {
            @Override
            public void onComplete(UploadModel uploadModel) {
                // Second step: binds the uploaded file to the account, passing the file id as a
                // string built by concatenation.
                checkinServiceImpl.uploadAvtar(MyActivity.this, new XSCallback() {
                    @Override
                    public void onCall(Result result) {
                        // A null Result counts as success; a non-null one skips the refresh and
                        // toast but still clears the busy state.
                        if (result == null) {
                            ImageLoaderUtil.displayImageAvatar(MyActivity.this, checkinServiceImpl.getUserModel().getAvatar(), ivAvatar);
                            checkinServiceImpl.updateUserInfo(checkinServiceImpl.getUserModel());
                            // Saves the updated user and posts a "login" event so subscribers can
                            // refresh their user display.
                            EventBus.getDefault().post(new EventBusModel("login"));
                            ToastUtil.show(MyActivity.this, "上传头像成功!");
                        }
                        // Ends the busy state begun in uploadImages on both outcomes.
                        cancelBusyStatus();
                    }
                }, "" + uploadModel.getFileId());
            }
        });
    }

    /**
     * 根据路径数组 上传到服务器
     */
    private void uploadImages(List<String> images, final OnUploadCompleteListener listener) {
        // The busy state stays on until either the failure branch below or the bind callback
        // clears it.
        showBusyStatus();
        UploadPictureServiceImpl uploadPictureService = new UploadPictureServiceImpl(this) {
            @Override
            public void onFinish(List<HashMap<String, String>> successFileIDs, List<String> failureList, int uploadedImagesCount) {
                // This multi-file overload only prints the failure count; the listener is invoked
                // only from the single-model overload below.
                System.out.print(failureList.size());
            }

            @Override
            public void onFinish(UploadModel uploadModel) {
                // A null model means the upload failed; the bind step will not run, so the busy
                // state is cleared here.
                if (uploadModel != null) {
                    listener.onComplete(uploadModel);
                } else {
                    ToastUtil.show(MyActivity.this, "上传头像失败");
                    cancelBusyStatus();
                }
            }
        };
        uploadPictureService.upload(images);
    }


    /**
     * 替换Fragment
     */
    public void replaceFragment(int containerViewId, Fragment fragment) {
        // Refreshed on every call rather than cached.
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // The class name is the tag, set by replace at once, so the listener gets it though the
        // commit runs later.
        transaction.replace(containerViewId, fragment, fragment.getClass().getName());
        transaction.commit();
        transaction = null;
        // The listener hears the change after the commit is scheduled.
        if (onFragmentChangeListener != null) {//发生改变时
            onFragmentChangeListener.onChange(fragment.getTag());
        }
    }

    /**
     * 删除对话框
     */
    public void deleteDialog(final List<Downloader> downloader) {
        // Final so both button handlers can dismiss it.
        final XSDialog dialog = new XSDialog(this);
        dialog.setTitle("视频删除后将无法恢复，确定全部清空?");
        dialog.setOnClickCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The busy state is cleared in onPostExecute once deletion ends.
                showBusyStatus("删除中...");
                // A new task per confirmation, since an AsyncTask instance runs only once;
                // deletion runs off the main thread.
                new DeleteAsyncTask(downloader).execute();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Inner, non-static, so it reads the activity's downloadService and listener; it yields null
     * on success and 1 when there is no service.
     */
    public class DeleteAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        private List<Downloader> mList;

        public DeleteAsyncTask(List<Downloader> downloader) {
            mList = downloader;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // With no service nothing is deleted and the result 1 leads to the failure toast.
            if (downloadService == null) {
                return 1;
            } else {
                // Deletes in list order on a background thread, so the caller's list must not
                // change while the task runs.
                for (Downloader downloader : mList) {
                    downloadService.delete(downloader);
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Null is the success result from doInBackground.
            if (integer == null) {
                ToastUtil.show(MyActivity.this, "删除成功");
            } else {
                ToastUtil.show(MyActivity.this, "删除失败");
            }
            cancelBusyStatus();
            // Notified on success and failure alike, after the busy state is cleared.
            if (onFragmentChangeListener != null) {//发生改变时
                onFragmentChangeListener.notifyDataSetChanged();
            }
            super.onPostExecute(integer);
        }
    }

    /**
     * Called only with a non-null model from a successful upload.
     */
    public interface OnUploadCompleteListener {
        void onComplete(UploadModel uploadModel);
    }

    /**
     * @desc 缓存编辑状态改变后与Fragment通信
     */
    public interface OnCacheControllerListener {
        void onEdit(boolean action);

        void onDelete();

        void onChose(boolean action);

        void notifyDataSetChanged();

    }


    /**
     * @desc 更改fragment
     */
    public interface OnFragmentChangeListener {

        /**
         * Receives the tag replaceFragment set, the new fragment's class name.
         */
        void onChange(String TAG);

        /**
         * Called after a deletion finishes, whatever its result.
         */
        void notifyDataSetChanged();
    }


}
