/* Stand-in for the EaseMob chat SDK (2.x): the contact manager. There is no chat server, so every account's
 * contact list and black list are empty; the contact listener is held. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    private final List<String> contacts = new ArrayList<String>();
    private final List<String> blackList = new ArrayList<String>();
    private EMContactListener contactListener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    public synchronized List<String> getContactUserNames() {
        return new ArrayList<String>(contacts);
    }

    public synchronized List<String> getBlackListUsernamesFromServer() {
        return new ArrayList<String>(blackList);
    }
}
