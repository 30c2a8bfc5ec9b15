/*
 * JSON conversion through Gson; DeserializeObject returns Object, which callers cast to
 * objectClass.
 */
package com.privirix.margaritareminder.Utils;

import com.google.gson.Gson;

public class SerializableObject {
    public static String SerializeObject(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static Object DeserializeObject(String value, Class<?> objectClass){
        Gson gson = new Gson();
        return gson.fromJson(value, objectClass);
    }

}
