package de.welreren.lib.util;

/**
 * Encapsulates a category that can be assigned to debug and trace log messages.
 * 
 * 
 */
public class LogCategory {

	private final int categoryID;
	private final String humanReadableName;
	private final String description;
	private String component;

	/**
	 * Creates a LogCategory instance.
	 * 
	 * @param component
	 *            name of the component the category belongs to; <code>"unspecified"</code> if null.
	 * @param categoryID
	 *            int, unique identifier for the associated log category. The id can have any value between 0 and
	 *            {@link LogCategoryConstants#CATEGORY_COUNT} (not including).
	 * @param humanReadableName
	 *            used to display the log category.
	 * @param description
	 *            used to describe a LogCategory when displaying it in a GUI.
	 */
	public LogCategory(final String component, final int categoryID, final String humanReadableName,
			final String description) {

		// These asserts run only with assertions enabled. Otherwise an out-of-range ID is accepted
		// here and fails later, when debug logging indexes the category array with it.
		assert categoryID >= 0 && categoryID < LogCategoryConstants.CATEGORY_COUNT : "categoryID is out of static bounds"; //$NON-NLS-1$
		assert humanReadableName != null : "humanReadableName is null"; //$NON-NLS-1$

		this.categoryID = categoryID;
		this.humanReadableName = humanReadableName;
		this.description = description;
		// A null component becomes "unspecified", so getComponent never returns null.
		if (component != null) {
			this.component = component;
		} else {
			this.component = "unspecified";  //$NON-NLS-1$
		}

	}

	public int getCategoryID() {
		return this.categoryID;
	}

	public String getHumanReadableName() {
		return this.humanReadableName;
	}

	public String getDescription() {
		return this.description;
	}

	public String getComponent() {
		return this.component;
	}

	@Override
	public String toString() {
		// Returns the name unchanged, which can be null if assertions were off at construction.
		return getHumanReadableName();
	}

}
