/*
 * Helpers for log text. One adds a fixed prefix and applies optional format arguments. The other
 * prints a readable dump of a request after replacing methodParams values that could hold a
 * password or message content.
 */
package net.rim.protocol.im.service.ucma;

import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

public class UcmaLogHelper {

    static String prettyPrintJson(String jsonString) throws org.json.JSONException {
        final String METHOD_PARAMS = "methodParams";
        final String METHOD = "method";

        // methodParams is read with getString and then parsed again, so it must hold JSON as a
        // string; a missing key throws JSONException to the caller.
        org.json.JSONObject wholeJsonObj = new org.json.JSONObject(jsonString);
        org.json.JSONObject methodParamsObj = new org.json.JSONObject(wholeJsonObj.getString(
            METHOD_PARAMS));
        // toString(8) indents by eight; dropping its last character removes the closing brace so
        // that one indented to match the outer object can be appended.
        String methodParamsObjStr = redactSensitiveFields(methodParamsObj).toString(8);

        return "{\n    \"" + METHOD + "\": \"" +
            wholeJsonObj.getString(METHOD) + "\",\n    \"" + METHOD_PARAMS +
            "\": \n    " + methodParamsObjStr.substring(0, methodParamsObjStr.length() - 1) +
            "    }\n}";
    }

    static String formatLogMessage(String message, Object... obj) {
        StringBuilder sb = new StringBuilder(64);

        sb.append("[BBCS] ");

        try {
            // Formatting runs only when arguments are given, so a message with a bare percent sign
            // and no arguments is appended unchanged.
            if (obj != null && obj.length > 0) {
                sb.append(String.format(message, obj));
            } else {
                sb.append(message);
            }
        } catch (Exception e) {
            sb.append("MESSAGE LOGGING FAILED: " + e.getMessage());
            Logger2.log(LogService.LEVEL_ERROR, e);
        }

        return sb.toString();
    }

    static org.json.JSONObject redactSensitiveFields(org.json.JSONObject methodParamsObj) {
        final String USER_PASSWORD = "userPassword";
        final String MESSAGE = "message";
        final String TOAST = "toast";
        final String CONVERSATIONID = "conversationId";
        final String SUFFIX = "...";

        try {
            // The round trip through text yields a separate object, so the caller's methodParams
            // is left as it was.
            org.json.JSONObject cpy = new org.json.JSONObject(methodParamsObj.toString());
            if (cpy.has(USER_PASSWORD)) {
                cpy.put(USER_PASSWORD, SUFFIX);
            }
            if (cpy.has(MESSAGE)) {
                cpy.put(MESSAGE, SUFFIX);
            }
            if (cpy.has(TOAST)) {
                cpy.put(TOAST, SUFFIX);
            }

            // Only values longer than five characters are shortened, to the first five and the
            // last five around the dots; e.g. abcdefghijkl becomes abcde...hijkl.
            if (cpy.has(CONVERSATIONID) &&
                cpy.getString(CONVERSATIONID).length() > 5) {
                cpy.put(CONVERSATIONID,
                    (cpy.getString(CONVERSATIONID)).substring(0, 5) + SUFFIX +
                    cpy.getString(CONVERSATIONID).substring(cpy.getString(
                        CONVERSATIONID).length() - 5,
                        cpy.getString(CONVERSATIONID).length()));
            }

            return cpy;
        } catch (Exception e) {
            // Unable to redact fields. Just return unmodified object.
            return methodParamsObj;
        }
    }

}
