/*
 * Writes java.util.Date as a JSON string in the pattern "yyyy-MM-dd HH:mm:ss.SSS" in the JVM's
 * default time zone, the same form DateDeserializer reads back.
 */
package com.fenvarex.jaux.pojo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSerializer
        extends StdSerializer<Date> {

    // SimpleDateFormat is not thread-safe: one per thread
    private static final ThreadLocal<SimpleDateFormat> cSDF = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));

    public DateSerializer(Class<Date> c) {
        super(c);
    }

    @Override
    public void serialize(Date pValue, JsonGenerator pGen, SerializerProvider pProvider) throws IOException {

        // A null Date is written as JSON null, the form DateDeserializer turns back into null.
        if (pValue == null) {
            pGen.writeNull();
            return;
        }
        // The per-thread formatter renders the instant in the default zone, so the same Date gives
        // different text on JVMs with different zones.
        String tDateTimeString = cSDF.get().format(pValue);
        if ((tDateTimeString == null) || (tDateTimeString.isEmpty())) {
            pGen.writeNull();
        } else {
            pGen.writeString(tDateTimeString);
        }
    }

    public Class<Date> handledType() {
        return Date.class;
    }
}
