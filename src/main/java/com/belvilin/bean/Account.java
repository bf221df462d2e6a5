/*
 * Keeps the signed-in user's model, a login flag and an HTTP cookie as separate mutable fields.
 * Nothing ties them together: setting a user or a cookie does not change isLogin, which starts
 * false.
 */
package com.belvilin.bean;

import java.net.HttpCookie;

/**
 * 用户信息
 */
public class Account
{
	private UserModel userModel = null;
	private boolean isLogin = false;
	private HttpCookie cookie;

	public UserModel getUserModel()
	{
		return userModel;
	}

	public void setUserModel(UserModel userModel)
	{
		this.userModel = userModel;
	}

	public boolean isLogin()
	{
		return isLogin;
	}

	public void setLogin(boolean isLogin)
	{
		this.isLogin = isLogin;
	}

	public void setUserCookie(HttpCookie cookie)
	{
		this.cookie = cookie;
	}

	public HttpCookie getUserCookie()
	{
		return this.cookie;
	}
}
