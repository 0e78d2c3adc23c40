/*
 * Points the current Log4j logger context at the configuration file given by the URL, so Log4j
 * takes its setup from it.
 */
package de.welreren.lib.logging;

import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

public class Log4jLoggingInitializer {

  
  public static void setupLog4j(URL log4jXMLUrl) {
    try{
      LoggerContext context = (LoggerContext)LogManager.getContext(false);
      context.setConfigLocation(log4jXMLUrl.toURI());
    }catch(Throwable e){
      // Failures such as a malformed URI are only printed and never reach the caller.
      e.printStackTrace();
    }
  }
}
