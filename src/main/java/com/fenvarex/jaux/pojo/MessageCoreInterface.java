/*
 * The JSON views every message offers: compact text, a tree, and pretty text with an optional
 * class-name wrapper.
 */
package com.fenvarex.jaux.pojo;

import com.fasterxml.jackson.databind.JsonNode;

public interface MessageCoreInterface
{

    public String toPrettyString( boolean pObjectNameWrapper);

    public String toJsonString();

    public JsonNode toJson();
}
