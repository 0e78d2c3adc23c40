/*
 * Holds a named module's validity periods, each with an unlimited count, and reports the merged
 * validity span around the current time. Each getter first removes periods that expired more than
 * a day ago. It then asks ValidityHelper for the span and maps -1 bounds to the sentinel
 * timestamps.
 */
package de.welreren.lib.lic;

import de.welreren.lib.lic.ValidityHelper.NrOfLicensesAndValidity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModuleLicense {

	public String moduleName; 
	
	private final List<NrOfLicensesAndValidity> validityPeriods = new ArrayList<NrOfLicensesAndValidity> ();

	public ModuleLicense (String moduleName, long validityStartDate, long expiryDate) {
		this.moduleName = moduleName;
		this.validityPeriods.add(new NrOfLicensesAndValidity(NrOfLicensesAndValidity.UNLIMITED, validityStartDate, expiryDate));
	}
	
	/**
	 * The expiry comes first and the start second, which is the reverse of the constructor's
	 * order.
	 */
	public void addLicense (long expiryDate, long validFromDate) {
		this.validityPeriods.add(new NrOfLicensesAndValidity(NrOfLicensesAndValidity.UNLIMITED, validFromDate, expiryDate));		
	}

	/**
	 * When no period covers the current time, the helper returns zeros, so this method yields a
	 * new Timestamp(0) rather than either sentinel.
	 */
	public Timestamp getExpiryDate () {
		NrOfLicensesAndValidity validity = this.getValidityForSingleLicense();
			
		if (validity.expiryDate != NrOfLicensesAndValidity.UNLIMITED) {
			return new Timestamp(validity.expiryDate);
		} else {
			return ValidityHelper.EXPIRES_NEVER_TIMESTAMP;
		}
	}

	public Timestamp getValidFromDate () {
		NrOfLicensesAndValidity validity = this.getValidityForSingleLicense();
			
		if (validity.validFromDate != NrOfLicensesAndValidity.UNLIMITED) {
			return new Timestamp(validity.validFromDate);
		} else {
			return ValidityHelper.VALID_SINCE_EVER_TIMESTAMP;
		}
	}

	private NrOfLicensesAndValidity getValidityForSingleLicense () {
		this.updateLicenseCount();
		return ValidityHelper.getMaximumValidityForAtLeastOneLicense(this.validityPeriods);	
	}

	/**
	 * Expired periods are removed from the list for good, so a later read cannot bring them back.
	 */
	private void updateLicenseCount () {
		long systemTime = System.currentTimeMillis() - 1000l * 60 * 60 * 24; // licenses that expired within the last day (grace period) are not removed yet
		
		for (Iterator<NrOfLicensesAndValidity> iterator = this.validityPeriods.iterator(); iterator.hasNext();) {
			NrOfLicensesAndValidity nrOfLicensesAndValidity = iterator.next();
			if(nrOfLicensesAndValidity.expiryDate != NrOfLicensesAndValidity.UNLIMITED && nrOfLicensesAndValidity.expiryDate < systemTime) {
				iterator.remove();
			} 
		}
	}	
}
