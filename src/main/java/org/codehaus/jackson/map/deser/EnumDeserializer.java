package org.codehaus.jackson.map.deser;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.annotate.JsonCachable;

/**
 * Deserializer that binds Enum values from JSON Strings (instance names)
 * or JSON integers (ordinal indexes).
 */
@JsonCachable
public class EnumDeserializer
    extends StdDeserializer<Enum<?>>
{
    final EnumResolver<?> _resolver;
    
    public EnumDeserializer(EnumResolver<?> res)
    {
        super(Enum.class);
        _resolver = res;
    }

    @Override
    public Enum<?> deserialize(JsonParser jp, DeserializationContext ctxt)
        throws IOException
    {
        JsonToken curr = jp.getCurrentToken();

        // Usually should just get string value:
        if (curr == JsonToken.VALUE_STRING) {
            String name = jp.getText();
            Enum<?> result = _resolver.findEnum(name);
            if (result == null) {
                throw ctxt.weirdStringException(_resolver.getEnumClass(),
                    "value not one of declared Enum instance names");
            }
            return result;
        }
        // But let's consider int acceptable as well (if within ordinal range)
        if (curr == JsonToken.VALUE_NUMBER_INT) {
            // Ints are ordinals: an enum with three constants accepts 0..2, and any other index
            // gets null from the resolver.
            int index = jp.getIntValue();
            Enum<?> result = _resolver.getEnum(index);
            if (result == null) {
                throw ctxt.weirdNumberException(_resolver.getEnumClass(),
                        "index value outside legal index range [0.." + _resolver.lastValidIndex() + "]");
            }
            return result;
        }
        // Any other token, such as floats, booleans, arrays or objects, is a mapping error.
        throw ctxt.mappingException(_resolver.getEnumClass());
    }
}
