package com.fenvarex.jaux.pojo;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageCoreFactory {

    // Captures the value of the "_class_" property
    private static final Pattern cClassPattern = Pattern.compile(".*\"_class_\":\\s*\\\"([^\\\"]*).*");

    public static MessageCore instansiate( String pJsonString, Class pClass ) throws JsonProcessingException {
    ObjectMapper tMapper = MessageCore.getObjectMapper( true );

        return (MessageCore) tMapper.readValue(pJsonString, pClass);
    }


    public static MessageCore instansiate( String pJsonString ) throws Exception {
        Matcher m = cClassPattern.matcher( pJsonString );
        if (! m.find() ) {
            throw new Exception("Message can not be created, class property (not not not \"_class_\") can not be found");
        }
        String tFullClassName = m.group(1);

        Class tClass = Class.forName( tFullClassName, false, MessageCoreFactory.class.getClassLoader() );
        if (!MessageCore.class.isAssignableFrom( tClass )) {
            throw new Exception("Message can not be created, class \"" + tFullClassName + "\" is not a MessageCore class");
        }
        ObjectMapper tMapper = MessageCore.getObjectMapper( true);
        return (MessageCore) tMapper.readValue(pJsonString, tClass);
    }
}
