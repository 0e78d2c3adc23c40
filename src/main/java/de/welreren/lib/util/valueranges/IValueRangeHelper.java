package de.welreren.lib.util.valueranges;

/**
 * An interface which is used for implementing subclasses for special value
 * ranges.
 *  
 */
public interface IValueRangeHelper {
	/**
	 * Display text used when there is nothing to show, for example a discrete value whose name is
	 * null.
	 */
	public final static String EMPTY_DATA_STRING = ""; //$NON-NLS-1$

	/**
	 * Returns a error message for an input which the last check flagged as
	 * wrong.
	 * 
	 * @param description
	 *            A short one-line message-prefix that shall be used in the
	 *            message.
	 * @return The String which informs about the problems. Empty strings will
	 *         not be shown to the user.
	 */
	public String getErrorMessage(String description);

    /**
     * Resolved once, when the interface is initialised, and not looked up again on each call.
     */
    public static final String NOT_SPECIFIED = Messages.getString("IValueRangeHelper.NotSpecified"); //$NON-NLS-1$
}
