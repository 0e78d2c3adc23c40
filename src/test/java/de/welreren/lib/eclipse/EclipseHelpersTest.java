/*
 * Tests the Eclipse helpers that need a real SWT display but no workbench. RecordingDisplay saves
 * each progress call as a string, which lets the tests compare the whole call sequence at once.
 * runEventsUntil drives the SWT event loop on the test thread for tests whose result only shows up
 * after queued UI work has run. The other tests check the clipboard transfer agents and the file
 * name helpers.
 */
package de.welreren.lib.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welreren.lib.util.gui.IProgressDisplay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The Eclipse helpers that work without a workbench: progress adapters, the progress dialog, time-outs,
 * transfer agents and file names. Needs a display (Xvfb where there is none).
 */
class EclipseHelpersTest {

	/** Writes down what it is told. */
	private static final class RecordingDisplay implements IProgressDisplay {
		/**
		 * Holds one entry per call, in call order. The begin, work and text calls each add their
		 * own format.
		 */
		final List<String> calls = new ArrayList<>();
		/**
		 * The test sets this to make isTaskToCancel report a cancel request.
		 */
		boolean cancel;

		@Override
		public void beginUnquantifiedTask(final String taskName, final boolean mayBeCanceled) {
			this.calls.add("begin " + taskName);
		}

		@Override
		public void reportUnquantifiedProgress(final String whatsNext) {
			this.calls.add(whatsNext);
		}

		@Override
		public void beginQuantifiedTask(final String taskName, final int workTotal, final boolean mayBeCanceled) {
			this.calls.add("begin " + taskName + " of " + workTotal);
		}

		@Override
		public void reportQuantifiedProgress(final int workSinceBeginning, final String whatsNext) {
			this.calls.add(workSinceBeginning + " " + whatsNext);
		}

		@Override
		public void reportQuantifiedProgress(final int workSinceBeginning) {
			this.calls.add(Integer.toString(workSinceBeginning));
		}

		@Override
		public boolean isTaskToCancel() {
			return this.cancel;
		}

		@Override
		public void reportCancelingInProgress() {
			this.calls.add("canceling");
		}

		@Override
		public void endTask() {
			this.calls.add("end");
		}
	}

	/**
	 * Stops when the condition holds or after 10 seconds, so a lost event cannot hang the build.
	 * If it times out, the caller's assertion fails instead.
	 */
	private static void runEventsUntil(final Display display, final java.util.function.BooleanSupplier done) {
		final long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event is waiting, and then the thread sleeps
			// until the next event comes in.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Test
	void progressIsPassedThroughBothAdapters() {
		final RecordingDisplay target = new RecordingDisplay();
		// The calls go through two adapters, from the progress display to a JFace monitor and back
		// to the recording target.
		final ProgressDisplayToJFaceProgressMonitorAdapter monitor = new ProgressDisplayToJFaceProgressMonitorAdapter(target);
		final IProgressDisplay display = new JFaceProgressMonitorToProgressDisplayAdapter(monitor);

		display.beginQuantifiedTask("Upload", 10, true);
		display.reportQuantifiedProgress(3);
		display.reportQuantifiedProgress(7, "file 2");
		display.reportCancelingInProgress();
		assertFalse(display.isTaskToCancel());
		target.cancel = true;
		assertTrue(display.isTaskToCancel());
		display.endTask();

		// The expected list shows that a step with text reaches the target as the text at the old
		// count, here 3, and then the new count, 7. Canceling shows up as a text at the current
		// count.
		assertEquals(List.of("begin Upload of 10", "3", "3 file 2", "7", "7 Canceling ...", "end"), target.calls);
	}

	@Test
	void processorRunsWithProgressDialogAndPassesOnItsFailure() throws Exception {
		final Shell shell = new Shell(Display.getDefault());
		try {
			final List<String> seen = new ArrayList<>();
			// This run checks that the processor gets a working progress display that reports no
			// cancel request.
			ProcessorWithProgressDialog.process(shell, true, progress -> {
				progress.beginQuantifiedTask("Work", 2, false);
				progress.reportQuantifiedProgress(2, "done");
				seen.add(Boolean.toString(progress.isTaskToCancel()));
				progress.endTask();
			});
			assertEquals(List.of("false"), seen);

			final IOException failure = new IOException("disk full");
			// assertSame checks that the processor's IOException comes back as the same instance,
			// not wrapped.
			assertSame(failure, assertThrows(IOException.class, () -> ProcessorWithProgressDialog.process(shell, true, progress -> {
				throw failure;
			})));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void timeOutIsDeliveredInTheUserInterfaceThread() {
		final Display display = Display.getDefault();
		final List<String> received = new ArrayList<>();
		// The timer runs on a daemon thread and fires once after 20 ms.
		final Timer timer = new Timer(true);
		try {
			// The callback adds the data plus whether this display is current on its thread, so
			// "logintrue" shows that it ran in the user interface thread.
			timer.schedule(new TimeOutTask<>(data -> received.add(data + (Display.getCurrent() == display)), "login", display), 20);
			runEventsUntil(display, () -> !received.isEmpty());
		} finally {
			timer.cancel();
		}
		assertEquals(List.of("logintrue"), received);
	}

	@Test
	void stringsGoThroughTheClipboardWithTheTransferAgents() {
		final Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			// Both formats are set in one call. Each agent must return only its own value, and
			// "Grüße" checks that non-ASCII text survives.
			clipboard.setContents(new Object[] { "Grüße", "uid-42" },
					new Transfer[] { StringTransferAgent.getDefault(), UIDTransferAgent.getDefault() });
			assertEquals("Grüße", clipboard.getContents(StringTransferAgent.getDefault()));
			assertEquals("uid-42", clipboard.getContents(UIDTransferAgent.getDefault()));
		} finally {
			clipboard.dispose();
		}
	}

	@Test
	void fileNamesGetTheirExtensionReplaced() {
		assertEquals("report.xml", FileUtils.forceExtension("report.txt", "xml"));
		// Only the last extension is replaced, so "archive.tar.gz" becomes "archive.tar.zip".
		assertEquals("archive.tar.zip", FileUtils.forceExtension("archive.tar.gz", "zip"));
		// A name with no extension gets the extension added.
		assertEquals("notes.xml", FileUtils.forceExtension("notes", "xml"));
		// A name that contains the platform's path separator is not a valid file name.
		assertFalse(FileUtils.validFileName("a" + java.io.File.separator + "b"));
		assertTrue(FileUtils.validFileName("a.b"));
	}
}
