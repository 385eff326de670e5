/* Stand-in for the EaseMob chat SDK (2.x): the contact manager. There is no chat server: each account's contacts
 * are those deliverContactAdded gave it (none at first), its black list is empty, and the contact listener is held. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    private final Map<String, List<String>> contactsByUser = new HashMap<String, List<String>>();
    private final List<String> blackList = new ArrayList<String>();
    private EMContactListener contactListener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    public synchronized List<String> getContactUserNames() {
        List<String> contacts = contactsByUser.get(EMChatManager.getInstance().getCurrentUser());
        return contacts == null ? new ArrayList<String>() : new ArrayList<String>(contacts);
    }

    public synchronized List<String> getBlackListUsernamesFromServer() {
        return new ArrayList<String>(blackList);
    }

    /** Plays the chat service: these users became contacts of the logged-in user, and the contact listener hears it. */
    public void deliverContactAdded(List<String> usernames) {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        synchronized (this) {
            List<String> contacts = contactsByUser.get(user);
            if (contacts == null) {
                contacts = new ArrayList<String>();
                contactsByUser.put(user, contacts);
            }
            contacts.addAll(usernames);
        }
        if (contactListener != null) {
            contactListener.onContactAdded(usernames);
        }
    }
}
