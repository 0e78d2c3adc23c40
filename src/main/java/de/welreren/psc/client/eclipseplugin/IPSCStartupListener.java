/*
 * Callback that receives the client service facade once startup completes.
 */
package de.welreren.psc.client.eclipseplugin;

import de.welreren.psc.client.PSCClientServiceFacade;

public interface IPSCStartupListener {
  public void pscStartUpCompleted(PSCClientServiceFacade facade);
}
