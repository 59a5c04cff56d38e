/*
 * Each reader takes the object and a key and delegates to the matching JSONObject getter. The
 * fallback variants test isNull first, which is true both for an absent key and for a JSON null,
 * and only then call the getter. The list readers walk an array by index and collect into a new
 * ArrayList.
 */
package ru.ixtalia.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.ixtalia.tools.money.Money;

/**
 * Чтение значений из org.json. Обычные методы требуют ключ и бросают JSONException, если его нет;
 * варианты ...OrNull / ...OrEmpty... дают запасное значение для отсутствующего ключа или JSON null.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Turns one JSON object into a T; a JSONException it throws ends the whole list conversion.
     */
    public interface JsonParser<T> {
        T fromJson(JSONObject json) throws JSONException;
    }

    public static <T> List<T> getListFromJsonArray(JSONArray array, JsonParser<T> parser) throws JSONException {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, so an array with one bad
            // element fails as a whole instead of skipping it.
            result.add(parser.fromJson(array.getJSONObject(i)));
        }
        return result;
    }

    public static List<String> jsonStringArrayToList(JSONArray array) throws JSONException {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }

    public static JSONObject toJsonObject(String text) throws JSONException {
        return new JSONObject(text);
    }

    public static String getString(JSONObject o, String key) throws JSONException {
        return o.getString(key);
    }

    public static String getStringOrEmptyString(JSONObject o, String key) throws JSONException {
        // isNull is checked first so a JSON null becomes "" instead of going through getString.
        return o.isNull(key) ? "" : o.getString(key);
    }

    public static String getStringOrNull(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : o.getString(key);
    }

    public static long getLong(JSONObject o, String key) throws JSONException {
        return o.getLong(key);
    }

    public static int getInt(JSONObject o, String key) throws JSONException {
        return o.getInt(key);
    }

    public static double getDouble(JSONObject o, String key) throws JSONException {
        return o.getDouble(key);
    }

    public static Double getDoubleOrNull(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : o.getDouble(key);
    }

    /**
     * Принимает JSON boolean, а также 0/1.
     */
    public static boolean getBoolean(JSONObject o, String key) throws JSONException {
        // get throws JSONException for a missing key. A number is true when its int part is
        // non-zero: 1 gives true, 0 gives false, and 0.5 gives false because intValue truncates it
        // to 0.
        Object value = o.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        // Non-numbers are left to getBoolean and its own type rules.
        return o.getBoolean(key);
    }

    public static JSONObject getJsonObject(JSONObject o, String key) throws JSONException {
        return o.getJSONObject(key);
    }

    public static JSONObject getJsonObjectOrNull(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : o.getJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject o, String key) throws JSONException {
        return o.getJSONArray(key);
    }

    public static JSONArray getJsonArrayOrEmptyArray(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? new JSONArray() : o.getJSONArray(key);
    }

    /**
     * Сумма в основных единицах (рублях), из числа или строки с числом.
     */
    public static Money getMoney(JSONObject o, String key) throws JSONException {
        try {
            // getString also returns a JSON number as text, so both 150 and "150.50" reach the
            // Money constructor as strings.
            return new Money(o.getString(key));
        } catch (NumberFormatException e) {
            // A NumberFormatException from Money becomes a JSONException naming the key, so
            // callers handle one exception type for every bad field.
            throw new JSONException(key + ": " + e.getMessage());
        }
    }

    public static Money getMoneyOrNull(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : getMoney(o, key);
    }
}
