/*
 * Edits the log file path and maximum log file size of the logging parameter set that init fetches
 * from the plugin's parameter manager. The size is shown in kilobytes and kept in bytes, converted
 * by LOG_FILE_LENGTH_RESOLUTION in both directions. A key listener reverts the size field to its
 * last accepted value on bad input. performApply creates missing parent folders and checks that
 * the path is a writable file location, falling back to the stored path with an error message if
 * it is not. It then updates the set and reruns the client logger setup only when path or size
 * changed; performOk also commits the parameters.
 */
package de.welreren.psc.client.dialogs.swt;

import com.velrevia.lib.io.FileHelper;
import com.velrevia.lib.resource.JvmExternalResourceInteractionException;

import de.welreren.lib.xml.parameter.XMLConfigParameterMgr;
import de.welreren.psc.client.PSCAbstractClientFactory;
import de.welreren.psc.client.PSCClientLogMgr;
import de.welreren.psc.client.eclipseplugin.EclipsePlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NewLoggerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Set by init, which the workbench calls before createContents; initializeValues and
     * performApply read and write it.
     */
    private PSCClientLogMgr.LoggingParameterSet loggingParameterSet;

	private Text fldFileLength;

	private Text fldLogFilePath;

	private Button btnBrowseLogFile;
	
	/**
	 * Bytes per kilobyte shown in the size field.
	 */
	private static final int LOG_FILE_LENGTH_RESOLUTION = 1024;

	/**
	 * The last size in kilobytes that the field accepted, restored when new input is rejected.
	 */
	private long lastFileLength;

	protected Control createContents(Composite parent) {
		// base composite
        Composite base = new Composite(parent, SWT.NONE);
		base.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout();
		base.setLayout(layout);

		// create log options
		Group logGrp = new Group(base, SWT.SHADOW_NONE);
		logGrp.setText(Messages.getString("FMCAPreferencePage.Log_File_Configuration_5")); //$NON-NLS-1$

		// layout for grp
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		logGrp.setLayout(layout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		logGrp.setLayoutData(gridData);

		// create label for path to log file
		Label logFileLabel = new Label(logGrp, SWT.NONE);
		logFileLabel.setText(Messages.getString("FMCAPreferencePage.Log_file_6")); //$NON-NLS-1$
		logFileLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		// create text field for log file
		fldLogFilePath = new Text(logGrp, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		fldLogFilePath.setLayoutData(gridData);

		// create button for browsing for the log file
		btnBrowseLogFile = new Button(logGrp, SWT.PUSH);
		btnBrowseLogFile.setText(Messages.getString("FMCAPreferencePage.Browse_7")); //$NON-NLS-1$
		btnBrowseLogFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getLogFile();
			}
		});

		// max file length
		Label logFileLengthLabel = new Label(logGrp, SWT.NONE);
		logFileLengthLabel.setText(Messages.getString("FMCAPreferencePage.max._log_file_size_8")); //$NON-NLS-1$

		// create text fields for log file size
		fldFileLength = new Text(logGrp, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.widthHint = 50;
		fldFileLength.setLayoutData(gridData);
		fldFileLength.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				// Loops so that, after a bad entry is replaced by lastFileLength, the restored
				// text is parsed again and accepted; an empty field is left alone. The limit is
				// Integer.MAX_VALUE / 1024 = 2097151, so 2097150 is the largest value kept. Larger
				// or non-numeric text such as "12a" reverts to the last value, with the earlier
				// selection restored.
				while (fldFileLength.getText() != null
						&& fldFileLength.getText().length() > 0) {
					Point selection = null;
					try {
						selection = fldFileLength.getSelection();
						final int fileLength = Integer.parseInt(fldFileLength.getText());

						if (fileLength < (Integer.MAX_VALUE / LOG_FILE_LENGTH_RESOLUTION)) {
							lastFileLength = fileLength;
						} else {
							fldFileLength.setText(Long.toString(lastFileLength));
							if (selection != null) {
								fldFileLength.setSelection(selection);
							}
						}
						break;
					} catch (NumberFormatException e) {
						fldFileLength.setText(Long.toString(lastFileLength));
						if (selection != null) {
							fldFileLength.setSelection(selection);
						}
					}
				}
			}
		});

		// let the user now about the unit of permitted filesize
		Label logFileLengthUnitLabel = new Label(logGrp, SWT.NONE);
		logFileLengthUnitLabel.setText(Messages.getString("FMCAPreferencePage.(kb)_9")); //$NON-NLS-1$

		// initialize the fields with values
		initializeValues();


		return base;
	}

	private void initializeValues() {
	    if (this.loggingParameterSet != null) {
	        if (this.loggingParameterSet.getLogFilePath() != null) {
	            fldLogFilePath.setText(this.loggingParameterSet.getLogFilePath());
	        }
	        // Stored bytes become whole kilobytes, rounding down: 65536000 bytes shows as 64000.
	        this.lastFileLength = this.loggingParameterSet.getMaxFileLength()
					/ LOG_FILE_LENGTH_RESOLUTION;
	        fldFileLength.setText(Long.toString(this.lastFileLength));
	    }
	}

	public void init(IWorkbench workbench) {
	    XMLConfigParameterMgr parameterMgr = EclipsePlugin.getDefault().getClientServiceFacade().getParameterManager();
	    this.loggingParameterSet = (PSCClientLogMgr.LoggingParameterSet) parameterMgr.getSubtree(PSCClientLogMgr.LoggingParameterSet.XML_NAME);
	}

	@Override
    protected void performDefaults() {
		// Only resets the two fields; lastFileLength and the parameter set stay unchanged until
		// apply.
		fldLogFilePath.setText(".");
		fldFileLength.setText("64000");
	}

	/**
	 * Method to get and set the log file path
	 */
	private void getLogFile() {
		// The current field text seeds the dialog; a cancelled or blank choice leaves the field
		// unchanged.
		File tempFile = getFile(new File(fldLogFilePath.getText()));
		if (tempFile != null) {
			fldLogFilePath.setText(tempFile.getAbsolutePath());			
		}
	}

	private File getFile(File startingDirectory) {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		if (startingDirectory != null) {
			dialog.setFileName(startingDirectory.getPath());
		}
		String file = dialog.open();
		if (file != null) {
			file = file.trim();
			if (file.length() > 0) {
				return new File(file);
			}
		}
		return null;
	}
	
	@Override
	public boolean performOk() {
		// The set is updated even if the path was rejected, and the commit follows; an IOException
		// returns false, so the OK is not accepted.
		performApply();
		try {
			EclipsePlugin.getDefault().getClientServiceFacade().getParameterManager().commitParameters();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	protected void performApply() {
	    // reset the message
	    setMessage(null, IMessageProvider.ERROR);
	    
	    // get the entered log file path
	    String newLogFile = fldLogFilePath.getText().trim();
		File logFile = new File(newLogFile);
		
		// 1. create path if necessary
		// 2. check that the log file is not a folder
		// 3. check, that the path is writeable
		boolean    parentCreationFailed  =false;
		// Missing parent folders are created first so the writability checks below see them; a
		// bare relative name has a null parent and skips those checks.
		File       parent                = logFile.getParentFile();
		if (parent != null && !parent.exists())  {
		    try {
				FileHelper.ensureDirectoryExistance(parent);
			} catch (JvmExternalResourceInteractionException e) {
				parentCreationFailed = true;
			}
		}
		
		boolean    logFileIsDirectory    = logFile.isDirectory();
		boolean    parentCanBeWritten    = true;
		if (parent != null) {
		    parentCanBeWritten=parent.canWrite();
        }
		boolean    fileCanBeWritten      = true;
		if (logFile.exists())  {
		  fileCanBeWritten = logFile.canWrite();
		}
		
		boolean logFileMustBeReset = false;
		    
		// Any failed check keeps the previously stored path and shows an error naming the rejected
		// absolute path.
		if (logFileIsDirectory
				|| parentCreationFailed
		        || !parentCanBeWritten
		        || !fileCanBeWritten
		       ) {
		    logFileMustBeReset = true;
		}

		if (logFileMustBeReset) {
		    newLogFile = this.loggingParameterSet.getLogFilePath();
		    
		    setMessage(Messages.getString("NewLoggerPreferencePage.Unable_to_write_logfile_to")+logFile.getAbsolutePath(), IMessageProvider.ERROR); //$NON-NLS-1$

		} else {
		    newLogFile = logFile.getAbsolutePath();
		}
		
		fldLogFilePath.setText(newLogFile);
		
	    // Compares the stored path with the field after it was rewritten, so a rejected entry
	    // never counts as a change.
	    boolean changed = !this.loggingParameterSet.getLogFilePath().equals(fldLogFilePath.getText());
	    this.loggingParameterSet.setLogFilePath(newLogFile);
	    
	    final String length = fldFileLength.getText();
	    if (length != null && length.trim().length() > 0) {
		   	// Kilobytes become bytes in long arithmetic: 64000 becomes 64000 * 1024 = 65536000.
		   	int logFileLength = Integer.parseInt(length.trim());
			long newLogLength = ((long) logFileLength) * LOG_FILE_LENGTH_RESOLUTION;
			
			changed = changed || (newLogLength != this.loggingParameterSet.getMaxFileLength());
			this.loggingParameterSet.setMaxFileLength(newLogLength);
  	    }

	    // Setup reruns only when path or size differs from the stored values, so applying
	    // unchanged settings leaves the logger alone.
	    if (changed) {
	        PSCAbstractClientFactory.getClientFactory().getClientLogMgr().setup();
	    }
	}
}
