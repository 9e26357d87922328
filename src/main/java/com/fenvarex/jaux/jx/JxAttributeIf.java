/*
 * Contract JxBean relies on for each attribute: metadata for MBeanInfo, the current value, and
 * conversion to and from a JMX Attribute.
 */
package com.fenvarex.jaux.jx;

import javax.management.Attribute;

public interface JxAttributeIf
{

	public String getName();

	public Object getValue();

	public String getObjectType();

	public String getDescription();

	public boolean isWritable();

	public boolean isReadable();

	public boolean isIs();

	public boolean isList();

	public String getListBaseType();

	public boolean isArray();

	public Attribute getAttribute();

	public void setAttribute( Attribute  pAttr );
}
