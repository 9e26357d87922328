/*
 * Writes LocalDateTime as a JSON string in the pattern "yyyy-MM-dd HH:mm:ss.SSS" without any zone
 * conversion, the form LocalDateTimeDeserializer reads back.
 */
package com.fenvarex.jaux.pojo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class LocalDateTimeSerializer
        extends StdSerializer<LocalDateTime> {

    /**
     * DateTimeFormatter is immutable and thread-safe, so unlike the SimpleDateFormat cases one
     * shared instance is enough.
     */
    private static final DateTimeFormatter cSDF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public LocalDateTimeSerializer(Class<LocalDateTime> c) {
        super(c);
    }

    private Date convertLocalDateTimeToDateUsingInstant(LocalDateTime dateToConvert) {
        return Date.from(dateToConvert.atZone(ZoneId.systemDefault()).toInstant());
    }

    @Override
    public void serialize(LocalDateTime pValue, JsonGenerator pGen, SerializerProvider pProvider) throws IOException {

        if (pValue == null) {
            pGen.writeNull();
            return;
        }
        // Precision below a millisecond is dropped: a time of 12:30:05.123456789 is written as
        // "12:30:05.123".
        String tDateTimeString = pValue.format(cSDF);
        if ((tDateTimeString == null) || (tDateTimeString.isEmpty())) {
            pGen.writeNull();
        } else {
            pGen.writeString(tDateTimeString);
        }
    }

    public Class<LocalDateTime> handledType() {
        return LocalDateTime.class;
    }
}
