/*
 * Checks the JSON form of MessageCore subclasses. An object is written with its class name as the
 * top key, with the class recorded in a _class_ field, and with dates as text to the millisecond.
 * It is then read back through MessageCoreFactory, either by the recorded class or by a given
 * class. Further tests run conversions on four threads at once and check that JSON without a
 * usable _class_ is refused.
 */
package com.fenvarex.jaux.pojo;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.annotation.JsonProperty;

class MessageCoreTest {

    public static class Inner extends MessageCore {
        public String note;

        public Inner() {
            // The check below expects a single _class_ field, belonging to Order, so this nested
            // object built with false adds none.
            super(false);
        }
    }

    public static class Order extends MessageCore {
        public String name;
        public int count;
        public Date created;
        public LocalDateTime updated;
        public Inner inner;

        public Order() {
            super(true);
        }
    }

    public static class Envelope extends MessageCore {
        /**
         * The annotation gives this field the JSON name order; the Envelope round trip shows that
         * the nested Order is restored.
         */
        @JsonProperty("order") public Order mOrder;

        public Envelope() {
            super(true);
        }
    }

    @Test
    void messageToJsonAndBack() throws Exception {
        Order tOrder = new Order();
        tOrder.name = "n";
        tOrder.count = 3;
        tOrder.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2026-12-10 10:11:12.345");
        tOrder.updated = LocalDateTime.of(2026, 12, 10, 10, 11, 12, 345_000_000);
        tOrder.inner = new Inner();
        tOrder.inner.note = "x";

        String tJson = tOrder.toJsonString();
        assertTrue(tJson.startsWith("{\"Order\":{"));
        // indexOf equals lastIndexOf only when _class_ appears exactly once.
        assertEquals(tJson.indexOf("\"_class_\":\"" + Order.class.getName() + "\""), tJson.lastIndexOf("\"_class_\""));
        assertTrue(tJson.contains("\"created\":\"2026-12-10 10:11:12.345\""));
        // Date and LocalDateTime share the same text form, yyyy-MM-dd HH:mm:ss.SSS.
        assertTrue(tJson.contains("\"updated\":\"2026-12-10 10:11:12.345\""));

        Order tBack = (Order) MessageCoreFactory.instansiate(tJson);
        // Writing the restored object again gives the identical string.
        assertEquals(tJson, tBack.toJsonString());
        Order tTyped = (Order) MessageCoreFactory.instansiate(tJson, Order.class);
        assertEquals(tOrder.created, tTyped.created);
        assertEquals(tOrder.updated, tTyped.updated);
        assertEquals("x", tTyped.inner.note);

        assertEquals(3, tOrder.toJson().get("count").asInt());
        assertEquals("x", tOrder.toJson().get("inner").get("note").asText());
        // true wraps the object under its class name; false writes the bare object.
        assertTrue(tOrder.toPrettyString(true).startsWith("{\"Order\": {\n"));
        assertTrue(tOrder.toPrettyString(false).startsWith("{\n"));

        Envelope tEnvelope = new Envelope();
        tEnvelope.mOrder = tOrder;
        Envelope tOpened = (Envelope) MessageCoreFactory.instansiate(tEnvelope.toJsonString());
        assertEquals("n", tOpened.mOrder.name);
    }

    @Test
    void datesRoundTripInConcurrentThreads() throws Exception {
        ExecutorService tPool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> tResults = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Each thread gets a different year, month, day and time, so a conversion result mixed
            // up between threads shows as a mismatch.
            LocalDateTime tUpdated = LocalDateTime.of(2000 + 9 * t, 1 + t, 1 + 7 * t, 3 * t, 5 * t, 7 * t);
            tResults.add(tPool.submit(() -> {
                for (int i = 0; i < 500; i++) {
                    Order tOrder = new Order();
                    // Midnight UTC of that day plus i milliseconds, so every iteration tests a
                    // different millisecond value.
                    tOrder.created = new Date(tUpdated.toLocalDate().toEpochDay() * 86400000L + i);
                    tOrder.updated = tUpdated;
                    Order tBack = (Order) MessageCoreFactory.instansiate(tOrder.toJsonString());
                    if (!tOrder.created.equals(tBack.created) || !tUpdated.equals(tBack.updated)) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> tResult : tResults) {
            assertTrue(tResult.get());
        }
        tPool.shutdown();
    }

    @Test
    void jsonWithoutMessageCoreClassIsRefused() {
        // Without _class_ the error names that field; a class that is not a MessageCore subclass
        // is refused with its own message.
        Exception tNoClass = assertThrows(Exception.class, () -> MessageCoreFactory.instansiate("{\"Order\":{\"name\":\"n\"}}"));
        assertTrue(tNoClass.getMessage().contains("\"_class_\""));
        Exception tNotCore = assertThrows(Exception.class, () -> MessageCoreFactory.instansiate("{\"X\":{\"_class_\":\"java.lang.String\"}}"));
        assertTrue(tNotCore.getMessage().contains("is not a MessageCore class"));
    }
}
