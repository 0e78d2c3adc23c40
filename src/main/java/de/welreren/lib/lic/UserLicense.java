/*
 * Tracks how many licenses an application holds and the periods they cover. Each grant adds a
 * period with its own count. Reads of the count or of the single-license dates first drop periods
 * whose expiry is more than a day in the past, then recompute the total from the periods that
 * remain. The date getters pass those remaining periods to ValidityHelper, which merges the
 * periods that chain around the current time.
 */
package de.welreren.lib.lic;

import de.welreren.lib.lic.ValidityHelper.NrOfLicensesAndValidity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserLicense {

	private final String applicationName;
	
	/**
	 * Running total in which -1 means unlimited and absorbs any later additions.
	 * updateLicenseCount overwrites it on every read.
	 */
	private int licenseCount;
	
	private final List<NrOfLicensesAndValidity> validityPeriods = new ArrayList<NrOfLicensesAndValidity> ();

	public UserLicense(String applicationName, int licenseCount, long validFromDate, long expiryDate) {
		this.applicationName = applicationName;
		this.licenseCount = licenseCount;
		// A grant with a count of zero adds no period, so it never affects the merged dates.
		if(licenseCount != 0) {
			this.validityPeriods.add(new NrOfLicensesAndValidity(licenseCount, validFromDate, expiryDate));
		}
	}

	public void addLicenses(int licenseCount, long validFromDate, long expiryDate) {
		if(this.licenseCount == NrOfLicensesAndValidity.UNLIMITED || licenseCount == NrOfLicensesAndValidity.UNLIMITED) {
			this.licenseCount = (int) NrOfLicensesAndValidity.UNLIMITED;
		} else {
			this.licenseCount += licenseCount;
		}
		// As in the constructor, a zero-count grant changes neither the total nor the periods.
		if(licenseCount != 0) {
			this.validityPeriods.add(new NrOfLicensesAndValidity(licenseCount, validFromDate, expiryDate));
		}
	}

	
	public String getApplicationName() {
		return this.applicationName;
	}

	public int getLicenseCount() {
		this.updateLicenseCount();
		return this.licenseCount;
	
	}

	public Timestamp getExpiryDateForSingleLicense() {
		NrOfLicensesAndValidity validity = this.getValidityForSingleLicense();
			
		// A count of 0 comes from ValidityHelper when no period covers the current time, so the
		// method returns null instead of a date.
		if(validity.nrOfLicenses != NrOfLicensesAndValidity.UNLIMITED && validity.nrOfLicenses <= 0) {
			return null; // no licenses
		} else if (validity.expiryDate != NrOfLicensesAndValidity.UNLIMITED) {
			return new Timestamp(validity.expiryDate);
		} else {
			return ValidityHelper.EXPIRES_NEVER_TIMESTAMP;
		}
	}

	public Timestamp getValidFromDateForSingleLicense() {
		NrOfLicensesAndValidity validity = this.getValidityForSingleLicense();
			
		if(validity.nrOfLicenses != NrOfLicensesAndValidity.UNLIMITED && validity.nrOfLicenses <= 0) {
			return null; // no licenses -> was never valid
		} else if (validity.validFromDate != NrOfLicensesAndValidity.UNLIMITED) {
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
	 * Example: a period of 5 with an open expiry plus a period of 3 that expired two days ago
	 * leaves a total of 5. Once a -1 period is reached, the total stays -1 for the rest of the
	 * scan.
	 */
	private void updateLicenseCount() {
		long systemTime = System.currentTimeMillis() - 1000l * 60 * 60 * 24; // licenses that expired within the last day (grace period) are not removed yet
		
		int licenseCount = 0;
		for (Iterator<NrOfLicensesAndValidity> iterator = this.validityPeriods.iterator(); iterator.hasNext();) {
			NrOfLicensesAndValidity nrOfLicensesAndValidity = iterator.next();
			if(nrOfLicensesAndValidity.expiryDate != NrOfLicensesAndValidity.UNLIMITED && nrOfLicensesAndValidity.expiryDate < systemTime) {
				iterator.remove();
			} else {
				if(licenseCount != NrOfLicensesAndValidity.UNLIMITED && nrOfLicensesAndValidity.nrOfLicenses != NrOfLicensesAndValidity.UNLIMITED) {
					licenseCount += nrOfLicensesAndValidity.nrOfLicenses;
				} else {
					licenseCount = (int) NrOfLicensesAndValidity.UNLIMITED;
				}
			}
		}
		
		this.licenseCount = licenseCount;
	}
	

}
