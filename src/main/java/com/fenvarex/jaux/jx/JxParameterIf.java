/*
 * Name, type name and description, which JxOperation copies into MBeanParameterInfo.
 */
package com.fenvarex.jaux.jx;

public interface JxParameterIf
{
	public String getName();
	public String getType();
	public String getDescription();
}
