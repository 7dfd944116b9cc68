/*
 * Holds one record with a long Id and eight String fields, all defaulting to 0 or empty, exposed
 * both as public fields and through accessor pairs.
 */
package com.dravovo.englishspeaking.model;

public class SubmittedAudio
{
    /**
     * Field names mix capitalised forms (Id, UserId, Status, Comment) with camel case, and the
     * accessor names hide this difference.
     */
    public long Id=0;
    /**
     * expbandScore is a String here, while UserInfo keeps expBandScore as an int, so moving a
     * value between the two needs parsing or formatting.
     */
    public String UserId="",Status="",creationDate="",audioUrl="",expbandScore="",Comment="",teacherID="",audioTitle="";

    public long getId() {
        return Id;
    }

    public String getUserId() {
        return UserId;
    }

    public String getStatus() {
        return Status;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getExpbandScore() {
        return expbandScore;
    }

    public String getComment() {
        return Comment;
    }

    public String getTeacherID() {
        return teacherID;
    }

    /**
     * Id = id needs no this. because Java names are case-sensitive; renaming the parameter to Id
     * would make the line assign the parameter to itself and leave the field unchanged.
     */
    public void setId(long id) {
        Id = id;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setAudioUrl(String audioUrl)
    {
        this.audioUrl = audioUrl;
    }

    public void setExpbandScore(String expbandScore) {
        this.expbandScore = expbandScore;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public void setTeacherID(String teacherID) {
        this.teacherID = teacherID;
    }
}
