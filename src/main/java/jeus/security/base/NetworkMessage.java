/*
 * Serializable envelope for security requests and replies exchanged between VMs, holding an
 * opcode, an optional Subject and an argument array. Each constructor stamps it with the creation
 * time and the local host name. The broadcast flag and the broadcast type are the only fields that
 * can change after construction.
 */
package jeus.security.base;

import java.io.Serializable;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;
import jeus.util.security.NameAndPathUtil;

/** This class defines one of the network message format used in the
 * current implementation.
 */
public class NetworkMessage implements Serializable {

	static final long serialVersionUID = -6656725435294676389L;

	private byte opcode;

	private Subject subject;

	private Serializable[] arguments;

	private long timeStamp;

	private String host;
	
	private boolean broadcasted;
	
	private int broadcastType;

	/**
	 * Shared reply with opcode 66 and no subject or arguments; because it is static, its time
	 * stamp and host are fixed when the class is initialized.
	 */
	public static final NetworkMessage NULL_REPLY = new NetworkMessage((byte) 66, null,
					null);

	public String toString() {
					// Formats through a localized message and passes the arguments array itself
					// rather than its elements.
					return JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5045,
									new Object[] { NetworkMessage.class.getName(), opcode, broadcasted, broadcastType,
									subject, arguments });
	}

	/**
	 * The three-argument form always starts unbroadcasted, with broadcast type 0.
	 */
	public NetworkMessage(byte opcode, Subject subject,
					Serializable[] arguments) {
		timeStamp = System.currentTimeMillis();
		host = NameAndPathUtil.getHostName();
		this.opcode = opcode;
		this.subject = subject;
		this.broadcasted = false;
		this.broadcastType = 0;
		this.arguments = arguments;
	}
	
	public NetworkMessage(byte opcode, Subject subject, int broadcastType,
					Serializable[] arguments) {
		timeStamp = System.currentTimeMillis();
		host = NameAndPathUtil.getHostName();
		this.opcode = opcode;
		this.subject = subject;
		// Even when a broadcast type is given, broadcasted stays false until setBroadcasted or the
		// five-argument constructor sets it.
		this.broadcasted = false; 
		this.broadcastType = broadcastType;
		this.arguments = arguments;
	}

	public NetworkMessage(byte opcode, Subject subject, boolean broadcasted, 
					int broadcastType, Serializable[] arguments) {
		timeStamp = System.currentTimeMillis();
		host = NameAndPathUtil.getHostName();
		this.opcode = opcode;
		this.subject = subject;
		this.broadcasted = broadcasted;
		this.broadcastType = broadcastType;
		this.arguments = arguments;
	}

	public byte getOpcode() {
		return opcode;
	}

	public Subject getSubject() {
		return subject;
	}

	public Serializable[] getArguments() {
		return arguments;
	}

	public String getVMHost() {
		return host;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public boolean isBroadcasted() {
		return broadcasted;
	}

	public void setBroadcasted(boolean broadcasted) {
		this.broadcasted = broadcasted;
	}
	
	public int getBroadcastType() {
		return broadcastType;
	}
	
	public void setBroadcastType(int broadcastType) {
		this.broadcastType = broadcastType;
	}
}
