/*
 * Request job that pairs the client request with its server response. Getting the response can
 * fail when not logged in, on I/O, or on decoding.
 */
package de.welreren.psc.client.communication;

import com.velrevia.lib.codec.EXDecoderException;

import de.welreren.psc.shared.message.EOClientRequest;
import de.welreren.psc.shared.message.EOServerResponse;

import java.io.IOException;

public interface IRequestJob extends IAbstractRequestJob {

   public EOServerResponse getServerResponse() throws EXNotLoggedInOrConnectionBroken, IOException, EXDecoderException;

   public EOClientRequest getRequest();
}
