/*
 * Double attribute, starting at 0.0, whose field backs both the direct get and set accessors and
 * the JMX value methods.
 */
package com.fenvarex.jaux.jx;

import javax.management.Attribute;

public class JxDouble extends JxAttributeBase {
	private double mValue = 0.0;


	public JxDouble( String pName, String pDescription, boolean pIsWriteable, boolean pIsReadable )
	{
		super( pName,pDescription,Double.class, pIsWriteable, pIsReadable, null);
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

	public double get()
	{
		return mValue;
	}

	public void set( double pValue )
	{
		mValue = pValue;
	}

	@Override
	public void setAttribute(Attribute pAttr)
	{
		// A value that is not a Double, such as an Integer, throws ClassCastException; null fails
		// when unboxed.
		mValue = (Double) pAttr.getValue();
	}
}
