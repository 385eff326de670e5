/* Stand-in for the EaseMob chat SDK (2.x): contact events (only contacts added arrive, through EMContactManager.deliverContactAdded). */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {
    void onContactAdded(List<String> usernameList);

    void onContactDeleted(List<String> usernameList);

    void onContactInvited(String username, String reason);

    void onContactAgreed(String username);

    void onContactRefused(String username);
}
