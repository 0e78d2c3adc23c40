/*
 * Lets the user pick a log verbosity level and the debug categories to log, and applies both to
 * Log4jLoggerManager and the plugin preference store. createContent fills a combo with six level
 * keys, preselecting the last one the manager reports as enabled. It also builds a checkbox tree
 * of categories grouped by component, checked from stored per-category flags. Choosing a level
 * ranked before the debug key disables the category tree through refresh. performOk and
 * performApply call applySettings, which stores each category flag and the chosen level; the
 * static initLogger replays the stored settings without any page, defaulting the level to the
 * debug key.
 */
package de.welreren.psc.client.dialogs.swt;

import com.velrevia.lib.eclipse.gui.viewers.UsableCheckboxTreeViewer;

import de.welreren.lib.eclipse.LoggerCategoriesMgr;
import de.welreren.lib.util.Log4jLoggerManager;
import de.welreren.lib.util.LogCategory;
import de.welreren.psc.client.eclipseplugin.EclipsePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Offers a preference dialog for the logger configuration.
 */
public class LoggerPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	/**
	 * Checkbox tree of components and their categories; applySettings reads its checked elements
	 * back.
	 */
	private UsableCheckboxTreeViewer tblCategories = null;
	/**
	 * Level key of the current combo choice, set by addLevelEntry and the combo listener; it stays
	 * null if no level was reported enabled, which refresh treats as ranked below debug.
	 */
	private String selectedLevel;
	private Group debugCategories;
	private Label lblDebugCategories;
	
	private final static String PREFERENCE_KEY_VERBOSE_LEVEL        = "logging.verboselevel";  //$NON-NLS-1$
	/**
	 * Written to the store when no level key exists yet, and also the threshold in refresh: levels
	 * ranked before it disable the category tree.
	 */
	private final static String DEFAULT_VERBOSE_LEVEL               = "LoggerPreferencePage.debugEnabled";
	
	/**
	 * Level keys ranked from fatal to trace; the index here, not the combo order, decides ranking
	 * in refresh and which levels setLoggerToLevel switches on.
	 */
	private static final List levelList = new ArrayList(){
		{
			this.add("LoggerPreferencePage.fatalEnabled");
			this.add("LoggerPreferencePage.errorEnabled");
			this.add("LoggerPreferencePage.warnEnabled");
			this.add("LoggerPreferencePage.infoEnabled");
			this.add("LoggerPreferencePage.debugEnabled");
			this.add("LoggerPreferencePage.traceEnabled");
		}
	};
	
	public void init(IWorkbench workbench) {
		// nothing to do
	}
	
    /**
     * Wraps the page content in a margin-free single-column composite that fills the dialog;
     * createContent builds the widgets inside it.
     */
    protected Control createContents(Composite parent) {
        final Composite preferencePageRoot = new Composite(parent, SWT.NULL);
        final GridData gridData = new GridData(GridData.FILL_BOTH);
        preferencePageRoot.setLayoutData(gridData);
        final GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        preferencePageRoot.setLayout(layout);
        preferencePageRoot.setFont(parent.getFont());
        createContent(preferencePageRoot);
        return preferencePageRoot;
    }
    
    private void createContent(Composite preferencePageRoot) {
    	Composite verboseLevelBase = new Composite(preferencePageRoot, SWT.NULL);
    	verboseLevelBase.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	verboseLevelBase.setLayout(new GridLayout(2, false));
    	
		Label label = new Label(verboseLevelBase, SWT.NULL);
		label.setLayoutData(new GridData());
		label.setText(Messages.getString("LoggerPreferencePage.verbosity")); //$NON-NLS-1$
		
    	final Combo levelCombo = new Combo(verboseLevelBase,SWT.BORDER);
    	levelCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	// Added in rank order, so if several levels are enabled the combo ends on the last of
    	// them; for example, with fatal through debug enabled, Debug is selected.
    	addLevelEntry("LoggerPreferencePage.fatalEnabled", "Fatal", levelCombo); //$NON-NLS-1$
		addLevelEntry("LoggerPreferencePage.errorEnabled", "Error",levelCombo); //$NON-NLS-1$
		addLevelEntry("LoggerPreferencePage.warnEnabled", "Warn", levelCombo); //$NON-NLS-1$
		addLevelEntry("LoggerPreferencePage.infoEnabled", "Info", levelCombo); //$NON-NLS-1$
		addLevelEntry("LoggerPreferencePage.debugEnabled", "Debug", levelCombo); //$NON-NLS-1$
		addLevelEntry("LoggerPreferencePage.traceEnabled", "Trace", levelCombo); //$NON-NLS-1$
		
		levelCombo.addSelectionListener(new SelectionListener(){
			
			public void widgetDefaultSelected(SelectionEvent e){
				// do nothing
			}
			
			public void widgetSelected(SelectionEvent e){
				// The combo stores each level key under its item index as a string, so the index
				// maps straight back to the key recorded by addLevelEntry.
				String index = Integer.toString(levelCombo.getSelectionIndex());
				selectedLevel = (String) levelCombo.getData(index); 
				refresh();
			}
		});
		
		debugCategories = new Group(preferencePageRoot, SWT.NULL);
		debugCategories.setLayoutData(new GridData(GridData.FILL_BOTH));
		debugCategories.setLayout(new GridLayout());

		lblDebugCategories = new Label(debugCategories, SWT.NULL);
        lblDebugCategories.setText(Messages.getString("LoggerPreferencePage.Select_the_debug_categories_which_shall_be_logged_on_client_side__3")); //$NON-NLS-1$
        lblDebugCategories.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    	this.tblCategories = new UsableCheckboxTreeViewer(debugCategories);

    	this.tblCategories.getTree().setHeaderVisible(true);
    	GridData gridData = new GridData(GridData.FILL_BOTH);
    	gridData.heightHint = 170;
    	this.tblCategories.getTree().setLayoutData(gridData);
    	
    	ContentAndLabelProvider cp = new ContentAndLabelProvider();
    	this.tblCategories.setContentProvider(cp);
    	this.tblCategories.setLabelProvider(cp);
		this.tblCategories.setSorter(new ViewerSorter());

		// The same collection feeds the tree, which groups it by component, and the loop below,
		// which checks the categories that have a stored flag.
		Collection allCategories = LoggerCategoriesMgr.getLogCategories();
		this.tblCategories.setInput(allCategories);

		Collection checkedElements = new ArrayList();
		for (Iterator i = allCategories.iterator(); i.hasNext();) {
			LogCategory logCategory = (LogCategory) i.next();
			if(getLogEnabled(logCategory)){
				checkedElements.add(logCategory);
			}
		}
		// Only category elements are passed as checked.
		this.tblCategories.setCheckedElements(checkedElements.toArray());

		// Applies the enabled state for the preselected level once all widgets exist.
		refresh();
    }
    
    /**
     * Compares ranks in levelList: with Info selected, index 3 is below debug's 4, so the group,
     * label and tree are disabled, while Debug or Trace enables them. An unknown or null key gives
     * -1 and also disables them.
     */
    private void refresh() {
		// refresh enable/disabled status
		int selectedLevelIndex = levelList.indexOf(selectedLevel);
		if(selectedLevelIndex < levelList.indexOf(DEFAULT_VERBOSE_LEVEL)){
			debugCategories.setEnabled(false);
			tblCategories.getTree().setEnabled(false);
			lblDebugCategories.setEnabled(false);
		}else{
			debugCategories.setEnabled(true);
			tblCategories.getTree().setEnabled(true);
			lblDebugCategories.setEnabled(true);
		}   	
    }

	/**
	 * Appends the label, records the level key under the new item's index (the first item is "0"),
	 * and selects the item if the manager says the level is enabled.
	 */
	private void addLevelEntry(String level, String text, Combo combo){
		combo.add(text);
		int index = combo.getItemCount() - 1;
		String strIndex = Integer.toString(index);
		combo.setData(strIndex, level);
		if(Log4jLoggerManager.getVerboseLevelEnabled(level)){
			combo.select(index);
			selectedLevel = level;
		}
	}
    
    @Override
	public boolean performOk() {
        applySettings();
		return super.performOk();
	}
    
    /**
     * Writes every category known to LoggerCategoriesMgr, not just the checked ones: checked
     * categories become true and the rest false, with membership decided by equals on the checked
     * array. The level is applied to the logger before its key is stored.
     */
    private void applySettings(){
		Collection checkedElements = Arrays.asList(this.tblCategories.getCheckedElements());
		for (Iterator i = LoggerCategoriesMgr.getLogCategories().iterator(); i.hasNext(); ) {
			LogCategory category = (LogCategory)i.next();
			if(checkedElements.contains(category)){
				setShallBeLogged(category, true);
			}else{
				setShallBeLogged(category, false);
			}
		}
		setLoggerToLevel(selectedLevel);
		getStore().setValue(PREFERENCE_KEY_VERBOSE_LEVEL, selectedLevel);
    }
    
	/**
	 * Returns false when no preference store is available; otherwise it returns the boolean stored
	 * under the category key.
	 */
	private static boolean getLogEnabled(LogCategory category) {
		IPreferenceStore store = getStore();
		boolean wasLogged = false;
		if (store != null) {
			wasLogged = store.getBoolean(getCategoryKey(category));
		}
		return wasLogged;
	}
	
    /**
     * Without a store the preference write is skipped, but the logger manager is still updated.
     */
    private void setShallBeLogged(LogCategory category, boolean value) {
        IPreferenceStore store = getStore();
        if (store != null) {
            store.setValue(LoggerPreferencePage.getCategoryKey(category), value);
        }
        if (value) {
            Log4jLoggerManager.enableDebugCategoryEnabled(category.getCategoryID());
        } else {
            Log4jLoggerManager.disableDebugCategoryEnabled(category.getCategoryID());
        }
    }
	
    /**
     * The key is the fixed prefix joined directly to the category ID; the assert only runs when
     * assertions are enabled.
     */
    private static String getCategoryKey(LogCategory category) {
        assert(category != null):Messages.getString("LoggerPreferencePage.category_is_missing_6"); //$NON-NLS-1$
        return "LoggerPreferencePage" + category.getCategoryID(); //$NON-NLS-1$
    }
    
    /**
     * Null when the plugin has no default instance, in which case category flags read as false and
     * are not saved.
     */
    protected static IPreferenceStore getStore() {
		if (EclipsePlugin.getDefault() != null) {
			return EclipsePlugin.getDefault().getPreferenceStore();
		}

		return null;
	}
    
	@Override
	protected void performApply() {
		applySettings();
		super.performApply();
	}

	/**
	 * Sets each category's debug flag from the store, then writes the default level key if none is
	 * stored, and enables levels up to the stored one.
	 */
	public static void initLogger(){
		List categories = LoggerCategoriesMgr.getLogCategories();
		for (int i = 0; i < categories.size(); ++i) {
			LogCategory category = (LogCategory)categories.get(i);
			boolean logEnabled = getLogEnabled(category);
			
			if (logEnabled) {
				Log4jLoggerManager.enableDebugCategoryEnabled(category.getCategoryID());
			}
			else {
				Log4jLoggerManager.disableDebugCategoryEnabled(category.getCategoryID());
			}
		}
		
		if(!getStore().contains(PREFERENCE_KEY_VERBOSE_LEVEL)){
			getStore().setValue(PREFERENCE_KEY_VERBOSE_LEVEL, DEFAULT_VERBOSE_LEVEL);
		}
		setLoggerToLevel(getStore().getString(PREFERENCE_KEY_VERBOSE_LEVEL));	
	}
	
	/**
	 * Walks levelList from trace downward, turning each level off until it meets the given key,
	 * then turns that level and every level ranked before it on. For info, trace and debug go off,
	 * then info, warn, error and fatal go on. A key not in the list turns all six off.
	 */
	private static void setLoggerToLevel(String level){
		for(int i=levelList.size()-1; i>=0; --i){
			String currentLevel = (String) levelList.get(i);
			if(currentLevel.equals(level)){
				for(int j=i;j>=0;--j){
					String levelToSet = (String) levelList.get(j);
					Log4jLoggerManager.setVerboseLevelEnabled(levelToSet, true);
				}
				break;
			}else{
				Log4jLoggerManager.setVerboseLevelEnabled(currentLevel, false);
			}
		}
	}
	
    /**
     * Provide content and label for the tree viewer displaying the available logging categories.
     */
    private class ContentAndLabelProvider implements ITreeContentProvider, ILabelProvider {

        /**
         * Maps each component to the list of its categories; getElements rebuilds it on each call.
         */
        private Map logCategories;


        /**
         * Only components are keys, so a category leaf gets null here.
         */
        public Object[] getChildren(Object parentElement) {
            Collection subEntries = (Collection)this.logCategories.get(parentElement);
            if ( subEntries != null ) {
                return subEntries.toArray();
            }
            
            return null;
        }

        public Object getParent(Object element) {
            if ( element instanceof LogCategory ) {
                LogCategory logCategory = (LogCategory)element;
                return logCategory.getComponent();
            }
            
            return null;
        }

        public boolean hasChildren(Object element) {
            return this.logCategories.containsKey(element);
        }

        /**
         * Groups the input categories by getComponent in iteration order; the distinct components
         * become the root elements, in HashMap order until the viewer sorter reorders them.
         */
        public Object[] getElements(Object inputElement) {
            this.logCategories = new HashMap();
            
            Collection allLogCategories = (Collection)inputElement;
            for (Iterator i = allLogCategories.iterator(); i.hasNext();) {
                LogCategory category = (LogCategory)i.next();
                Collection subEntries = (Collection)this.logCategories.get(category.getComponent());
                if ( subEntries == null ) {
                    subEntries = new ArrayList();
                    this.logCategories.put(category.getComponent(), subEntries);
                }
                subEntries.add(category);
            }
            
            return this.logCategories.keySet().toArray();
        }

        public void dispose() {
            // not used
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // not used
        }

        public Image getImage(Object element) {
            // not used
            return null;
        }

        @Override
        public String getText(Object element) {
            // Root components that are Strings are shown as they are; any other element is cast to
            // LogCategory.
            if (element instanceof String) {
                return (String)element;
            }
            LogCategory logCategory = (LogCategory)element;
            return logCategory.getHumanReadableName();
        }

        public void addListener(ILabelProviderListener listener) {
            // not used
        }

        public boolean isLabelProperty(Object element, String property) {
            // not used
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
            // not used
        }
    }
}
