/*
 * Swaps byte arrays inside a JSON tree for numbered placeholder objects and later puts them back.
 * replaceBinary walks the input, copying arrays and objects, and appends each byte array it meets
 * to the caller's list, so a placeholder's num is that array's index in the list. restoreBinary
 * takes a tree holding those placeholders plus the collected arrays and writes the arrays back in
 * place. The two calls share only that numbering, so the array given to restoreBinary must keep
 * the list's order.
 */
package app.json3;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public class PlaceholderJson {

    public static final Logger logger = Logger.getLogger(PlaceholderJson.class.getName());

    /**
     * Returns a new tree and leaves data untouched; values other than byte arrays, JSON arrays and
     * JSON objects come back as they are, and a JSONException at any level makes that level return
     * null.
     */
    public static Object replaceBinary(Object data, List<byte[]> binaries) {
        if (data == null) {
            return null;
        }
        if (data instanceof byte[]) {
            JSONObject placeholder = new JSONObject();
            try {
                placeholder.put("_placeholder", Boolean.TRUE);
                // num is read before the add below, so it equals the array's index: the first
                // binary met gets 0, the second 1, and a failed put never adds the binary, keeping
                // later numbers aligned.
                placeholder.put("num", binaries.size());
            } catch (JSONException e) {
                logger.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                return null;
            }
            binaries.add((byte[]) data);
            return placeholder;
        } else if (data instanceof JSONArray) {
            JSONArray array = new JSONArray();
            JSONArray _data = (JSONArray) data;
            for (int i = 0, length = _data.length(); i < length; i++) {
                try {
                    array.put(i, replaceBinary(_data.get(i), binaries));
                } catch (JSONException e) {
                    logger.log(Level.WARNING, "An error occured while putting packet data to JSONObject", e);
                    return null;
                }
            }
            return array;
        } else if (data instanceof JSONObject) {
            JSONObject object = new JSONObject();
            JSONObject _data = (JSONObject) data;
            for (Iterator<String> it = _data.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    object.put(key, replaceBinary(_data.get(key), binaries));
                } catch (JSONException e) {
                    logger.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                    return null;
                }
            }
            return object;
        }
        return data;
    }

    /**
     * Changes data in place rather than copying. A placeholder whose num is missing (read as -1)
     * or outside the array yields null, e.g. num 2 with only two binaries.
     */
    public static Object restoreBinary(Object data, byte[][] binaries) {
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0, length = array.length(); i < length; i++) {
                try {
                    array.put(i, restoreBinary(array.get(i), binaries));
                } catch (JSONException e) {
                    logger.log(Level.WARNING, "An error occured while putting packet data to JSONObject", e);
                    return null;
                }
            }
        } else if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            // Checked before the key walk, so a placeholder's own fields are never recursed into.
            if (object.optBoolean("_placeholder", false)) {
                int num = object.optInt("num", -1);
                return num >= 0 && num < binaries.length ? binaries[num] : null;
            }
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    object.put(key, restoreBinary(object.get(key), binaries));
                } catch (JSONException e) {
                    logger.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                    return null;
                }
            }
            data = object;
        }
        return data;
    }
}
