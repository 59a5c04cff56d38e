/*
 * Typed read and write access to one private SharedPreferences file named at construction. Every
 * method reopens the file through the application context, and every write uses its own editor and
 * commit, so each save is applied before the call returns and this object keeps no state of its
 * own. Numbers, booleans, strings and string sets use the native slots. Doubles reuse the long
 * slot as raw bits, integer and long lists are joined into one '-' separated string, and string
 * lists are stored as JSON array text.
 */
package ru.ixtalia.tools.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Хранилище Shared Preferences
 */
public class SharedPreferencesStorage {

    private final Context appContext;
    /**
     * Instances built with the same file name read and write one shared set of stored values.
     */
    private final String preferencesFileName;

    /**
     * Создание Shared Preferences
     */
    public SharedPreferencesStorage(Context appContext, String preferencesFileName) {
        this.appContext = appContext;
        this.preferencesFileName = preferencesFileName;
    }

    /**
     * Получить данные из Shared Preferences по ключу
     */
    public String getSharedPrefString(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // A missing key yields null; a key holding a value of another type makes getString throw
        // ClassCastException.
        return sp.getString(key, null);
    }

    /**
     * Сохранить данные в Shared Preferences по ключу
     */
    public void saveSharedPrefString(String key, String value) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether it succeeded; this method, like every
        // save method here, does not look at that result.
        editor.commit();
    }

    /**
     * Получить данные из Shared Preferences по ключу
     */
    public int getSharedPrefInt(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // A missing key returns -1, which looks the same as a stored -1; getSharedPrefIntIfExist
        // checks contains first to tell them apart.
        return sp.getInt(key, -1);
    }

    /**
     * Получить данные из Shared Preferences по ключу
     */
    public Integer getSharedPrefIntIfExist(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // The contains check returns null for a missing key, so the -1 default never reaches a
        // caller for an absent value.
        return (!sp.contains(key)) ? null : sp.getInt(key, -1);
    }

    /**
     * Сохранить данные в Shared Preferences по ключу
     */
    public void saveSharedPrefInt(String key, int value) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Получить данные из Shared Preferences по ключу
     *
     * @param key Ключ для доступа к значению
     * @return Значение данных
     */
    public long getSharedPrefLong(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // Same -1 default as the int getter; getSharedPrefDouble also reads through here.
        return sp.getLong(key, -1);
    }

    /**
     * Сохранить данные в Shared Preferences по ключу
     *
     * @param key   Ключ для доступа к значению
     * @param value Значение данных
     */
    public void saveSharedPrefLong(String key, long value) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public double getSharedPrefDouble(String key) {
        // The exact bit pattern round-trips through the long slot, so negative zero and NaN
        // payloads survive; a missing key gives the bits of -1, all ones, which form a NaN.
        return Double.longBitsToDouble(getSharedPrefLong(key));
    }

    public void saveSharedPrefDouble(String key, double value) {
        // doubleToRawLongBits keeps the bits as they are, without collapsing NaN values to one
        // canonical form.
        saveSharedPrefLong(key, Double.doubleToRawLongBits(value));
    }


    /**
     * Получить данные из Shared Preferences по ключу
     */
    public float getSharedPrefFloat(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // A missing key returns -1f; as with ints, a stored -1f looks the same.
        return sp.getFloat(key, -1f);
    }

    /**
     * Сохранить данные в Shared Preferences по ключу
     */
    public void saveSharedPrefFloat(String key, float value) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Получить данные из Shared Preferences по ключу
     */
    public boolean getSharedPrefBoolean(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a stored false.
        return sp.getBoolean(key, false);
    }

    /**
     * Сохранить данные в Shared Preferences по ключу
     */
    public void saveSharedPrefBoolean(String key, boolean value) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Получить данные из Shared Preferences по ключу
     */
    public List<Integer> getSharedPrefIntList(String key) {
        final SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        final String strValue = sp.getString(key, null);
        List<Integer> result;
        // Both a missing key and an empty string, which is what an empty list is saved as, give a
        // new empty list.
        if (strValue == null) {
            result = new ArrayList<>();
        }else if(strValue.isEmpty()){
            result = new ArrayList<>();
        } else {
            // Elements are joined by '-': [1, null, 3] is stored as "1-null-3".
            // A '-' right after another '-' or at the start is a minus sign, not a separator.
            String[] values = strValue.split("(?<=[^-])-");
            result = new ArrayList<>(values.length);
            for (String value : values) {
                if (value.equals("null")) {
                    result.add(null);
                } else {
                    // Text not in this format, such as a value written by another method, makes
                    // parseInt throw NumberFormatException.
                    result.add(Integer.parseInt(value));
                }
            }
        }
        return result;
    }

    /**
     * Сохранить данные в Shared Preferences по ключу
     */
    public void saveSharedPrefIntList(String key, List<Integer> value) {

        // Each element becomes its decimal text or "null", so [5, null] is stored as "5-null"; an
        // empty list becomes "", which the reader turns back into an empty list.
        List<String> listOfStrings = new ArrayList<>(value.size());
        for (Integer i : value) {
            if (i == null) {
                listOfStrings.add("null");
            } else {
                listOfStrings.add(i.toString());
            }
        }

        String s = TextUtils.join("-", listOfStrings);

        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, s);
        editor.commit();
    }

    /**
     * Получить данные из Shared Preferences по ключу
     */
    public List<Long> getSharedPrefLongList(String key) {
        final SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        final String strValue = sp.getString(key, null);
        List<Long> result;
        if (strValue == null) {
            result = new ArrayList<>();
        }else if(strValue.isEmpty()){
            result = new ArrayList<>();
        } else {
            // Same format and split as the int list, so a list saved by saveSharedPrefIntList can
            // be read back here as longs.
            String[] values = strValue.split("(?<=[^-])-");
            result = new ArrayList<>(values.length);
            for (String value : values) {
                if (value.equals("null")) {
                    result.add(null);
                } else {
                    result.add(Long.parseLong(value));
                }
            }
        }
        return result;
    }

    /**
     * Сохранить данные в Shared Preferences по ключу
     */
    public void saveSharedPrefLongList(String key, List<Long> value) {

        // Written exactly like saveSharedPrefIntList, joining each element's decimal text or
        // "null" with '-'.
        List<String> listOfStrings = new ArrayList<>(value.size());
        for (Long i : value) {
            if (i == null) {
                listOfStrings.add("null");
            } else {
                listOfStrings.add(i.toString());
            }
        }

        String s = TextUtils.join("-", listOfStrings);

        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, s);
        editor.commit();
    }

    /**
     * Получить список строк из хранилища (хранится как JSON-массив).
     */
    public List<String> getSharedPrefStringList(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // A missing key returns an empty list without parsing, so the "[]" default below only
        // matters as getString's fallback.
        if (!sp.contains(key)) {
            return new ArrayList<>();
        }
        String strVal = sp.getString(key, "[]");
        try {
            JSONArray jsonArray = new JSONArray(strVal);
            List<String> res = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                res.add(jsonArray.getString(i));
            }
            return res;
        } catch (JSONException e) {
            // Stored text that is not a JSON array ends in an unchecked RuntimeException instead
            // of a checked one.
            throw new RuntimeException("Invalid value in storage");
        }
    }

    /**
     * Сохранить список строк в хранилище (хранится как JSON-массив).
     */
    public void saveSharedPrefStringList(String key, List<String> value) {
        if (value == null) {
            // A null list is rejected before anything is written, so the stored value stays as it
            // was.
            throw new IllegalArgumentException("value cant be null");
        }

        JSONArray jsonArray = new JSONArray();
        for (String s : value) {
            jsonArray.put(s);
        }

        // The JSON text keeps element order and escapes quotes and commas, so strings with any
        // characters round-trip, unlike the '-' joined number lists.
        String strVal = jsonArray.toString();

        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, strVal);
        editor.commit();
    }

    /**
     * Получить множество строк из хранилища.
     */
    public Set<String> getSharedPrefStringSet(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // A missing key returns a new empty HashSet; otherwise the set comes straight from
        // getStringSet.
        return (!sp.contains(key)) ? new HashSet<String>() : sp.getStringSet(key, new HashSet<String>());
    }

    /**
     * Сохранить множество строк в хранилище.
     */
    public void saveSharedPrefStringSet(String key, Set<String> value) {
        if (value == null) {
            // As with the string list, a null set is rejected before any write.
            throw new IllegalArgumentException("value cant be null");
        }

        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    /**
     * Удаляем сохраненные данные
     */
    public void removePref(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // Removing a key that is not there changes nothing.
        editor.commit();
    }

    /**
     * Проверяем наличие значения для ключа
     */
    public boolean hasKey(String key) {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // True for a key saved by any method of this class, whatever its type.
        return sp.contains(key);
    }

    /**
     * Очищаем все данные
     */
    public void clearAll() {
        SharedPreferences sp = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in this one file; other preference files are untouched.
        editor.clear();
        editor.commit();
    }
}
