/*
 * Describes one MBean operation for JxBean: the action name that invoke matches on, a description,
 * the return type name and the callback that runs it. Parameters are kept only as descriptions,
 * which getParameters turns into MBeanParameterInfo for getMBeanInfo. invoke hands the arguments
 * to the callback unchanged.
 */
package com.fenvarex.jaux.jx;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanParameterInfo;

public class JxOperation implements JxOperationIf {

	String             mAction;
	String             mDescription;
	String             mReturnType;
	JxActionCallbackIf mCallback;
	List<JxParameterIf>mParameters;

	public JxOperation( String pAction, String pDescription, Class pReturnTypeClass, JxActionCallbackIf pCallback )
	{
		mParameters = new ArrayList<>();
		mAction = pAction;
		// Type name, e.g. void.class gives "void" and String.class gives "java.lang.String".
		mReturnType = pReturnTypeClass.getTypeName();
		// A null description falls back to the action name.
		mDescription = ((pDescription == null)) ? pAction : pDescription;
		// May be null, in which case JxBean.invoke skips this operation.
		mCallback = pCallback;
	}

	public JxOperation( String pAction, Class pReturnTypeClass, JxActionCallbackIf pCallback )
	{
		this( pAction, null, pReturnTypeClass, pCallback );
	}


	public void addParameter( JxParameterIf pParameter )
	{
		mParameters.add( pParameter );
	}

	@Override
	public String getAction()
	{
		return mAction;
	}

	@Override
	public String getReturnType()
	{
		return mReturnType;
	}

	@Override
	public String getDescription()
	{
		return mDescription;
	}

	@Override
	public List<MBeanParameterInfo> getParameters()
	{
		// Builds a new list on each call, in the order the parameters were added.
		List<MBeanParameterInfo> tList = new ArrayList<>();
		for (JxParameterIf p : mParameters) {
			MBeanParameterInfo mpi = new MBeanParameterInfo(p.getName(), p.getType(), p.getDescription());
			tList.add(mpi);
		}
		return tList;
	}

	@Override
	public JxActionCallbackIf getCallback()
	{
		return mCallback;
	}

}
