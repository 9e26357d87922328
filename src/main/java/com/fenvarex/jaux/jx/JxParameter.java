/*
 * Parameter description whose inherited MBeanParameterInfo getters satisfy JxParameterIf, so it
 * declares no methods of its own.
 */
package com.fenvarex.jaux.jx;

import javax.management.MBeanParameterInfo;

public class JxParameter extends MBeanParameterInfo  implements JxParameterIf {

	public JxParameter( String name, String type, String description )
	{
		super(name,type,description);
	}
}
