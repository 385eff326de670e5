/*
 * Checks how JsonUtils turns a server reply envelope of Result, MSG_CODE and Data into a
 * JsonUtils.Result, and how ErrorCodeUtils maps a message code to user text. Each test builds its
 * reply with envelope, which carries the payload as a JSON string inside Data. It then parses the
 * reply with the object, array or empty-data reader and checks errorCode, errorMsg and the parsed
 * bean or list.
 */
package com.cylelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvito.www.bean.UpgradeBean;

import java.util.List;

import org.junit.Test;

public class JsonUtilsTest {

    /**
     * A non-null data is quoted with its inner double quotes backslash-escaped, so
     * {"VERSION_CODE":7} becomes "{\"VERSION_CODE\":7}", and null data is written as a bare JSON
     * null. Only double quotes are escaped, so data passed here must not hold backslashes.
     */
    private static String envelope(boolean ok, String code, String data) {
        return "{\"Result\":" + ok + ",\"MSG_CODE\":\"" + code + "\",\"Data\":"
                + (data == null ? "null" : "\"" + data.replace("\"", "\\\"") + "\"") + "}";
    }

    @Test
    public void objectReplyParsesDataStringIntoTheBean() {
        JsonUtils.Result<UpgradeBean> r = JsonUtils.analyzeObjectJson(
                envelope(true, "OK", "{\"VERSION_CODE\":7}"), UpgradeBean.class);
        assertEquals(JsonUtils.Result.OK, r.errorCode);
        assertEquals("操作成功", r.errorMsg);
        // The VERSION_CODE key inside the Data string fills versionCode, so the string is parsed
        // as a second JSON document.
        assertEquals(7, r.getData().versionCode);
    }

    @Test
    public void arrayReplyGivesAListAndAFailedReplyMapsItsCode() {
        JsonUtils.Result<UpgradeBean> list = JsonUtils.analyzeArrayJson(
                envelope(true, "OK", "[{},{}]"), UpgradeBean.class);
        assertEquals(JsonUtils.Result.OK, list.errorCode);
        List<UpgradeBean> rows = list.getDataList();
        // Each empty object in the array gives one bean with default fields, so "[{},{}]" gives
        // two rows.
        assertEquals(2, rows.size());

        JsonUtils.Result<UpgradeBean> failed = JsonUtils.analyzeObjectJson(
                envelope(false, "U_NOT_LOGIN", null), UpgradeBean.class);
        // A false Result marks the reply failed; the message comes from the code's mapping, and
        // the data stays null.
        assertEquals(JsonUtils.Result.FAIL, failed.errorCode);
        assertEquals("登录超时,请重新登录", failed.errorMsg);
        assertNull(failed.getData());
    }

    @Test
    public void dataThatCannotBeParsedIsAnAnalyzeError() {
        JsonUtils.Result<UpgradeBean> bad = JsonUtils.analyzeArrayJson(
                envelope(true, "OK", "{\"not\":\"an array\"}"), UpgradeBean.class);
        assertEquals(JsonUtils.Result.FAIL, bad.errorCode);
        assertEquals(JsonUtils.ANALYZE_ERROR, bad.errorMsg);
        JsonUtils.Result<Object> empty = JsonUtils.analyzeEmptyDataJson(envelope(true, "OK", null));
        assertEquals(JsonUtils.Result.OK, empty.errorCode);
    }

    @Test
    public void unknownCodesReachTheUserVerbatim() {
        assertEquals("用户名或密码错误", ErrorCodeUtils.judge("U_CHECK_VERIFY_FAIL"));
        // A code with no mapping is returned unchanged as the message.
        assertEquals("服务器说的话", ErrorCodeUtils.judge("服务器说的话"));
    }
}
