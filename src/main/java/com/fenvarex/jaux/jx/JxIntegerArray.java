/*
 * List attribute typed java.util.List with base type Integer, so isList and isArray both report
 * true. The stored list is shared with callers by reference.
 */
package com.fenvarex.jaux.jx;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;

public class JxIntegerArray extends JxAttributeBase {
	private List<Integer>       mValue = new ArrayList<>();


	public JxIntegerArray( String pName, String pDescription, boolean pIsWriteable, boolean pIsReadable )
	{
		super( pName,pDescription,List.class, pIsWriteable, pIsReadable, Integer.class);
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

	public List<Integer> get()
	{
		return mValue;
	}

	public void set( List<Integer> pValue )
	{
		// Stores the given reference, so later changes the caller makes show through getValue.
		mValue = pValue;
	}

	@Override
	public void setAttribute(Attribute pAttr)
	{
		// Unchecked cast: only the List type is enforced, not that the elements are Integers.
		mValue = (List) pAttr.getValue();
	}
}
