package de.welreren.lib.util;

/**
 * Constants for specifying category group IDs, category IDs and the number of categories
 */
public interface LogCategoryConstants {

	/**
	 * category ID of the default category group
	 */
	public final static int CATEGORY_GROUP_COMMON = 0;

	/**
	 * category group for database logging
	 */
	public final static int CATEGORY_GROUP_DATABASE = 10;

	/**
	 * SQL select statements
	 */
	public final static int CATEGORY_DATABASE_QUERY = CATEGORY_GROUP_DATABASE;

	/**
	 * SQL update/insert/delete statements
	 */
	public final static int CATEGORY_DATABASE_UPDATE = CATEGORY_GROUP_DATABASE + 1;

	/**
	 * session category
	 */
	public final static int CATEGORY_SESSION = 12;

	/**
	 * number of log categories in the system
	 */
	public final static int CATEGORY_COUNT = 200;

}
