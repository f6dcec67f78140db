/*
 * Holds one phonebook row in string form. The constructor takes the table's six columns in their
 * stored order, and the group fields repeat on every contact row of a group.
 */
package com.lanvemex.android.dtos;

/**
 * One contact of a phonebook group; an empty group is kept as one row with null contact fields.
 */
public class PhonebookDto {

    private String contactId;
    private String contactName;
    /**
     * ContactListAdapter puts a "+" in front of this value when it shows the number.
     */
    private String contactNumber;
    private String groupId;
    private String groupName;
    /**
     * The group's size as a string, carried on each contact row; every row of one group must hold
     * the same value for the rows to agree.
     */
    private String groupCount;

    /**
     * Leaves every field null, the same state an empty group's contact fields keep.
     */
    public PhonebookDto() {
    }

    public PhonebookDto(String contactId, String contactName, String contactNumber, String groupId, String groupName, String groupCount) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupCount = groupCount;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }
}
