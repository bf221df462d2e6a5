/*
 * Holds the shared fields of one course period, plus UI state for selection and caching. Identity,
 * naming, the two boolean flags and ordering are left to subclasses. Every member here is a plain
 * get or set with no checks; subclasses such as OpenPeriodModel decide what getPeriodId,
 * getPeriodName and compareTo mean.
 */
package com.belvilin.bean;

import java.io.Serializable;

/**
 * compareTo stays abstract through Comparable, so every concrete subclass must supply its own.
 */
public abstract class BasePeriodModel implements Serializable,
		Comparable<BasePeriodModel> {
	/**
	 * Kept fixed so serialized instances stay readable; changing it makes earlier serialized
	 * objects fail to deserialize.
	 */
	private static final long serialVersionUID = 7713662889198873806L;
	/**
	 * If these objects are filled by a default Gson like the one in GsonResponseCallback, JSON
	 * keys map to these snake_case field names exactly, so renaming a field changes which key
	 * fills it.
	 */
	private int id;
	private int course_id;
	private int course_class_id;
	private String subject;
	private int is_free;
	private int status;
	private int play_status;
    private int period_order;
	private String video_long;
	private int type;
	private String start_time;
	private int up;
	// 是否可以选择
	private boolean canChose = true;
	/**
	 * A raw int that starts at 0; this class defines no values for it.
	 */
	private int downloadStatus;
	// 需要播放的视频对象模型
	private PLVideoMsgModel plVideoMsgModel;
	private int gkk_id;
	// 是否选中 缓存
	private boolean chooseCache = false;
	private ChannelsVideoModel channels;
	private int live_course_id;
	private String end_time;
	private int channel;
	private int play_count;
	private String name;
	private String video_url;
	private int down;

	public ChannelsVideoModel getChannels() {
		return channels;
	}

	public void setChannels(ChannelsVideoModel channels) {
		this.channels = channels;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getCourse_class_id() {
		return course_class_id;
	}

	public void setCourse_class_id(int course_class_id) {
		this.course_class_id = course_class_id;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public int getLive_course_id() {
		return live_course_id;
	}

	public void setLive_course_id(int live_course_id) {
		this.live_course_id = live_course_id;
	}

	public int getPlay_status() {
		return play_status;
	}

	public void setPlay_status(int play_status) {
		this.play_status = play_status;
	}

	/**
	 * Static accessor for the constant above; it is not a bean property and has no setter.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public boolean isCanChose() {
		return canChose;
	}

	public void setCanChose(boolean canChose) {
		this.canChose = canChose;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public PLVideoMsgModel getPlVideoMsgModel() {
		return plVideoMsgModel;
	}

	public void setPlVideoMsgModel(PLVideoMsgModel plVideoMsgModel) {
		this.plVideoMsgModel = plVideoMsgModel;
	}

	/**
	 * Subclasses define these four; OpenPeriodModel returns false for both flags, its id for
	 * getPeriodId and its name for getPeriodName.
	 */
	public abstract boolean isVip();

	public abstract boolean isClass();

	public abstract int getPeriodId();

	public abstract String getPeriodName();

	public boolean isChooseCache() {
		return chooseCache;
	}

	public void setChooseCache(boolean chooseCache) {
		this.chooseCache = chooseCache;
	}

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getIs_free() {
		return is_free;
	}

	public void setIs_free(int is_free) {
		this.is_free = is_free;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getVideo_long() {
		return video_long;
	}

	public void setVideo_long(String video_long) {
		this.video_long = video_long;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDown() {
		return down;
	}

	public void setDown(int down) {
		this.down = down;
	}

	public int getGkk_id() {
		return gkk_id;
	}

	public void setGkk_id(int gkk_id) {
		this.gkk_id = gkk_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPeriod_order() {
		return period_order;
	}

	public void setPeriod_order(int period_order) {
		this.period_order = period_order;
	}

	public int getPlay_count() {
		return play_count;
	}

	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public int getUp() {
		return up;
	}

	public void setUp(int up) {
		this.up = up;
	}
}
