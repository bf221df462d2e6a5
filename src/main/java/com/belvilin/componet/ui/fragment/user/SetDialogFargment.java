/*
 * Drives a settings dialog that shows the signed-in user's profile, the image cache size, the app
 * version state and the video download folder, and it reacts to taps on each row. Setup waits for
 * a download service instance, which is fetched asynchronously if the application holds none. Then
 * init wires the listeners, fills the views and builds the folder-picker and move-progress
 * dialogs. Choosing a new folder runs moveFileAsync, which moves the video SDK's download
 * directory in the background and reports through MoveSuccessListener before the new path is
 * saved. The update check fills versionModel through xsCallBack and writes the "setIsNewVersion"
 * flag that init reads the next time the dialog opens.
 */
package com.belvilin.componet.ui.fragment.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSDialogFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.core.entity.Constants;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.ListDialogModel;
import com.belvilin.bean.VersionModel;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.componet.service.PolyvDemoService;
import com.belvilin.componet.ui.activity.me.MyActivity;
import com.belvilin.eventbus.EventBusModel;
import com.belvilin.service.impl.AccountServiceImpl;
import com.belvilin.service.impl.CheckVersionsUpdateImpl;
import com.belvilin.service.impl.UpdateService;
import com.belvilin.utils.AndroidUtils;
import com.belvilin.utils.DataMigrationUtils;
import com.belvilin.utils.DevMountInfo;
import com.belvilin.utils.FileUtil;
import com.belvilin.utils.ImageLoaderUtil;
import com.belvilin.utils.L;
import com.belvilin.utils.PreferencesUtil;
import com.belvilin.utils.RoleUtil;
import com.belvilin.utils.StorageUtil;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.CircleImageView;
import com.belvilin.widget.XSDialog;
import com.belvilin.widget.XSListDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SetDialogFargment extends XSDialogFragment implements
        OnClickListener {
    public static final String TAG = SetDialogFargment.class.getSimpleName();
    @ViewInject(id = R.id.ivNew)
    ImageView ivNew;
    @ViewInject(id = R.id.textCacheSize)
    TextView textCacheSize;
    @ViewInject(id = R.id.textVersions)
    TextView textVersions;
    @ViewInject(id = R.id.relative_versions)
    RelativeLayout relative_versions;
    @ViewInject(id = R.id.btnLogout)
    Button btnLogout;
    @ViewInject(id = R.id.relative_cache)
    RelativeLayout relative_cache;
    @ViewInject(id = R.id.relative_userinfo)
    RelativeLayout relative_userinfo;
    @ViewInject(id = R.id.ivPortrait)
    CircleImageView ivPortrait;
    @ViewInject(id = R.id.ivUserNmae)
    TextView ivUserNmae;
    @ViewInject(id = R.id.ivUid)
    TextView ivUid;
    @ViewInject(id = R.id.ivRole)
    ImageView ivRole;
    @ViewInject(id = R.id.ivLevel)
    ImageView ivLevel;
    /**
     * Created in init and used twice: to start the check in doCheckUpdate and to read the
     * resulting VersionModel inside xsCallBack.
     */
    private CheckVersionsUpdateImpl versionsUpdateImpl;
    /**
     * Filled by xsCallBack after a check and read again later by the cancel listener of the update
     * dialog.
     */
    private VersionModel versionModel;
    private AccountServiceImpl accountServiceImpl;
    @ViewInject(id = R.id.rlCache)
    View rlCache;
    @ViewInject(id = R.id.tvCacheRightText)
    TextView tvCacheRightText;
    /**
     * Built once in initCacheDialog; the rlCache tap only shows it.
     */
    XSListDialog xsListDialog;
    /**
     * progress, dialog and tvMoveTitle are created by initShowProgressView and used by
     * moveFileAsync, whose constructor already writes to the title view and the bar, so that
     * method must run before any move starts.
     */
    ProgressBar progress;
    Dialog dialog;
    TextView tvMoveTitle;
    /**
     * Read by the rlCache tap to check for running downloads; onActivityCreated sets it before
     * init registers that listener.
     */
    private DownloadService downloadService;

    @Override
    public void onActivityCreated(Bundle savedInstanceState, final View contentView, XSBaseActivity activity) {
        // Reuses the application-wide service when one exists; otherwise init is deferred until
        // the callback delivers an instance, so no click listener is live while downloadService is
        // still null.
        downloadService = XSApplication.getInstance().getDownLoadService();
        if (downloadService == null) {
            DownloadService.getInstanceAsync(getActivity(), new DownloadService.GetInstanceCallback() {
                @Override
                public void onCallback(DownloadService service) {
                    // Stores the instance on the application so later openings and
                    // notifyDownloadStop find it without another async fetch.
                    XSApplication.getInstance().setDownloadService(service);
                    downloadService = service;
                    init();
                }
            });
        } else {
            init();
        }
    }

    /**
     * Runs once the download service is known and reads the injected views, so they must already
     * be bound; the last two calls build the dialogs that the rlCache tap and moveFileAsync depend
     * on.
     */
    private void init() {
        versionsUpdateImpl = new CheckVersionsUpdateImpl();
        relative_versions.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        relative_cache.setOnClickListener(this);
        relative_userinfo.setOnClickListener(this);
        rlCache.setOnClickListener(this);
        accountServiceImpl = new AccountServiceImpl();


        // Beta builds always show the version text with a beta suffix and never the new-version
        // badge, whatever the stored flag says.
        if (Constants.IS_BETA) {
            ivNew.setVisibility(View.GONE);
            textVersions.setVisibility(View.VISIBLE);
            textVersions.setText("(v" + (AndroidUtils.getAppVersionName(getActivity()) + "内测版)"));
        } else {
            // xsCallBack sets this flag to true when the user declines an offered update and to
            // false once the app is current or the update starts, so the badge persists across
            // openings until then.
            boolean isNewVersion =
                    PreferencesUtil.getInstance(getActivity()).
                            getValue("setIsNewVersion", false);
            if (isNewVersion) {
                ivNew.setVisibility(View.VISIBLE);
                textVersions.setVisibility(View.INVISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
                textVersions.setVisibility(View.VISIBLE);
                textVersions.setText("(v" + (AndroidUtils.getAppVersionName(getActivity()) + " " + getString(R.string.set_version_hint)) + ")");
            }
        }

        doCountImageLoaderCacheSize();
        // With a signed-in user the profile row and the logout button are shown; otherwise both
        // are GONE, so their click handlers cannot fire for a signed-out user.
        if (XSApplication.getInstance().getAccount().getUserModel()
                != null) {
            relative_userinfo.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
            String name = XSApplication.getInstance().getAccount()
                    .getUserModel().getUsername();
            String url = XSApplication.getInstance().getAccount()
                    .getUserModel().getAvatar();
            String role = XSApplication
                    .getInstance().getAccount().getUserModel().getRole();
            int rank = XSApplication.getInstance().getAccount()
                    .getUserModel().getRank();
            int uid = XSApplication.getInstance().getAccount()
                    .getUserModel().getId();
            RoleUtil.setUserRoleLevel(getActivity(),
                    ivUserNmae, name, ivRole,
                    role, ivLevel, rank);
            // The plain username is set again right after RoleUtil has received the same view, so
            // this text is what ivUserNmae finally shows.
            ivUserNmae.setText(name);
            // For example, an id of 1024 shows as "UID:1024".
            ivUid.setText("UID:" + uid);
            ImageLoaderUtil.displayImageAvatar(getActivity(), url, ivPortrait);
        } else {
            relative_userinfo.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
        }
        initCacheDialog();
        initShowProgressView();
    }

    /**
     * Measures the image loader's "imageloader/CacheHD" directory and writes the result into
     * textCacheSize; doCleanImageCache calls it again to refresh the figure after a clear.
     */
    private void doCountImageLoaderCacheSize() {
        try {
            File mFile = StorageUtils.getOwnCacheDirectory(getActivity(), "imageloader/CacheHD");
            long mCacheSize = FileUtil.getFileSize(mFile);
            // Anything up to 512000 bytes shows as "0k": 400000 bytes gives "0k", while 600000
            // bytes is formatted by FileUtil.FormetFileSize, which measures the directory a second
            // time.
            if (mCacheSize <= 512000) {
                textCacheSize.setVisibility(View.VISIBLE);
                textCacheSize.setText("0k");
            } else {
                textCacheSize.setText(FileUtil.FormetFileSize(FileUtil.getFileSize(mFile)));
                textCacheSize.setVisibility(View.VISIBLE);
            }
            L.d(TAG, "缓存目录：" + mFile.getAbsolutePath());
        } catch (Exception e) {
            L.d(TAG, "获取缓存数据失败");
            e.printStackTrace();
        }
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_set;
    }

    /**
     * Only the Yes button starts doCleanImageCache; either button closes the prompt.
     */
    private void doClearImageCache() {
        String msg = getString(R.string.set_clean_image_chceh_hint);
        final XSDialog xsDialog = new XSDialog(getActivity());
        xsDialog.setMsg(msg);
        xsDialog.setOnClickYesListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doCleanImageCache();
                xsDialog.dismiss();
            }
        });
        xsDialog.setOnClickCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xsDialog.dismiss();
            }
        });
        xsDialog.show();
    }

    private void doLoginout() {
        String msg = getString(R.string.set_exit_user);
        final XSDialog xsDialog = new XSDialog(getActivity(), null, msg, false);

        xsDialog.setOnClickYesListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order on Yes is: drop the stored cookies, post a "login" event on the
                // default EventBus, close the prompt, stop active downloads, then close this
                // settings dialog.
                accountServiceImpl.deleteUserCookies(getActivity());
                EventBus.getDefault().post(new EventBusModel("login"));
                xsDialog.dismiss();
                notifyDownloadStop();
                dismiss();
            }
        });
        xsDialog.setOnClickCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xsDialog.dismiss();
            }
        });
        xsDialog.show();
    }

    /**
     * Builds the folder picker from assignListModel and shows the saved folder label, which
     * defaults to the phone-storage label when nothing has been stored yet.
     */
    private void initCacheDialog() {
        final List<ListDialogModel> list = new ArrayList<>();
        assignListModel(list);
        xsListDialog = new XSListDialog(getActivity(),
                list, 0);
        xsListDialog.setTitle("缓存路径设置");
        String pathName =
                PreferencesUtil.getInstance(getActivity()).
                        getValue("key_set_cache_path_name", "手机内存");
        tvCacheRightText.setText(pathName);
        xsListDialog.setOnItemOnClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The list captured here is the one built during init, so the free sizes in the
                // titles are those measured when the settings dialog opened.
                final ListDialogModel model = list.get(position);

                // Rows without a path are ignored, and the picker stays open.
                if (model != null&& !TextUtils.isEmpty(model.getPath())) {
                    getActivity().getExternalFilesDir(null);
                    final File file = new File(model.getPath());

                    // A missing target folder is created; if that fails, a toast appears and the
                    // current folder stays in use.
                    if (!file.exists()) {
                        if (!file.mkdirs()) {
                            ToastUtil.show(getActivity(), "设置失败");
                            return;
                        }
                    }
                    File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
                    // getValues holds the free bytes of the chosen volume, which moveFileAsync
                    // compares with the size of the current download folder.
                    moveFile(downloadDir, file, (Long) model.getValues(), new MoveSuccessListener() {
                        @Override
                        public void success(boolean result) {
                            // The preferences and the SDK download dir change only after a
                            // successful move; on failure the picker stays open and the old folder
                            // stays active.
                            if (result) {
                                // "videopath" keeps the full target path, and
                                // "key_set_cache_path_name" keeps the short label that
                                // initCacheDialog shows next time.
                                PreferencesUtil.getInstance(getActivity())
                                        .setValue("videopath", model.getPath());

                                PreferencesUtil.getInstance(getActivity())
                                        .setValue("key_set_cache_path_name", model.getPathName());
                                PolyvSDKClient client = PolyvSDKClient.getInstance();
                                client.setDownloadDir(file);
                                // After switching the directory, the video service is started
                                // again through the SDK client.
                                client.startService(getActivity(), PolyvDemoService.class);
                                xsListDialog.getAdapter().setSelect(position);
                                tvCacheRightText.setText(model.getPathName());
                                xsListDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds up to two rows, internal storage first and then the external card, each only when its
     * mount path is non-empty; if neither is found, the picker is empty.
     */
    private void assignListModel(List<ListDialogModel> list) {
        String internalSDCardPath = DevMountInfo.getInstance().getInternalSDCardPath();
        if (!TextUtils.isEmpty(internalSDCardPath)) {
            Long sdAvailableSize = StorageUtil.getSDAvailableSize(getActivity(), internalSDCardPath);
            String size = Formatter.formatFileSize(getActivity(), sdAvailableSize);
            ListDialogModel<Long> availableSizeListDialogModel =
                    getNewListDialogModel("手机内存 (剩余 " + size + ")", sdAvailableSize, internalSDCardPath, "手机内存");
            list.add(availableSizeListDialogModel);
        }
        String externalSDCardPath = DevMountInfo.getInstance().getExternalSDCardPath();
        if (!TextUtils.isEmpty(externalSDCardPath)) {
            Long sdAvailableSize = StorageUtil.getSDAvailableSize(getActivity(), externalSDCardPath);
            String size = StorageUtil.getSDAvailableSizeStr(getActivity(), externalSDCardPath);
            ListDialogModel<Long> availableSizeListDialogModel =
                    getNewListDialogModel("外置内存卡 (剩余 " + size + ")", sdAvailableSize, externalSDCardPath + "/Android/data/com.garravex.pad/cache", "外置内存卡");
            list.add(availableSizeListDialogModel);
        }
    }

    /**
     * Packs one picker row: the visible title, the free bytes as its value, the target path and
     * the short label that is stored after a move.
     */
    private ListDialogModel getNewListDialogModel(String title, Long value, String path, String pathName) {
        ListDialogModel<Long> availableSizeListDialogModel =
                new ListDialogModel<Long>();
        availableSizeListDialogModel.setTitle(title);
        availableSizeListDialogModel.setValues(value);
        availableSizeListDialogModel.setPath(path);
        availableSizeListDialogModel.setPathName(pathName);
        return availableSizeListDialogModel;
    }

    /**
     * Clears the image loader off the main thread; onPostExecute runs back on the main thread, so
     * it can recount the cache into textCacheSize and show a toast.
     */
    private void doCleanImageCache() {
        AsyncTask<String, String, String> tasks = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                ImageLoaderUtil.clear();
                return "ok";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                doCountImageLoaderCacheSize();
                ToastUtil.show(getActivity(), R.string.set_clean_image_cache_success);
            }
        };
        tasks.execute();
    }

    private void notifyDownloadStop() {
        // Reads the service from the application instead of the field; when none is registered,
        // nothing is stopped.
        DownloadService downloadService = XSApplication.getInstance().getDownLoadService();
        if (downloadService != null) {
            downloadService.stopDownLoader();
        }
    }

    private void doCheckUpdate() {
        // The busy state started here is ended by xsCallBack, either through its early return or
        // at its end.
        showBusyStatus("");
        versionsUpdateImpl.checkUpdate(getActivity(), xsCallBack);
    }

    XSCallback xsCallBack = new XSCallback() {

        @Override
        public void onCall(Result result) {
            // Only a null Result goes through version handling; a non-null one skips to
            // cancelBusyStatus and leaves the views unchanged.
            if (result == null) {
                versionModel = versionsUpdateImpl.getVersionModel();
                if (null != versionModel.getUrl()) {
                    final String url = versionModel.getUrl().trim();
                    int version = AndroidUtils.getAppVersionCode(getActivity());
                    // If the remote versionCode is 12 and the installed code is 12, the app counts
                    // as current and the badge flag is cleared; a remote 13 shows the badge and
                    // offers the update dialog.
                    if (versionModel.getVersionCode() <= version) {
                        PreferencesUtil.getInstance(getActivity()).setValue("setIsNewVersion", false);
                        ivNew.setVisibility(View.GONE);
                        textVersions.setVisibility(View.VISIBLE);
                        textVersions
                                .setText("(v"
                                        + (AndroidUtils.getAppVersionName(getActivity()) + " " + getString(R.string.set_version_hint)) + ")");
                        ToastUtil.show(getActivity(), R.string.set_version_hint);
                    } else {
                        ivNew.setVisibility(View.VISIBLE);
                        textVersions.setVisibility(View.INVISIBLE);
                        // A URL that is present but empty ends here with a failure toast, and this
                        // early return cancels the busy state itself.
                        if (TextUtils.isEmpty(versionModel.getUrl())) {
                            L.d(TAG, "更新地址为null");
                            ToastUtil.show(getActivity(), R.string.common_update_fail);
                            cancelBusyStatus();
                            return;
                        }
                        final XSDialog xsDialog = new XSDialog(getActivity(),
                                "", versionModel.getUpdateCon(), true);
                        xsDialog.setOnClickYesListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                xsDialog.dismiss();
                                // Accepting clears the flag, passes the trimmed URL to
                                // UpdateService as "updateUrl" and closes the settings dialog.
                                PreferencesUtil.getInstance(getActivity())
                                        .setValue("setIsNewVersion", false);

                                Intent intent = new Intent(getActivity(), UpdateService.class);
                                intent.putExtra("updateUrl", url);
                                getActivity().startService(intent);
                                dismiss();
                            }
                        });
                        xsDialog.setOnClickCancelListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Declining stores true, so init shows the badge on the next
                                // opening.
                                if (versionModel.getUrl() != null) {
                                    PreferencesUtil.getInstance(getActivity())
                                            .setValue("setIsNewVersion", true);
                                }
                                xsDialog.dismiss();
                            }
                        });
                        xsDialog.show();
                    }
                } else {
                    // A model without a URL is handled like being up to date.
                    PreferencesUtil.getInstance(getActivity()).setValue("setIsNewVersion", false);
                    ivNew.setVisibility(View.GONE);
                    textVersions.setVisibility(View.VISIBLE);
                    textVersions.setText("(v" + (AndroidUtils.getAppVersionName(getActivity()) + " " + getString(R.string.set_version_hint)) + ")");
                    ToastUtil.show(getActivity(), "已是最新版本");
                }
            }
            cancelBusyStatus();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_userinfo:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyActivity.class);
                getActivity().startActivity(intent);
                dismiss();
                break;
            case R.id.relative_cache:
                doClearImageCache();
                break;
            case R.id.rlCache:
                //如果当前有任务在下载，就不能切换存储路径
                if (downloadService.getCurrentDownloadTask().size() > 0) {
                    ToastUtil.show(getActivity(), "正在缓存中，不能切换缓存路径，请等待缓存完成");
                } else {
                    xsListDialog.show();
                }
                break;
            case R.id.relative_versions:
                doCheckUpdate();
                break;
            case R.id.btnLogout:
                doLoginout();
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog cannot be closed by back or by an outside tap, so only moveFileAsync's
     * onPostExecute dismisses it.
     */
    private void initShowProgressView() {
        dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.view_move_progress);
        dialog.setTitle("提醒");
        progress = dialog.findViewById(R.id.progressBar);
        tvMoveTitle = dialog.findViewById(R.id.tvMoveTitle);
    }

    private void moveFile(File srcDir, File destDir, long destSize, MoveSuccessListener listener) {
        // progress here is the ProgressBar field, not the byte counter of the same name inside the
        // task.
        new moveFileAsync(srcDir, destDir, destSize, progress, listener).execute();
    }

    // Moves the download directory only if the target has room for it plus reservedSize bytes.
    class moveFileAsync extends AsyncTask<Integer, Integer, Integer> {
        File srcDir;
        File destDir;
        MoveSuccessListener listener;
        /**
         * fileSize is the source size in bytes, progress the running count of bytes reported as
         * moved, and destSize the free bytes on the target, compared in doInBackground.
         */
        long fileSize = 0, progress = 0, reservedSize = 50000000, destSize = 0;
        ProgressBar progressBar;

        /**
         * Runs on the main thread; it measures the source, leaving fileSize at 0 if that throws,
         * and uses that size as the progress bar maximum.
         */
        public moveFileAsync(File srcDir, File destDir, long destSize, ProgressBar progressBar, MoveSuccessListener listener) {
            this.srcDir = srcDir;
            this.destDir = destDir;
            this.listener = listener;
            this.destSize = destSize;
            try {
                fileSize = FileUtil.getFileSize(srcDir);
            } catch (Exception e) {
                e.printStackTrace();
            }

            tvMoveTitle.setText("正在处理原文件大概需要2-6分钟,请稍候");
            this.progressBar = progressBar;
            progressBar.setMax((int) fileSize);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // For example, moving 1,000,000,000 bytes needs destSize above 1,050,000,000: with
            // 2,000,000,000 free the move runs, but with 1,040,000,000 free it returns 0 and no
            // files are touched.
            if (destSize > fileSize + reservedSize) {
                try {
                    DataMigrationUtils.moveDirectory(srcDir, destDir, new DataMigrationUtils.OnProgressPostListener() {

                        @Override
                        public void onProgress(long curr) {
                            // Each call adds a chunk to the running total; with fileSize 300 and
                            // chunks of 100 and 200, progress reaches 300 and the bar is full.
                            progress += curr;
                            progressBar.setProgress((int) progress);
                            L.e(progress + "____" + fileSize);
                        }


                        @Override
                        public void onDeleteFile() {
                        }

                        @Override
                        public void onDeleteFileSuccess() {
                            L.e("");
                        }
                    });
                    // 1 marks a completed move; an IOException or a lack of space gives 0, and
                    // onPostExecute turns this into the listener's boolean.
                    return 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same test as doInBackground, because neither field changes in between; so
            // the dialog is shown exactly when the move will be tried.
            if (destSize > fileSize + reservedSize) {
                dialog.show();
            } else {
                ToastUtil.show(getActivity(), "存储空间不足");
            }

        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // If the source folder no longer exists after the task, it is created again as an
            // empty folder.
            if (!srcDir.exists()) {
                srcDir.mkdirs();
            }
            if (listener != null) {
                listener.success(integer > 0 ? true : false);
            }
            // Dismissed on every outcome, including when the space check failed and the dialog was
            // never shown.
            dialog.dismiss();
        }
    }

    /**
     * Hands the move result to the handler in initCacheDialog; it is true only when doInBackground
     * returned 1.
     */
    public interface MoveSuccessListener {
        void success(boolean result);
    }
}
