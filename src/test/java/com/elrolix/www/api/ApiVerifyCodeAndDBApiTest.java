/*
 * Checks two parts of Api and DBApi under Robolectric with the test application. The first is the
 * VerifyCode entry that createHttpRequestMap adds to a request, recomputed here from the
 * server-adjusted clock. The second is the encrypted storage of the login account and password in
 * the user_path preferences.
 */
package com.elrolix.www.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrolix.www.basic.TestAppCustomerApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestAppCustomerApplication.class)
public class ApiVerifyCodeAndDBApiTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** MD5 of the 10-second bucket, upper case, characters 2-3 swapped with 6-7. */
    private static String code(long bucket) throws Exception {
        // Hashes the decimal text of the bucket number, then formats the 16-byte digest as 32
        // zero-padded hex digits, so a leading zero byte is not lost.
        byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(bucket).getBytes("UTF-8"));
        String h = String.format("%032x", new BigInteger(1, d)).toUpperCase(Locale.ROOT);
        // For a hash starting ABCDEFGH, the pairs CD and GH change places, giving ABGHEFCD
        // followed by the rest; the length stays 32.
        return h.substring(0, 2) + h.substring(6, 8) + h.substring(4, 6) + h.substring(2, 4) + h.substring(8);
    }

    @Test
    public void requestMapCarriesTheVerifyCodeOfTheServerTimeBucket() throws Exception {
        long offset = 123456789L;
        // The stored server time offset is added to the local clock before bucketing.
        DBApi.getInstance().setServerTime(context, offset);
        HashMap<String, Object> json = new HashMap<String, Object>();
        json.put("USER_CODE", "13812345678");
        // The bucket is read before and after the call because a 10-second boundary may pass
        // during it. With this offset and a clock of 1000000000000 ms the bucket is 1000123456789
        // / 10000 = 100012345.
        long before = (System.currentTimeMillis() + offset) / 10000;
        Map<String, String> map = Api.getInstance().createHttpRequestMap(json);
        long after = (System.currentTimeMillis() + offset) / 10000;
        String verifyCode = map.get("VerifyCode");
        assertEquals(32, verifyCode.length());
        assertTrue(verifyCode, verifyCode.equals(code(before)) || verifyCode.equals(code(after)));
    }

    @Test
    public void accountAndPasswordAreKeptEncryptedAndReadBack() {
        DBApi db = DBApi.getInstance();
        db.saveLoginAccount(context, "13812345678");
        db.savePassword(context, "abc12345");
        // Reads the raw stored strings to show that neither holds the plain value.
        String storedAccount = context.getSharedPreferences("user_path", Context.MODE_PRIVATE)
                .getString("user_account", null);
        String storedPassword = context.getSharedPreferences("user_path", Context.MODE_PRIVATE)
                .getString("user_password", null);
        assertFalse(storedAccount.contains("13812345678"));
        assertFalse(storedPassword.contains("abc12345"));
        assertEquals("13812345678", db.getLoginAccount(context));
        assertEquals("abc12345", db.getLoginPassword(context));
        // clearPassword empties only the password; the account is still read back afterwards.
        db.clearPassword(context);
        // A cleared password reads back as an empty string, not null.
        assertEquals("", db.getLoginPassword(context));
        assertEquals("13812345678", db.getLoginAccount(context));
    }
}
