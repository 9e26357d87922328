/*
 * Reads JSON text in the pattern "yyyy-MM-dd HH:mm:ss.SSS" into LocalDateTime in two steps: the
 * per-thread SimpleDateFormat parses it to a Date in the default zone, and convertToLocalDateTime
 * maps that instant back to wall-clock fields in the same zone. It reads the form
 * LocalDateTimeSerializer writes.
 */
package com.fenvarex.jaux.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class LocalDateTimeDeserializer
        extends StdDeserializer<LocalDateTime> {

    // SimpleDateFormat is not thread-safe: one per thread
    private static final ThreadLocal<SimpleDateFormat> cSDF = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));

    public LocalDateTimeDeserializer(Class<LocalDateTime> c) {
        super(c);
    }

    /**
     * Parsing and this conversion both use the JVM's default zone, so the fields normally come
     * back as written; a local time that does not exist in that zone is shifted by the round trip.
     */
    private LocalDateTime convertToLocalDateTime(Date dateToConvert) {
        return LocalDateTime.ofInstant(dateToConvert.toInstant(), ZoneId.systemDefault());
    }

    @Override
    public LocalDateTime deserialize(JsonParser pParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String tDateTimeString = pParser.getValueAsString();

        // Null or empty text gives a null LocalDateTime, as in DateDeserializer.
        if ((tDateTimeString == null) || (tDateTimeString.isEmpty()) ) {
            return null;
        } else {
            try {
                Date tTimestamp = cSDF.get().parse(tDateTimeString);
                return convertToLocalDateTime(tTimestamp);
            } catch (ParseException e) {
                // Only the parse message is kept in the IOException.
                throw new IOException("failed to parse LocalDateTime field, reason: " + e.getMessage());
            }
        }
    }

    public Class<LocalDateTime> handledType() {
        return LocalDateTime.class;
    }
}
