/*
 * Long attribute starting at 0, whose field serves both the direct get, set and step calls and the
 * JMX value methods.
 */
package com.fenvarex.jaux.jx;

import javax.management.Attribute;

public class JxLong extends JxAttributeBase {
	private long mValue = 0;


	public JxLong( String pName, String pDescription, boolean pIsWriteable, boolean pIsReadable )
	{
		super( pName,pDescription,Long.class, pIsWriteable, pIsReadable, null);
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

	public long get()
	{
		return mValue;
	}

	public void set( long pValue )
	{
		mValue = pValue;
	}

	public void incremment()
	{
		// Wraps from Long.MAX_VALUE to Long.MIN_VALUE.
		mValue += 1L;
	}

	public void decrement()
	{
		mValue -= 1L;
	}

	@Override
	public void setAttribute(Attribute pAttr)
	{
		// The value must be a Long: a boxed Integer throws ClassCastException, and null fails when
		// unboxed.
		mValue = (Long) pAttr.getValue();
	}
}
