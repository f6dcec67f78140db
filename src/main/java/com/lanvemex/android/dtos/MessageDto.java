/*
 * Mirrors one campaigns row field for field, with names copied from the column names. The
 * eleven-argument constructor takes the values in column order; the no-argument constructor leaves
 * them null for the setters.
 */
package com.lanvemex.android.dtos;

/**
 * One message of a campaign, as stored in the campaigns table and sent to the gateway.
 */
public class MessageDto {

    private String campaign_name;
    private String group_name_list;
    private String group_id_list;
    /**
     * The campaign's recipient numbers held in one string, as the number_list column stores them.
     */
    private String number_list;
    private String sender_id;
    private String route;
    /**
     * The only field whose name differs from its column: the column is request_id, without the
     * trailing underscore, so code that maps rows by name has to pair these two by hand.
     */
    private String request_id_;
    private String message_text;
    private String type_of_message;
    /**
     * Plain text. CommonClass.formatDateTime turns text in its pattern into milliseconds and gives
     * 0 for anything else.
     */
    private String schedule_time;
    private String time;

    public MessageDto() {
    }

    /**
     * Eleven String arguments in the column order of campaigns, leaving out _id, which the
     * database assigns. Swapping two arguments still compiles and stores each value in the wrong
     * column.
     */
    public MessageDto(String campaign_name, String group_name_list, String group_id_list, String number_list, String sender_id, String route, String request_id_, String message_text, String type_of_message, String schedule_time, String time) {
        this.campaign_name = campaign_name;
        this.group_name_list = group_name_list;
        this.group_id_list = group_id_list;
        this.number_list = number_list;
        this.sender_id = sender_id;
        this.route = route;
        this.request_id_ = request_id_;
        this.message_text = message_text;
        this.type_of_message = type_of_message;
        this.schedule_time = schedule_time;
        this.time = time;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public void setCampaign_name(String campaign_name) {
        this.campaign_name = campaign_name;
    }

    public String getGroup_name_list() {
        return group_name_list;
    }

    public void setGroup_name_list(String group_name_list) {
        this.group_name_list = group_name_list;
    }

    public String getGroup_id_list() {
        return group_id_list;
    }

    public void setGroup_id_list(String group_id_list) {
        this.group_id_list = group_id_list;
    }

    public String getNumber_list() {
        return number_list;
    }

    public void setNumber_list(String number_list) {
        this.number_list = number_list;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRequest_id_() {
        return request_id_;
    }

    public void setRequest_id_(String request_id_) {
        this.request_id_ = request_id_;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public String getType_of_message() {
        return type_of_message;
    }

    public void setType_of_message(String type_of_message) {
        this.type_of_message = type_of_message;
    }

    public String getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(String schedule_time) {
        this.schedule_time = schedule_time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
