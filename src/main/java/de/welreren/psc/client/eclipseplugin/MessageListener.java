/*
 * Shows info and error message notifications from the client's notification bus as SWT message
 * dialogs. The constructor subscribes the instance to ".show.infomsg" and ".show.errormsg";
 * receiveNotification keeps only those types with a String parameter and queues an
 * AsyncMessageBoxStarter on the workbench Display. The starter runs on the UI thread, picks title
 * and icon from the type, and writes the message to the error log instead when the shell is
 * already disposed.
 */
package de.welreren.psc.client.eclipseplugin;

import com.velrevia.lib.eclipse.gui.EclipseSWTHelper;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.util.INotificationBusListener;
import de.welreren.lib.util.Notification;
import de.welreren.psc.client.PSCClientServiceFacade;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class MessageListener implements INotificationBusListener {

  static private final ILogger logger = Logger.getLogger(MessageListener.class);
    
  public MessageListener() {
    PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListener(this, ".show.infomsg", null); //$NON-NLS-1$
    PSCClientServiceFacade.getFacade().getNotificationBus().subscribeListener(this, ".show.errormsg", null); //$NON-NLS-1$
  }


  @Override
  public void receiveNotification(Notification notfication) {
    Object parameter = notfication.getParameter();
    // Other types and non-String parameters are dropped without a log entry. The new Exception()
    // records the current stack so that, if the dialog cannot be shown later, the log shows where
    // the request came from.
    if((notfication.getType().equals(".show.infomsg") || notfication.getType().equals(".show.errormsg")) && parameter instanceof String) { //$NON-NLS-1$ //$NON-NLS-2$
      PlatformUI.getWorkbench().getDisplay().asyncExec(new AsyncMessageBoxStarter(notfication.getType(), (String)parameter, new Exception()));
    }
  }
  

  private class AsyncMessageBoxStarter implements Runnable {
      private String msg;  
      private String msgType;
      private final Exception ex;
      
      private AsyncMessageBoxStarter(String msgType, String msg, Exception ex) {
          // A null type or message trips the assert when assertions are enabled; otherwise it
          // becomes an empty string, so run() can call equals on msgType without a
          // NullPointerException.
          if(msgType == null) {
            assert(false);
            this.msgType = ""; //$NON-NLS-1$
          } else {
            this.msgType = msgType;
          }
          
          if(msg == null) {
              assert(false);
              this.msg = ""; //$NON-NLS-1$
          } else {
              this.msg = msg;
          }
          
          this.ex = ex;
      }
      
      public void run() {
          MessageDialog mDialog;
          Shell shell = EclipseSWTHelper.getShell();
          // A disposed shell cannot parent a dialog, so the message, its type and the captured
          // request stack go to the error log instead. A null shell does not match this test and
          // is handed to MessageDialog as the parent.
          if(shell != null && shell.isDisposed()) {
            logger.error("AsyncMessageBoxStarter could not open Message Box. (Shell has been disposed)", new Exception());  //$NON-NLS-1$
            logger.error("    The message that should have been displayed in the MessageBox was:"); //$NON-NLS-1$
            logger.error("        Message-Type:  " + msgType); //$NON-NLS-1$
            logger.error("        Message     :  " + msg); //$NON-NLS-1$
            if(ex != null){
              logger.error("    The Stacktrace at the time when the Creation of the messageBox was requested was the following:", ex); //$NON-NLS-1$
            }
          } else {
            // The type chooses title and icon; every variant has a single OK button at index 0 as
            // default. An unknown type, such as the empty string from a null type, gets the
            // MessageListener.Message_3 title with the information icon.
            if(msgType.equals(".show.infomsg")) { //$NON-NLS-1$
              mDialog = new MessageDialog(shell, Messages.getString("MessageListener.Information_1"), null, msg, MessageDialog.INFORMATION, new String[] {IDialogConstants.OK_LABEL},  //$NON-NLS-1$
                    0);
            } else if(msgType.equals(".show.errormsg")) { //$NON-NLS-1$
              mDialog = new MessageDialog(shell, Messages.getString("MessageListener.Error_2"), null, msg, MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL},  //$NON-NLS-1$
                    0);
            } else {
              mDialog = new MessageDialog(shell, Messages.getString("MessageListener.Message_3"), null, msg, MessageDialog.INFORMATION, new String[] {IDialogConstants.OK_LABEL},  //$NON-NLS-1$
                    0);
            }              
                
            mDialog.open();
          }
      }
  }
  
}
