/*
 * Holds the URL, the parameter text and the raw reply body of one request, plus optional extra
 * key-value pairs. toString joins them into one multi-line description.
 */
package com.zalletix.safetybox.request;

import java.util.HashMap;
import java.util.Map;

public class RequestInfo {
    
    public String url;
    public String params;
    public String result;
    public Map<String, String> extensions = new HashMap<String, String>();
    
    @Override
    public String toString() {
        String info;
        
        // The extensions line is added only when the map is non-null and non-empty; unset fields
        // print as "null".
        if (extensions != null && !extensions.isEmpty()) {
            info = "RequestInfo " + "url:" + url + "\n" 
                   + "params:" + params + "\n" 
                   + "result:" + result + "\n"
                   + "extensions:" + extensions;
        } else {
            info = "RequestInfo " + "url:" + url + "\n" 
                   + "params:" + params + "\n" 
                   + "result:" + result;
        }
        
        return info;
    }
}
