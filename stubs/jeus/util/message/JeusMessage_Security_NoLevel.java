/* A small stand-in for part of the server's util module, which is not part of this project. */
package jeus.util.message;

public class JeusMessage_Security_NoLevel {
	public static final String _5041 = "Database policy\n";
	public static final String _5042 = "Role policy: ";
	public static final String _5043 = "Resource policies:\n";
	public static final String _5044 = "Context id: ";
	public static final String _5045 = "{0}[opcode={1}, broadcasted={2}, broadcastType={3}, subject={4}, arguments={5}]";
}
