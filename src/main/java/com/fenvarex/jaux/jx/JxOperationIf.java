/*
 * Operation contract JxBean reads: getMBeanInfo uses the name, return type, description and
 * parameters; invoke uses the name and callback.
 */
package com.fenvarex.jaux.jx;

import java.util.List;

import javax.management.MBeanParameterInfo;

public interface JxOperationIf
{
	public String getAction();

	public String getReturnType();

	public String getDescription();

	public List<MBeanParameterInfo> getParameters();

	public JxActionCallbackIf getCallback();
}
