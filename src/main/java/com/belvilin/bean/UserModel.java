/*
 * Holds the signed-in user in two ways: the no-argument constructor leaves every field for the
 * response to fill, while the long constructor rebuilds a user from stored values. Only pwd and
 * logintime have setters, so the client adds those after a response is parsed and every other
 * field stays as received.
 */
package com.belvilin.bean;

/**
 * The signed-in user as the server sends it (login, register, bind, avatar). message carries the
 * server's error text; pwd (AES-encrypted) and logintime are set on the client only.
 */
public class UserModel {

    private int id;
    private String username;
    private String name;
    private int district;
    private String avatar;
    private int balance;
    private long register_dt;
    private long login_dt;
    private String role;
    private int rank;
    private boolean is_vip;
    private boolean is_svip;
    private String pwd;
    private long logintime;
    /**
     * message has no constructor argument and no setter, so a user rebuilt through the long
     * constructor always has a null message.
     */
    private String message;

    /**
     * Deserializers that create the object before writing fields need this; since another
     * constructor exists, removing it leaves the class with no no-argument constructor.
     */
    public UserModel() {
    }

    /**
     * Rebuilds the user from its local database row.
     */
    public UserModel(int id, String username, String name, int district, String avatar,
            int balance, long register_dt, long login_dt, String role, int rank, boolean vip,
            boolean svip, String pwd, long logintime) {
        this.id = id;
        this.username = username;
        this.name = name;
        this.district = district;
        this.avatar = avatar;
        this.balance = balance;
        this.register_dt = register_dt;
        this.login_dt = login_dt;
        this.role = role;
        this.rank = rank;
        // The vip and svip arguments fill is_vip and is_svip; both are booleans next to each
        // other, so a swapped call still compiles.
        this.is_vip = vip;
        this.is_svip = svip;
        this.pwd = pwd;
        this.logintime = logintime;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public int getDistrict() {
        return district;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getBalance() {
        return balance;
    }

    public long getRegister_dt() {
        return register_dt;
    }

    public long getLogin_dt() {
        return login_dt;
    }

    public String getRole() {
        return role;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Reads is_vip alone and does not fold in is_svip; isSVip must be checked separately.
     */
    public boolean isVip() {
        return is_vip;
    }

    /**
     * A super VIP may use every VIP course.
     */
    public boolean isSVip() {
        return is_svip;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    public String getMessage() {
        return message;
    }
}
