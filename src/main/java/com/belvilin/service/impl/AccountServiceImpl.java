/*
 * Signs users in, registers them and binds third-party accounts against the app's server, and
 * keeps the signed-in account both in the local account table and in the application-wide Account.
 * A third-party login runs from loginForAuth through the platform listener, which stores id, name,
 * type and token in fields, then through the two loginAuth overloads to a server GET. Every server
 * call replaces userModel on success, sets its stored password, then calls dealLogin. dealLogin
 * upserts the row by username and then sets the Account's cookie, model and login flag. Callbacks
 * receive null for success and a Result carrying a message otherwise.
 */
package com.belvilin.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.BaseOkHttpClient;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.app.net.cookie.PersistentCookieStore;
import com.belvilin.bean.Account;
import com.belvilin.bean.UserModel;
import com.belvilin.db.AccountInfomation;
import com.belvilin.db.AccountInfomationDao;
import com.belvilin.utils.AESUtils;
import com.belvilin.utils.L;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 用户账号信息处理
 */
public class AccountServiceImpl {
    /**
     * Each instance makes its own HTTP client; every request in this class goes through it.
     */
    IHttpClient httpClient = new XSOkHttpClient();
    /**
     * Starts as an empty model and is replaced by the response of each successful server call, so
     * getUserModel returns the latest server answer.
     */
    private UserModel userModel = new UserModel();

    public UserModel getUserModel() {
        return userModel;
    }
    //在线授权校验

    private String userName;
    /**
     * Filled by the platform listener's onComplete and overwritten by the next third-party login;
     * they stay null until one completes.
     */
    private String userId;
    private String userType;
    private String access_token;

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getAccess_token() {
        return access_token;
    }

