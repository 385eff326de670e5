/*
 * Checks how HXSDKHelper, AppCustomerApplication and DBApi react to the chat client's login,
 * logout and incoming messages, and to the user being taken offline. The recorder callbacks append
 * to the calls list, so the order and count of results can be checked. Effects are observed
 * through Robolectric: a broadcast intent for a new message, and the started activity and latest
 * dialog when the user goes offline.
 */
package com.garvito.www.hx.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belbevel.www.MainActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.AppCustomerApplication;
import com.elrolix.www.basic.TestAppCustomerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestAppCustomerApplication.class)
public class HXSDKHelperTest {

    /**
     * JUnit makes a new instance for each test, so entries from one test never show up in another.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Records the name on success and the name plus " error" on failure; progress is ignored.
     */
    private EMCallBack recorder(final String name) {
        return new EMCallBack() {
            @Override
            public void onSuccess() {
                calls.add(name);
            }

            @Override
            public void onError(int code, String message) {
                calls.add(name + " error");
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        };
    }

    @Test
    public void loginStateFollowsChatLoginAndLogout() {
        HXSDKHelper helper = HXSDKHelper.getInstance();
        // Before any chat login the helper reports not logged in.
        assertFalse(helper.isLogined());

        // what LoginActivity.chatLogin does once the chat login succeeds
        EMChatManager.getInstance().login("em01", "e14fcd72fc01736928c70c08a0328de5", new EMCallBack() {
            @Override
            public void onSuccess() {
                // The success callback stores the chat name and password in the application, as
                // the login screen does.
                AppCustomerApplication.setUserName("em01");
                AppCustomerApplication.setPassword("e14fcd72fc01736928c70c08a0328de5");
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The test expects the callback to have run by the time login returns, so both checks
        // follow directly.
        assertTrue(helper.isLogined());
        assertEquals("em01", AppCustomerApplication.getUserName());

        AppCustomerApplication.logout(recorder("logout"));
        // Logout reports success once through the given callback.
        assertEquals("[logout]", calls.toString());
        assertFalse(helper.isLogined());
        // After logout the chat manager has no current user.
        assertNull(EMChatManager.getInstance().getCurrentUser());
        // logout accepts a null callback.
        AppCustomerApplication.logout(null);
        // An empty name and password make the login fail, so " error" is recorded after the
        // earlier logout entry.
        EMChatManager.getInstance().login("", "", recorder("login"));
        assertEquals("[logout, login error]", calls.toString());
    }

    @Test
    public void incomingChatMessageIsStoredAndRaisesTheChatDot() {
        Application app = RuntimeEnvironment.getApplication();
        EMChatManager.getInstance().login("em01", "pw", recorder("login"));
        // Registers the helper for received events; the message is delivered after this so the
        // helper sees it.
        HXSDKHelper.getInstance().notifyForRecevingEvents();
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("em02");
        message.addBody(new TextMessageBody("你好"));
        // Hands the message to the chat manager as if it had arrived from em02.
        EMChatManager.getInstance().deliverMessage(message);

        // The message is stored in em02's conversation and counted as unread.
        assertEquals(1, EMChatManager.getInstance().getConversation("em02").getUnreadMsgCount());
        boolean dot = false;
        // Any broadcast with action notification_new_chat_msg counts, wherever it falls among
        // other broadcasts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            dot |= "notification_new_chat_msg".equals(intent.getAction());
        }
        assertTrue(dot);
    }

    @Test
    public void userOfflineBringsUpMainActivityWithConflict() {
        Application app = RuntimeEnvironment.getApplication();
        // Going offline starts MainActivity with the conflict extra set to true.
        DBApi.getInstance().notifyUserOffline();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("conflict", false));

        // MainActivity (singleTask) takes the intent: the conflict is kept and its dialog shown
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is set up first, so the intent reaches it through newIntent rather than at
        // creation.
        main.newIntent(intent);
        // The conflict flag is read back through DBApi with the application context.
        assertTrue(DBApi.getInstance().isConflict(app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
