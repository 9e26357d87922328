/*
 * String attribute, initially null, whose field backs both the direct get and set calls and the
 * JMX value methods.
 */
package com.fenvarex.jaux.jx;

import javax.management.Attribute;

public class JxString extends JxAttributeBase {
	private String mValue = null;


	public JxString( String pName, String pDescription, boolean pIsWriteable, boolean pIsReadable )
	{
		super( pName,pDescription,String.class, pIsWriteable, pIsReadable, null);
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

	public String get()
	{
		return mValue;
	}

	public void set( String pValue )
	{
		mValue = pValue;
	}

	@Override
	public void setAttribute(Attribute pAttr)
	{
		// Needs a String: other types throw ClassCastException, and a null value throws
		// NullPointerException at toString.
		mValue = ((String) pAttr.getValue()).toString();
	}
}
