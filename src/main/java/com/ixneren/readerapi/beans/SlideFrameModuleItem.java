/*
 * Describes one tile of a slide-frame module with an id, image, link, name, intro and red-dot
 * policy. The @Expose fields are the ones Gson maps when it honours Expose. The grid cell, click
 * flag and last click time are local state. isShowRedDot turns isred into a mode and weighs the
 * time window and clicks to decide on the badge.
 */
package com.ixneren.readerapi.beans;

import com.google.gson.annotations.Expose;
import com.cysanor.common.utils.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class SlideFrameModuleItem implements Serializable {
	private static final long serialVersionUID = -5411104811880855072L;
	@Expose
	private int id;
	@Expose
	private int isred;
	@Expose
	private String redstarttime;
	@Expose
	private String redendtime;
	@Expose
	private String imgurl;
	@Expose
	private String url;
	@Expose
	private String smodename;
	@Expose
	private String smodeintro;
	@Expose
	private String redpl;
	
	
	/**
	 * Derived from isred by setRedDotShowMode and null until that runs; isShowRedDot runs it on
	 * every call.
	 */
	private RedDotShowMode mRedDotShowMode;
	private boolean clicked;
	private int rowId = 0;
	private int colId = 0;
	private long lastClickTime; 
	//红点位置标识 行序号：列序号
	private String strId;
	/**
	 * Sets the grid cell and builds strId as row:col, so row 2 and column 3 give "2:3". setRowId
	 * and setColId change only the numbers and leave strId as it was.
	 */
	public void setCRId(int rowId, int colId){
		this.rowId = rowId;
		this.colId = colId;
		this.strId = rowId + ":" + colId;
	}
	

	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsred() {
		return isred;
	}
	public void setIsred(int isred) {
		this.isred = isred;
	}
	public String getStrId() {
		return strId;
	}
	public void setStrId(String strId) {
		this.strId = strId;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getSmodename() {
		return smodename;
	}
	public void setSmodename(String smodename) {
		this.smodename = smodename;
	}
	public String getSmodeintro() {
		return smodeintro;
	}
	public void setSmodeintro(String smodeintro) {
		this.smodeintro = smodeintro;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getRedstarttime() {
		return redstarttime;
	}
	public void setRedstarttime(String redstarttime) {
		this.redstarttime = redstarttime;
	}
	public String getRedendtime() {
		return redendtime;
	}
	public void setRedendtime(String redendtime) {
		this.redendtime = redendtime;
	}
	public String getRedpl() {
		return redpl;
	}
	public void setRedpl(String redpl) {
		this.redpl = redpl;
	}
	public RedDotShowMode getRedDotShowMode() {
		return mRedDotShowMode;
	}
	/**
	 * Maps isred 0, 1 and 2 to Mode_No, Mode_Once and Mode_Repeat. Any other value leaves the mode
	 * unchanged, which on a fresh object means null and so no dot.
	 */
	public void setRedDotShowMode(){
		if(isred == 0){
			mRedDotShowMode = RedDotShowMode.Mode_No;
		}
		else if(isred == 1){
			mRedDotShowMode = RedDotShowMode.Mode_Once;
		}
		else if(isred == 2){
			mRedDotShowMode = RedDotShowMode.Mode_Repeat;
		}
	}
	public boolean isClicked() {
		return clicked;
	}
	/**
	 * 是否显示红点
	 * @return
	 */
	public boolean isShowRedDot(){
		setRedDotShowMode();
		if(mRedDotShowMode == RedDotShowMode.Mode_No){
			return false;
		}
		else if(mRedDotShowMode == RedDotShowMode.Mode_Once){
			Date redStartDate = DateUtil.parse(redstarttime, null);
			Date redEndDate = DateUtil.parse(redendtime, null);
			Date now = new Date();
			// Once mode shows the dot only while unclicked and strictly between the start and end
			// times; a click hides it until clicked is reset.
			if(!clicked && now.before(redEndDate) && now.after(redStartDate)){
				return true;
			}
		}
		else if(mRedDotShowMode == RedDotShowMode.Mode_Repeat){
			Date lastClickDate = new Date(lastClickTime);
			Date redStartDate = DateUtil.parse(redstarttime, "yyyy-MM-dd HH:mm:ss");
			Date redEndDate = DateUtil.parse(redendtime, "yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			// Repeat mode shows the dot inside the window unless the last click fell on today's
			// calendar day in the default time zone. A click on an earlier day lets the dot show
			// again.
			if(now.before(redEndDate) && now.after(redStartDate)
					&& !(clicked && lastClickDate.getYear() == now.getYear() && lastClickDate.getMonth() == now.getMonth() && lastClickDate.getDate() == now.getDate())){
				return true;
			}
		}
		return false;
	}
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}
	public int getRowId() {
		return rowId;
	}
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	public int getColId() {
		return colId;
	}
	public void setColId(int colId) {
		this.colId = colId;
	}
	public long getLastClickTime() {
		return lastClickTime;
	}
	public void setLastClickTime(long lastClickTime) {
		this.lastClickTime = lastClickTime;
	}
	
	@Override
	public boolean equals(Object o) {
		if(this != o){
			if(o instanceof SlideFrameModuleItem){
				// Items with equal ids are equal whatever their other fields; for any other type,
				// Object.equals returns false because this != o.
				return this.id == ((SlideFrameModuleItem)o).id;
			}
			else{
				return super.equals(o);
			}
		}
		return true;
	}
}
