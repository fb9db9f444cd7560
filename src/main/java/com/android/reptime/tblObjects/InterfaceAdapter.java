/*
 * Gson serializer and deserializer that wraps each value in a JSON object with a "type" member
 * holding the runtime class name and a "data" member holding its fields. On reading, it loads that
 * class by name and deserializes "data" into it. This lets a field declared as an interface such
 * as ITable round-trip as its concrete class.
 */
package com.android.reptime.tblObjects;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This is an adapter class to deserialize the tablObjects json string to actual user defined table
 * objects.
 */
@SuppressWarnings("rawtypes")
public class InterfaceAdapter<T> implements JsonSerializer<T>,
        JsonDeserializer<T> {

    /**
     * Requires a JSON object with both members; a non-object element fails the cast with a
     * ClassCastException.
     */
    public T deserialize(JsonElement jsonElement, Type type,
                         JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        JsonObject wrapper = (JsonObject) jsonElement;
        JsonElement typeName = get(wrapper, "type");
        JsonElement data = get(wrapper, "data");
        Type actualType = typeForName(typeName);
        return (T) jsonDeserializationContext.deserialize(data, actualType);
    }

    public JsonElement serialize(T object, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("type", object.getClass().getName());
        // A new Gson carries none of the registered adapters, so the object's own fields are
        // written plainly, without nested wrappers.
        wrapper.add("data", new Gson().toJsonTree(object, object.getClass()));
        return wrapper;

    }


    /**
     * An unknown class name surfaces as a JsonParseException, so the caller sees a Gson error, not
     * a ClassNotFoundException.
     */
    private Type typeForName(final JsonElement typeElem) {
        try {
            return Class.forName(typeElem.getAsString());
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e);
        }
    }

    /**
     * Throws instead of returning null, so a missing "type" or "data" fails early with the
     * member's name in the message.
     */
    private JsonElement get(final JsonObject wrapper, String memberName) {
        final JsonElement elem = wrapper.get(memberName);
        if (elem == null)
            throw new JsonParseException("no '" + memberName
                    + "' member found in what was expected to be an interface wrapper");
        return elem;
    }

}
