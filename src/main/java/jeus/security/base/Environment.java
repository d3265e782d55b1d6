package jeus.security.base;

import java.io.Serializable;

/**
 * Where a VM's security service can be reached, and whether the VM is a client.
 */
public class Environment implements Serializable {
	public boolean client;
	public String[] hostNames;
	public int[] remoteBaseSecurityPorts;

	public Environment(boolean client, String[] hostNames, int[] remoteBaseSecurityPorts) {
		this.client = client;
		this.hostNames = hostNames;
		this.remoteBaseSecurityPorts = remoteBaseSecurityPorts;
	}
}
