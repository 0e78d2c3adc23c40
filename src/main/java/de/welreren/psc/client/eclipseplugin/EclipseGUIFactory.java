/*
 * Subclasses PSCSWTFactory unchanged, giving the Eclipse client its own GUI factory type.
 */
package de.welreren.psc.client.eclipseplugin;

import de.welreren.psc.client.PSCSWTFactory;

public class EclipseGUIFactory extends PSCSWTFactory {

}
