/*
 * Exposes a dynamic MBean whose attributes and operations are put together at runtime. Callers add
 * JxAttributeBase and JxOperationIf objects; JMX reads and writes go through the attribute map by
 * name, and invoke dispatches to the operation callbacks. getMBeanInfo builds its metadata from
 * these same collections. Registration also starts a single daemon thread that repeatedly sends
 * the JMX host and port over UDP to a configured group and port.
 */
package com.fenvarex.jaux.jx;

import com.fenvarex.jaux.udp.UdpSender;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class JxBean implements DynamicMBean
{
	/**
	 * Keyed by attribute name, so adding a second attribute with the same name replaces the first.
	 */
	private Map<String,JxAttributeBase> mAttributes = new HashMap<>();
	/**
	 * Kept in the order added; invoke takes the first match, so a later operation with the same
	 * action name is never reached.
	 */
	private List <JxOperationIf>        mOperations = new ArrayList<>();
	private ObjectName                  mObjectName;

	public JxBean(String pObjectName)
	{
		// Checked before ObjectName is built, so a format error becomes a RuntimeException that
		// names the string.
		if (!(validObjectName( pObjectName ))) {
			throw new RuntimeException("Invalid object name format \"" + pObjectName + "\"");
		}

		try {
			mObjectName = new ObjectName(pObjectName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addOperation(JxOperationIf pJxOperation)
	{
		mOperations.add(pJxOperation);
	}

	public void addAttribute( JxAttributeBase  pAttribute )
	{
		mAttributes.put(pAttribute.getName(), pAttribute);
	}

	private boolean validObjectName( String pObjectName ) {
		// Spaces are removed first. For example, "a.b:type=Foo,name=Bar" matches; "a.b:type=Foo,"
		// fails the trailing-comma lookbehind; and "a.b" fails because it has no key=value part.
		String tName = pObjectName.replace( " ","");

		Pattern tPattern = Pattern.compile(".+:([^,=:]+=[^,=:]+,?)+(?<!,)$");
		Matcher m = tPattern.matcher(tName);
		return m.matches();

	}

	@Override
	public Object getAttribute(String pAttrName) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		JxAttributeBase tAttr = mAttributes.get(pAttrName);
		if (tAttr == null){
			throw new AttributeNotFoundException("\"" + pAttrName + "\" not found");
		}
		return tAttr.getValue();
	}

	@Override
	public void setAttribute(Attribute pAttr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
	{
		JxAttributeBase tAttr = mAttributes.get(pAttr.getName());
		if (tAttr == null){
			throw new AttributeNotFoundException("\"" + pAttr.getName() + "\" not found");
		}
		tAttr.setAttribute(pAttr);
	}

	@Override
	public AttributeList getAttributes(String[] attributes) {
		// A null name array returns every readable attribute. Otherwise names that are unknown or
		// not readable are skipped rather than reported.
		AttributeList tList = new AttributeList();
		JxAttributeBase tAttr;
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				tAttr = mAttributes.get(attributes[i]);
				if ((tAttr != null) && (tAttr.isReadable())) {
					tList.add(tAttr.getAttribute());
				}

			}
		} else {
			for ( JxAttributeBase tAttribute : mAttributes.values()) {
				if (tAttribute.isReadable()) {
					tList.add( tAttribute.getAttribute());
				}
			}
		}
		return tList;
	}

	@Override
	public AttributeList setAttributes(AttributeList pAttrs)
	{

		// Returns only the attributes that were applied; unknown or read-only names are dropped
		// without error.
		AttributeList tSetList = new AttributeList();
		for( int i = 0; i < pAttrs.size(); i++ )
		{
			Attribute pAttr = (Attribute) pAttrs.get( i );
			JxAttributeBase tAttr = mAttributes.get( pAttr.getName() );
			if ((tAttr != null) && (tAttr.isWritable())) {
				tAttr.setAttribute( pAttr );
				tSetList.add( pAttr );
			}
		}
		return tSetList;
	}

	@Override
	public Object invoke( String pActionName, Object[] pParams, String[] pSignatures) throws MBeanException, ReflectionException
	{
		// The signature array is not consulted, so operations are matched by name alone. An
		// operation with a null callback is passed over, and no match returns null.
		for( JxOperationIf o : mOperations ) {
			if ((o.getAction().compareTo(pActionName) == 0) && (o.getCallback() != null)) {
				return o.getCallback().jxActionCallback( pActionName, pParams );
			}
		}
		return null;
	}

	private String getConstructorDescription( Constructor pConstructor )
	{
		// Uses the runtime class name, so a subclass shows its own. For example, one String
		// parameter gives "JxBean() - " followed by that Parameter's toString.
		if (pConstructor.getParameterCount() == 0) {
			return( getClass().getSimpleName() + "() - No parameters");
		}

		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName() + "() - ");

		for( int i = 0; i < pConstructor.getParameterCount(); i++ )
		{
			Parameter p = pConstructor.getParameters()[i];
			if ((i + 1) == pConstructor.getParameterCount()) {
				sb.append(p);
			} else {
				sb.append( p + ", ");
			}
		}
		return sb.toString();
	}

	private List<MBeanOperationInfo> getBeanOperations() {

		List<MBeanOperationInfo> tList = new ArrayList<>();
		for( JxOperationIf tOpr : mOperations ) {
			// Every operation is reported with impact ACTION; each operation builds its parameter
			// list fresh.
			MBeanOperationInfo tOperationInfo = new MBeanOperationInfo( tOpr.getAction(),tOpr.getDescription(),
							tOpr.getParameters().toArray( new MBeanParameterInfo[0]),tOpr.getReturnType(), MBeanOperationInfo.ACTION);
			tList.add( tOperationInfo );
		}

		return tList;
	}

	@Override
	public MBeanInfo getMBeanInfo() {

		List<MBeanAttributeInfo> tAttributeList = new ArrayList<>();
		// These are HashMap values, so the attribute order in the info is unspecified.
		tAttributeList.addAll(mAttributes.values());

		List<MBeanConstructorInfo> tConstructorList = new ArrayList<>();
		// Public constructors of the runtime class, which is the subclass when JxBean is extended.
		Constructor[] tConstructors = this.getClass().getConstructors();
		for( int i = 0; i < tConstructors.length; i++ )
		{
			Constructor c = tConstructors[ i ];
			tConstructorList.add( new MBeanConstructorInfo( getConstructorDescription(c), c ));
		}

		List<MBeanOperationInfo> tOperationsList = getBeanOperations();

		return new MBeanInfo(getClass().getName(),"Test Bean template for generation",
				tAttributeList.toArray(new MBeanAttributeInfo[0]),
				tConstructorList.toArray(new MBeanConstructorInfo[0]),
				tOperationsList.toArray( new MBeanOperationInfo[0]),
				new MBeanNotificationInfo[0] );
	}

	public void registerBean() throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException
	{
		MBeanServer tMbSrv = ManagementFactory.getPlatformMBeanServer();
		// Throws InstanceAlreadyExistsException if the name is taken; the announcer starts only
		// after registration succeeds.
		tMbSrv.registerMBean(this, mObjectName);
		Announce.startAnnouncing();
	}

	public void unregister() throws InstanceNotFoundException, MBeanRegistrationException
	{
		MBeanServer tMbSrv = ManagementFactory.getPlatformMBeanServer();
		tMbSrv.unregisterMBean(mObjectName);
	}


	protected static class Announce extends Thread
	{
		/**
		 * Volatile and guarded by the JxBean.class lock in startAnnouncing, so only one announcer
		 * starts however many beans register.
		 */
		static volatile Announce cInstance = null;

		private String mGroup;
		private int    mPort;
		private int    mTTL = 10;
		private long   mInterval = (10 * 1000);
		private String jmxHostAddress = null;
		private String jmxHostName = null;
		private int jmxPort = 0;

		protected static void startAnnouncing()
		{
			synchronized (JxBean.class) {
				if (cInstance == null) {
					cInstance = new Announce();
					// Runs as a daemon, so the endless send loop does not keep the JVM alive.
					cInstance.setDaemon(true);
					cInstance.start();
				}
			}
		}

		private void findConfiguration()
		{
			mGroup = System.getProperty("jx.announce.group");
			// jx.announce.port must hold an integer. Otherwise parseInt throws
			// NumberFormatException, which is not caught here and ends the thread.
			mPort = Integer.parseInt(System.getProperty("jx.announce.port"));
			// The TTL property is read only when the localloopback property is present; otherwise
			// the TTL stays 10.
			if (System.getProperty("jx.accounce.localloopback") != null) {
				mTTL = Integer.parseInt(System.getProperty("jx.accounce.ttl"));
			}

			if (System.getProperty("jx.accounce.interval") != null) {
				// The property is in seconds, e.g. 30 gives 30000 ms.
				mInterval = 1000L * Long.parseLong(System.getProperty("jx.accounce.interval"));
			}

			try {
				InetAddress inetAddress = InetAddress.getLocalHost();
				jmxHostAddress = inetAddress.getHostAddress();
				jmxHostName = inetAddress.getHostName();
				// This parse also throws NumberFormatException when the JMX remote port property
				// is missing; the catch below handles only UnknownHostException.
				jmxPort = Integer.parseInt(System.getProperty("com.sun.management.jmxremote.port"));
			}
			catch (UnknownHostException e) {
				e.printStackTrace();
			}

		}


		public void run()
		{
			findConfiguration();
			UdpSender tUdpSender = new UdpSender(mGroup, mPort);
			try {
				tUdpSender.connect(mTTL);
				// Built once: "JMX", then host name, address and port, separated by single spaces
				// and encoded with the platform default charset.
				byte[] tMessage = ("JMX " + jmxHostName + " " + jmxHostAddress + " " + jmxPort).getBytes();
				// Repeats until send throws IOException or the sleep is interrupted; the exception
				// is then printed and the thread ends.
				while (true) {
					tUdpSender.send(tMessage);
					Thread.sleep(mInterval);
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
