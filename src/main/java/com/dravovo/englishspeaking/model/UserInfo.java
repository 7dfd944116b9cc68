/*
 * Holds one record: a long Id, eight String fields for status, dates, name, email, social,
 * registration and image values, and four int fields. Strings default to empty and ints to 0, so
 * an instance that has never been set reads as blank text and zero numbers rather than null.
 */
package com.dravovo.englishspeaking.model;

public class UserInfo
{
    /**
     * Capitalised like SubmittedAudio.Id; setId assigns it without this. because the parameter
     * name differs in case.
     */
    public long Id=0;
    public String status="";
    public String creationDate="";
    public String name="";
    public String emailID="";
    public String socialID="";
    public String gcmRegID ="";
    public String profileImage="";
    /**
     * Held as a free-form String; no date format is parsed or enforced here.
     */
    public String examDate="";
    /**
     * An int here but a String in SubmittedAudio; the default 0 looks the same as an explicitly
     * stored 0.
     */
    public int expBandScore =0;
    /**
     * englishLevel, lookingForEnLevel and examModule are plain ints whose setters store any value
     * without a range check.
     */
    public int englishLevel=0;
    public int lookingForEnLevel=0;
    public int examModule =0;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getSocialID() {
        return socialID;
    }

    public void setSocialID(String socialID) {
        this.socialID = socialID;
    }

    public String getGcmRegID() {
        return gcmRegID;
    }

    public void setGcmRegID(String gcmRegID) {
        this.gcmRegID = gcmRegID;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public int getExpBandScore()
    {
        return expBandScore;
    }

    public void setExpBandScore(int expBandScore) {
        this.expBandScore = expBandScore;
    }

    public int getEnglishLevel() {
        return englishLevel;
    }

    public void setEnglishLevel(int englishLevel) {
        this.englishLevel = englishLevel;
    }

    public int getLookingForEnLevel() {
        return lookingForEnLevel;
    }

    public void setLookingForEnLevel(int lookingForEnLevel) {
        this.lookingForEnLevel = lookingForEnLevel;
    }

    public int getExamModule() {
        return examModule;
    }

    public void setExamModule(int examModule) {
        this.examModule = examModule;
    }
}
