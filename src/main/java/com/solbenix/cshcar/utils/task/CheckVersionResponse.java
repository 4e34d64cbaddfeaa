/*
 * A plain holder for a version-check answer, filled through setters. d can be set but has no
 * getter here, and versionCode is held as text, not as a number.
 */
package com.solbenix.cshcar.utils.task;

/**
 * 版本检查结果: c 0 最新, 1 可更新, 2 必须更新; d 更新说明; upgrade 下载地址.
 */
public class CheckVersionResponse {

	private int c;
	private String d;
	private String upgrade;
	private String versionCode;

	public int getC() {
		return c;
	}

	public void setC(int c) {
		this.c = c;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
