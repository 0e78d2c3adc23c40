package de.welreren.psc.stub;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velrevia.lib.codec.EXDecoderException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A run of actions through the client's dialogs and wizards, for the screen tests of the user and group
 * administration: each step acts in the dialog of its type once it is open, the next step waits for the
 * dialog that this one opens or returns to. The run fails if it has not ended after a minute.
 */
final class ScreenSteps {

	private static final int WATCHDOG_MILLIS = 60000;

	/** What a step does in the open dialog of its type. */
	static final class Step {
		final Class<?> windowType;
		final Consumer<Shell> action;

		Step(final Class<?> windowType, final Consumer<Shell> action) {
			this.windowType = windowType;
			this.action = action;
		}
	}

	private ScreenSteps() {
	}

	static Step on(final Class<?> windowType, final Consumer<Shell> action) {
		return new Step(windowType, action);
	}

	/**
	 * Arms the steps, then runs the opener (which returns when its dialog has closed). Each step arms the
	 * next before it acts, since its action may block in a nested dialog until that closes.
	 */
	static void run(final ClientAgainstStandIn client, final Runnable opener, final Step... steps) {
		final boolean[] timedOut = new boolean[1];
		final Runnable watchdog = () -> {
			timedOut[0] = true;
			for (final Shell shell : client.display.getShells()) {
				shell.close();
			}
		};
		arm(client, Arrays.asList(steps));
		client.display.timerExec(WATCHDOG_MILLIS, watchdog);
		opener.run();
		client.display.timerExec(-1, watchdog);
		assertFalse(timedOut[0], "the dialogs did not close");
	}

	private static void arm(final ClientAgainstStandIn client, final List<Step> steps) {
		if (!steps.isEmpty()) {
			client.whenOpen(steps.get(0).windowType, shell -> {
				arm(client, steps.subList(1, steps.size()));
				steps.get(0).action.accept(shell);
			});
		}
	}

	/** Types the values into the dialog's editable text fields, in creation order. */
	static void fill(final Shell shell, final String... values) {
		final List<Text> fields = ClientAgainstStandIn.editableTexts(shell);
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	/** Clicks the n-th button (from 0, in creation order) with the given label. */
	static void click(final Shell shell, final String label, final int n) {
		final List<Button> buttons = ClientAgainstStandIn.find(shell, Button.class);
		buttons.removeIf(button -> !label.equals(button.getText()));
		if (!buttons.get(n).isEnabled()) {
			throw new IllegalStateException("Button " + label + " is disabled");
		}
		buttons.get(n).notifyListeners(SWT.Selection, new Event());
	}

	/** Whether a button with the given label is enabled. */
	static boolean enabled(final Shell shell, final String label) {
		return ClientAgainstStandIn.find(shell, Button.class).stream().anyMatch(b -> label.equals(b.getText()) && b.isEnabled());
	}

	/** Selects the row of the n-th list with the given text, as a click does. */
	static void select(final Shell shell, final int n, final String row) {
		final org.eclipse.swt.widgets.List list = rows(shell, n);
		list.setSelection(new String[] { row });
		if (list.getSelectionCount() != 1) {
			throw new IllegalStateException("No row " + row);
		}
		list.notifyListeners(SWT.Selection, new Event());
	}

	/** The n-th list of the dialog. */
	static org.eclipse.swt.widgets.List rows(final Shell shell, final int n) {
		return ClientAgainstStandIn.find(shell, org.eclipse.swt.widgets.List.class).get(n);
	}

	/** Ticks the permission rows of the permission page with the given names, unticks the others. */
	static void tick(final Shell wizard, final String... permissions) {
		for (final TableItem item : ClientAgainstStandIn.find(wizard, Table.class).get(0).getItems()) {
			item.setChecked(Arrays.asList(permissions).contains(item.getText()));
		}
	}

	/** The stand-in's state as saved in its data folder. */
	static StateStore saved(final ClientAgainstStandIn client) {
		try {
			return new StateStore(client.serverDir);
		} catch (final IOException | EXDecoderException e) {
			throw new IllegalStateException(e);
		}
	}
}
