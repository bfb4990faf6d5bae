/*
 * Response bean for a two-level contact list: outer rows carry demand fields and their own total,
 * each with inner rows of contact fields.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class FriendListResult extends ResponseResult {
	/**
	 * Named datas, not data as in the other beans, so it binds only from a datas key.
	 */
	public FriendBean datas;

	public static class FriendBean {
		/**
		 * Both totals in this bean are Strings.
		 */
		public String total;
		public List<OutRows> rows;

	}

	public static class OutRows {
		public String demandType;
		public String demProId;
		public String demProName;
		public String total;
		public List<InRows> rows;
	}

	public static class InRows {
		public String groupName;
		public String imContactsUserId;
		public String contactPhoto;
		public String contactName;
		public String groupId;
		public String contactsUserId;
		public String demProId;
		public String demandCode;
	}
	

}
