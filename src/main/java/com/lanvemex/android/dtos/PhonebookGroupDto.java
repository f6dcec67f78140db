/*
 * Holds the three group columns that phonebook rows carry, group_id, group_name and group_count,
 * without any contact fields. Every value is a string, so groupCount must be parsed before it can
 * be used as a number.
 */
package com.lanvemex.android.dtos;

/**
 * A phonebook group with its contact count.
 */
public class PhonebookGroupDto {

    private String groupId;
    private String groupName;
    private String groupCount;

    public PhonebookGroupDto() {
    }

    /**
     * Takes its arguments in the same order as the group columns of the phonebook table.
     */
    public PhonebookGroupDto(String groupId, String groupName, String groupCount) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupCount = groupCount;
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
