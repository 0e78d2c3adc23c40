package de.welreren.lib.eclipse;

import de.welreren.lib.util.LogCategory;
import de.welreren.lib.util.LogCategoryConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The LoggerCategoriesMgr reads the existing (plugin-)local log categories
 * from the registered extensions and provides access to them.
 */
public class LoggerCategoriesMgr {

	/* constant declarations for the extension-point */
	
	private static final String EXTENSION_POINT_ID_LOG_CATEGORY = "logcategory";	 //$NON-NLS-1$
	private static final String CONFIG_ELEMENT_NAME_LOG_CATEGORY = "logcategory";	 //$NON-NLS-1$

	private static final String ATTR_LOG_COMPONENT = "component"; //$NON-NLS-1$
	private static final String ATTR_LOG_CATEGORY_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_LOG_CATEGORY_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_LOG_CATEGORY_DESCRIPTION = "description"; //$NON-NLS-1$

	/** the saved log categories */
	private static List logCategories = null;

	/**
	 * Gives access to the local log categories. 
	 * 
	 * @return the list of log categories
	 */
	public static List getLogCategories() {
		// Read once on first access; later calls return the same list.
		if (logCategories == null) {
			logCategories = readLogCategories();
			assert logCategories != null : "readLogCategories() returned null";
		}

		return logCategories;
	}


	/*
	 * Iterates over all registered extensions and checks whether they define valid log categories.
	 * If duplicate log categories are declared (having the same id), an entry is created, containing
	 * an appropriate hint.
	 */	
	private static List readLogCategories() {
		// Indexed by category id, so the result is ordered by id with at most one entry per id.
		LogCategory[] logCategories = new LogCategory[LogCategoryConstants.CATEGORY_COUNT]; 
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.velrevia.lib.ps.client", EXTENSION_POINT_ID_LOG_CATEGORY); //$NON-NLS-1$
		
		/* iterate over extensions */
		for (IExtension currentExtension :extensionPoint.getExtensions()) {
			/* iterate over configuration elements */
			for (IConfigurationElement currentConfigElement: currentExtension.getConfigurationElements()) {
				if (CONFIG_ELEMENT_NAME_LOG_CATEGORY.equals(currentConfigElement.getName())) {
					String component = currentConfigElement.getAttribute(ATTR_LOG_COMPONENT);
					
					/* first get attribute values */
					String idAsString = currentConfigElement.getAttribute(ATTR_LOG_CATEGORY_ID);
					String name = currentConfigElement.getAttribute(ATTR_LOG_CATEGORY_NAME);
					String description = currentConfigElement.getAttribute(ATTR_LOG_CATEGORY_DESCRIPTION); 
					// Elements without id or name are skipped; component and description may be
					// null.
					if (idAsString != null && name != null) {
						/* check id */
						int id = Integer.valueOf(idAsString).intValue();

						/* only ids within the valid range are taken */
						if (id >= 0 && id < LogCategoryConstants.CATEGORY_COUNT) {
							if (logCategories[id] == null) {
								logCategories[id] = new LogCategory(component, id, name, description);
							} else {
								/* duplicated entry!  -> create a new entry with appropriate description */
								String errorDescription = logCategories[id].getDescription();
								// A duplicate replaces the entry with a warning whose description
								// appends each later name to the existing description, or starts a
								// duplicate note when there is none.
								if (errorDescription == null) {
									errorDescription = "Duplicated entry for this log category by: " + name; //$NON-NLS-1$
								} else {
									errorDescription += ", " + name; //$NON-NLS-1$
								}
								logCategories[id] = new LogCategory(component, id, Messages.getString("LoggerCategoriesMgr.WARNING_!_DUPLICATED_ENTRY_FOR_CATEGORY__9") + id, errorDescription); //$NON-NLS-1$
							}
						} else {
							/*
							 * ignore this illegal id
							 */
						}
					}
				}
			}
		}

		List categoryList = new ArrayList();
		// Unused ids leave null slots; only filled slots go into the list.
		for (LogCategory element : logCategories) {
			if (element != null) {
				categoryList.add(element);
			}
		}
		return categoryList;
	}
}
