/* Stand-in for the EaseMob chat SDK (2.x): a chat group. */
package com.easemob.chat;

public class EMGroup {
    private final String groupId;

    public EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
