/*
 * Lets the user view and edit the trust store file path and its password held in the
 * trusted-parameter subtree of the shared parameter manager. The workbench calls init first, which
 * fetches the manager and casts its subtree. createContents then builds the widgets and fills them
 * from that subtree. Browsing replaces the path field with a chosen file, and Restore Defaults
 * only empties the fields. OK writes the trimmed values back, storing blanks as null, then commits
 * the manager and keeps the page open if the commit throws an IOException.
 */
package de.welreren.fmca.client;

import de.welreren.lib.xml.parameter.XMLConfigParameterMgr;
import de.welreren.psc.client.communication.EOTrustedParameter;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

/**
 * @see IWorkbenchPreferencePage
 */

public class FMCAPreferencePage extends
        PreferencePage implements
            IWorkbenchPreferencePage

{
    private Composite preferencePageParent;
    private Text fldTrustStoreFilePath;
    private Button btnBrowseTrustStoreFile;
    private Text fldTrustStorePassword;
    /**
     * Set in init. performOk commits through it even when trustedParameter is null, so a missing
     * subtree does not stop the commit.
     */
    private XMLConfigParameterMgr parameterMgr;
    /**
     * Null when the manager returns no such subtree. In that case the fields start empty and OK
     * writes none of their values anywhere.
     */
    private EOTrustedParameter trustedParameter;

    /**
     * @param workbench
     */
    @Override
    public void init( IWorkbench workbench ) {
        this.parameterMgr = PSCServices.getServiceFacade().getParameterManager();
        this.trustedParameter = (EOTrustedParameter) this.parameterMgr.getSubtree( EOTrustedParameter.XML_NAME );
    }

    /**
     * @see PreferencePage#createContents(Composite)
     */
    @Override
    protected Control createContents( Composite parent ) {
        this.preferencePageParent = new Composite( parent, SWT.NONE );
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.preferencePageParent.setLayout( layout );
        this.preferencePageParent.setFont( parent.getFont() );
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        this.preferencePageParent.setLayoutData( gridData );

        // The widgets must exist before initializeValues writes into them, so these two calls
        // cannot be swapped.
        createContent();
        initializeValues();
        return this.preferencePageParent;
    }

    private void createContent() {
        Group sslGrp = new Group( this.preferencePageParent, SWT.SHADOW_NONE );
        sslGrp.setText( Messages.getString( "FMCAPreferencePage.0" ) ); //$NON-NLS-1$
        GridLayout layout = new GridLayout();
        // Three columns hold the label, path field and Browse button. The password row adds only a
        // label and a field, so its third cell stays empty.
        layout.numColumns = 3;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.horizontalSpacing = 5;
        layout.verticalSpacing = 5;
        sslGrp.setLayout( layout );
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        sslGrp.setLayoutData( gridData );

        Label trustStoreFileLabel = new Label( sslGrp, SWT.NONE );
        trustStoreFileLabel.setText( Messages.getString( "FMCAPreferencePage.1" ) ); //$NON-NLS-1$
        trustStoreFileLabel.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_END ) );
        this.fldTrustStoreFilePath = new Text( sslGrp, SWT.BORDER );
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        this.fldTrustStoreFilePath.setLayoutData( gridData );
        this.btnBrowseTrustStoreFile = new Button( sslGrp, SWT.PUSH );
        this.btnBrowseTrustStoreFile.setText( Messages.getString( "FMCAPreferencePage.Browse_7" ) ); //$NON-NLS-1$
        this.btnBrowseTrustStoreFile.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected( SelectionEvent e ) {
                getTrustStoreFile();
            }
        } );

        Label trusStorePasswordLabel = new Label( sslGrp, SWT.NONE );
        trusStorePasswordLabel.setText( Messages.getString( "FMCAPreferencePage.2" ) ); //$NON-NLS-1$
        this.fldTrustStorePassword = new Text( sslGrp, SWT.BORDER | SWT.PASSWORD );
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        this.fldTrustStorePassword.setLayoutData( gridData );
    }

    /**
     * Copies only non-null values. A missing path or password leaves its field at the empty text a
     * new Text widget starts with.
     */
    private void initializeValues() {
        if( this.trustedParameter != null ) {
            if( this.trustedParameter.getTrustStore() != null ) {
                this.fldTrustStoreFilePath.setText( this.trustedParameter.getTrustStore() );
            }

            if( this.trustedParameter.getTrustStorePassword() != null ) {
                this.fldTrustStorePassword.setText( this.trustedParameter.getTrustStorePassword() );
            }
        }
    }

    /**
     * @see PreferencePage#performDefaults
     */
    @Override
    protected void performDefaults() {
        // Only clears the widgets. Nothing reaches the parameters until OK runs performOk, so
        // Cancel after this keeps the stored values.
        this.fldTrustStoreFilePath.setText( "" ); //$NON-NLS-1$
        this.fldTrustStorePassword.setText( "" ); //$NON-NLS-1$
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        if( this.trustedParameter != null ) {
            // Input is trimmed before the check, so whitespace-only text counts as empty and is
            // stored as null. For example, "  " becomes null, while " a.jks " is saved as "a.jks".
            if( this.fldTrustStoreFilePath.getText().trim().length() > 0 ) {
                this.trustedParameter.setTrustStore( this.fldTrustStoreFilePath.getText().trim() );
            } else {
                this.trustedParameter.setTrustStore( null );
            }

            // The same trim-and-null rule applies to the password. Leading or trailing spaces in a
            // password are therefore dropped.
            if( this.fldTrustStorePassword.getText().trim().length() > 0 ) {
                this.trustedParameter.setTrustStorePassword( this.fldTrustStorePassword.getText().trim() );
            } else {
                this.trustedParameter.setTrustStorePassword( null );
            }
        }

        try {
            // Runs after the subtree setters, so a failed commit returns false and keeps the
            // dialog open. The in-memory subtree already holds the new values even then.
            this.parameterMgr.commitParameters();
            return true;
        } catch( IOException e ) {
            return false;
        }
    }

    private void getTrustStoreFile() {
        // When the dialog is cancelled or returns blank text, getFile gives null and the field
        // keeps its current text.
        File tempFile = getFile( new File( this.fldTrustStoreFilePath.getText() ) );
        if( tempFile != null ) {
            this.fldTrustStoreFilePath.setText( tempFile.getAbsolutePath() );
        }
    }

    /**
     * The argument's path is used as the dialog's preselected file name, not as a directory to
     * start in.
     */
    private File getFile( File startingDirectory ) {
        FileDialog dialog = new FileDialog( getShell(), SWT.OPEN );
        if( startingDirectory != null ) {
            dialog.setFileName( startingDirectory.getPath() );
        }
        // FileDialog.open blocks until the user closes the dialog and returns null on cancel.
        String file = dialog.open();
        if( file != null ) {
            file = file.trim();
            // A selection made only of spaces trims to nothing and is treated the same as a
            // cancel.
            if( file.length() > 0 ) {
                return new File( file );
            }
        }
        return null;
    }
}
