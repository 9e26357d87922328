/*
 * Abstract base for messages that convert themselves to JSON. Each instance builds its own mapper
 * at construction from getObjectMapper, with the property filter, the date codecs and, for root
 * objects, wrapping under the simple class name. The "_class_" property holds the fully qualified
 * class name; CorePropertyFilter keeps it only for root objects, and MessageCoreFactory reads it
 * back to choose the class. toJsonString uses the instance mapper, while toJson and toPrettyString
 * always build a fresh mapper without wrapping.
 */
package com.fenvarex.jaux.pojo;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * This id must match the one added to the SimpleFilterProvider in getObjectMapper, since
 * serializing this type requires a filter registered under it.
 */
@JsonFilter("CorePropertyFilter")
public abstract class MessageCore implements MessageCoreInterface {
    /**
     * Set as the mapper's default date format; Date and LocalDateTime values go through the
     * serializers registered in getObjectMapper.
     */
    private static final DateFormat cDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @JsonIgnore ObjectMapper mMapper;
    /**
     * Read by CorePropertyFilter to decide whether "_class_" is written.
     */
    @JsonIgnore boolean mIsRootObject;
    /**
     * Serialized under the name "_class_"; set in the constructor and set again before each
     * toJsonString.
     */
    @JsonProperty("_class_") String mMessageClass;

    public MessageCore( boolean pRootObject ) {
        mMapper = getObjectMapper( pRootObject );
        mIsRootObject = pRootObject;
        mMessageClass = this.getClass().getName();
    }

    /**
     * Builds a new, fully configured mapper on each call, so each message and each toJson call
     * gets its own instance; MessageCoreFactory uses it with true to read wrapped JSON.
     */
    static ObjectMapper getObjectMapper(boolean pRootObject) {
        FilterProvider tFilterProvider = new SimpleFilterProvider()
                    .addFilter("CorePropertyFilter",new CorePropertyFilter());

        ObjectMapper tMapper = new ObjectMapper();
        tMapper.setFilterProvider( tFilterProvider );



        SimpleModule sm = new SimpleModule();
        sm.addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(LocalDateTime.class));
        sm.addDeserializer(LocalDateTime.class, new LocalDateTimeDeserializer(LocalDateTime.class));
        sm.addSerializer(Date.class, new DateSerializer(Date.class));
        sm.addDeserializer(Date.class, new DateDeserializer(Date.class));
        tMapper.registerModule( sm );
        tMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        tMapper.setDateFormat( cDateTimeFormat );

        // Root objects are wrapped in an object named after their class
        if (pRootObject) {
            // With no other root name configured, the wrapper key is the simple class name: class
            // com.x.Foo serializes as {"Foo":{...,"_class_":"com.x.Foo"}}. On reading, the input
            // must have that same single key, or deserialization fails.
            tMapper.enable(SerializationFeature.WRAP_ROOT_VALUE);
            tMapper.enable(DeserializationFeature.UNWRAP_ROOT_VALUE);
        }
        return tMapper;
    }


    @Override
    public String toPrettyString( boolean pObjectNameWrapper) {
    // The tree has no wrapper, but a root object still includes "_class_" because the filter
    // checks the object's flag.
    JsonNode tJsonNode = toJson();
        if (pObjectNameWrapper) {
            // Builds the simple-class-name wrapper by hand around the pretty tree, giving the same
            // layout WRAP_ROOT_VALUE produces.
            return "{\"" +this.getClass().getSimpleName() + "\": " + tJsonNode.toPrettyString() + "}";
        } else {
            return tJsonNode.toPrettyString();
        }
    }

    @Override
    public String toJsonString() {
        try {
            mMessageClass = getClass().getName();
            return mMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // The checked exception is wrapped so callers of the interface need no throws clause.
            throw new RuntimeException( e );
        }
    }

    @Override
    public JsonNode toJson() {
        try {
            // Serializes to text and parses it back, so the tree holds exactly the JSON the filter
            // and custom serializers produce.
            ObjectMapper tMapper = getObjectMapper(false);
            String jString = tMapper.writeValueAsString(this);
            JsonFactory tFactory = tMapper.getFactory();
            JsonParser tParser = tFactory.createParser(jString);
            return tMapper.readTree( tParser );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
