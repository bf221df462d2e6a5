/*
 * Sends a new avatar to the server and writes user changes into the local account table. The
 * server path keeps the last non-null response in userModel and calls back with null on success or
 * a Result message on failure. The local path turns a UserModel into an account row and updates
 * the existing row with the same key.
 */
package com.belvilin.service.impl;

import android.content.Context;

import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.Result;
import com.belvilin.app.net.XSCallback;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.bean.UserModel;
import com.belvilin.db.AccountInfomation;
import com.belvilin.db.AccountInfomationDao;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 打卡
 */
public class CheckinServiceImpl {

    IHttpClient iHttpClient;
    private UserModel userModel;

    /**
     * Starts with an empty UserModel, so getUserModel never returns null.
     */
    public CheckinServiceImpl() {
        iHttpClient = new XSOkHttpClient();
        userModel = new UserModel();
    }

    public UserModel getUserModel() {
        return userModel;
    }

    /**
     * Sends the uploaded file's id as the avatar field by PUT.
     */
    public void uploadAvtar(Context context, final XSCallback xsCallBack, String fileId) {
        Map<String, String> map = new HashMap<>();
        map.put("avatar", fileId);
        iHttpClient.put(context, ApiConstants.getUploadAvtar(), map, new GsonResponseCallback<UserModel>() {
            @Override
            public void onFailure(Call call, String msg, int code) {
                xsCallBack.onCall(new Result(msg));
            }

            @Override
            public void onSuccess(UserModel response, int code) {
                // A null response keeps the previous model but is still reported as success.
                if(response != null){
                    userModel = response;
                }
                xsCallBack.onCall(null);
            }
        });
    }

    /**
     * 修改用户信息
     */
    public void updateUserInfo(UserModel accountInfo) {
        // The update is matched on the primary key taken from the model id, and every column is
        // overwritten, including the slot filled with the current clock. A model whose id matches
        // no row changes nothing.
        AccountInfomation accountInfomation = convertUserModelToAccountInformation(accountInfo);
        AccountInfomationDao accountInfomationDao = XSApplication.getDaoSession().getAccountInfomationDao();
        accountInfomationDao.update(accountInfomation);
    }

    /**
     * UserModel转换AccountInfomatio
     */
    private AccountInfomation convertUserModelToAccountInformation(UserModel userModel) {
        // Builds the row from the model field by field, with the eighth argument set to the
        // current time in milliseconds.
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

}
