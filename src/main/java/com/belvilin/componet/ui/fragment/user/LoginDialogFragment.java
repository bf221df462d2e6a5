/*
 * Drives a dialog with two panes in one layout, a login form and a registration form, that swap
 * visibility. Login goes through AccountServiceImpl either with typed credentials or with a
 * third-party platform object, and every route reports to xsCallbackLogin. That callback treats a
 * null Result as success, status 404 as a case that opens AuthorRegisterDialogFargment, and
 * anything else as an error message. On success it posts a "login" event, resumes downloads, calls
 * the optional OnCallbackListener and the target fragment, then dismisses. Stored accounts fill a
 * drop-down popup, and the last logged-in account prefills the form with its decrypted password.
 */
package com.belvilin.componet.ui.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSDialogFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.bean.UserModel;
import com.belvilin.componet.adaper.LoginRecordAdpter;
import com.belvilin.componet.service.DownloadService;
import com.belvilin.db.AccountInfomation;
import com.belvilin.eventbus.EventBusModel;
import com.belvilin.service.impl.AccountServiceImpl;
import com.belvilin.utils.AESUtils;
import com.belvilin.utils.CommonUtil;
import com.belvilin.utils.ToastUtil;
import com.belvilin.widget.CommonPopWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LoginDialogFragment extends XSDialogFragment implements View.OnClickListener {

    /**
     * login and register are the two panes; doTextRegister and doBackLogin each show one and hide
     * the other.
     */
    @ViewInject(id = R.id.login)
    View login;
    @ViewInject(id = R.id.editUserName)
    EditText editUserName;
    @ViewInject(id = R.id.editRegUserName)
    EditText editRegUserName;
    @ViewInject(id = R.id.editEmail)
    EditText editEmail;
    @ViewInject(id = R.id.pwd_checkBox)
    CheckBox pwd_checkBox;
    @ViewInject(id = R.id.editRegPassword)
    EditText editRegPassword;
    @ViewInject(id = R.id.editPassword)
    EditText editPassword;
    @ViewInject(id = R.id.checkRegBox)
    CheckBox checkRegBox;
    @ViewInject(id = R.id.buttonRegister)
    Button buttonRegister;
    @ViewInject(id = R.id.img_username)
    ImageView img_username;
    @ViewInject(id = R.id.relative_username)
    RelativeLayout relative_username;
    @ViewInject(id = R.id.text_register)
    TextView text_register;
    @ViewInject(id = R.id.img_qq)
    ImageView img_qq;
    @ViewInject(id = R.id.img_weixin)
    ImageView img_weixin;
    @ViewInject(id = R.id.img_sina)
    ImageView img_sina;
    @ViewInject(id = R.id.img_close)
    ImageView img_close;

    @ViewInject(id = R.id.img_username_error)
    ImageView img_username_error;
    @ViewInject(id = R.id.img_email_error)
    ImageView img_email_error;
    @ViewInject(id = R.id.img_pwd_error)
    ImageView img_pwd_error;
    @ViewInject(id = R.id.register)
    View register;
    @ViewInject(id = R.id.relative_reg_username)
    RelativeLayout relative_reg_username;
    @ViewInject(id = R.id.relative_reg_email)
    RelativeLayout relative_reg_email;
    @ViewInject(id = R.id.relative_reg_pwd)
    RelativeLayout relative_reg_pwd;
    @ViewInject(id = R.id.buttonLogin)
    Button buttonLogin;
    @ViewInject(id = R.id.text_back)
    TextView text_back;

    /**
     * Created in onActivityCreated before initViews, which reads stored accounts from it; both
     * XSCallback fields and every submit method also depend on it.
     */
    private AccountServiceImpl accountServiceImpl;
    private CommonPopWindow commonPopWindow;
    private LoginRecordAdpter loginRecordAdpter;
    /**
     * Starts as an empty list, but initViews replaces it with the stored accounts; after that this
     * same object is handed to loginRecordAdpter and refilled in place on delete.
     */
    private List<AccountInfomation> accountInfomations = new ArrayList<>();
    /**
     * Optional; when null, no caller is notified. It is called on successful login and in the 404
     * branch of xsCallbackLogin, but not after registration.
     */
    private OnCallbackListener onCallbackListener;

    public interface OnCallbackListener {
        void callback();
    }

    public void setOnCallbackListener(OnCallbackListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
    }

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_login;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
        // Must run before initViews, which uses it to load stored accounts and the last logged-in
        // user.
        accountServiceImpl = new AccountServiceImpl();
        initViews();
        initRegisterView();
    }

    /**
     * 登陆成功后，断点续传
     */
    private void reloadDownloadTask() {
        // The download service may be absent, in which case the reload is skipped.
        DownloadService downloadService = XSApplication.getInstance().getDownLoadService();
        if (downloadService != null) {
            downloadService.reloadDownloadTask();
        }
    }

    public boolean isEmail(String email) {
        // Empty or null input returns false before reaching CommonUtil.isEmail; otherwise that
        // helper decides.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return CommonUtil.isEmail(email);
    }

    private void initViews() {
        img_username.setOnClickListener(this);
        buttonLogin.setOnClickListener(this);
        text_register.setOnClickListener(this);
        img_qq.setOnClickListener(this);
        img_weixin.setOnClickListener(this);
        img_sina.setOnClickListener(this);
        img_close.setOnClickListener(this);
        // Replaces the initial empty list with the one the adapter and popup will show.
        accountInfomations = accountServiceImpl.getUserModelDatas();
        loginRecordAdpter = new LoginRecordAdpter(getActivity(),
                accountInfomations);
        commonPopWindow = new CommonPopWindow(getActivity(),
                loginRecordAdpter);
        // However the popup closes, by a row click or an outside touch, the arrow icon is reset to
        // point down; showPopupWindow is what turns it up.
        commonPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                img_username.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_downward));
            }
        });
        pwd_checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // If it is selected all the characters is displayed
                        if (pwd_checkBox.isChecked()) {
                            // Checked shows the password as plain text and unchecked masks it;
                            // setCursor is then called on the same field.
                            editPassword
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());

                        } else {
                            editPassword
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                        setCursor(editPassword);

                    }
                });
        // Prefills from the last logged-in user. When none is stored, the fields stay empty and
        // the row listener below is not attached.
        UserModel userModel = accountServiceImpl
                .getLastLoginUser(getActivity());
        if (userModel != null) {
            editUserName.setText(userModel.getUsername());
            setCursor(editUserName);

            String pwd = "";
            try {
                // The stored password goes through AESUtils.decrypt with the key string shown. If
                // that throws, the exception is printed and pwd stays empty, so the password field
                // is cleared rather than filled.
                pwd = AESUtils.decrypt("xs_teach_user", userModel.getPwd());

            } catch (Exception e) {
                e.printStackTrace();
            }
            editPassword.setText(pwd);
            loginRecordAdpter
                    .setOnItemClickListener(new LoginRecordAdpter.onItemClickListener() {
                        @Override
                        public void onClick(int position, AccountInfomation model) {
                            // Selecting a row fills both fields from that account the same way the
                            // prefill above does, then resets the arrow and closes the popup.
                            editUserName
                                    .setText(model.getUsername().toString());
                            setCursor(editUserName);

                            String pwd = "";
                            try {
                                pwd = AESUtils.decrypt("xs_teach_user",
                                        model.getPwd());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            editPassword.setText(pwd);
                            img_username.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ic_downward));
                            commonPopWindow.dismiss();
                        }

                        @Override
                        public void onDeleteClick(int position, AccountInfomation model) {
                            // The record is deleted, then the same list object is cleared and
                            // refilled from the service instead of being reassigned. This lets the
                            // adapter, which was given this object, show the new rows after
                            // notifyDataSetChanged. The popup stays open.
                            accountServiceImpl.deleteRecord(model.getId());
                            accountInfomations.clear();
                            accountInfomations.addAll(accountServiceImpl
                                    .getUserModelDatas());
                            loginRecordAdpter.notifyDataSetChanged();
                        }
                    });
        }
    }

    private void initRegisterView() {
        text_back.setOnClickListener(this);
        buttonRegister.setOnClickListener(this);
        // The register button starts disabled with the grey color and can only be enabled by
        // registerWatcher.
        buttonRegister
                .setBackgroundColor(getResources().getColor(R.color.enabled_false));
        buttonRegister.setEnabled(false);

        TextWatcher registerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // All three registration fields must be non-empty after trimming. For example,
                // with email and username filled but the password only spaces, sign is false and
                // the button stays disabled. The & operators evaluate every field on each call.
                boolean sign = !TextUtils.isEmpty(editEmail.getText().toString()
                        .trim())
                        & !TextUtils.isEmpty(editRegUserName.getText().toString()
                        .trim())
                        & !TextUtils.isEmpty(editRegPassword.getText().toString()
                        .trim());
                if (sign) {
                    buttonRegister
                            .setBackgroundResource(R.drawable.selector_common_btn);
                    buttonRegister.setEnabled(true);
                } else {
                    buttonRegister
                            .setBackgroundColor(getResources().getColor(R.color.enabled_false));
                    buttonRegister.setEnabled(false);
                }
            }
        };
        // The same watcher instance is attached to all three fields, so an edit in any one
        // re-evaluates the whole form.
        editEmail.addTextChangedListener(registerWatcher);
        editRegUserName.addTextChangedListener(registerWatcher);
        editRegPassword.addTextChangedListener(registerWatcher);

        checkRegBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // If it is selected all the characters is displayed
                        if (checkRegBox.isChecked()) {
                            editRegPassword
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());

                        } else {
                            editRegPassword
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                        setCursor(editRegPassword);
                    }
                });


        // Any Delete key event in the username field clears the password, so a prefilled password
        // does not remain while the name is edited. Returning false lets the EditText still
        // perform the deletion.
        editUserName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    editPassword.setText("");
                }
                return false;
            }
        });

    }

    private boolean doVerification() {
        // Checks run in order and stop at the first failure, which shows its own toast; only when
        // all pass does this return true. The empty checks use untrimmed text but the length check
        // trims, so a password of six spaces passes the empty check, trims to length 0 and is
        // rejected as shorter than 6.
        boolean sign = false;
        if (!CommonUtil.isEmail(editEmail.getText().toString())) {
            ToastUtil.show(getActivity(), "邮箱格式不正确");
        } else if (TextUtils.isEmpty(editRegUserName.getText().toString())) {
            ToastUtil.show(getActivity(), "用户名不能空");
        } else if (TextUtils.isEmpty(editRegPassword.getText().toString())) {
            ToastUtil.show(getActivity(), "密码不能为空");
        } else if (editRegPassword.getText().toString().trim().length() < 6) {
            ToastUtil.show(getActivity(), "密码长度不能小于6位");
        } else {
            sign = true;
        }

        return sign;
    }

    /**
     * popwindow
     */
    private void showPopupWindow() {
        // Flips the arrow up before showing; the popup's dismiss listener flips it back. The popup
        // is anchored to relative_username.
        img_username.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_upward));
        commonPopWindow.showPopupWondow(relative_username);
    }

    /**
     * 界面登录按钮接口
     */
    private void doLogin() {
        String username = editUserName.getText().toString();
        String pwd = editPassword.getText().toString();
        // Only checks that both fields are non-empty, without trimming. Busy status is shown
        // before the request and cleared at the end of xsCallbackLogin.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
            showBusyStatus();
            accountServiceImpl.loginForServer(getActivity(), xsCallbackLogin,
                    username, pwd);
        } else {
            ToastUtil.show(getActivity(), "账户名或密码不能为空");
        }
    }

    /**
     * 点击文字注册按钮
     */
    private void doTextRegister() {
        // While the register pane is shown, back and outside touches cannot cancel the dialog;
        // doBackLogin restores cancelability.
        setCancelable(false);
        login.setVisibility(View.GONE);
        register.setVisibility(View.VISIBLE);
    }

    /**
     * 点击返回登录按钮
     */
    private void doBackLogin() {
        setCancelable(true);
        login.setVisibility(View.VISIBLE);
        register.setVisibility(View.GONE);
    }

    /**
     * 界面注册按钮
     */
    private void doRegister() {
        boolean isSuccess = doVerification();
        if (isSuccess) {
            // Busy status is cleared by xsCallbackRegister, which treats a null Result as success.
            showBusyStatus();
            String regusername = editRegUserName.getText().toString();
            String regpassword = editRegPassword.getText().toString();
            String email = editEmail.getText().toString();
            accountServiceImpl.registerForServer(getActivity(),
                    xsCallbackRegister, regusername, regpassword, email);

        }
    }

    /**
     * 微信登录
     */
    private void doWechatLogin() {
        // Each third-party login passes a platform object and a type string to the service and
        // shares xsCallbackLogin, so a 404 from any of them leads to AuthorRegisterDialogFargment.
        accountServiceImpl.loginForAuth(getActivity(),
                new Wechat(getActivity()), "weixin", xsCallbackLogin);
    }

    /**
     * 新浪微博登录
     */
    private void doSinaWeiboLogin() {
        accountServiceImpl.loginForAuth(getActivity(), new SinaWeibo(
                getActivity()), "sina", xsCallbackLogin);
    }

    /**
     * qq登录
     */
    private void doQQLogin() {
        accountServiceImpl.loginForAuth(getActivity(),
                new QQ(getActivity()), "qq", xsCallbackLogin);
    }

    @Override
    public void onClick(View v) {
        // Most cases hide the keyboard before acting, anchored at editPassword or editRegPassword;
        // img_close and img_username skip that step.
        switch (v.getId()) {
            case R.id.text_back:
                hideSoftInputAt(editPassword);
                doBackLogin();
                break;
            case R.id.buttonLogin:
                hideSoftInputAt(editPassword);
                doLogin();
                break;
            case R.id.buttonRegister:
                hideSoftInputAt(editPassword);
                doRegister();
                break;
            case R.id.text_register:
                hideSoftInputAt(editRegPassword);
                doTextRegister();
                break;
            case R.id.img_close:
                dismiss();
                break;
            case R.id.img_username:
                showPopupWindow();
                break;
            case R.id.img_qq:
                hideSoftInputAt(editPassword);
                doQQLogin();
                break;
            case R.id.img_weixin:
                hideSoftInputAt(editPassword);
                doWechatLogin();
                break;
            case R.id.img_sina:
                hideSoftInputAt(editPassword);
                doSinaWeiboLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard of whichever view in the host activity has focus; the guard is needed
        // because getCurrentFocus returns null when nothing is focused.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    @Override
    public void dismiss() {
        // Dismisses first, then hides the keyboard anchored at editUserName.
        super.dismiss();
        hideSoftInputAt(editUserName);
    }

    private final XSCallback xsCallbackLogin = new XSCallback() {
        public void onCall(Result result) {
            if (result == null) {
                EventBus.getDefault().post(new EventBusModel("login"));
                ToastUtil.show(getActivity(), "登录成功");
                reloadDownloadTask();
                if (onCallbackListener != null) {
                    onCallbackListener.callback();
                }
                // Reports to a target fragment, if one is set, with request code 200, RESULT_OK
                // and the host activity's intent as data.
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(200, Activity.RESULT_OK,
                            getActivity().getIntent());
                }
                dismiss();
            } else if (result.getStatusCode() == 404) {
                // Status 404 opens AuthorRegisterDialogFargment, passing the id, type, username
                // and access token held by the service; it is shown before this dialog dismisses.
                Bundle args = new Bundle();
                args.putString("id", accountServiceImpl.getUserId());
                args.putString("type", accountServiceImpl.getUserType());
                args.putString("username", accountServiceImpl.getUserName());
                args.putString("access_token", accountServiceImpl.getAccess_token());
                AuthorRegisterDialogFargment dialogFragment = new AuthorRegisterDialogFargment();
                dialogFragment.setArguments(args);
                dialogFragment.show(getFragmentManager(), "authorRegisterDialogFargment");
                if (onCallbackListener != null) {
                    onCallbackListener.callback();
                }
                dismiss();
            } else {
                ToastUtil.show(getActivity(), result.getContent());
            }
            // Reached on every branch, including after dismiss().
            cancelBusyStatus();
        }
    };

    private final XSCallback xsCallbackRegister = new XSCallback() {
        public void onCall(Result result) {
            if (result == null) {
                // Successful registration posts the same "login" event as login, but does not
                // resume downloads, call onCallbackListener or notify the target fragment.
                EventBus.getDefault().post(new EventBusModel("login"));
                ToastUtil.show(getActivity(), "注册成功");
                dismiss();
            } else {
                ToastUtil.show(getActivity(), result.getContent());
            }
            cancelBusyStatus();
        }
    };

}
