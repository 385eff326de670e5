/*
 * Checks the forgotten-password form's validation by filling its fields and reading the toast that
 * a submit click produces. Each submit call builds a new activity under
 * TestAppCustomerApplication, so no state carries from one case to the next. A null toast means
 * every check passed and no error was shown.
 */
package com.belbevel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.elrolix.www.basic.TestAppCustomerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The phone and password rules as the forgotten-password form applies them on submit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestAppCustomerApplication.class)
public class ForgetPassRulesTest {

    private static String submit(String phone, String password) {
        ForgetPassActivity activity = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        // Reset after setup, so a toast from creating the activity can't be taken for the submit's
        // result.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.ed_username)).setText(phone);
        ((EditText) activity.findViewById(R.id.edit_new_password)).setText("1234");
        ((EditText) activity.findViewById(R.id.edit_makesure_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.ed_surepassword)).setText(password);
        // The second field gets a fixed value; the password under test goes into both of the
        // fields after it.
        activity.findViewById(R.id.tv_commit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneMustBeAnElevenDigitMobileNumber() {
        // Eleven digits but starting with 12 fails; the next number has only ten digits; 138 with
        // eleven digits passes.
        assertEquals("请输入正确的手机号码", submit("12345678901", "abc12345"));
        assertEquals("请输入正确的手机号码", submit("1381234567", "abc12345"));
        assertNull(submit("13812345678", "abc12345"));
    }

    @Test
    public void passwordMustBeSixToSixteenLettersAndDigits() {
        // abc12 has five characters, abc 12345 contains a space and the third has seventeen
        // characters, so each breaks a different part of the rule. Abc123 shows that upper-case
        // letters are accepted.
        assertEquals("密码须为6-16位字母和数字", submit("13812345678", "abc12"));
        assertEquals("密码须为6-16位字母和数字", submit("13812345678", "abc 12345"));
        assertEquals("密码须为6-16位字母和数字", submit("13812345678", "abcdefgh123456789"));
        assertNull(submit("13812345678", "Abc123"));
    }
}
