/*
 * Contract that throws an EXServerException built from a transmitted EOException.
 */
package de.welreren.psc.client.eclipseplugin;

import de.welreren.psc.shared.message.EOException;
import de.welreren.psc.shared.serverexceptions.EXServerException;

public interface IExceptionDecoder {
  public void throwServerException (EOException exception) throws EXServerException;
}
