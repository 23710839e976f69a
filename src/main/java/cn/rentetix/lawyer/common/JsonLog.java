/*
 * Serialises any object to JSON with a new Gson instance and prefixes it with the object's simple
 * class name for logging. A null argument yields a fixed message instead.
 */
package cn.rentetix.lawyer.common;

import com.google.gson.Gson;

public class JsonLog {
    public static String toJsonLog(Object requestParams) {
        String returnValue = "";
        if (requestParams == null) {
            returnValue = "parseObjectToJson object is null";
        } else {
            String logBody = (new Gson()).toJson(requestParams);
            logBody = "parseObjectToJson class : " + requestParams.getClass().getSimpleName() + " content : " + logBody;
            returnValue = logBody;
        }

        return returnValue;
    }
}
