/*
 * Turns server response text into typed Result objects. Each analyze method first parses an outer
 * envelope holding a success flag, a message code and a Data string of JSON text, and maps the
 * code to display text through ErrorCodeUtils.judge. On success, it passes Data through a
 * pass-through decode step and parses it a second time into one object or a list. Failures while
 * parsing the inner data become FAIL with ANALYZE_ERROR, but envelope failures are not caught.
 */
package com.cylelio.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Json解析工具
 *
 */
public final class JsonUtils {

    /**
     * 密钥key
     */
    public static final String KEY = "YOUR_KEY_HERE";
    /**
     * 解析失败
     */
    public static final String ANALYZE_ERROR = "解析失败";

    /**
     * Json返回对象
     */
    public static class Result<T> {
        /**
         * 错误码
         */
        public int errorCode;
        /**
         * 提示文本信息
         */
        public String errorMsg;
        /**
         * 解析成功
         */
        public static final int OK = 0x556677;
        /**
         * 解析失败
         */
        public static final int FAIL = 0x556678;

        /**
         * 对象数据
         */
        public Object data;

        /**
         * The cast is unchecked because of erasure, so a type mismatch surfaces as
         * ClassCastException where the caller uses the value, not here.
         */
        public T getData() {
            return (T) data;
        }

        /**
         * analyzeArrayJson stores an ArrayList here; on a result from analyzeObjectJson, this cast
         * throws ClassCastException unless that object is itself a List.
         */
        public List<T> getDataList() {
            return (List<T>) data;
        }
    }

    /**
     * 实体类解析
     *
     * @param jsonStr
     * @param clazz
     * @return
     */

    public static <T> Result<T> analyzeObjectJson(String jsonStr, Class<T> clazz) {
        Result<T> result = new Result<>();
        // Envelope parsing sits outside the try: malformed text throws JsonSyntaxException to the
        // caller, and null or empty input makes Gson return null, so the next line throws
        // NullPointerException; a missing MSG_CODE reaches judge as null and throws there.
        ObjectJson parseJSON = parseJSON(jsonStr, ObjectJson.class);
        // Set before the success check, so a successful response also carries judged text, for
        // example code OK becomes 操作成功.
        result.errorMsg = ErrorCodeUtils.judge(parseJSON.msgCode);
        if (parseJSON.result) {
            result.errorCode = Result.OK;
            try {
                String data = decodeData(parseJSON.objData);
                // A missing Data field gives a null string, which Gson turns into null data while
                // errorCode stays OK.
                T t = parseJSON(data, clazz);
                result.data = t;
            } catch (Exception e) {// 格式转换不通过
                result.errorCode = Result.FAIL;
                result.errorMsg = ANALYZE_ERROR;
            }
        } else {
            result.errorCode = Result.FAIL;
        }
        return result;
    }

    /**
     * Checks only the envelope flag and never reads Data, so data stays null and T is
     * unconstrained.
     */
    public static <T> Result<T> analyzeEmptyDataJson(String jsonStr) {
        Result<T> result = new Result<>();
        ObjectJson parseJSON = parseJSON(jsonStr, ObjectJson.class);
        result.errorMsg = ErrorCodeUtils.judge(parseJSON.msgCode);
        if (parseJSON.result) {
            result.errorCode = Result.OK;
        } else {
            result.errorCode = Result.FAIL;
        }
        return result;
    }

    /**
     * 数组解析
     *
     * @param jsonStr
     * @param clazz
     * @return
     */

    public static <T> Result<T> analyzeArrayJson(String jsonStr,
                                                 Class<T> clazz) {
        Result<T> result = new Result<>();
        ObjectJson parseJSON = parseJSON(jsonStr, ObjectJson.class);
        result.errorMsg = ErrorCodeUtils.judge(parseJSON.msgCode);
        if (parseJSON.result) {
            result.errorCode = Result.OK;
            try {
                String data = decode(parseJSON.objData);
                JsonParser parser = new JsonParser();
                // Throws IllegalStateException when Data is not a JSON array and
                // NullPointerException when Data is absent; both land in the catch below as FAIL.
                JsonArray array = parser.parse(data).getAsJsonArray();
                ArrayList<T> list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JsonElement jsonElement = array.get(i);
                    // Each element is converted on its own; a single element that fails discards
                    // the whole list, and an empty array gives an empty list with OK.
                    T t = new Gson().fromJson(jsonElement, clazz);
                    list.add(t);
                }
                result.data = list;
            } catch (Exception e) {// 格式转换不通过
                result.errorCode = Result.FAIL;
                result.errorMsg = ANALYZE_ERROR;
            }
        } else {
            result.errorCode = Result.FAIL;
        }
        return result;
    }

    /**
     * Json最外层实体
     *
     */
    private static class ObjectJson {
        @SerializedName("Result")
        boolean result;
        @SerializedName("MSG_CODE")
        String msgCode;
        @SerializedName("Data")
        String objData;
        @SerializedName("Key")
        String key;
    }

    /**
     * data内容解码，当前直接返回原内容
     *
     * @param objData data内容
     * @return 解码后的data内容
     */
    private static String decodeData(String objData) {
        return objData;
    }


    private JsonUtils() {
    }

    private static String decode(String objData) {
        return objData;
    }

    /**
     * 解析为对象
     *
     * @param clazz:
     * @return
     */
    public static <T> T parseJSON(String json, Class<T> clazz) {
        Gson gson = new Gson();
        T info = gson.fromJson(json, clazz);
        return info;
    }

    /**
     * 解析为集合
     *
     * @param type:
     * @return
     */
    public static <T> T parseJSONArray(String jsonArr, Type type) {
        // The Type can carry generic arguments such as a List element type, which a Class cannot;
        // T is inferred from the caller's assignment without any check.
        Gson gson = new Gson();
        T infos = gson.fromJson(jsonArr, type);
        return infos;
    }
}
