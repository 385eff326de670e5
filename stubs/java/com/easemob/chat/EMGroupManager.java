/* Stand-in for the EaseMob chat SDK (2.x): the group manager. There is no chat server, so the group list is
 * empty; group change listeners are held. */
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final List<EMGroup> groups = new CopyOnWriteArrayList<EMGroup>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Loads the logged-in user's groups; fails when nobody is logged in. */
    public void loadAllGroups() {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new IllegalStateException("not logged in");
        }
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>(groups);
    }

    public List<EMGroup> getGroupsFromServer() {
        return getAllGroups();
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }
}
