package org.codehaus.jackson.map.deser;

import java.io.IOException;
import java.net.MalformedURLException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;

/**
 * Base class for simple deserializers that take Json String values and
 * convert them to values of the handled type.
 */
public abstract class FromStringDeserializer<T>
    extends StdDeserializer<T>
{
    protected FromStringDeserializer(Class<?> vc) {
        super(vc);
    }

    /**
     * Method sub-classes need to implement to convert the text into a value.
     */
    protected abstract T _deserialize(String value, DeserializationContext ctxt)
        throws MalformedURLException;

    /**
     * Final so that subclasses only convert text. A null result and an IllegalArgumentException
     * both end in the same weirdStringException.
     */
    @Override
    public final T deserialize(JsonParser jp, DeserializationContext ctxt)
        throws IOException
    {
        JsonToken t = jp.getCurrentToken();

        if (t != JsonToken.VALUE_STRING) {
            throw ctxt.mappingException(_valueClass);
        }
        String value = jp.getText();
        try {
            // MalformedURLException is an IOException and is not caught here, so it reaches the
            // caller unchanged.
            T result = _deserialize(value, ctxt);
            if (result != null) {
                return result;
            }
        } catch (IllegalArgumentException iae) { }
        throw ctxt.weirdStringException(_valueClass, "not a valid textual representation");
    }
}
