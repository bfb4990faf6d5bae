/*
 * A plain holder with getters and setters and no logic of its own; nothing here checks that
 * ischecked is "1" or "0".
 */
package com.elralio.yidongjinrong.net.bean;

/**
 * 多选标签：显示名称、提交参数名、是否选中（"1"/"0"）
 */
public class MultiselectBean {
	private String name;
	private String params;
	private String ischecked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getIschecked() {
		return ischecked;
	}

	public void setIschecked(String ischecked) {
		this.ischecked = ischecked;
	}
}
