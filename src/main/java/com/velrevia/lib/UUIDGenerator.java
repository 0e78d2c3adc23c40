package com.velrevia.lib;

import java.util.UUID;

/**
 * Generates globally unique ids: a random UUID written as 32 hex digits without dashes
 * (permission UIDs must be shorter than 33 characters).
 */
public class UUIDGenerator {

	public UUIDGenerator() {
	}

	public String getUUID() {
		return getUniqueID();
	}

	public static String getUniqueID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
