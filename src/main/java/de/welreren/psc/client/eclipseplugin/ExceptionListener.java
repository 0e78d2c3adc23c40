/*
 * Turns exception notifications from the client's notification bus into log warnings and modal
 * problem dialogs. The constructor subscribes the instance to the ".show.exception" type, so
 * creating it is enough to start listening. receiveNotification logs at once on the delivering
 * thread, then hands a Runnable to the workbench Display, which builds the dialog later on the SWT
 * UI thread. Connection failures and relogin requests go to the troubleshooting UI; server
 * exceptions and other throwables each become a single Problem shown through openProblemsDialog.
 */
package de.welreren.psc.client.eclipseplugin;

import com.velrevia.lib.eclipse.gui.EclipseSWTHelper;
import com.velrevia.lib.eclipse.gui.ModificationProblemsDialog;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.ui.IModificationProblem;

import de.welreren.lib.util.INotificationBusListener;
import de.welreren.lib.util.Notification;
import de.welreren.psc.client.PSCClientServiceFacade;
import de.welreren.psc.client.communication.ServerNotAvailableException;
import de.welreren.psc.client.dialogs.swt.ServerConnectionFailureUI;
import de.welreren.psc.shared.serverexceptions.EXNeedReloginException;
import de.welreren.psc.shared.serverexceptions.EXServerException;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ExceptionListener implements INotificationBusListener {

  static private final ILogger logger = Logger.getLogger(ExceptionListener.class);
    
  public ExceptionListener() {
    // Subscribing happens in the constructor, so each new instance registers itself on the bus
    // once more; the filter argument is passed as null.
    PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListener(this, ".show.exception", null); //$NON-NLS-1$
  }

  @Override
  public void receiveNotification(Notification notfication) {
    Object parameter = notfication.getParameter();
    // A Throwable is passed to the logger separately so its stack trace is kept; any other
    // parameter, including null, is only concatenated into the text.
    if(parameter instanceof Throwable) {
      logger.warn("Received Exception Notification from server " + notfication.getServerID(), (Throwable)parameter);
    } else {
      logger.warn("Received Exception Notification from server " + notfication.getServerID() + " - " + parameter);
    }
    
    // asyncExec only queues the Runnable and returns, so the caller is not blocked; the dialog
    // opens later on the UI thread that owns this Display.
    Display display = PlatformUI.getWorkbench().getDisplay();
    // The connection-failure check comes first, so an exception that also matches a later branch
    // goes to troubleshooting. Parameters that are not Throwable get no dialog, only the log entry
    // above.
    if(parameter instanceof ServerNotAvailableException || parameter instanceof EXNeedReloginException ) {
      display.asyncExec(new ServerConnectionFailureDialogStarter((Exception)parameter));
    } else if (parameter instanceof EXServerException) {
      display.asyncExec(new ServerExceptionDialogStarter((EXServerException)parameter));
    } else if(parameter instanceof Throwable) {
      display.asyncExec(new ThrowableDialogStarter((Throwable)parameter));
    }
  }
  
  
  private class ServerConnectionFailureDialogStarter implements Runnable {
    private final Exception e;
    
    private ServerConnectionFailureDialogStarter(Exception e) {
      super();
      this.e = e;
    }

    @Override
    public void run() {
      // Uses the current shell from EclipseSWTHelper and null as the second argument, leaving the
      // recovery flow to ServerConnectionFailureUI.
      ServerConnectionFailureUI.troubleshootServerConnectionFailure(EclipseSWTHelper.getShell(), null, e);
    }
  }
  
  
  private class ServerExceptionDialogStarter implements Runnable {
    private final EXServerException e;

    private ServerExceptionDialogStarter(EXServerException e) {
      super();
      this.e = e;
    }

    @Override
    public void run() {
      String descriptionOfCause = e.getLocalizedMessage();
      String dialogTitle = Messages.getString("ExceptionListener.EXServerException.ProblemDialogTitle");  //$NON-NLS-1$
      String dialogMesage = Messages.getString("ExceptionListener.EXServerException.ProblemDialogMessage"); //$NON-NLS-1$

      // A server exception with a null or empty message gets the localized default cause; the
      // consequence text is the same default in every case.
      if(descriptionOfCause == null || descriptionOfCause.isEmpty()) {
        descriptionOfCause = Messages.getString("ExceptionListener.EXServerException.DefaultCause"); //$NON-NLS-1$
      }
      String descriptionOfConsequence = Messages.getString("ExceptionListener.EXServerException.DefaultDescOfConsequence"); //$NON-NLS-1$
      
      IModificationProblem mProblem = new Problem(descriptionOfCause, descriptionOfConsequence);
      openProblemsDialog(mProblem, dialogTitle, dialogMesage);
    }
  }
  
  
  private class ThrowableDialogStarter implements Runnable {
    private final Throwable t;

    private ThrowableDialogStarter(Throwable t) {
      super();
      this.t = t;
    }

    @Override
    public void run() {
      String descriptionOfCause = t.getLocalizedMessage();
      String dialogTitle = Messages.getString("ExceptionListener.Throwable.ProblemDialogTitle"); //$NON-NLS-1$
      String dialogMesage = Messages.getString("ExceptionListener.Throwable.ProblemDialogMessage"); //$NON-NLS-1$

      String descriptionOfConsequence;
      // Only ServerNotAvailableException gets its own cause and consequence texts; any other
      // Throwable uses the generic ones. In both branches a null or empty message is replaced by
      // the bundle text.
      if(t instanceof ServerNotAvailableException) {
        if(descriptionOfCause == null || descriptionOfCause.isEmpty()) {
          descriptionOfCause = Messages.getString("ExceptionListener.ServerNotAvailableException.Cause"); //$NON-NLS-1$
        }
        descriptionOfConsequence = Messages.getString("ExceptionListener.ServerNotAvailableException.DescOfConsequence"); //$NON-NLS-1$
      } else {
        if(descriptionOfCause == null || descriptionOfCause.isEmpty()) {
          descriptionOfCause = Messages.getString("ExceptionListener.Throwable.DefaultCause"); //$NON-NLS-1$
        }
        descriptionOfConsequence = Messages.getString("ExceptionListener.Throwable.DefaultDescOfConsequence"); //$NON-NLS-1$
      }

      IModificationProblem mProblem = new Problem(descriptionOfCause, descriptionOfConsequence);
      openProblemsDialog(mProblem, dialogTitle, dialogMesage);
    }
  }

  /**
   * Wraps the single problem in a one-element list because the dialog takes a collection, then
   * opens it on the current shell; both starters call this from run(), that is, on the UI thread.
   */
  private void openProblemsDialog(IModificationProblem mProblem, String dialogTitle, String dialogMessage){
    Collection<IModificationProblem> mProblems = new ArrayList<IModificationProblem>();
    mProblems.add(mProblem);
    ModificationProblemsDialog mDialog = new ModificationProblemsDialog(mProblems, dialogTitle, dialogMessage, EclipseSWTHelper.getShell());
    mDialog.open();
  }
  
  
  /**
   * Simple problem used to show an exception in the problems dialog.
   * The causer ID is fixed; the severity defaults to WARNING.
   */
  private class Problem implements IModificationProblem {

    /**
     * Not final because the constructors taking a severity overwrite this initial value after
     * field initialization.
     */
    private int severity = IStatus.WARNING;
    private final String descriptionOfCause;
    private final String descriptionOfConsequence;

    public Problem(String descriptionOfCause, String descriptionOfConsequence, int severity) {
      this.descriptionOfCause = descriptionOfCause;
      this.descriptionOfConsequence = descriptionOfConsequence;
      this.severity = severity;
    }

    public Problem(String descriptionOfCause, String descriptionOfConsequence) {
      this.descriptionOfCause = descriptionOfCause;
      this.descriptionOfConsequence = descriptionOfConsequence;
    }
    public Problem(Exception exception, String descriptionOfConsequence, int severity) {
      // Takes the exception's localized message as is, without the empty-message fallback the
      // starters apply, so the cause can be null.
      this.descriptionOfCause = exception.getLocalizedMessage();
      this.descriptionOfConsequence = descriptionOfConsequence;
      this.severity = severity;
    }

    public Problem(Exception exception, String descriptionOfConsequence) {
      this.descriptionOfCause = exception.getLocalizedMessage();
      this.descriptionOfConsequence = descriptionOfConsequence;
    }
    
    @Override
    public String getCauserID() {
      // Marked non-translatable, unlike the cause and consequence texts, which come from the
      // Messages bundle or the exception.
      return "Not specified"; //$NON-NLS-1$
    }
    
    @Override
    public String getHumanReadableDescriptionOfCause() {
      return descriptionOfCause;
    }
    
    @Override
    public String getHumanReadableDescriptionOfConsequence() {
      return descriptionOfConsequence;
    }
    
    @Override
    public int getSeverity() {
      return severity;
    }
    
  }  
}
