/*
 * Checks the JSON text that ApiHelper.createJson and createJsonArray write for request maps. The
 * output uses single quotes and writes numbers and booleans bare. It escapes quotes, backslashes
 * and newlines inside strings, turns nested maps and lists into objects and arrays, and leaves out
 * null values. Gson's lenient parser confirms that the text reads back to the same values.
 */
package com.elrolix.www.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ApiHelperTest {

    @Test
    public void createJsonQuotesStringsAndEscapesQuotesAndBackslashes() {
        // A LinkedHashMap keeps insertion order, so the expected string can fix the key order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("NAME", "O'Neil\\x");
        map.put("PAGE", 2);
        map.put("IS_HEAVY", true);
        map.put("WEIGHT", 1.5d);
        map.put("REMARK", "上午\n送达");
        String json = ApiHelper.createJson(map);
        // Inside single-quoted strings the apostrophe becomes \' and the backslash \\, and the
        // newline becomes the two characters \n; PAGE, IS_HEAVY and WEIGHT appear unquoted.
        assertEquals("{'NAME':'O\\'Neil\\\\x','PAGE':2,'IS_HEAVY':true,'WEIGHT':1.5,'REMARK':'上午\\n送达'}", json);
        // the server reads it leniently, as Gson does
        JsonObject parsed = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("O'Neil\\x", parsed.get("NAME").getAsString());
        assertEquals(2, parsed.get("PAGE").getAsInt());
        assertEquals("上午\n送达", parsed.get("REMARK").getAsString());
    }

    @Test
    public void createJsonWritesListsAsArraysAndEmptyMapsAsBraces() {
        // HashMap order doesn't matter here because each map holds at most one key.
        Map<String, Object> row = new HashMap<>();
        row.put("CITY", "杭州");
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(row);
        rows.add(new HashMap<String, Object>());
        Map<String, Object> map = new HashMap<>();
        map.put("LIST", rows);
        // The list holds a one-key row and an empty row, giving an array of one object and {}.
        assertEquals("{'LIST':[{'CITY':'杭州'},{}]}", ApiHelper.createJson(map));
        assertEquals("{}", ApiHelper.createJson(new HashMap<String, Object>()));
        // An empty list gives [] from createJsonArray.
        assertEquals("[]", ApiHelper.createJsonArray(new ArrayList<Map<String, Object>>()));
    }

    @Test
    public void createJsonKeepsLongFloatAndNestedMapsAndWritesListsOfPlainValues() {
        Map<String, Object> from = new LinkedHashMap<>();
        from.put("CITY", "杭州");
        Map<String, Object> map = new LinkedHashMap<>();
        // 12345678901 is above the int range, so the expected text shows a long written in full;
        // the float 1.5 is written as 1.5.
        map.put("ID", 12345678901L);
        map.put("RATE", 1.5f);
        map.put("FROM", from);
        // A list of plain values becomes an array with strings quoted and escaped and numbers
        // bare.
        map.put("CODES", Arrays.asList("O'1", 2));
        assertEquals("{'ID':12345678901,'RATE':1.5,'FROM':{'CITY':'杭州'},'CODES':['O\\'1',2]}", ApiHelper.createJson(map));
    }

    @Test
    public void aMapWithNothingWrittenIsEmptyBracesAlsoInAList() {
        // a null value is left out: the server reads a missing key as null
        Map<String, Object> none = new HashMap<>();
        none.put("REMARK", null);
        // A map whose only value is null writes no key and comes out as {}.
        assertEquals("{}", ApiHelper.createJson(none));
        Map<String, Object> map = new HashMap<>();
        map.put("LIST", Arrays.asList(none, none));
        // The same holds for each such map inside a list, giving [{},{}].
        assertEquals("{'LIST':[{},{}]}", ApiHelper.createJson(map));
    }
}
