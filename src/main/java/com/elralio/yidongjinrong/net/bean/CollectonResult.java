/*
 * Response bean for a list of rows, each pairing an Article with an isCollect flag.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.io.Serializable;
import java.util.List;

public class CollectonResult extends ResponseResult {
	public Data data;

	public static class Data {
		public List<Rows> rows;
	}

	/**
	 * Rows and Article implement Serializable and can be passed on as such; Data does not.
	 */
	public static class Rows implements Serializable {
		public Article article;
		public boolean isCollect;
	}

	public static class Article implements Serializable {
		public String title;
		public String description;
		public String image;
	}

}
