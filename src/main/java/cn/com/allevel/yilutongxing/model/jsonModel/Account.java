/*
 * Mutable bean for one user's profile and session values: identity and contact strings, status,
 * platform, expiry, token strings and two waterGame fields. All values are set and read through
 * plain accessors with no validation. setData is the only method that changes more than one field.
 * Because it extends Base, an instance can pass through Java serialization together with every
 * string it holds, including password and token.
 */
package cn.com.allevel.yilutongxing.model.jsonModel;

import cn.com.allevel.yilutongxing.model.Base;

/**
 * 用户自己相关的资料
 */
public class Account extends Base {
	/**
	 * Three distinct int codes, 0 to 2. The gender field below is a String, so any conversion
	 * between a code and the stored value is left to callers.
	 */
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	public static final int GENDER_OTHERS = 2;

	private String UID;
	private String avatar;
	private String gender;
	private String nickname;
	private String phone;
	private int status;
	private String password;

	public String getAvatar() {
		return avatar;
	}

	/**
	 * These getters read fields that are declared further down. Java allows this because field
	 * declaration order does not limit visibility inside the class body.
	 */
	public long getExpire() {
		return expire;
	}

	public String getGender() {
		return gender;
	}

	public long getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}
	public int getPlatform() {
		return platform;
	}

	public String getRongyunToken() {
		return rongyunToken;
	}

	public int getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public String getUID(){
		return this.UID;
	}
	public String getWaterGameOrder(){
		return waterGameOrder;
	}
	public int getWaterGameStage(){
		return waterGameStage;
	}

	/**
	 * expire is stored and returned exactly as set. No unit or comparison against the current time
	 * is applied here.
	 */
	private long expire;
	private long id;
	private int platform;

	private String rongyunToken;
	private String token;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Writes nickname, avatar and id in one call. Every other field keeps its previous value, so
	 * this is not a reset of the object.
	 */
	public void setData(String nickname, String avatar, long id) {
		this.nickname = nickname;
		this.avatar = avatar;
		this.id = id;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setRongyunToken(String rongyunToken) {
		this.rongyunToken = rongyunToken;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUID(String uid){
		this.UID=uid;
	}
	private int waterGameStage;

	public void setWaterGameOrder(String waterGameOrder) {
		this.waterGameOrder = waterGameOrder;
	}

	public void setWaterGameStage(int waterGameStage) {
		this.waterGameStage = waterGameStage;
	}

	private String waterGameOrder;
}
