/*
 * Holds a user's account data and converts it to and from a JSON string with short keys such as
 * uid, uname and pwd. fromJson reads back what toJson writes and uses defaults for absent keys.
 * copy makes a field-by-field copy through clone.
 */
package com.ixneren.readerapi.beans;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo implements Cloneable {
	private int userId;
	private String userName;
	private String password;
	private int level;
	private String headUrl;
	private String nickName;
	private int amount;
	private String mail;
	private String tel;
	private int vip;

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getNickName() {
		// An empty nickname falls back to userName and is saved into the field, so later toJson
		// output includes it.
		if (TextUtils.isEmpty(nickName)) {
			nickName = userName;
		}
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getVip() {
		return vip;
	}

	/**
	 * Only vip == 1 counts; getVip returns the raw value.
	 */
	public boolean isVip() {
		return vip == 1;
	}

	public String toJson() {
		String json = null;
		// Users with userId 0 or below give null. putOpt drops null values, so a null mail leaves
		// no mail key.
		if (userId > 0) {
			try {
				JSONObject js = new JSONObject();
				js.putOpt("uid", userId);
				js.putOpt("uname", userName);
				js.putOpt("pwd", password);
				js.putOpt("level", level);
				js.putOpt("head", headUrl);
				js.putOpt("nname", nickName);
				js.putOpt("amount", amount);
				js.putOpt("mail", mail);
				js.putOpt("tel", tel);
				js.putOpt("vip", vip);
				json = js.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	public static UserInfo fromJson(String json) {
		UserInfo user = null;
		try {
			JSONObject js = new JSONObject(json);
			if (js.has("uid")) {
				// A missing or non-positive uid gives null, as does any exception while parsing.
				// Absent strings become empty strings; level defaults to 1, and vip and amount to
				// 0.
				int id = js.optInt("uid", -1);
				if (id > 0) {
					user = new UserInfo();
					user.setUserId(id);
					user.setUserName(js.optString("uname"));
					user.setHeadUrl(js.optString("head"));
					user.setNickName(js.optString("nname"));
					user.setLevel(js.optInt("level", 1));
					user.setPassword(js.optString("pwd"));
					user.setMail(js.optString("mail"));
					user.setAmount(js.optInt("amount"));
					user.setTel(js.optString("tel"));
					user.setVip(js.optInt("vip", 0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Shallow copy: every field is an int or a String, so the copy shares no mutable state with
	 * the original.
	 */
	public UserInfo copy() {
		try {
			return (UserInfo) clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
