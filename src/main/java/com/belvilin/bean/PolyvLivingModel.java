/*
 * Holds one live channel's player settings as plain mutable properties: advert, cover, cutoff,
 * wait and logo media, several stream addresses, password fields and descriptive text. Every field
 * is private and reached only through a matching getter and setter pair that reads or writes it
 * directly, with no validation, conversion or copying, so an object holds exactly what was last
 * set. Unset fields keep Java defaults: null for each String, 0 for each int or long, and false
 * for each boolean.
 */
package com.belvilin.bean;

public class PolyvLivingModel {

    /**
     * advertDuration, advertHeight and advertWidth are primitive ints, so an absent value reads as
     * 0 rather than null, and code that sizes or times the advert cannot tell a value that was
     * never set from a real zero.
     */
    private int advertDuration;
    private String advertFlvUrl;
    private String advertFlvVid;
    private int advertHeight;
    private String advertHref;
    private String advertImage;
    private String advertType;
    private int advertWidth;
    /**
     * autoPlay and passwdRestrict are primitive booleans exposed through isAutoPlay and
     * isPasswdRestrict, which bean introspection reads as the properties autoPlay and
     * passwdRestrict; both are false until set.
     */
    private boolean autoPlay;
    private String channelId;
    private String coverHref;
    private String coverImage;
    /**
     * currentTimeMillis is a long, while ts below is an int that tops out at 2147483647; the two
     * are set independently and nothing in this class relates them.
     */
    private long currentTimeMillis;
    private String cutoffHref;
    private String cutoffImage;
    private String description;
    /**
     * isLowLatency and isOnlyAudio are Strings, not booleans, so getIsLowLatency and
     * getIsOnlyAudio return the stored text unchanged, and callers must do their own comparison
     * and handle null.
     */
    private String isLowLatency;
    private String isOnlyAudio;
    private String logoHref;
    private String logoImage;
    /**
     * logoOpacity and logoPosition are also kept as raw text, and no numeric parsing or range
     * check happens here.
     */
    private String logoOpacity;
    private String logoPosition;
    /**
     * m3u8Url and m3u8Url1 through m3u8Url3 are four independent fields. Nothing in this class
     * chooses among them or falls back from one to another, so a caller that needs one must pick
     * it and null-check it itself.
     */
    private String m3u8Url;
    private String m3u8Url1;
    private String m3u8Url2;
    private String m3u8Url3;
    private String name;
    /**
     * passwdEncrypted and passwdRestrict are stored separately with no rule tying them together,
     * so an object may hold passwdRestrict false with a non-null passwdEncrypted, or the reverse.
     */
    private String passwdEncrypted;
    private boolean passwdRestrict;
    private String playerColor;
    private String sign;
    private String stream;
    private int ts;
    private String url;
    private String userId;
    private String waitHref;
    private String waitImage;
    private String warmUpFlv;

    public int getAdvertDuration() {
        return advertDuration;
    }

    /**
     * Each setter, this one included, overwrites its field with no check, so negative or otherwise
     * out-of-range numbers pass through unchanged.
     */
    public void setAdvertDuration(int advertDuration) {
        this.advertDuration = advertDuration;
    }

    public String getAdvertFlvUrl() {
        return advertFlvUrl;
    }

    public void setAdvertFlvUrl(String advertFlvUrl) {
        this.advertFlvUrl = advertFlvUrl;
    }

    public String getAdvertFlvVid() {
        return advertFlvVid;
    }

    public void setAdvertFlvVid(String advertFlvVid) {
        this.advertFlvVid = advertFlvVid;
    }

    public int getAdvertHeight() {
        return advertHeight;
    }

    public void setAdvertHeight(int advertHeight) {
        this.advertHeight = advertHeight;
    }

    public String getAdvertHref() {
        return advertHref;
    }

    public void setAdvertHref(String advertHref) {
        this.advertHref = advertHref;
    }

    public String getAdvertImage() {
        return advertImage;
    }

    public void setAdvertImage(String advertImage) {
        this.advertImage = advertImage;
    }

    public String getAdvertType() {
        return advertType;
    }

    public void setAdvertType(String advertType) {
        this.advertType = advertType;
    }

    public int getAdvertWidth() {
        return advertWidth;
    }

    public void setAdvertWidth(int advertWidth) {
        this.advertWidth = advertWidth;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCoverHref() {
        return coverHref;
    }

    public void setCoverHref(String coverHref) {
        this.coverHref = coverHref;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public String getCutoffHref() {
        return cutoffHref;
    }

    public void setCutoffHref(String cutoffHref) {
        this.cutoffHref = cutoffHref;
    }

    public String getCutoffImage() {
        return cutoffImage;
    }

    public void setCutoffImage(String cutoffImage) {
        this.cutoffImage = cutoffImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsLowLatency() {
        return isLowLatency;
    }

    public void setIsLowLatency(String isLowLatency) {
        this.isLowLatency = isLowLatency;
    }

    public String getIsOnlyAudio() {
        return isOnlyAudio;
    }

    public void setIsOnlyAudio(String isOnlyAudio) {
        this.isOnlyAudio = isOnlyAudio;
    }

    public String getLogoHref() {
        return logoHref;
    }

    public void setLogoHref(String logoHref) {
        this.logoHref = logoHref;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public String getLogoOpacity() {
        return logoOpacity;
    }

    public void setLogoOpacity(String logoOpacity) {
        this.logoOpacity = logoOpacity;
    }

    public String getLogoPosition() {
        return logoPosition;
    }

    public void setLogoPosition(String logoPosition) {
        this.logoPosition = logoPosition;
    }

    public String getM3u8Url1() {
        return m3u8Url1;
    }

    public void setM3u8Url1(String m3u8Url1) {
        this.m3u8Url1 = m3u8Url1;
    }

    public String getM3u8Url2() {
        return m3u8Url2;
    }

    public void setM3u8Url2(String m3u8Url2) {
        this.m3u8Url2 = m3u8Url2;
    }

    public String getM3u8Url3() {
        return m3u8Url3;
    }

    public void setM3u8Url3(String m3u8Url3) {
        this.m3u8Url3 = m3u8Url3;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPasswdEncrypted() {
        return passwdEncrypted;
    }

    public void setPasswdEncrypted(String passwdEncrypted) {
        this.passwdEncrypted = passwdEncrypted;
    }

    public boolean isPasswdRestrict() {
        return passwdRestrict;
    }

    public void setPasswdRestrict(boolean passwdRestrict) {
        this.passwdRestrict = passwdRestrict;
    }

    public String getPlayerColor() {
        return playerColor;
    }

    public void setPlayerColor(String playerColor) {
        this.playerColor = playerColor;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWaitHref() {
        return waitHref;
    }

    public void setWaitHref(String waitHref) {
        this.waitHref = waitHref;
    }

    public String getWaitImage() {
        return waitImage;
    }

    public void setWaitImage(String waitImage) {
        this.waitImage = waitImage;
    }

    public String getWarmUpFlv() {
        return warmUpFlv;
    }

    public void setWarmUpFlv(String warmUpFlv) {
        this.warmUpFlv = warmUpFlv;
    }
}
