/*
 * Keeps one shared set of eleven dictionary lists of ListInfo entries, such as purpose, education
 * and industry, reached through getinstance. The constructor starts every list empty, so each
 * getter returns an empty list rather than null until a setter stores another. Getters hand out
 * the live list, and setters store the caller's list by reference. Changes made through either are
 * seen by every later caller of the shared instance.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.bean.EnumValueResult.ListInfo;

import java.util.ArrayList;

public class GetDictionaryDataUtils {

    /**
     * Null until the first getinstance call builds it; after that it holds the same object for as
     * long as the class stays loaded.
     */
    private static GetDictionaryDataUtils mInstance;
    private ArrayList<ListInfo> purposeList;
    private ArrayList<ListInfo> guaranteeConditionList;
    private ArrayList<ListInfo> loanLimitList;
    private ArrayList<ListInfo> identityList;
    private ArrayList<ListInfo> incomeOfYearList;
    private ArrayList<ListInfo> unitPropertyList;
    private ArrayList<ListInfo> educationList;
    private ArrayList<ListInfo> jobTermList;
    private ArrayList<ListInfo> dutyList;
    private ArrayList<ListInfo> ageList;
    private ArrayList<ListInfo> industryList;

    /**
     * Public, so a new instance can still be built directly; it would get its own empty lists,
     * separate from the ones getinstance returns.
     */
    public GetDictionaryDataUtils(){
        purposeList =new ArrayList<ListInfo>();
        guaranteeConditionList=new ArrayList<ListInfo>();
        loanLimitList=new ArrayList<ListInfo>();
        identityList=new ArrayList<ListInfo>();
        incomeOfYearList=new ArrayList<ListInfo>();
        unitPropertyList=new ArrayList<ListInfo>();
        educationList=new ArrayList<ListInfo>();
        jobTermList=new ArrayList<ListInfo>();
        dutyList=new ArrayList<ListInfo>();
        ageList=new ArrayList<ListInfo>();
        industryList=new ArrayList<ListInfo>();
    }

    /**
     * Builds the instance only while the field is still null. Every later call returns that same
     * object, so values set once are visible to all callers.
     */
    public static GetDictionaryDataUtils getinstance(){
        if(mInstance==null){
            mInstance=new GetDictionaryDataUtils();
        }
        return mInstance;
    }

    public ArrayList<ListInfo> getPurposeList() {
        return purposeList;
    }

    /**
     * Replaces the stored reference without copying; passing null makes getPurposeList return null
     * afterwards. The other setters below behave the same way.
     */
    public void setPurposeList(ArrayList<ListInfo> purposeList) {
        this.purposeList = purposeList;
    }

    public ArrayList<ListInfo> getGuaranteeConditionList() {
        return guaranteeConditionList;
    }

    public void setGuaranteeConditionList(ArrayList<ListInfo> guaranteeConditionList) {
        this.guaranteeConditionList = guaranteeConditionList;
    }

    public ArrayList<ListInfo> getLoanLimitList() {
        return loanLimitList;
    }

    public void setLoanLimitList(ArrayList<ListInfo> loanLimitList) {
        this.loanLimitList = loanLimitList;
    }

    public ArrayList<ListInfo> getIdentityList() {
        return identityList;
    }

    public void setIdentityList(ArrayList<ListInfo> identityList) {
        this.identityList = identityList;
    }

    public ArrayList<ListInfo> getIncomeOfYearList() {
        return incomeOfYearList;
    }

    public void setIncomeOfYearList(ArrayList<ListInfo> incomeOfYearList) {
        this.incomeOfYearList = incomeOfYearList;
    }

    public ArrayList<ListInfo> getUnitPropertyList() {
        return unitPropertyList;
    }

    public void setUnitPropertyList(ArrayList<ListInfo> unitPropertyList) {
        this.unitPropertyList = unitPropertyList;
    }

    public ArrayList<ListInfo> getEducationList() {
        return educationList;
    }

    public void setEducationList(ArrayList<ListInfo> educationList) {
        this.educationList = educationList;
    }

    public ArrayList<ListInfo> getJobTermList() {
        return jobTermList;
    }

    public void setJobTermList(ArrayList<ListInfo> jobTermList) {
        this.jobTermList = jobTermList;
    }

    public ArrayList<ListInfo> getDutyList() {
        return dutyList;
    }

    public void setDutyList(ArrayList<ListInfo> dutyList) {
        this.dutyList = dutyList;
    }

    public ArrayList<ListInfo> getAgeList() {
        return ageList;
    }

    public void setAgeList(ArrayList<ListInfo> ageList) {
        this.ageList = ageList;
    }

    public ArrayList<ListInfo> getIndustryList() {
        return industryList;
    }

    public void setIndustryList(ArrayList<ListInfo> industryList) {
        this.industryList = industryList;
    }
}
