/*
 * Handler that JxBean.invoke calls with an operation's name and arguments; whatever it returns
 * becomes the operation's result.
 */
package com.fenvarex.jaux.jx;

public interface JxActionCallbackIf
{
	public Object jxActionCallback( String pActionName, Object[] pParams );
}
