/*
 * Jackson property filter that MessageCore's mappers register under the id "CorePropertyFilter";
 * it writes every included property except one whose name contains "_class_" when the object's own
 * mIsRootObject flag is false, whatever mapper is in use.
 */
package com.fenvarex.jaux.pojo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.PropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;

public class CorePropertyFilter extends SimpleBeanPropertyFilter
{
    @Override
    public void serializeAsField(Object pojo, JsonGenerator jgen, SerializerProvider prov, PropertyWriter writer)
            throws Exception
    {
        // Beans using this filter id must be MessageCore instances, otherwise this cast throws
        // ClassCastException.
        MessageCore mc = (MessageCore) pojo;

        if (include(writer)) {
            // The class name property is only written for root objects
            if (writer.getName().contains("_class_") && !mc.mIsRootObject) {
                return;
            }
            writer.serializeAsField(pojo, jgen, prov);
        }
    }

}
