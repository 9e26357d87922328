/*
 * Base for typed MBean attributes: the constructor fills the MBeanAttributeInfo metadata that
 * JxBean publishes, and each subclass keeps the value behind getValue and the Attribute methods.
 * The accessor overrides delegate to MBeanAttributeInfo.
 */
package com.fenvarex.jaux.jx;

import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;

public abstract class JxAttributeBase extends MBeanAttributeInfo
													implements JxAttributeIf
{
	String              mListBaseType;

	public JxAttributeBase( String pName, String pDescription, Class pClazz, boolean pIsWriteable, boolean pIsReadable, Class pListBaseClass )
	{
		// A null description becomes name plus type, e.g. "count (java.lang.Integer)". The is-flag
		// is true only for the primitive boolean class, so Boolean.class gives false.
		super( pName, pClazz.getName(), ((pDescription == null) ? pName + " (" + pClazz.getName() + ")" : pDescription), pIsReadable, pIsWriteable, pClazz.getTypeName().compareTo("boolean") == 0);
		// Element type name; null for attributes that are not lists.
		mListBaseType = (pListBaseClass == null) ? null : pListBaseClass.getTypeName();
	}

	@Override
	public boolean isArray() {
		// True for JxIntegerArray, because its type java.util.List ends with List and its base
		// type is set.
		if (this.getType().endsWith("List") && (this.getListBaseType() != null)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getName()
	{
		return super.getName();
	}

	@Override
	public abstract Object getValue();

	@Override
	public String getObjectType()
	{
		return super.getType();
	}

	@Override
	public String getDescription()
	{
		return super.getDescription();
	}

	@Override
	public boolean isWritable()
	{
		return super.isWritable();
	}

	@Override
	public boolean isReadable()
	{
		return super.isReadable();
	}

	@Override
	public boolean isIs()
	{
		return super.isIs();
	}

	@Override
	public abstract Attribute getAttribute();

	@Override
	public abstract void setAttribute( Attribute  pAttr );

	@Override
	public boolean isList()
	{
		if (super.getType().compareTo(List.class.getTypeName()) == 0 ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getListBaseType()
	{
		return mListBaseType;
	}


}
