/*
 * Describes one change to a PSCListModel: its kind, given as one of three type constants, and the
 * affected index range. toString renders the event as localized text.
 */
package de.welreren.psc.client.model;

public class PSCListDataEvent {
	private final int index0;
	private final int index1;
	/**
	 * Meant to be CONTENTS_CHANGED, INTERVAL_ADDED or INTERVAL_REMOVED; the constructor does not
	 * check it.
	 */
	private final int type;
	
	public static final int CONTENTS_CHANGED = 0; 
	public static final int INTERVAL_ADDED = 1;
	public static final int INTERVAL_REMOVED = 2;
	
	public PSCListDataEvent(final Object source, final int type, final int index0, final int index1) {
		this.type = type;
		this.index0 = index0;
		this.index1 = index1;
	}

	/**
	 * @return Returns the index0.
	 */
	public int getIndex0() {
		return this.index0;
	}

	
	/**
	 * @return Returns the index1.
	 */
	public int getIndex1() {
		return this.index1;
	}

	
	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return this.type;
	}

	@Override
	public String toString() {
		String errstr;

		// A type outside the three constants gets the unknown-modification text instead of causing
		// an error.
		switch ( this.type ) {
			case CONTENTS_CHANGED:
				errstr = Messages.getString("PSCListDataEvent.Changed_elements_1"); //$NON-NLS-1$
				break;
			case INTERVAL_ADDED:
				errstr = Messages.getString("PSCListDataEvent.Added_elements_2"); //$NON-NLS-1$
				break;
			case INTERVAL_REMOVED:
				errstr = Messages.getString("PSCListDataEvent.Removed_elements_3"); //$NON-NLS-1$
				break;
			default:
				errstr = Messages.getString("PSCListDataEvent.Unknown_modification_4"); //$NON-NLS-1$
		}
		
		// Appends the range as a localized prefix, index0, a localized separator, then index1.
		errstr += Messages.getString("PSCListDataEvent._in_range__5") + this.index0 + Messages.getString("PSCListDataEvent.-_6") + this.index1; //$NON-NLS-1$ //$NON-NLS-2$
		
		return errstr;
	}
}
