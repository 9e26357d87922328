/*
 * Rebuilds MessageCore objects from the wrapped JSON of root messages. One overload binds to a
 * class the caller supplies; the other reads "_class_" inside the wrapper, loads that class,
 * checks that it extends MessageCore and then binds. Both bind through a root-configured mapper
 * from MessageCore.getObjectMapper, so the input must carry the simple-class-name wrapper.
 */
package com.fenvarex.jaux.pojo;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Iterator;

public class MessageCoreFactory {

    // Reads messages as trees, to find their "_class_" property
    private static final ObjectMapper cTreeMapper = new ObjectMapper();

    public static MessageCore instansiate( String pJsonString, Class pClass ) throws JsonProcessingException {
    ObjectMapper tMapper = MessageCore.getObjectMapper( true );

        // The wrapper key must be pClass's simple name, and pClass must extend MessageCore or the
        // cast fails.
        return (MessageCore) tMapper.readValue(pJsonString, pClass);
    }


    public static MessageCore instansiate( String pJsonString ) throws Exception {
        // The "_class_" property of the message itself, inside the object named after its class
        Iterator<JsonNode> tMessages = cTreeMapper.readTree( pJsonString ).elements();
        // When "_class_" is absent, path gives a missing node and asText(null) returns null, which
        // leads to the exception below.
        String tFullClassName = tMessages.hasNext() ? tMessages.next().path("_class_").asText( null ) : null;
        if (tFullClassName == null) {
            throw new Exception("Message can not be created, class property (not not not \"_class_\") can not be found");
        }

        // Loads the class without running its static initializers, so the type check happens
        // first.
        Class tClass = Class.forName( tFullClassName, false, MessageCoreFactory.class.getClassLoader() );
        if (!MessageCore.class.isAssignableFrom( tClass )) {
            throw new Exception("Message can not be created, class \"" + tFullClassName + "\" is not a MessageCore class");
        }
        ObjectMapper tMapper = MessageCore.getObjectMapper( true);
        return (MessageCore) tMapper.readValue(pJsonString, tClass);
    }
}
