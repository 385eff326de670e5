/*
 * Checks how the screen for joining a merged load shows a departure date sent in the server's
 * "/Date(ms)/" form: a bean is parsed with Gson, handed over in the MERGER_ORDER extra, and the
 * date field is read once the activity is set up.
 */
package com.belbevel.www;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.garvito.www.bean.AttempterBean;
import com.google.gson.Gson;
import com.elrolix.www.basic.TestAppCustomerApplication;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The server's "/Date(ms)/" departure date as the join-a-merged-load form shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestAppCustomerApplication.class)
public class ApplyAddMergerOrderDateTest {

    @Test
    public void departureDateIsShownAsYearMonthDay() {
        Calendar c = Calendar.getInstance();
        // Calendar.set leaves the milliseconds at their current value. That does no harm here,
        // because the assertion reads only the date.
        c.set(2015, Calendar.MARCH, 7, 12, 30, 0);
        // The JSON uses single quotes, which Gson's fromJson(String) accepts because it reads
        // leniently. DELIVERY_TIME wraps the epoch milliseconds of c in the "/Date(...)/" form.
        AttempterBean merged = new Gson().fromJson("{'ATTEMPER_NO':'M1','GOODS_TYPE':'WEIGHT',"
                + "'CONSIGNOR_CITY':'杭州','CONSIGNEE_CITY':'上海','DELIVERY_TIME':'/Date("
                + c.getTimeInMillis() + ")/'}", AttempterBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyAddMergerOrder.class)
                .putExtra("MERGER_ORDER", merged);
        ApplyAddMergerOrder activity = Robolectric.buildActivity(ApplyAddMergerOrder.class, intent).setup().get();
        // Both the month and the day are zero-padded, so March 7 reads 03 and 07.
        assertEquals("2015年03月07日", ((TextView) activity.findViewById(R.id.tv_deparuetime)).getText().toString());
    }
}
