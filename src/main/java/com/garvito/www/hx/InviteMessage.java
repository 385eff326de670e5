package com.garvito.www.hx;

/**
 * A friend or group invitation (or application) kept by InviteMessgeDao.
 */
public class InviteMessage {
	String from;
	String fromName;
	String groupId;
	String groupName;
	String reason;
	long time;
	InviteMesageStatus status;

	public enum InviteMesageStatus {
		/** invited to be a friend */
		BEINVITEED,
		/** a friend request was agreed */
		BEAGREED,
		/** someone applies to join a group */
		BEAPPLYED
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
