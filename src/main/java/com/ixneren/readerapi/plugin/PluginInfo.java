package com.ixneren.readerapi.plugin;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A plugin the server offers (from /user!getPlugIn) and the state of its download: dsize bytes of
 * size are at path; status 1 downloaded, 2 downloading, 3 paused.
 */
@DatabaseTable(tableName = "t_plugin_info")
public class PluginInfo {
	/**
	 * ORMLite fills the id on create, and it is null before that. Column names are the field
	 * names, and onUpgrade adds no columns, so renaming or adding a field does not reach an
	 * existing table.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String type;
	@DatabaseField
	private String md5;
	@DatabaseField
	private String name;
	@DatabaseField
	private int vcode;
	@DatabaseField
	private String vname;
	@DatabaseField
	private long size;
	@DatabaseField
	private String durl;
	@DatabaseField
	private String iconUrl;
	@DatabaseField
	private String path;
	/**
	 * dsize counts the bytes downloaded so far, out of size.
	 */
	@DatabaseField
	private long dsize;
	/**
	 * The default 0 is none of the three states below.
	 */
	@DatabaseField
	private int status;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVcode() {
		return vcode;
	}

	public void setVcode(int vcode) {
		this.vcode = vcode;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDsize() {
		return dsize;
	}

	public void setDsize(long dsize) {
		this.dsize = dsize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isDownloaded() {
		return status == 1;
	}

	public boolean isDownloading() {
		return status == 2;
	}

	public boolean isPaused() {
		return status == 3;
	}
}
