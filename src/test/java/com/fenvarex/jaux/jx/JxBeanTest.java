/*
 * Checks JxBean through the platform MBean server. Attributes of several types and one operation
 * are added and the bean is registered under an object name. Reads, writes, invocation and
 * metadata then go through the server, and the results are compared with the attribute objects'
 * own get and set. A second test listens with UdpReader, on the group and port given by system
 * properties, for the announcement it expects when a bean is registered.
 */
package com.fenvarex.jaux.jx;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvarex.jaux.udp.UdpReader;
import com.fenvarex.jaux.udp.UdpReaderCallbackInterface;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class JxBeanTest
{
	@Test
	void beanServedThroughPlatformMBeanServer() throws Exception
	{
		JxBean tBean = new JxBean("jaux.test:type=Sample");
		// The assertions below show that the third argument allows writes and the fourth allows
		// reads: Total cannot be set through the server, and Secret cannot be read.
		JxInteger tInt = new JxInteger("Count", null, true, true);
		JxLong tLong = new JxLong("Total", "total", false, true);
		JxDouble tDouble = new JxDouble("Ratio", null, true, true);
		JxString tString = new JxString("Name", null, true, true);
		JxBoolean tBoolean = new JxBoolean("Enabled", null, true, true);
		JxIntegerArray tArray = new JxIntegerArray("Values", null, true, true);
		JxInteger tWriteOnly = new JxInteger("Secret", null, true, false);
		for (JxAttributeBase tAttr : List.of(tInt, tLong, tDouble, tString, tBoolean, tArray, tWriteOnly)) {
			tBean.addAttribute(tAttr);
		}
		JxOperation tAdd = new JxOperation("add", Integer.class, (pAction, pParams) -> (Integer) pParams[0] + (Integer) pParams[1]);
		tAdd.addParameter(new JxParameter("a", "java.lang.Integer", "first"));
		tAdd.addParameter(new JxParameter("b", "java.lang.Integer", "second"));
		tBean.addOperation(tAdd);
		tBean.registerBean();

		MBeanServer tServer = ManagementFactory.getPlatformMBeanServer();
		ObjectName tName = new ObjectName("jaux.test:type=Sample");
		// Before any set, a String attribute reads null and an Integer reads 0, and the results
		// keep the order of the requested names.
		assertEquals(List.of(new Attribute("Name", null), new Attribute("Count", 0)), tServer.getAttributes(tName, new String[] { "Name", "Count" }).asList());
		tInt.incremment();
		tLong.set(5L);
		tString.set("a");
		tArray.set(List.of(1, 2));
		assertEquals(1, tServer.getAttribute(tName, "Count"));
		assertEquals(5L, tServer.getAttribute(tName, "Total"));
		assertEquals(List.of(1, 2), tServer.getAttribute(tName, "Values"));
		tServer.setAttribute(tName, new Attribute("Ratio", 2.5));
		tServer.setAttribute(tName, new Attribute("Enabled", true));
		assertEquals(2.5, tDouble.get());
		assertTrue(tBoolean.get());

		// getAttributes leaves out names that cannot be read or are unknown instead of failing;
		// getAttribute on an unknown name throws, as checked further down.
		AttributeList tRead = tServer.getAttributes(tName, new String[] { "Name", "Secret", "Unknown" });
		assertEquals(List.of(new Attribute("Name", "a")), tRead.asList());
		// setAttributes returns only the attributes it applied; Total is not writable, so it stays
		// at 5.
		AttributeList tSet = tServer.setAttributes(tName, new AttributeList(List.of(new Attribute("Secret", 9), new Attribute("Total", 7L))));
		assertEquals(List.of(new Attribute("Secret", 9)), tSet.asList());
		assertEquals(9, tWriteOnly.get());
		assertEquals(5L, tLong.get());

		Object[] tParams = { 2, 3 };
		// The signature strings match the parameter types declared on the operation.
		assertEquals(5, tServer.invoke(tName, "add", tParams, new String[] { "java.lang.Integer", "java.lang.Integer" }));
		MBeanInfo tInfo = tServer.getMBeanInfo(tName);
		// All seven attributes are listed, including the one that cannot be read.
		assertEquals(7, tInfo.getAttributes().length);
		assertEquals("add", tInfo.getOperations()[0].getName());
		assertEquals(2, tInfo.getOperations()[0].getSignature().length);
		assertThrows(AttributeNotFoundException.class, () -> tServer.getAttribute(tName, "Unknown"));

		tBean.unregister();
		assertFalse(tServer.isRegistered(tName));
		// A name without a domain, or without a key=value pair, is refused; a hyphen and a dot in
		// the value are accepted.
		assertThrows(RuntimeException.class, () -> new JxBean("nodomain"));
		assertThrows(RuntimeException.class, () -> new JxBean("jaux.test:nokey"));
		new JxBean("jaux.test:type=my-bean.1").registerBean();
		assertTrue(tServer.isRegistered(new ObjectName("jaux.test:type=my-bean.1")));
	}

	@Test
	void registeredBeanAnnouncesJmxEndpoint() throws Exception
	{
		BlockingQueue<String> tReceived = new LinkedBlockingQueue<>();
		// Group and port come from system properties, as does the JMX port in the expected text,
		// so the build has to set jx.announce.group, jx.announce.port and
		// com.sun.management.jmxremote.port.
		UdpReader tReader = new UdpReader(System.getProperty("jx.announce.group"), Integer.getInteger("jx.announce.port"));
		tReader.connect(new UdpReaderCallbackInterface() {
			public void udpReadComplete(byte[] pMessage, SocketAddress pSender)
			{
				tReceived.add(new String(pMessage));
			}

			public void udpReadError(UdpReader pReader, Exception e)
			{
			}
		});
		JxBean tBean = new JxBean("jaux.test:type=Announcer");
		tBean.registerBean();
		InetAddress tHost = InetAddress.getLocalHost();
		String tExpected = "JMX " + tHost.getHostName() + " " + tHost.getHostAddress() + " " + System.getProperty("com.sun.management.jmxremote.port");
		// Two identical messages are expected, each within 5 seconds, so the announcement must
		// repeat after registration.
		assertEquals(tExpected, tReceived.poll(5, TimeUnit.SECONDS));
		assertEquals(tExpected, tReceived.poll(5, TimeUnit.SECONDS));
		tReader.close();
		tBean.unregister();
	}
}
