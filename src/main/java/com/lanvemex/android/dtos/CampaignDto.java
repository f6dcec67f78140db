/*
 * Plain holder for one row of the campaigns list, with every value kept as a string. Only the
 * no-argument constructor exists, so each field stays null until its setter runs.
 */
package com.lanvemex.android.dtos;

/**
 * Summary of one campaign: its latest message and the recipients it was sent to.
 */
public class CampaignDto {

    private String name;
    /**
     * Kept as a string, so it must be parsed before any arithmetic or numeric sort.
     */
    private String count;
    /**
     * Comparing these values as text orders them correctly only if every value has the same fixed
     * format.
     */
    private String lastMessageTime;
    private String route;
    private String lastMessage;
    private String senderId;
    /**
     * Group ids, group names and numbers each arrive as one string, the same shape as the matching
     * campaigns columns.
     */
    private String groupIdList;
    private String groupNameList;
    private String numberList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(String lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getGroupIdList() {
        return groupIdList;
    }

    public void setGroupIdList(String groupIdList) {
        this.groupIdList = groupIdList;
    }

    public String getGroupNameList() {
        return groupNameList;
    }

    public void setGroupNameList(String groupNameList) {
        this.groupNameList = groupNameList;
    }

    public String getNumberList() {
        return numberList;
    }

    public void setNumberList(String numberList) {
        this.numberList = numberList;
    }
}
