/*
 * A plain holder with getters and setters. It is Serializable but declares no serialVersionUID, so
 * the runtime derives one from the class shape, and changing the fields changes it.
 */
package com.elralio.yidongjinrong.net.bean;

import java.io.Serializable;

/**
 * 分享内容：标题、描述、图片地址、链接
 */
public class ShareBean implements Serializable {
	private String title;
	private String desc;
	private String pic;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
