/*
 * Boolean attribute, initially false, whose field serves both the direct get and set calls and the
 * JMX value methods.
 */
package com.fenvarex.jaux.jx;

import javax.management.Attribute;

public class JxBoolean extends JxAttributeBase {
	private boolean       mValue = false;


	public JxBoolean( String pName, String pDescription, boolean pIsWriteable, boolean pIsReadable )
	{
		super( pName,pDescription,Boolean.class, pIsWriteable, pIsReadable, null);
	}

	@Override
	public Object getValue()
	{
		return mValue;
	}

	@Override
	public Attribute getAttribute()
	{
		return new Attribute(getName(),mValue);
	}

	public boolean get()
	{
		return mValue;
	}

	public void set( boolean pValue )
	{
		mValue = pValue;
	}

	@Override
	public void setAttribute(Attribute pAttr)
	{
		// A value that is not a Boolean throws ClassCastException, and a null value fails when
		// unboxed.
		mValue = (Boolean) pAttr.getValue();
	}
}
