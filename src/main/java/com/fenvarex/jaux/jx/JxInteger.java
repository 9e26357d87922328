/*
 * Integer attribute starting at 0, with direct accessors and step methods for program code; the
 * JMX value methods read the same field.
 */
package com.fenvarex.jaux.jx;

import javax.management.Attribute;

public class JxInteger extends JxAttributeBase {
	private int       mValue = 0;


	public JxInteger( String pName, String pDescription, boolean pIsWriteable, boolean pIsReadable )
	{
		super( pName,pDescription,Integer.class, pIsWriteable, pIsReadable, null);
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

	public int get()
	{
		return mValue;
	}

	public void set( int pValue )
	{
		mValue = pValue;
	}

	public void incremment()
	{
		// Wraps from Integer.MAX_VALUE to Integer.MIN_VALUE under Java int arithmetic.
		mValue++;
	}

	public void decrement()
	{
		mValue--;
	}

	@Override
	public void setAttribute(Attribute pAttr)
	{
		// Needs an Integer: other types throw ClassCastException, and null fails when unboxed.
		mValue = (Integer) pAttr.getValue();
	}
}
