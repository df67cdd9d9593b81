/*
 * Holds one user's health-file data in a single eagerly created instance shared by the loaders. A
 * non-null bean here is how the loaders decide to skip the server, so clear is what forces a fresh
 * load. The cache owns the two disease-history lists. Their setters copy into the existing lists
 * instead of replacing them, so references obtained from the getters see the new contents.
 */
package com.draralor.activity.user.info.healthfile;

import com.draralor.bean.drug.DiseaseHistoryBean;
import com.draralor.bean.user.AssistCheckBean;
import com.draralor.bean.user.FamilyHistoryBean;
import com.draralor.bean.user.GeneralBean;
import com.draralor.bean.user.RelatedDiseaseBean;
import com.draralor.three.bean.CSUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoCache {
    /**
     * Cache for General info
     */
    private GeneralBean generalInfo;

    /**
     * Cache for Related information;
     */
    private RelatedDiseaseBean relatedDisease;


    /**
     * Cache for Assist Exam
     */
    private AssistCheckBean assistCheck;

    /**
     * Cache for Family History
     */
    private FamilyHistoryBean familyHistory;


    /**
     * the diseaseHistory choice
     */
    public List<DiseaseHistoryBean> pastDiseaseHistories = new ArrayList<>();
    /**
     * Public and mutable like pastDiseaseHistories. Callers can assign the field directly, which
     * is why its setter handles a null field.
     */
    public List<DiseaseHistoryBean> currentDiseaseHistories = new ArrayList<>();

    /**
     * User Info
     */
    private CSUserInfo userInfo;
    /**
     * Created when the class is initialized, so getInstance always returns this one object.
     */
    private static UserInfoCache instance = new UserInfoCache();
    /**
     * The ready flags and updateFlag are written by clear and by their setters; this class does
     * not read them itself.
     */
    private boolean userReady;
    private boolean generalReady;
    private boolean relatedReady;
    private boolean assistReady;
    private boolean historyReady;
    private boolean familyReady;
    private boolean updateFlag;
    private boolean listReady;

    private UserInfoCache() {

    }

    public static UserInfoCache getInstance() {
        return instance;
    }

    /**
     * Resets the beans, both disease lists and all eight ready flags, so the next user's health
     * file is read from the server again.
     */
    public void clear() {
        // Nulling the beans makes FamilyHistoryLoader, AssistCheckLoader and loadRelated go back
        // to the server on their next call.
        instance.setRelatedDisease(null);
        instance.setUpdateFlag(false);
        instance.setListReady(false);
        instance.setGeneralInfo(null);
        instance.setUserReady(false);
        instance.setGeneralReady(false);
        instance.setAssistCheck(null);
        instance.setHistoryReady(false);
        instance.setAssistReady(false);
        instance.setUserInfo(null);
        instance.setFamilyReady(false);
        instance.setRelatedReady(false);
        instance.setFamilyHistory(null);
        // The list setters copy into the current lists, so these calls empty them in place. Any
        // list a caller got earlier from a getter also becomes empty.
        instance.setPastDiseaseHistories(new ArrayList<>());
        instance.setCurrentDiseaseHistories(new ArrayList<>());
    }

    public AssistCheckBean getAssistCheck() {
        return assistCheck;
    }

    public FamilyHistoryBean getFamilyHistory() {
        return familyHistory;
    }

    public GeneralBean getGeneralInfo() {
        return generalInfo;
    }

    public RelatedDiseaseBean getRelatedDisease() {
        return relatedDisease;
    }

    public CSUserInfo getUserInfo() {
        return userInfo;
    }

    public List<DiseaseHistoryBean> getPastDiseaseHistories() {
        return pastDiseaseHistories;
    }

    public List<DiseaseHistoryBean> getCurrentDiseaseHistories() {
        return currentDiseaseHistories;
    }

    public void setAssistCheck(AssistCheckBean assistCheck) {
        this.assistCheck = assistCheck;
    }

    public void setListReady(boolean listReady) {
        this.listReady = listReady;
    }

    public void setAssistReady(boolean assistReady) {
        this.assistReady = assistReady;
    }

    public void setGeneralReady(boolean generalReady) {
        this.generalReady = generalReady;
    }

    public void setRelatedReady(boolean relatedReady) {
        this.relatedReady = relatedReady;
    }

    public void setFamilyReady(boolean familyReady) {
        this.familyReady = familyReady;
    }

    public void setFamilyHistory(FamilyHistoryBean familyHistory) {
        this.familyHistory = familyHistory;
    }

    public void setGeneralInfo(GeneralBean generalInfo) {
        this.generalInfo = generalInfo;
    }

    public void setUserReady(boolean userReady) {
        this.userReady = userReady;
    }

    public void setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
    }

    public void setRelatedDisease(RelatedDiseaseBean relatedDisease) {
        this.relatedDisease = relatedDisease;
    }

    public void setUserInfo(CSUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setHistoryReady(boolean historyReady) {
        this.historyReady = historyReady;
    }

    public void setPastDiseaseHistories(List<DiseaseHistoryBean> pastDiseaseHistories) {
        // Creates a new list only if the public field was set to null; otherwise the same list
        // object is emptied and refilled.
        if (this.pastDiseaseHistories == null) {
            this.pastDiseaseHistories = new ArrayList<>();
        } else {
            this.pastDiseaseHistories.clear();
        }
        // A null argument throws from addAll. Passing the list returned by getPastDiseaseHistories
        // empties it, because clear runs before the copy: a 3-item list ends with 0 items.
        this.pastDiseaseHistories.addAll(pastDiseaseHistories);
    }

    public void setCurrentDiseaseHistories(List<DiseaseHistoryBean> currentDiseaseHistories) {
        if (this.currentDiseaseHistories == null) {
            this.currentDiseaseHistories = new ArrayList<>();
        } else {
            this.currentDiseaseHistories.clear();
        }
        // Follows the same copy-in-place rules as the past-history setter, including the
        // null-argument and self-copy cases.
        this.currentDiseaseHistories.addAll(currentDiseaseHistories);
    }

}
