package com.velrevia.lib.eclipse.gui.dialogs;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal dialog to choose a file, filtered by file name patterns such as <code>*.jks</code>.
 */
public class FileChooserDialog {

	private final String[] filterExtensions;
	private final String filterPath;
	private final Shell parent;

	public FileChooserDialog(final String[] filterExtensions, final String filterPath, final Shell parent) {
		this.filterExtensions = filterExtensions;
		this.filterPath = filterPath;
		this.parent = parent;
	}

	/**
	 * Lets the user choose a file to save to. Does not ask whether an existing file may be overwritten:
	 * that is left to the caller.
	 *
	 * @return the chosen file, or null if the user cancelled
	 */
	public File openForSave() {
		final FileDialog fileDialog = new FileDialog(this.parent, SWT.SAVE);
		fileDialog.setFilterExtensions(this.filterExtensions);
		fileDialog.setFilterPath(this.filterPath);
		fileDialog.setOverwrite(false);
		final String path = fileDialog.open();
		return path == null ? null : new File(path);
	}
}
