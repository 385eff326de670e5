package com.elrolix.www.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ApiHelperTest {

    @Test
    public void createJsonQuotesStringsAndEscapesQuotesAndBackslashes() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("NAME", "O'Neil\\x");
        map.put("PAGE", 2);
        map.put("IS_HEAVY", true);
        map.put("WEIGHT", 1.5d);
        String json = ApiHelper.createJson(map);
        assertEquals("{'NAME':'O\\'Neil\\\\x','PAGE':2,'IS_HEAVY':true,'WEIGHT':1.5}", json);
        // the server reads it leniently, as Gson does
        JsonObject parsed = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("O'Neil\\x", parsed.get("NAME").getAsString());
        assertEquals(2, parsed.get("PAGE").getAsInt());
    }

    @Test
    public void createJsonWritesListsAsArraysAndEmptyMapsAsBraces() {
        Map<String, Object> row = new HashMap<>();
        row.put("CITY", "杭州");
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(row);
        rows.add(new HashMap<String, Object>());
        Map<String, Object> map = new HashMap<>();
        map.put("LIST", rows);
        assertEquals("{'LIST':[{'CITY':'杭州'},{}]}", ApiHelper.createJson(map));
        assertEquals("{}", ApiHelper.createJson(new HashMap<String, Object>()));
        assertEquals("[]", ApiHelper.createJsonArray(new ArrayList<Map<String, Object>>()));
    }
}
