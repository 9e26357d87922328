/*
 * Reads JSON text in the pattern "yyyy-MM-dd HH:mm:ss.SSS" into java.util.Date, interpreted in the
 * JVM's default time zone, matching what DateSerializer writes; MessageCore registers it for every
 * mapper it builds.
 */
package com.fenvarex.jaux.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDeserializer
        extends StdDeserializer<Date>
{
    // SimpleDateFormat is not thread-safe: one per thread
    private static final ThreadLocal<SimpleDateFormat> cSDF = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));

    public DateDeserializer(Class<Date> c) {
        super(c);
    }

    @Override
    public Date deserialize(JsonParser pParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String tDateTimeString = pParser.getValueAsString();

        // JSON null and an empty string both read as a null Date instead of failing, so absent and
        // blank values are treated alike.
        if ((tDateTimeString == null) || (tDateTimeString.isEmpty()) ) {
            return null;
        } else {
            try {
                // The calling thread's own formatter is used. DateFormat.parse(String) reads from
                // the start of the text and ignores trailing characters, so text with extra
                // characters after the milliseconds still parses.
                return cSDF.get().parse(tDateTimeString);
            } catch (ParseException e) {
                // The parse error is turned into an IOException carrying only its message, which
                // keeps the method within the exceptions Jackson declares.
                throw new IOException("failed to parse Date field, reason: " + e.getMessage());
            }
        }
    }

    public Class<Date> handledType() {
        return Date.class;
    }
}
