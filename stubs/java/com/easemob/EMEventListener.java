/* Stand-in for the EaseMob chat SDK (2.x): receives the events of incoming messages (EMChatManager.registerEventListener). */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
