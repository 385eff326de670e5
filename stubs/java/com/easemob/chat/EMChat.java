/* Stand-in for the EaseMob chat SDK (2.x): setAppInited tells the SDK the app is ready for events; until then
 * incoming-message events are held back (EMChatManager). */
package com.easemob.chat;

public class EMChat {
    private static final EMChat instance = new EMChat();
    private volatile boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    public void setAppInited() {
        appInited = true;
        EMChatManager.getInstance().flushEvents();
    }

    boolean isAppInited() {
        return appInited;
    }
}
