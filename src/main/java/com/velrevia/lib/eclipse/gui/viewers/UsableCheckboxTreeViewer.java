package com.velrevia.lib.eclipse.gui.viewers;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * A {@link CheckboxTreeViewer} whose {@link #setCheckedElements(Object[])} and {@link #getCheckedElements()}
 * also cover elements whose tree items do not exist yet (children of nodes that were never expanded).
 * The viewer keeps the checked elements itself and gives their state to each item it creates.
 */
public class UsableCheckboxTreeViewer extends CheckboxTreeViewer {

	private final Set<Object> checkedElements = new LinkedHashSet<Object>();

	public UsableCheckboxTreeViewer(final Composite parent) {
		super(parent);
		setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(final Object element) {
				return UsableCheckboxTreeViewer.this.checkedElements.contains(element);
			}

			@Override
			public boolean isGrayed(final Object element) {
				return false;
			}
		});
		addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(final CheckStateChangedEvent event) {
				if (event.getChecked()) {
					UsableCheckboxTreeViewer.this.checkedElements.add(event.getElement());
				} else {
					UsableCheckboxTreeViewer.this.checkedElements.remove(event.getElement());
				}
			}
		});
	}

	@Override
	public void setCheckedElements(final Object[] elements) {
		this.checkedElements.clear();
		for (final Object element : elements) {
			this.checkedElements.add(element);
		}
		super.setCheckedElements(elements);
	}

	@Override
	public Object[] getCheckedElements() {
		return this.checkedElements.toArray();
	}
}
