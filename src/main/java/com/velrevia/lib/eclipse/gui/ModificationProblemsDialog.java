/*
 * Builds a resizable dialog with an optional title and message above a three-column table: the
 * severity icon, the cause and the consequence of each problem, with the full texts also shown as
 * tooltips. The rows come straight from the problem collection given to the constructor, one row
 * per element in its iteration order, and OK is the only button.
 */
package com.velrevia.lib.eclipse.gui;

import com.velrevia.lib.ui.IModificationProblem;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * A dialog that lists problems ({@link IModificationProblem}) below a message: each one with the icon
 * of its severity, its cause and its consequence.
 */
public class ModificationProblemsDialog extends Dialog {

	private final Collection<IModificationProblem> problems;
	private final String dialogTitle;
	private final String dialogMessage;

	public ModificationProblemsDialog(final Collection<IModificationProblem> problems, final String dialogTitle, final String dialogMessage, final Shell parentShell) {
		super(parentShell);
		// Adding SWT.RESIZE to the default style lets the user enlarge the table to read long
		// texts.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.problems = problems;
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		// With a null title the shell keeps the text the superclass gave it.
		if (this.dialogTitle != null) {
			shell.setText(this.dialogTitle);
		}
	}

	/**
	 * Builds the message and the table of problems in a new composite under <code>parent</code>.
	 *
	 * @return that composite
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		// The superclass returns a composite with a GridLayout, which is why the children below
		// use GridData.
		final Composite composite = (Composite) super.createDialogArea(parent);

		if (this.dialogMessage != null) {
			final Label message = new Label(composite, SWT.WRAP);
			message.setText(this.dialogMessage);
			final GridData messageData = new GridData(GridData.FILL_HORIZONTAL);
			// The width hint gives the wrapping label a fixed preferred width, so a long message
			// wraps instead of widening the dialog to the text's length.
			messageData.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			message.setLayoutData(messageData);
		}

		final TableViewer viewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		final GridData tableData = new GridData(GridData.FILL_BOTH);
		// 120 pixels is only the initial height; FILL_BOTH lets the table grow when the dialog is
		// resized.
		tableData.heightHint = 120;
		table.setLayoutData(tableData);
		// Without this the getToolTipText of the label providers below would never be shown.
		ColumnViewerToolTipSupport.enableFor(viewer);

		final TableViewerColumn severityColumn = new TableViewerColumn(viewer, SWT.NONE);
		severityColumn.getColumn().setWidth(28);
		severityColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Returning null leaves the severity column icon-only.
				return null;
			}

			@Override
			public Image getImage(final Object element) {
				// Every input element must be an IModificationProblem, or this cast fails while
				// the row is painted.
				return getSeverityImage(((IModificationProblem) element).getSeverity());
			}
		});

		final TableViewerColumn causeColumn = new TableViewerColumn(viewer, SWT.NONE);
		causeColumn.getColumn().setText("Cause"); //$NON-NLS-1$
		causeColumn.getColumn().setWidth(260);
		causeColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((IModificationProblem) element).getHumanReadableDescriptionOfCause();
			}

			@Override
			public String getToolTipText(final Object element) {
				// The tooltip repeats the full text for cells that the column width cuts off.
				return getText(element);
			}
		});

		final TableViewerColumn consequenceColumn = new TableViewerColumn(viewer, SWT.NONE);
		consequenceColumn.getColumn().setText("Consequence"); //$NON-NLS-1$
		consequenceColumn.getColumn().setWidth(340);
		consequenceColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((IModificationProblem) element).getHumanReadableDescriptionOfConsequence();
			}

			@Override
			public String getToolTipText(final Object element) {
				return getText(element);
			}
		});

		// ArrayContentProvider takes a Collection as well as an array and makes one row per
		// element.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(this.problems);

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// OK is also the default button, so Enter closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Severities other than ERROR, WARNING and INFO, such as IStatus.OK, get no icon.
	 */
	private static Image getSeverityImage(final int severity) {
		switch (severity) {
			case IStatus.ERROR:
				// These are shared images from the JFace registry, so the dialog must not dispose
				// them.
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
			case IStatus.WARNING:
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
			case IStatus.INFO:
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
			default:
				return null;
		}
	}
}
