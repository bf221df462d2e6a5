/*
 * Dialog that connects an external account, identified by the id and type passed in its arguments,
 * to a user by either registering a new account or logging in to an existing one. It holds two
 * panels, register and login, and the click handler switches between them. The panel's button
 * validates the trimmed input, shows a busy state and calls AccountServiceImpl with the stored id,
 * type and access_token. On success it posts a "login" event on the default EventBus and closes;
 * on failure it shows the returned message.
 */
package com.belvilin.componet.ui.fragment.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.XSBaseActivity;
import com.belvilin.app.core.XSDialogFragment;
import com.belvilin.app.core.annotation.ViewInject;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.eventbus.EventBusModel;
import com.belvilin.service.impl.AccountServiceImpl;
import com.belvilin.utils.CommonUtil;
import com.belvilin.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class AuthorRegisterDialogFargment extends XSDialogFragment implements View.OnClickListener {


    //注册按钮
    @ViewInject(id = R.id.buttonRegister)
    Button buttonRegister;
    //用户名控件
    @ViewInject(id = R.id.editRegUserName)
    EditText editRegUserName;
    //邮箱控件
    @ViewInject(id = R.id.editEmail)
    EditText editEmail;
    /**
     * Login panel; the back and binding clicks keep exactly one of it and relative_register
     * visible.
     */
    @ViewInject(id = R.id.relative_login)
    RelativeLayout relative_login;
    @ViewInject(id = R.id.relative_register)
    RelativeLayout relative_register;
    //登录按钮
    @ViewInject(id = R.id.buttonLogin)
    Button buttonLogin;
    //用户名控件
    @ViewInject(id = R.id.editUserName)
    EditText editUserName;
    //密码控件
    @ViewInject(id = R.id.editPassword)
    EditText editPassword;
    @ViewInject(id = R.id.checkBox)
    CheckBox checkBox;
    @ViewInject(id = R.id.img_back)
    ImageView img_back;
    @ViewInject(id = R.id.text_binding)
    TextView text_binding;
    /**
     * Required arguments: without id or type the dialog closes before any listener is set.
     */
    private String id;
    private String type;

    private AccountServiceImpl accountServiceImpl;
    private String userName;
    /**
     * Passed unchanged to both the bind and the register service calls.
     */
    private String access_token;

    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_author_register;
    }

    /**
     * Runs before any click can arrive, so every field used by the handlers is set here first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState, View rootView, XSBaseActivity activity) {
        accountServiceImpl = new AccountServiceImpl();
        Bundle bundle = getArguments();
        id = bundle.getString("id", null);
        type = bundle.getString("type", null);
        userName = bundle.getString("username", null);
        access_token = bundle.getString("access_token", null);
        if (id == null || type == null) {
            ToastUtil.show(getActivity(), "获取用户id失败");
            // Closing here skips init(), so no button of a dialog with missing ids can start a
            // request.
            dismiss();
        } else {
            init();
        }
    }

    private void init() {
        text_binding.setOnClickListener(this);
        img_back.setOnClickListener(this);
        buttonRegister.setOnClickListener(this);
        buttonLogin.setOnClickListener(this);
        // Ticked shows the password as plain text; unticked masks it again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox.isChecked()) {
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                setCursor(editPassword);
            }
        });
    }

    /**
     * 登录事件
     */
    private void doLogin() {
        hideSoftInputAt(editPassword);
        String username = editUserName.getText().toString().trim();
        String passwrod = editPassword.getText().toString().trim();
        if (invalidate(username, passwrod)) {
            showBusyStatus();
            // A null result means success in this callback; a non-null one carries the error text
            // shown to the user.
            accountServiceImpl.boundAuthUser(getActivity(), id, type, username, passwrod, access_token, new XSCallback() {
                @Override
                public void onCall(Result result) {
                    if (result == null) {
                        ToastUtil.show(getActivity(), "登录成功");
                        EventBus.getDefault().post(new EventBusModel("login"));
                        dismiss();
                    } else {
                        ToastUtil.show(getActivity(), result.getContent());
                    }
                    // Runs on both branches, so the busy state always ends once the call returns.
                    cancelBusyStatus();
                }
            });
        }
    }

    /**
     * 注册事件
     */
    private void doRegister() {
        hideSoftInputAt(editEmail);
        String usernmae = editRegUserName.getText().toString().trim();
        String email = editEmail.getText().toString().trim();
        if (invalidateInput(usernmae, email)) {
            showBusyStatus();
            // Takes the callback before the ids and input, unlike boundAuthUser, so keep this
            // argument order when editing.
            accountServiceImpl.registerAuth(getActivity(), new XSCallback() {
                @Override
                public void onCall(Result result) {
                    if (result == null) {
                        ToastUtil.show(getActivity(), "注册成功");
                        // Posts the same "login" event as doLogin, so listeners react the same way
                        // to a new registration and to a binding login.
                        EventBus.getDefault().post(new EventBusModel("login"));
                        dismiss();
                    } else {
                        ToastUtil.show(getActivity(), result.getContent());
                    }
                    cancelBusyStatus();
                }
            }, id, type, usernmae, email, access_token);
        }
    }

    /**
     * Returns true when the input is valid. Input arrives trimmed, so a name of "  " becomes ""
     * and fails the first check. An email is then checked only with CommonUtil.isEmail.
     */
    private boolean invalidateInput(String usernmae, String email) {
        if (TextUtils.isEmpty(usernmae)) {
            ToastUtil.show(getActivity(), "请输入用户名");
            return false;
        }
        if (!CommonUtil.isEmail(email)) {
            ToastUtil.show(getActivity(), "输入的邮箱不合法，请重新输入");
            return false;
        }
        return true;
    }

    /**
     * Returns true only when both values are non-empty, and shows a toast naming the first empty
     * field.
     */
    private boolean invalidate(String userName, String password) {
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(getActivity(), "请输入用户名");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getActivity(), "请输入用户密码");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin: {
                doLogin();
            }
            break;
            case R.id.img_back: {
                // Going back to the register panel lets the dialog be cancelled again.
                setCancelable(true);
                relative_register.setVisibility(View.VISIBLE);
                relative_login.setVisibility(View.GONE);
            }
            break;
            case R.id.buttonRegister: {
                doRegister();
            }
            break;
            case R.id.text_binding: {
                // While the login panel shows, the dialog cannot be cancelled, so the user must
                // use the back button to leave it.
                setCancelable(false);
                relative_register.setVisibility(View.GONE);
                relative_login.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Hides the keyboard after the dialog has been dismissed; editUserName is only the view
        // passed to hideSoftInputAt.
        hideSoftInputAt(editUserName);
    }
}
