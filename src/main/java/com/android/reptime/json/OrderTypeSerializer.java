/*
 * Writes an OrderType as a one-field object holding its enum name, for example
 * {"name":"LINE_ITEM"}.
 */
package com.android.reptime.json;

import com.android.reptime.enums.OrderType;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class OrderTypeSerializer extends JsonSerializer<OrderType> {
    @Override
    public void serialize(OrderType value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // A null value is written as LINE_ITEM, so the output never holds a null type.
        if (value == null) {
            value = OrderType.LINE_ITEM;
	    }
	    jgen.writeStartObject();
	    jgen.writeFieldName("name");
	    jgen.writeString(value.name());
	    jgen.writeEndObject();
    }
}
