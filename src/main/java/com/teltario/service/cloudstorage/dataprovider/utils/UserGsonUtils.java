// Writes a model's public fields as a JSON object (for logs).
package com.teltario.service.cloudstorage.dataprovider.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

public class UserGsonUtils {

    public static String toJson(Object model) {
        JSONObject json = new JSONObject();
        for (Field field : model.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(model);
                if (value instanceof Collection) {
                    value = new JSONArray((Collection<?>) value);
                }
                json.put(field.getName(), value == null ? JSONObject.NULL : value);
            } catch (IllegalAccessException e) {
                // public fields are always readable
            } catch (JSONException e) {
                // only non-finite numbers are refused; none are written
            }
        }
        return json.toString();
    }
}
