package de.welreren.lib.eclipse;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * A task that will be run when a timer expires; passes a message/data object to the time out receiver when run
 * @param <D> type of data
 */
public class TimeOutTask <D> extends TimerTask {
	private final Display display;
	private final D data;
	private final TimeOutReceiver<D> receiver;
	
	public TimeOutTask(TimeOutReceiver<D> receiver, D data, Display display) {
		this.receiver = receiver;
		this.data = data;
		this.display = display;
	}

	@Override
	public void run() {
		// Timer threads must not touch widgets, so the receiver runs later on the display thread.
		display.asyncExec(new TimeOutEvent<D> (receiver, data));
		// Cancelling makes the timeout fire once even on a repeating schedule.
		cancel();
	}
		
	private static class TimeOutEvent<D> extends Delayer<D> {
		
		private final TimeOutReceiver<D> receiver;
		
		protected TimeOutEvent(TimeOutReceiver<D> receiver, D data) {
			super(data);
			
			this.receiver = receiver;
		}

		@Override
		public void run(D data) {
			receiver.timeOut(data);
		}
	}
		
}
