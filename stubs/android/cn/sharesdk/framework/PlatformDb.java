// Stand-in for ShareSDK's PlatformDb (the signed-in platform user of one Platform).
package cn.sharesdk.framework;

public class PlatformDb {

    /**
     * Kept in memory only, per Platform instance; ShareSDK keeps these across launches.
     */
    private String userId;
    private String userName;
    private String token;

    void put(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public void removeAccount() {
        put(null, null, null);
    }
}
