/*
 * Response bean for a loan demand's detail: data holds rows, and each Rows entry mixes plain
 * String fields with nested objects for coded attributes such as area, age, purpose and loan
 * limit. Each of the twelve nested coded types carries only an id and a label. User carries only
 * photo and name.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class DeandDetailResult extends ResponseResult {
	public Data data;
	public static class Data {
		public int total;
		public List<Rows> rows;
	}
	/**
	 * Fields of a nested type expect a JSON object in the reply; the String fields, including
	 * hasCar and hasHouse, hold plain values.
	 */
	public static class Rows {
		public String id;
		public Area area;
		public IncomeOfYear incomeOfYear;
		public User user;
		public String turnoverOfYear;
		public String requireMoney;
		public UnitProperty unitProperty;
		public String hasCar;
		public String hasHouse;
		public String hasLocalAnmelden;
		public String companyTerm;
		public String hasLocalFund;
		public String status;
		public String hasLocationRegister;
		public String demandCode;
		public String staffOfNumber;
		public String currentDemand;
		public String goodProject;
		public Identity identity;
		public String incomeOfMonth;
		public Industry industry;
		public LoanLimit loanLimit;
		public String name;
		public Age age;
		public String netincomeOfYear;
		public JobTerm jobTerm;
		public String hasLocalSecurity;
		public String remarks;
		public Education education;
		public Purpose purpose;
		public GuaranteeCondition guaranteeCondition;
		public Duty duty;
		public String hasMarriage;

	}

	/**
	 * Only photo and name of the user are bound; fastjson ignores other user keys.
	 */
	public static class User {
		public String photo;
		public String name;
	}


	/**
	 * The coded types share one shape but are distinct classes, so a value of one cannot be
	 * assigned to a field of another.
	 */
	public static class Area {
		public String id;
		public String label;
	}
	public static class IncomeOfYear {
		public String id;
		public String label;
	}
	public static class UnitProperty {
		public String id;
		public String label;
	}
	public static class Identity {
		public String id;
		public String label;
	}
	public static class Industry {
        public String id;
        public String label;

    }
    public static class LoanLimit {
        public String id;
        public String label;
    }

	public static class Age {
		public String id;
		public String label;
	}
	public static class JobTerm {
		public String id;
		public String label;
	}
	public static class Education {
		public String id;
		public String label;
	}
	public static class Purpose {
		public String id;
		public String label;
	}
	public static class GuaranteeCondition {
		public String id;
		public String label;
	}
	public static class Duty {
		public String id;
		public String label;
	}
}
