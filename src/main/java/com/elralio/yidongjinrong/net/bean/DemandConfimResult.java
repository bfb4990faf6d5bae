/*
 * Response bean for a demand confirmation; each row carries messageId and isComplete as Strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class DemandConfimResult extends ResponseResult {
	public DemandConfim data;
	public static class DemandConfim {
		/**
		 * total is a String here, not an int as in most of these beans.
		 */
		public String total;
		public List<DemandConfimRows> rows;
	}
	public static class DemandConfimRows {
		public String messageId;
        public String isComplete;
	}
}
