package com.calnora.teachertcp.udpdiscovery;

/**
 * An exception describing a failure that occurred during the discovery process
 * 
 */
public class DiscoveryException extends Exception {

	public DiscoveryException(String detailMessage, Exception cause) {
		super(detailMessage, cause);
	}
}
