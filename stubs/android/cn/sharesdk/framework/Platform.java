// Stand-in for ShareSDK's Platform (one third-party sign-in/share platform). Nothing leaves the device:
// showUser signs in the user given by the system property "sharesdk.user.<name>" = "id,name,token"
// (onCancel when unset) and share always completes. Results arrive later on the main thread, through
// the listener set at that time.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile PlatformActionListener listener;

    public Platform(Context context) {
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void removeAccount() {
        db.removeAccount();
    }

    /** No client app to hand over to, so the setting has no effect. */
    public void SSOSetting(boolean disable) {
    }

    /**
     * The account argument is ignored, and onComplete gets an empty map. ShareSDK's own showUser
     * fetches the named account's profile from the platform (or the signed-in user's, for null)
     * and passes its fields in that map.
     */
    public void showUser(String account) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                String user = System.getProperty("sharesdk.user." + getName());
                if (user == null || user.length() == 0) {
                    if (l != null) {
                        l.onCancel(Platform.this, ACTION_USER_INFOR);
                    }
                    return;
                }
                String[] parts = user.split(",", 3);
                db.put(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                }
            }
        });
    }

    public void share(ShareParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String site;
        private String siteUrl;
        private String titleUrl;
        private int shareType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
