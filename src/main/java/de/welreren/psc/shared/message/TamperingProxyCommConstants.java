/*
 * Holds string keys shared by message code: two parameter names and one stream content type name.
 */
package de.welreren.psc.shared.message;

public class TamperingProxyCommConstants {

	// paramNames:
	public static final String PARAM_GENUINE_PROJECT_UID = "GENUINE_PROJECT_UID";
	public static final String PARAM_TAMPERED_PROJECT_UID = "TAMPERED_PROJECT_UID";

	// streamContentTypes:
	public static final String CONTENT_TYPE_UID_MAPPING_CONFIG = "UID_MAPPING_CONFIG";
}
