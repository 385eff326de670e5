/*
 * PCDUtils.init is run on a bare Application with ActiveAndroid set up by hand, and the test polls
 * the database because the data arrive in the background. The stored province of two cities and
 * the districts kept for Hangzhou are then checked, and a second init must leave the count of
 * cities unchanged.
 */
package com.belbevel.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.garvito.www.bean.AttributeBean;
import com.garvito.www.bean.CityBean;
import com.garvito.www.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PCDUtilsTest {

    @Test
    public void initStoresTheAssetsProvincesCitiesAndDistricts() throws Exception {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        PCDUtils.init(RuntimeEnvironment.getApplication());
        // The wait ends once any district row exists or after 10 s; on a timeout the lookups below
        // find nothing and the assertions fail.
        long end = System.currentTimeMillis() + 10000;
        while (DBUtils.getInstance().getList(AttributeBean.class, "", "").isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("浙江", DBUtils.getInstance().getSingle(CityBean.class, "city=?", "杭州").province);
        assertEquals("广东", DBUtils.getInstance().getSingle(CityBean.class, "city=?", "深圳").province);
        List<String> districts = new ArrayList<String>();
        for (AttributeBean a : DBUtils.getInstance().getList(AttributeBean.class, "city=?", "杭州")) {
            assertEquals("浙江", a.province);
            districts.add(a.attribute);
        }
        assertTrue(districts.toString(), districts.contains("西湖") && districts.contains("滨江"));
        // The count before the second init, to be compared with the count after it.
        int cities = DBUtils.getInstance().getList(CityBean.class, "", "").size();

        // a second init finds the data and adds nothing
        PCDUtils.init(RuntimeEnvironment.getApplication());
        // Any rows the second init might add in the background must appear within these 300 ms for
        // the count check to catch them.
        Thread.sleep(300);
        assertEquals(cities, DBUtils.getInstance().getList(CityBean.class, "", "").size());
    }
}
