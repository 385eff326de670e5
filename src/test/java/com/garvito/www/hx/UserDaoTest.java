/*
 * Checks that UserDao stores contacts parsed by Gson and that BasicActivity.getLoginUser returns
 * the stored contact whose user code matches the login account saved in DBApi. It also checks that
 * saving a changed contact replaces it, and that deleting by chat id removes it from lookup by
 * user code.
 */
package com.garvito.www.hx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belbevel.www.ChatHistoryActivity;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.elrolix.www.basic.TestAppCustomerApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestAppCustomerApplication.class)
public class UserDaoTest {

    @Test
    public void savedUserIsTheLoginUserOfTheSavedAccountAndASaveReplacesIt() {
        Application app = RuntimeEnvironment.getApplication();
        UserDao dao = new UserDao(app);
        // as getuserinfo answers it and LoginActivity stores it
        dao.saveContact(new Gson().fromJson("{'EM_UID':'em01','USER_CODE':'13800000001','USER_NAME':'张三',"
                + "'LOGO':'img/a.jpg','MOBILEPHONE':'13800000001','COLLECTION_DRIVER':'D1,D2'}", User.class));
        // A second contact with only ids shows that the login user is picked by account, not by
        // being saved first.
        dao.saveContact(new Gson().fromJson("{'EM_UID':'em02','USER_CODE':'13800000002'}", User.class));
        // The account saved here decides which stored contact getLoginUser returns.
        DBApi.getInstance().saveLoginAccount(app, "13800000001");

        // The activity is built but not taken through its lifecycle; getLoginUser is called on it
        // directly.
        BasicActivity activity = Robolectric.buildActivity(ChatHistoryActivity.class).get();
        User user = activity.getLoginUser();
        // getUsername returns the EM_UID value, while USER_NAME comes back as the nick.
        assertEquals("em01", user.getUsername());
        assertEquals("张三", user.getNick());
        assertEquals("img/a.jpg", user.getAvatar());
        assertEquals("D1,D2", user.getCollectionDriver());

        user.setNick("李四");
        // Saving the same contact again replaces its stored data, so a fresh getLoginUser sees the
        // new nick.
        dao.saveContact(user);
        assertEquals("李四", activity.getLoginUser().getNick());
        // A contact saved without USER_NAME reads back with an empty nick, not null.
        assertEquals("", dao.getContact("em02").getNick());
        dao.deleteContact("em02");
        // After deleting by chat id, the lookup by user code finds nothing and returns null.
        assertNull(dao.getContactByUserCode("13800000002"));
    }
}
