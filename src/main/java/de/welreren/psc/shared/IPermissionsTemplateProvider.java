/*
 * Supplies extra permission templates plus display names; PSCPermissionConstants merges the
 * templates and asks providers for names it does not resolve itself.
 */
package de.welreren.psc.shared;

import de.welreren.psc.shared.message.EOPermission;

import java.util.List;

public interface IPermissionsTemplateProvider {
	
	public abstract List<EOPermission> getTemplates();
	public abstract String getPermissionName(EOPermission permission);

}
