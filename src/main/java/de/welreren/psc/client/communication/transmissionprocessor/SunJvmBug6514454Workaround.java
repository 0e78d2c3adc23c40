package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.lang.reflect.Method;
import java.net.URL;

import javax.net.ssl.SSLContext;

/**
 * Detection runs once at class load. The workaround is enabled only on a Sun VM whose version is
 * exactly 1.6.0, 1.6.0_01, 1.6.0_02 or 1.6.0_03.
 */
public class SunJvmBug6514454Workaround {

	private static final ILogger LOGGER = Logger.getLogger(SunJvmBug6514454Workaround.class);
	
	private static final boolean workaround_enabled;
	
	static {
		boolean vm_has_bug_6514454 = false;
		
		// If reading the system properties throws, for example a SecurityException, the flag stays
		// false and the workaround is off.
		try{
			final String java_vm_vendor = System.getProperty("java.vm.vendor"); //$NON-NLS-1$
			final String java_version = System.getProperty("java.version"); //$NON-NLS-1$
			 
			// equalsIgnoreCase returns false for a null argument, so a missing property disables
			// the workaround.
			vm_has_bug_6514454 = "Sun Microsystems Inc.".equalsIgnoreCase(java_vm_vendor) && //$NON-NLS-1$
			(
					"1.6.0".equalsIgnoreCase(java_version) || //$NON-NLS-1$
					"1.6.0_01".equalsIgnoreCase(java_version) || //$NON-NLS-1$
					"1.6.0_02".equalsIgnoreCase(java_version) || //$NON-NLS-1$
					"1.6.0_03".equalsIgnoreCase(java_version)//$NON-NLS-1$
			)
			
			;
		}catch(Throwable th){
			// just ignore the throwable but report it at error level
			LOGGER.error("Problem while detecting if SunJvmBug6514454Workaround is needed.", th); //$NON-NLS-1$
		}
		
		workaround_enabled = vm_has_bug_6514454;
		
		if(workaround_enabled){
			LOGGER.debug("The SSL implementation of this Java VM is buggy - enabling workaround to avoid connection failures."); //$NON-NLS-1$
		}
	}
	
	private SunJvmBug6514454Workaround() {
	}
	
	public static void fixHttpsClientSetup(URL serverURL){
		
		// serverURL is dereferenced only when the workaround is enabled. Non-https URLs are left
		// alone.
		if (workaround_enabled && "https".equalsIgnoreCase(serverURL.getProtocol())) { //$NON-NLS-1$
			try {
				SSLContext sslContext;
				try {
					// the following is just a non-compile-time-dependent variant of
					// <code>sslContext = SSLContext.getDefault()</code>
					final Method getDefaultMethod =	SSLContext.class.getMethod("getDefault", new Class[0]); //$NON-NLS-1$
					// getDefault is static, so it is invoked with a null receiver.
					sslContext = (SSLContext) getDefaultMethod.invoke(null, new Object[0]);
				} catch (Throwable th) {
					// rethrown, so that the outer handler ignores it
					throw th;
				}
				
				// create an engine from the default context once
				sslContext.createSSLEngine();
			} catch (Throwable th) {
				// No failure reaches the caller. Setup continues either way.
				LOGGER.debug("SunJvmBug6514454Workaround just ignored:", th); //$NON-NLS-1$
				// Just ignore...
			}
		}
	}

	
}
