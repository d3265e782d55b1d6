package jeus.security.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jeus.security.base.NetworkMessage;

/**
 * Turns the objects that the security network service sends into frames and back.
 */
public class SecurityNetUtil {
	public static byte[] convertToStream(Object message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
			output.writeObject(message);
		}
		return bytes.toByteArray();
	}

	/**
	 * Serializes the message marked as broadcast or not; no reply is owed to a broadcast one.
	 */
	public static byte[] convertToStream(NetworkMessage message, boolean broadcast) throws IOException {
		message.setBroadcasted(broadcast);
		return convertToStream(message);
	}

	public static Object convertToObject(byte[] stream) throws IOException, ClassNotFoundException {
		try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(stream))) {
			return input.readObject();
		}
	}
}
