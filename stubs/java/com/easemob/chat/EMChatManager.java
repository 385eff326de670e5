/* Stand-in for the EaseMob chat SDK (2.x): the chat manager. There is no chat server: login succeeds for any
 * non-empty user and password and logout clears the current user, both answering at once through their callbacks;
 * sent messages are kept in memory in their conversation (per user) and reported sent. Nothing arrives from outside
 * except through deliverMessage and deliverConnectionConflict, which play the service's part (tests, tools). */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, Hashtable<String, EMConversation>> conversationsByUser =
            new HashMap<String, Hashtable<String, EMConversation>>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
    private final List<EMNotifierEvent> heldEvents = new ArrayList<EMNotifierEvent>();
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            callback.onError(EMError.INVALID_PASSWORD_USERNAME, "invalid user name or password");
            return;
        }
        currentUser = username;
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** A listener added while logged in is told at once that the connection is up. */
    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
        if (currentUser != null) {
            listener.onConnected();
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerEventListener(EMEventListener listener) {
        eventListeners.add(listener);
    }

    /** Loads the logged-in user's conversations; fails when nobody is logged in. */
    public void loadAllConversations() {
        if (currentUser == null) {
            throw new IllegalStateException("not logged in");
        }
        conversations();
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<String, EMConversation>(conversations());
    }

    public synchronized EMConversation getConversation(String username) {
        return conversation(username, EMConversation.EMConversationType.Chat);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized void saveMessage(EMMessage msg) {
        conversation(msg.conversationId(), msg.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat).addMessage(msg);
    }

    public void sendMessage(EMMessage msg, EMCallBack callback) {
        String user = currentUser;
        if (user == null) {
            callback.onError(EMError.UNABLE_CONNECT_TO_SERVER, "not logged in");
            return;
        }
        msg.setFrom(user);
        saveMessage(msg);
        callback.onSuccess();
    }

    /**
     * Plays the chat service: delivers an incoming message to the logged-in user. A text message is saved in its
     * conversation; the event listeners hear EventNewMessage or, for a CMD message, EventNewCMDMessage (a CMD
     * message is not saved). Events are held back until EMChat.setAppInited().
     */
    public void deliverMessage(EMMessage msg) {
        if (currentUser == null) {
            return;
        }
        msg.direct = EMMessage.Direct.RECEIVE;
        EMNotifierEvent.Event kind = EMNotifierEvent.Event.EventNewCMDMessage;
        if (msg.getType() != EMMessage.Type.CMD) {
            saveMessage(msg);
            kind = EMNotifierEvent.Event.EventNewMessage;
        }
        synchronized (heldEvents) {
            heldEvents.add(new EMNotifierEvent(kind, msg));
        }
        if (EMChat.getInstance().isAppInited()) {
            flushEvents();
        }
    }

    /** Plays the chat service: the account logged in elsewhere, so this client is logged out and told so. */
    public void deliverConnectionConflict() {
        currentUser = null;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(EMError.CONNECTION_CONFLICT);
        }
    }

    void flushEvents() {
        List<EMNotifierEvent> events;
        synchronized (heldEvents) {
            events = new ArrayList<EMNotifierEvent>(heldEvents);
            heldEvents.clear();
        }
        for (EMNotifierEvent event : events) {
            for (EMEventListener listener : eventListeners) {
                listener.onEvent(event);
            }
        }
    }

    private Hashtable<String, EMConversation> conversations() {
        String user = currentUser;
        if (user == null) {
            return new Hashtable<String, EMConversation>();
        }
        Hashtable<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new Hashtable<String, EMConversation>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    private EMConversation conversation(String username, EMConversation.EMConversationType type) {
        Hashtable<String, EMConversation> conversations = conversations();
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, type);
            conversations.put(username, conversation);
        }
        return conversation;
    }
}
