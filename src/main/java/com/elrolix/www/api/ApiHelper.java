/*
 * Builds JSON-like text by hand from maps and lists, with keys and string values wrapped in single
 * quotes. createJson walks a map and createJsonArray walks a list, and each calls the other for
 * nested lists and maps, so a tree of them becomes one string. String values are escaped for
 * backslash, single quote, newline, carriage return and tab. Map values of any type not handled,
 * such as null, are left out, and entries follow the map's own iteration order.
 */
package com.elrolix.www.api;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiHelper {
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ApiHelper(){
	}

	/**
	 * 创建json字符串
	 * @param map
	 * @return
	 */
	public static <T extends Map<String, Object>> String createJson(T map) {
		StringBuffer data = new StringBuffer("{");
		// An empty map returns "{}" without building anything.
		if (!map.isEmpty()) {
			Set<String> keySet = map.keySet();
			for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				Object value = map.get(key);
				if (value instanceof String) {
					// Backslashes are doubled before quotes are escaped, so the backslash added
					// for a quote is not doubled again: it's becomes 'it\'s', while the reverse
					// order would give it\\'s and close the quote early.
					if(((String) value).contains("\\")){
						value = ((String)value).replace("\\", "\\\\");
					}
					if(((String) value).contains("'")){
						value = ((String)value).replace("'", "\\'");
					}
					value = ((String)value).replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
					data.append("'").append(key).append("':'") .append((String)value) .append("',");
				}else if(value instanceof Integer){
					data.append("'").append(key).append("':").append((Integer)value).append(",");
				}else if(value instanceof Boolean){
					data.append("'").append(key).append("':").append((Boolean)value).append(",");
                }else if(value instanceof Number) {
                    data.append("'").append(key).append("':").append(value).append(",");
				}else if(value instanceof List<?>) {
					// Nested lists and maps recurse through unchecked casts, so their element
					// types are not verified here.
					data.append("'").append(key).append("':").append(createJsonArray((List<T>)value)).append( ",");
				}else if(value instanceof Map<?, ?>) {
					data.append("'").append(key).append("':").append(createJson((T)value)).append(",");
				}
			}
			// Every written entry ends in a comma, so the last one is cut; if every value was
			// skipped the buffer is only "{" and the result is "{}".
			String json = data.charAt(data.length() - 1) == ',' ? data.substring(0, data.length() - 1) : data.toString();
			return json + "}"; 
		}else {
			return "{}";
		}
	}
	
	/**
	 * 创建json数组
	 * @param list
	 * @return
	 */
	public static <T extends Map<String, Object>> String createJsonArray(List<T> list) {
		StringBuffer data = new StringBuffer( "[");
		if (list.size() != 0) {
			for(int i=0;i<list.size();i++){ 
	            Object element = list.get(i);
	            // Non-map elements take this branch, and every other element is treated as a map.
	            if (!(element instanceof Map<?, ?>)) {
	                // a plain value (a list of strings or numbers), written as the maps' values are
	                data.append(element instanceof String ? "'" + ((String) element).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "'" : element).append(",");
	                continue;
	            }
	            Map<String, Object> map = (Map<String, Object>) element;
	            if(map.isEmpty()){
	                data.append("{},");
	                continue;
	            }
	            data.append("{");
	            Set<String> keySet = map.keySet();
				// Entries follow the same rules as in createJson, so a change to one copy needs
				// the same change in the other.
				for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
					String key = iterator.next();
					Object value = map.get(key);
					if (value instanceof String) {
						if(((String) value).contains("\\")){
							value = ((String)value).replace("\\", "\\\\");
						}
						if(((String) value).contains("'")){
							value = ((String)value).replace("'", "\\'");
						}
						value = ((String)value).replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
						data.append("'").append(key).append("':'") .append((String)value) .append("',");
					}else if(value instanceof Integer){
						data.append("'").append(key).append("':").append((Integer)value).append(",");
					}else if(value instanceof Boolean){
						data.append("'").append(key).append("':").append((Boolean)value).append(",");
                    }else if(value instanceof Number) {
                        data.append("'").append(key).append("':").append(value).append(",");
					}else if(value instanceof List<?>) {
						data.append("'").append(key).append("':").append(createJsonArray((List<T>)value)).append(",");
					}else if(value instanceof Map<?, ?>) {
						data.append("'").append(key).append("':").append(createJson((T)value)).append(",");
					}
				}
	            // Cuts the comma after this map's last entry; if no entry was written, the last
	            // character is "{" and the map closes as "{}".
	            if (data.charAt(data.length() - 1) == ',') {
	                data = new StringBuffer(data.substring(0, data.length() - 1));
	            }
	            data.append("},");
			}
			// The list is not empty and every element above ended with a comma, so exactly one is
			// cut before closing; two empty maps give "[{},{}]".
			data = new StringBuffer(data.substring(0, data.length() - 1));
			data.append("]");
			return data.toString();
		}else{
			return "[]";
		}
	}
}
