/*
 * Merges license validity periods and intersects time ranges. It uses -1 for an unbounded count or
 * date and two sentinel timestamps for unbounded ends. getMaximumValidityForAtLeastOneLicense
 * grows a window around the current time through chained overlapping periods and keeps the
 * smallest license count among them. getLongestCommonValidityPeriod intersects two ranges and
 * relies on isBeforeOrEqualTo to order the sentinels by identity.
 */
package de.welreren.lib.lic;

import com.velrevia.lib.java.tuples.Tuple;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

public class ValidityHelper {
	/**
	 * Both sentinels hold time 0 but are separate instances, so they can be told apart only with
	 * ==. Any other Timestamp with value 0 is treated as an ordinary date.
	 */
	public static final Timestamp EXPIRES_NEVER_TIMESTAMP = new Timestamp(0);

	public static final Timestamp VALID_SINCE_EVER_TIMESTAMP = new Timestamp(0);


	/**
	 * Repeats full passes over the periods until none extends the window. A period that starts
	 * before the window and has not expired before it pulls the start back, and a period that
	 * starts by the window end and outlasts it pushes the end out. Example: with A from now-10d to
	 * now+5d and B from now+5d to now+20d, the result runs from now-10d to now+20d. A -1 bound
	 * stops extension on its side.
	 */
	public static NrOfLicensesAndValidity getMaximumValidityForAtLeastOneLicense (Collection<NrOfLicensesAndValidity> validityPeriods) {
		long startDate = System.currentTimeMillis() - 1000l * 60 * 60 * 24; // one day grace period
		long endDate = System.currentTimeMillis();
		long numberOfLicenses = -1;
		
		boolean isFirstLoop = true;
		boolean hasValidityPeriodBeenExtended = true;
		
		while (hasValidityPeriodBeenExtended) {
			hasValidityPeriodBeenExtended = false;
			
			Iterator<NrOfLicensesAndValidity> iterator = validityPeriods.iterator();
			for (iterator = validityPeriods.iterator(); iterator.hasNext();) {
				NrOfLicensesAndValidity nrOfLicensesAndValidity = iterator.next();
				
				if(startDate != NrOfLicensesAndValidity.UNLIMITED && (nrOfLicensesAndValidity.validFromDate < startDate || nrOfLicensesAndValidity.validFromDate == NrOfLicensesAndValidity.UNLIMITED) && (nrOfLicensesAndValidity.expiryDate >= startDate || nrOfLicensesAndValidity.expiryDate == NrOfLicensesAndValidity.UNLIMITED)) {
					startDate  = nrOfLicensesAndValidity.validFromDate;
					numberOfLicenses = ValidityHelper.getMinimumNumberOfUsers(numberOfLicenses, nrOfLicensesAndValidity.nrOfLicenses);
					hasValidityPeriodBeenExtended = true;
				}
				if(endDate != NrOfLicensesAndValidity.UNLIMITED && (nrOfLicensesAndValidity.validFromDate <= endDate || nrOfLicensesAndValidity.validFromDate == NrOfLicensesAndValidity.UNLIMITED) && (nrOfLicensesAndValidity.expiryDate > endDate || nrOfLicensesAndValidity.expiryDate == NrOfLicensesAndValidity.UNLIMITED)) {
					endDate  = nrOfLicensesAndValidity.expiryDate;
					numberOfLicenses = ValidityHelper.getMinimumNumberOfUsers(numberOfLicenses, nrOfLicensesAndValidity.nrOfLicenses);
					hasValidityPeriodBeenExtended = true;
				}
			}
			if(isFirstLoop && !hasValidityPeriodBeenExtended) {
				return new NrOfLicensesAndValidity(0,0,0);
			}
			isFirstLoop = false;
			
		}
		
		return new NrOfLicensesAndValidity(numberOfLicenses, startDate, endDate);
	}
	
	public static final Tuple<Timestamp, Timestamp> getLongestCommonValidityPeriod (Timestamp firstStart, Timestamp firstEnd, Timestamp secondStart, Timestamp secondEnd) {
		// Ranges that only touch, where one ends exactly when the other starts, count as having no
		// common period. Otherwise the later start and the earlier end are kept.
		if(		    ValidityHelper.isBeforeOrEqualTo(firstEnd, secondStart)
        		 || ValidityHelper.isBeforeOrEqualTo(secondEnd, firstStart)
				) {
			// no common validity period
			return null;
		} else {
			Timestamp start = ValidityHelper.isBeforeOrEqualTo(firstStart, secondStart) ? secondStart : firstStart;
			Timestamp end = ValidityHelper.isBeforeOrEqualTo(firstEnd, secondEnd) ? firstEnd : secondEnd;
			return new Tuple<Timestamp, Timestamp>(start, end);
		}
	}
	
	private static final boolean isBeforeOrEqualTo (Timestamp t1, Timestamp t2) { // VALID_SINCE_EVER_TIMESTAMP and EXPIRES_NEVER_TIMESTAMP are compared by identity
		if(t1 == ValidityHelper.VALID_SINCE_EVER_TIMESTAMP ) {
			return true;
		} else if (t1 == ValidityHelper.EXPIRES_NEVER_TIMESTAMP) {
			if(t2 == ValidityHelper.EXPIRES_NEVER_TIMESTAMP ) {
				return true;
			} else {
				return false;
			}
		} else if (t2 == ValidityHelper.VALID_SINCE_EVER_TIMESTAMP) {
			return false;
		} else if (t2 == ValidityHelper.EXPIRES_NEVER_TIMESTAMP) {
			return true;
		} else {
			return !t1.after(t2);
		}
	}

	/**
	 * Treats -1 as no limit, so the result is lowered only by a real count.
	 */
	private static final long getMinimumNumberOfUsers(long n1, long n2) {
		if(n1 == NrOfLicensesAndValidity.UNLIMITED) {
			if(n2 == NrOfLicensesAndValidity.UNLIMITED) {
				return NrOfLicensesAndValidity.UNLIMITED;
			} else { 
				return n2;				
			}
		} else { // n1 != UNLIMITED
			if(n2 == NrOfLicensesAndValidity.UNLIMITED) {
				return n1;				
			} else { // n1 != UNLIMITED && n2 != UNLIMITED 
				return Math.min(n1, n2);
			}
		}
	}
	
	
	public static class NrOfLicensesAndValidity {
		
		/**
		 * -1 marks an unlimited count, an open start or an open end.
		 */
		public static final long UNLIMITED = -1;

		long nrOfLicenses;
		long validFromDate; // milliseconds
		long expiryDate; // milliseconds
		
		public NrOfLicensesAndValidity(long nrOfLicenses, long validFromDate, long expiryDate) {
			super();
			this.nrOfLicenses = nrOfLicenses;
			this.validFromDate = validFromDate;
			this.expiryDate = expiryDate;
		}
	}
}