    /**
     * 授权登陆校验（微信、微博、qq）
     *@param context
     * @param platform
     * @param auth
     * @param xsCallBack
     */
    public void loginForAuth(final Context context, final Platform platform, final String auth, final XSCallback xsCallBack) {
        // Removing the cached platform account before showUser makes the platform authorize again
        // rather than reuse an earlier login.
        platform.removeAccount();
        platform.SSOSetting(false);
        platform.showUser(null);
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Clears the platform's stored account, then reports the generic failure text, or
                // the WeChat-specific text when the platform is WeChat.
                platform.getDb().removeAccount();
                String msg = "登录失败";
                if(platform.getName() == Wechat.NAME){
                    msg = "手机未安装最新版微信";
                }
                xsCallBack.onCall(new Result(msg));

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                // Reads id, name and token from the platform store before removeAccount wipes it.
                // For WeChat, a unionid in the result map replaces the store's user id, so that
                // value is sent to the server. The server is called only when both id and name are
                // non-empty.
                if (platform != null && platform.getDb() != null) {
                    userId = platform.getDb().getUserId();
                    userType = auth;
                    if (platform.getName().equalsIgnoreCase(Wechat.NAME) && hashMap.containsKey("unionid")) {
                        userId = hashMap.get("unionid").toString();
                    }
                    // 将获取到的userID userName 提交给服务器进行注册或登录,在进行本地保存
                    userName = platform.getDb().getUserName();
                    access_token = platform.getDb().getToken();
                    platform.getDb().removeAccount();
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                        loginAuth(context ,auth, xsCallBack);
                    } else xsCallBack.onCall(new Result("登录失败"));

                } else xsCallBack.onCall(new Result("登录失败"));

            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A cancel clears the platform account and calls no callback, so the caller gets
                // no result.
                platform.getDb().removeAccount();
            }

        });

    }

    //检验微信、微博、qq授权后的用户名、id、类型（如果已提交可登录无需注册）
     private void loginAuth(Context context, String auth, XSCallback xsCallBack){
         // This overload checks the fields again, then passes them to the four-argument overload,
         // which differs only in parameter order.
         if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName))
         loginAuth(context, xsCallBack, userId,auth);
         else xsCallBack.onCall(new Result("登录失败"));
    }

     //自家服务器检验授权登录信息
     private void loginAuth(final Context context, final XSCallback xsCallBack, String userId, String userType) {
         // Sends id and type as query parameters, with expand=role asking for role data in the
         // response.
         Map<String, String> params = getloginAuthRequestParams(userId, userType);
         httpClient.get(context, ApiConstants.getLoginAuth(), params, new GsonResponseCallback<UserModel>() {
             @Override
             public void onFailure(Call call, String msg, int code) {
                 xsCallBack.onCall(new Result(msg));
             }

             @Override
             public void onSuccess(UserModel response, int code) {
                 // A third-party login has no password, so the stored password is set empty.
                 // Success needs a non-empty username and a successful local save; otherwise the
                 // callback gets Result(404).
                 userModel = response;
                 userModel.setPwd("");
                 if (!TextUtils.isEmpty(userModel.getUsername()) && dealLogin(context, userModel, userModel.getUsername()))
                     xsCallBack.onCall(null);
                 else xsCallBack.onCall(new Result(404));
             }
         });
    }

    /***
     * 注册授权用户到服务器
     * @param xsCallBack
     * @param userId
     * @param userType
     * @param userName
     * @param email
     * @param access_token
     */
    public void registerAuth(final Context context,final XSCallback xsCallBack,
                             String userId,String userType,
                             final String userName,String email,String access_token){
        // Posts username, email and an optional token to a URL built from the third-party id and
        // type, with a User-Agent of android.
        Map<String, String> params = getRegisterAuth(userName, email, access_token);
        Map<String, String> heads = new HashMap<>();
        heads.put("User-Agent", "android");
        httpClient.post(context, ApiConstants.getRegisterAuth(userId, userType), params, heads, new GsonResponseCallback<UserModel>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                xsCallBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(UserModel response, int code) {
                userModel = response;
                userModel.setPwd("");
                // A non-empty message in the response means the server refused. When dealLogin
                // returns false, no callback is made.
                if (!TextUtils.isEmpty(userModel.getMessage())) {
                    xsCallBack.onCall(new Result(userModel.getMessage()));
                } else if (dealLogin(context, userModel,userName)) xsCallBack.onCall(null);
            }
        });
    }
    /**
     * 绑定微信、微博号登录
     *
     * @param userId      id
     * @param userType    类型
     * @param userName    用户名
     * @param access_token 暗证
     */
    public void boundAuthUser(final Context context, String userId, String userType,
                              final String userName, final String password,String access_token,
                              final XSCallback callBack) {
        // Sends username, plain password and optional token by PUT to a URL built from the
        // third-party id and type.
        Map<String, String> params = getBoundAuthParams(userName, password,  access_token);
        Map<String, String> heads = new HashMap<>();
        heads.put("User-Agent", "android");
        httpClient.put(context, ApiConstants.getBoundAuthUser(userId, userType), params, heads, new GsonResponseCallback<UserModel>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                callBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(UserModel response, int code) {
                userModel = response;
                String realPwd;
                try {
                    // The password is encrypted with AESUtils under a fixed key before it goes
                    // into the model and the local table. If encryption throws, the binding has
                    // already been made on the server but nothing is saved locally.
                    realPwd = AESUtils.encrypt("xs_teach_user", password);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onCall(new Result("绑定成功，加密失败"));
                    return;
                }
                userModel.setPwd(realPwd);
                if (TextUtils.isEmpty(userModel.getMessage())) {
                    if (dealLogin(context, userModel,userName)) callBack.onCall(null);
                } else callBack.onCall(new Result(userModel.getMessage()));
            }

        });
    }

    /**
     * 服务器登陆校验
     * @param context
     * @param xsCallBack
     * @param username
     * @param password
     */
    public void loginForServer(final Context context, final XSCallback xsCallBack, final String username, final String password) {
        // Posts plain username and password; the encrypted form is made only after the server
        // answers.
        Map<String, String> params = getLoginServerParams(username, password);
        httpClient.post(context, ApiConstants.getLoginForServer(), params, new GsonResponseCallback<UserModel>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                xsCallBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(UserModel response, int code) {
                userModel = response;
                String pwd = "";
                try {
                    // Encryption runs before the username check, so an encryption failure is
                    // reported even when the server refused the login.
                    pwd = AESUtils.encrypt("xs_teach_user", password);
                } catch (Exception e) {
                    e.printStackTrace();
                    xsCallBack.onCall(new Result("加密失败"));
                    return;
                }
                // Stamps the model with the current time in milliseconds; getLastLoginUser and
                // getUserModelDatas sort rows by this value.
                userModel.setLogintime(System.currentTimeMillis());
                if (TextUtils.isEmpty(userModel.getUsername())) {
                    xsCallBack.onCall(new Result(userModel.getMessage()));
                } else {
                    userModel.setPwd(pwd);
                    if (dealLogin(context, userModel , username)) xsCallBack.onCall(null);
                }
            }
        });
    }

    /**
     * 注册
     * @param context
     * @param xsCallBack
     * @param username
     * @param userpwd
     * @param email
     */
    public void registerForServer(final Context context, final XSCallback xsCallBack, final String username, final String userpwd, String email) {

        // Posts username, plain password and email; on success the new account is saved locally
        // and marked as logged in.
        Map<String, String> params = getRegisterServerParams(username, userpwd, email);
        httpClient.post(context, ApiConstants.getRegisterForServer(), params, new GsonResponseCallback<UserModel>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                xsCallBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(UserModel response, int code) {
                userModel = response;
                String encrypt;
                try {
                    // As in loginForServer, the password is encrypted before the server message is
                    // checked, so a failure here hides any refusal message.
                    encrypt = AESUtils.encrypt("xs_teach_user", userpwd);
                } catch (Exception e) {
                    e.printStackTrace();
                    xsCallBack.onCall(new Result("注册成功，加密失败"));
                    return;
                }
                if (TextUtils.isEmpty(userModel.getMessage())) {
                    userModel.setPwd(encrypt);
                    if (dealLogin(context , userModel,username)) xsCallBack.onCall(null);
                } else xsCallBack.onCall(new Result(userModel.getMessage()));
            }
        });
    }

    /**
     * 服务器绑定微信，微博号登录校验 参数
     * @param userName
     * @param password
     * @param access_token
     * @return
     */
    private Map<String, String> getBoundAuthParams(String userName, String password, String access_token) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        // The token is left out of the map entirely when it is null or empty.
        if (!TextUtils.isEmpty(access_token)) params.put("access_token", access_token);
        return params;
    }

    /**
     * 微信 微博注册授权信息
     * @param userName
     * @param email
     * @param access_token
     * @return
     */
    private Map<String, String> getRegisterAuth(String userName, String email, String access_token) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("email", email);
        if (!TextUtils.isEmpty(access_token)) params.put("access_token", access_token);
        return params;
    }
    /**
     * 获取登录参数
     * @param username
     * @param password
     * @return
     */
    private Map<String, String> getLoginServerParams(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        return params;
    }

    /**
     * 服务器注册参数
     * @param username
     * @param userpwd
     * @param email
     * @return
     */
    private Map<String, String> getRegisterServerParams(String username, String userpwd, String email) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", userpwd);
        params.put("email", email);
        return params;
    }

    /**
     * 授权登录参数
     * @param userId
     * @param userType
     * @return
     */
    private Map<String, String> getloginAuthRequestParams(String userId, String userType) {
        Map<String, String> params = new HashMap<>();
        // Concatenating with an empty string makes this a String even for null; callers only pass
        // a non-empty id.
        params.put("id", userId + "");
        params.put("type", userType);
        params.put("expand", "role");
        return params;
    }

    /**
     * 获取本地数据库中最新的数据用以显示
     * @param context
     * @return
     */
    public synchronized UserModel getLastLoginUser(Context context) {
        // Orders by Logintime, newest first, and maps the first row; returns null when the table
        // is empty. Example: rows stamped 100 and 200 give the 200 row.
        UserModel user = null;
        AccountInfomationDao accountInfomationDao = XSApplication.getDaoSession().getAccountInfomationDao();
        Query<AccountInfomation> query = accountInfomationDao.queryBuilder().orderDesc(AccountInfomationDao.Properties.Logintime).build();
        List<AccountInfomation> accountInfomations = query.list();
        if (accountInfomations.size() > 0) {
            AccountInfomation  accountInfomation= accountInfomations.get(0);
            if (accountInfomation != null) user = convertAccountInformationToUserModel(accountInfomation);
        }
        return user;
    }

    /***
     * 根据id删除数据库
     * @param id
     */
    public void deleteRecord(Long id) {
        // Deletes matching rows in SQL without removing them from the identity scope, so a cached
        // copy of the entity can still be returned by later loads.
        QueryBuilder<AccountInfomation> qb = XSApplication.getDaoSession().getAccountInfomationDao().queryBuilder();
        DeleteQuery<AccountInfomation> bd = qb.where(AccountInfomationDao.Properties.Id.eq(id)).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }

    //以登录时间由近到远大小排序
    public synchronized List<AccountInfomation> getUserModelDatas() {
        // Returns every stored account, newest Logintime first; an empty table gives an empty
        // list.
        AccountInfomationDao accountInfomationDao = XSApplication.getDaoSession().getAccountInfomationDao();
        return accountInfomationDao.queryBuilder().orderDesc(AccountInfomationDao.Properties.Logintime).list();
    }


    //保存和更新本地数据库的数据

    public synchronized boolean updateAccountInfomation(Context context ,UserModel userModel,String userName) {
        // Upserts by the userName argument, which may differ from the model's username. If a row
        // matches, its fields are copied from the model and the row keeps its own id. Otherwise a
        // new row is inserted whose id comes from the model. The insert counts as success when the
        // returned row id is above zero.
        boolean flag = true;
        AccountInfomation accountInfomation = convertUserModelToAccountInformation(userModel);
        AccountInfomationDao accountInfomationDao = XSApplication.getDaoSession().getAccountInfomationDao();
        List<AccountInfomation> data = accountInfomationDao.queryBuilder().where(AccountInfomationDao.Properties.Username.eq(userName)).list();
        // Only the first matching row is updated; any other rows with the same username stay as
        // they were.
        if (data.size() > 0 && userName.equals(data.get(0).getUsername())){
            data.get(0).setUsername(userModel.getUsername());
            data.get(0).setName(userModel.getName());
            data.get(0).setDistrict(userModel.getDistrict());
            data.get(0).setAvatar(userModel.getAvatar());
            data.get(0).setBalance(userModel.getBalance());
            data.get(0).setPwd(userModel.getPwd());
            data.get(0).setRegister_dt(userModel.getRegister_dt());
            data.get(0).setLogin_dt(userModel.getLogin_dt());
            data.get(0).setRole(userModel.getRole());
            data.get(0).setRank(userModel.getRank());
            data.get(0).setIs_vip(userModel.isVip());
            data.get(0).setIs_svip(userModel.isSVip());
            data.get(0).setLogintime(userModel.getLogintime());
            accountInfomationDao.update(data.get(0));
        } else flag = accountInfomationDao.insert(accountInfomation) > 0L;
        return flag;
    }

    /**
     * Narrows the stored Long id to an int. It divides getLogin_dt by 1000, so 1500000000000
     * becomes 1500000000.
     */
    private UserModel convertAccountInformationToUserModel(AccountInfomation accountInfomation){
        return new UserModel(
                accountInfomation.getId().intValue(),
                accountInfomation.getUsername(),
                accountInfomation.getName(),
                accountInfomation.getDistrict(),
                accountInfomation.getAvatar(),
                accountInfomation.getBalance(),
                accountInfomation.getRegister_dt(),
                accountInfomation.getLogin_dt() / 1000,
                accountInfomation.getRole(),
                accountInfomation.getRank(),
                accountInfomation.getIs_vip(),
                accountInfomation.getIs_svip(),
                accountInfomation.getPwd(),
                accountInfomation.getLogintime());
    }

    /**
     * The model's int id becomes the row key. The eighth argument is the current clock in
     * milliseconds, not a value taken from the model.
     */
    private AccountInfomation convertUserModelToAccountInformation(UserModel userModel){
        return new AccountInfomation(
                Long.valueOf(userModel.getId()),
                userModel.getUsername(),
                userModel.getName(),
                userModel.getDistrict(),
                userModel.getAvatar(),
                userModel.getBalance(),
                userModel.getRegister_dt(),
                System.currentTimeMillis(),
                userModel.getRole(),
                userModel.getRank(),
                userModel.isVip(),
                userModel.isSVip(),
                userModel.getPwd(),
                userModel.getLogintime()
        );
    }


    //保存用户账号信息
    private boolean dealLogin(Context context,UserModel model, String username) {
        // The Account changes only after the local save succeeds. The cookie may be null when none
        // named ApiConstants.COOKIE_NAME is stored.
        boolean flag = updateAccountInfomation(context ,model, username);
        if (flag) {
            Account account = XSApplication.getInstance().getAccount();
            // 1.2、updateCookie
            account.setUserCookie(checkUserCookieExists(context));
            // 1.1、updateUserModel
            account.setUserModel(model);
            // 1.3、updateLoginStatus
            account.setLogin(true);
        }
        return flag;
    }

    /**
     * 删除Cookie 系统中保存的账号信息
     * @param context
     * @return
     */
    public synchronized boolean deleteUserCookies(Context context) {
        // Clears the shared client's persistent cookie store. Only when removeAll returns true are
        // the login flag, model and cookie reset; local account rows are kept.
        boolean flag = false;
        PersistentCookieStore cookieStore = BaseOkHttpClient.getInstance(context).getPersistentCookieStore();
        if(cookieStore.removeAll()){
            // 1.1、updateLoginStatus
            Account account = XSApplication.getInstance().getAccount();
            account.setLogin(false);
            // 1.2、updateUserModel
            account.setUserModel(null);
            // 1.3、updateCookie
            account.setUserCookie(null);
            flag = true;
            L.d("退出登录成功");
        }
        return flag;
    }

    // 检测userCookie是否存在
    public synchronized HttpCookie checkUserCookieExists(Context context) {
        // Returns the first stored cookie whose name matches ApiConstants.COOKIE_NAME, ignoring
        // case, or null when none does.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        final List<HttpCookie> cookies = cookieStore.getCookies();
        HttpCookie userCookie = null;
        for (HttpCookie cookie : cookies) {
            if (cookie.getName().equalsIgnoreCase(ApiConstants.COOKIE_NAME)) {
                userCookie = cookie;
                break;
            }
        }
        return userCookie;
    }
}
