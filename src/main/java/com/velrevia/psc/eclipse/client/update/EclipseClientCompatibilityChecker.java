/*
 * Decides whether the running Eclipse client meets the feature and plugin constraints decoded from
 * a server-supplied file. isClientCompatibleWithServer decodes the file, gathers the configured
 * feature entries and the usable non-fragment bundles into a ClientVersionInfo, and passes both to
 * checkCompliance. Each constraint is judged by its availability (mandatory, optional or
 * prohibited), its singleton flag and its version constraints. A failed check sets the result to
 * false, but checking still goes on over every remaining constraint. When the platform
 * configuration lists no features, feature constraints are checked against bundles instead, with a
 * few known feature ids mapped to a representative plugin id.
 */
package com.velrevia.psc.eclipse.client.update;

import com.velrevia.lib.java.collectionmaps.SetMap;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.psc.eclipse.client.update.xmlconstraints.CompatibilityConstraints;
import com.velrevia.psc.eclipse.client.update.xmlconstraints.CompatibilityConstraintsFileDecoder;
import com.velrevia.psc.eclipse.client.update.xmlconstraints.FeatureConstraint;
import com.velrevia.psc.eclipse.client.update.xmlconstraints.ItemConstraint;
import com.velrevia.psc.eclipse.client.update.xmlconstraints.PluginConstraint;
import com.velrevia.psc.eclipse.client.update.xmlconstraints.VersionConstraint;

import de.welreren.psc.client.eclipseplugin.EclipsePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.update.configurator.ConfiguratorUtils;
import org.eclipse.update.configurator.IPlatformConfiguration;
import org.eclipse.update.configurator.IPlatformConfiguration.IFeatureEntry;
import org.osgi.framework.Bundle;

public class EclipseClientCompatibilityChecker {

	private static final ILogger LOGGER = Logger.getLogger(EclipseClientCompatibilityChecker.class);

	/**
	 * Shared instance; the checker keeps no fields of its own, and each check builds a fresh
	 * ClientVersionInfo.
	 */
	private static final EclipseClientCompatibilityChecker singleInstance = new EclipseClientCompatibilityChecker();

	private EclipseClientCompatibilityChecker() {
		super();
	}

	public static EclipseClientCompatibilityChecker getInstance() {
		return singleInstance;
	}

	/**
	 * A null file means there are no constraints, so the result is true. A file the decoder turns
	 * into null gives false. Otherwise the result is that of checkCompliance against the currently
	 * installed features and bundles.
	 */
	public boolean isClientCompatibleWithServer(final File compatibilityConstraintsFile) {
		final boolean clientIsCompatibleWithServer;

		if (compatibilityConstraintsFile == null) {
			clientIsCompatibleWithServer = true;
		} else {
			final CompatibilityConstraints compatibilityConstraints = CompatibilityConstraintsFileDecoder
					.decode(compatibilityConstraintsFile);

			if (compatibilityConstraints == null) {
				clientIsCompatibleWithServer = false;
			} else {
				final ClientVersionInfo clientVersionInfo = collectClientVersionInformation();
				clientIsCompatibleWithServer = checkCompliance(compatibilityConstraints, clientVersionInfo);
			}

		}

		return clientIsCompatibleWithServer;
	}

	/**
	 * Installed items grouped by id. Each id keeps a list, so several installations of one id stay
	 * visible to the singleton checks.
	 */
	private static class ClientVersionInfo {
		public HashMap<String, ArrayList<IFeatureEntry>> featureMap = new HashMap<>();
		public HashMap<String, ArrayList<IPluginInfo>> pluginsMap = new HashMap<>();
	}

	/**
	 * Minimal view of one bundle: its symbolic name and the version parsed from its Bundle-Version
	 * header.
	 */
	private interface IPluginInfo {
		String getPluginId();

		PluginVersionIdentifier getVersion();
	}

	/**
	 * Features come from the current platform configuration, and plugins from every bundle in the
	 * plugin's bundle context. Fragments are left out, as are bundles whose state is INSTALLED,
	 * UNINSTALLED or not recognised.
	 */
	private ClientVersionInfo collectClientVersionInformation() {
		final ClientVersionInfo clientVersionInfo = new ClientVersionInfo();

		final IPlatformConfiguration config = ConfiguratorUtils.getCurrentPlatformConfiguration();
		final IFeatureEntry[] features = config.getConfiguredFeatureEntries();
		for (final IFeatureEntry element : features) {
			final IFeatureEntry entry = element;
			final String featureId = entry.getFeatureIdentifier();

			if (clientVersionInfo.featureMap.get(featureId) == null) {
				clientVersionInfo.featureMap.put(featureId, new ArrayList<IFeatureEntry>());
			}
			clientVersionInfo.featureMap.get(featureId).add(entry);
		}

		final Bundle[] bundles = EclipsePlugin.getDefault().getBundleContext().getBundles();
		for (final Bundle bundle : bundles) {
			// A Fragment-Host header marks a fragment, which is never recorded as a plugin.
			final Object fragmentHost = bundle.getHeaders().get("Fragment-Host");

			if (fragmentHost == null) {
				final boolean pluginIsCurrentlyAvailableForUse;

				// RESOLVED, STARTING, ACTIVE and STOPPING count as usable, and STOPPING also logs
				// a warning. INSTALLED, UNINSTALLED and any other state are excluded, each with a
				// warning.
				switch (bundle.getState()) {
				case Bundle.INSTALLED:
					pluginIsCurrentlyAvailableForUse = false;
					LOGGER
							.warn("Unresolved bundle/plugin " + bundle.getSymbolicName() + " with installation-state INSTALLED detected - Client compatibility check may produce inacurate results.");
					break;
				case Bundle.RESOLVED:
					pluginIsCurrentlyAvailableForUse = true;
					break;
				case Bundle.STARTING:
					pluginIsCurrentlyAvailableForUse = true;
					break;
				case Bundle.STOPPING:
					pluginIsCurrentlyAvailableForUse = true;
					LOGGER
							.warn("Bundle/plugin " + bundle.getSymbolicName() + " has unexpected installation-state STOPPING - Client compatibility check may produce inacurate results.");
					break;
				case Bundle.ACTIVE:
					pluginIsCurrentlyAvailableForUse = true;
					break;
				case Bundle.UNINSTALLED:
					pluginIsCurrentlyAvailableForUse = false;
					LOGGER
							.warn("Bundle/plugin " + bundle.getSymbolicName() + " has unexpected installation-state UNINSTALLED - Client compatibility check may produce inacurate results.");
					break;
				default:
					pluginIsCurrentlyAvailableForUse = false;
					LOGGER
							.warn("Bundle/plugin " + bundle.getSymbolicName() + " has a unforeseen installation-state " + bundle.getState() + " - Client compatibility check may produce inacurate results.");
					break;
				}

				if (pluginIsCurrentlyAvailableForUse) {
					final String pluginId = bundle.getSymbolicName();
					// The header text is parsed as major.minor.service.qualifier; for example,
					// "1.2.3" gives major 1, minor 2 and service 3.
					final PluginVersionIdentifier pluginVersion = new PluginVersionIdentifier(bundle
							.getHeaders().get("Bundle-Version").toString());

					if (clientVersionInfo.pluginsMap.get(pluginId) == null) {
						clientVersionInfo.pluginsMap.put(pluginId, new ArrayList<IPluginInfo>());
					}

					// The anonymous IPluginInfo captures the final locals pluginId and
					// pluginVersion from this iteration.
					clientVersionInfo.pluginsMap.get(pluginId).add(new IPluginInfo() {
						@Override
						public String getPluginId() {
							return pluginId;
						}

						@Override
						public PluginVersionIdentifier getVersion() {
							return pluginVersion;
						}
					});
				}
			}
		}

		return clientVersionInfo;
	}

	@SuppressWarnings("unused")
	private static void debugPrintBundleList_PlatformBundleGroups() {
		final SetMap<String, String> pluginVersions = new SetMap<>();

		final IBundleGroupProvider[] bundleGroupProviders = Platform.getBundleGroupProviders();
		for (final IBundleGroupProvider bundleGroupProvider : bundleGroupProviders) {
			final IBundleGroup[] bundleGroups = bundleGroupProvider.getBundleGroups();
			for (final IBundleGroup bundleGroup : bundleGroups) {
				final Bundle[] bundles = bundleGroup.getBundles();
				for (final Bundle bundle : bundles) {
					final String symbolicName;
					String bundleVersion = null;
					if (bundle.getState() == Bundle.UNINSTALLED) {
						symbolicName = bundle.getSymbolicName();
						final Dictionary headers = bundle.getHeaders();
						final Enumeration e = headers.keys();
						while (e.hasMoreElements()) {
							final String key = e.nextElement().toString();
							final String value = headers.get(key).toString();

							if (key.equalsIgnoreCase("Bundle-Version")) { //$NON-NLS-1$
								bundleVersion = value;
							}
						}
					} else {
						symbolicName = bundle.getSymbolicName();
						final Dictionary headers = bundle.getHeaders();
						final Enumeration e = headers.keys();
						while (e.hasMoreElements()) {
							final String key = e.nextElement().toString();
							final String value = headers.get(key).toString();

							if (key.equalsIgnoreCase("Bundle-Version")) { //$NON-NLS-1$
								bundleVersion = value;
							}
						}

						if (symbolicName != null && bundleVersion != null) {
							pluginVersions.add(symbolicName, bundleVersion);
						}
					}

				}
			}
		}

		LOGGER
				.info("-----Start------- Platform.getBundleGroup.....() ------------");

		int i = 0;
		for (final String symbolicName : pluginVersions.keySet()) {
			i++;
			// Pads the running index to five characters; for example, 7 becomes "7    ".
			LOGGER.info((i + "        ").substring(0, 5)); //$NON-NLS-1$
			LOGGER.info(":  " + symbolicName); //$NON-NLS-1$
			for (final String version : pluginVersions.get(symbolicName)) {
				LOGGER.info("  " + version); //$NON-NLS-1$
			}
			LOGGER.info(""); //$NON-NLS-1$
		}

		LOGGER
				.info("-----End------- Platform.getBundleGroup.....() ------------");
		LOGGER.info(""); //$NON-NLS-1$
		LOGGER.info(""); //$NON-NLS-1$
	}

	@SuppressWarnings("unused")
	private static void debugPrintBundleList_BundleContext() {
		int ACTIVE = 0;
		int INSTALLED = 0;
		int RESOLVED = 0;
		int STARTING = 0;
		int STOPPING = 0;
		int UNINSTALLED = 0;
		int unknown = 0;
		int fragments = 0;

		final Bundle[] bundles = EclipsePlugin.getDefault().getBundleContext().getBundles();

		LOGGER
				.info("-----Start------- EclipsePlugin.getDefault().getBundleContext().getBundles() ------------");

		int i = 0;

		for (final Bundle bundle : bundles) {
			if (bundle.getHeaders().get("Fragment-Host") != null) {
				fragments++;
				LOGGER.info("Detected Fragment " + fragments + " : " + bundle.getSymbolicName());
			} else {

				i++;
				LOGGER.info((i + "        ").substring(0, 5)); //$NON-NLS-1$

				switch (bundle.getState()) {
				case Bundle.INSTALLED:
					LOGGER.info("INSTALLED  "); //$NON-NLS-1$
					INSTALLED++;
					break;
				case Bundle.RESOLVED:
					LOGGER.info("RESOLVED   "); //$NON-NLS-1$
					RESOLVED++;
					break;
				case Bundle.STARTING:
					LOGGER.info("STARTING   "); //$NON-NLS-1$
					STARTING++;
					break;
				case Bundle.STOPPING:
					LOGGER.info("STOPPING   "); //$NON-NLS-1$
					STOPPING++;
					break;
				case Bundle.ACTIVE:
					LOGGER.info("ACTIVE     "); //$NON-NLS-1$
					ACTIVE++;
					break;
				case Bundle.UNINSTALLED:
					LOGGER.info("UNINSTALLED"); //$NON-NLS-1$
					UNINSTALLED++;
					break;
				default:
					unknown++;
					LOGGER.info("<unknown>  "); //$NON-NLS-1$
					break;
				}

				LOGGER.info(":  " + bundle.getSymbolicName() + "  " + bundle.getHeaders().get("Bundle-Version")); //$NON-NLS-1$//$NON-NLS-2$
			}
		}

		LOGGER.info(""); //$NON-NLS-1$
		LOGGER.info("ACTIVE:      " + ACTIVE); //$NON-NLS-1$
		LOGGER.info("INSTALLED:   " + INSTALLED); //$NON-NLS-1$
		LOGGER.info("RESOLVED:    " + RESOLVED); //$NON-NLS-1$
		LOGGER.info("STARTING:    " + STARTING); //$NON-NLS-1$
		LOGGER.info("STOPPING:    " + STOPPING); //$NON-NLS-1$
		LOGGER.info("UNINSTALLED: " + UNINSTALLED); //$NON-NLS-1$
		LOGGER.info("unknown:     " + unknown); //$NON-NLS-1$
		LOGGER.info("fragments:   " + fragments); //$NON-NLS-1$

		LOGGER
				.info("-----End------- EclipsePlugin.getDefault().getBundleContext().getBundles() ------------");
	}

	/**
	 * For each feature constraint, looks up the configured feature entries with the same id.
	 * MANDATORY fails when there are none, PROHIBITED fails when there are any, and OPTIONAL never
	 * fails on presence. A singleton fails when there is more than one entry. Every installed
	 * entry's version must satisfy every version constraint. For example, a singleton feature
	 * installed as 1.0 and 2.0, with a constraint only 2.0 meets, fails twice: once on the
	 * singleton check and once on the version check.
	 */
	private boolean checkFeatureCompliance(final CompatibilityConstraints compatibilityConstraints, final ClientVersionInfo clientVersionInfo) {

		final Map<String, FeatureConstraint> featureConstraints = compatibilityConstraints
				.getFeatureConstraints();
		boolean complianceTestResult = true;
		for (final FeatureConstraint featureConstraint : featureConstraints.values()) {
			final String featureId = featureConstraint.getId();

			List<IFeatureEntry> installedFeaturesWithMatchingId = clientVersionInfo.featureMap.get(featureId);

			if (installedFeaturesWithMatchingId == null) {
				// An empty list lets the checks below treat a missing feature uniformly: mandatory
				// fails, prohibited passes and no versions are tested.
				installedFeaturesWithMatchingId = new ArrayList<>();
			}

			if (ItemConstraint.Availability.MANDATORY == featureConstraint.getAvailability()) {
				if (installedFeaturesWithMatchingId.isEmpty()) {
					complianceTestResult = false;
				}
			} else if (ItemConstraint.Availability.OPTIONAL == featureConstraint.getAvailability()) {
				// ignore
			} else if (ItemConstraint.Availability.PROHIBITED == featureConstraint.getAvailability()) {
				if (installedFeaturesWithMatchingId.isEmpty() == false) {
					complianceTestResult = false;
				}
			} else {
				// Only an availability other than the three handled ones, null included, reaches
				// this branch. With assertions disabled, it leaves the result unchanged.
				assert false;
			}

			if (featureConstraint.getSingleton()) {
				if (installedFeaturesWithMatchingId.size() > 1) {
					// multiple installations of singleton
					complianceTestResult = false;
				}
			}

			for (final IFeatureEntry installedFeature : installedFeaturesWithMatchingId) {
				// The feature version string is parsed into the same identifier type that
				// VersionConstraint.isSatisfiedBy accepts.
				final PluginVersionIdentifier installedFeatureVersion = new PluginVersionIdentifier(installedFeature
						.getFeatureVersion());

				for (final VersionConstraint versionConstraint : featureConstraint.getVersionConstraints()) {
					if (!versionConstraint.isSatisfiedBy(installedFeatureVersion)) {
						complianceTestResult = false;
					}
				}
			}
		}
		return complianceTestResult;
	}

	/**
	 * Feature constraints are checked first, and only if any exist. Plugin constraints are then
	 * always checked. The result is true only when no check of either kind failed.
	 */
	private boolean checkCompliance(final CompatibilityConstraints compatibilityConstraints, final ClientVersionInfo clientVersionInfo) {
		boolean complianceTestResult = true;

		if (compatibilityConstraints.getFeatureConstraints().size() > 0) {
			// With configured feature entries, features are checked directly. Without them, each
			// feature constraint is checked against the bundles whose symbolic name is derived
			// from the feature id.
			if (clientVersionInfo.featureMap.size() > 0) {
				complianceTestResult = complianceTestResult && checkFeatureCompliance(compatibilityConstraints, clientVersionInfo);
			} else {
				LOGGER
						.debug("Checking of Feature constraints will be based on plugins - Client compatibility check may produce inacurate results.");

				final Map<String, FeatureConstraint> featureConstraints = compatibilityConstraints
						.getFeatureConstraints();

				for (final FeatureConstraint featureConstraint : featureConstraints.values()) {
					final String featureId = featureConstraint.getId();
					final String pluginId;
					// Three feature ids map to a chosen plugin id; for example,
					// "com.velrevia.cockpit.base" is looked up as "com.velrevia.cockpit.fmca".
					// Other ids under the cockpit prefix are used unchanged as plugin ids. Any
					// other id is also used unchanged, but a warning is logged.
					if ("com.velrevia.cockpit.base".equals(featureId)) {
						pluginId = "com.velrevia.cockpit.fmca";
					} else if ("com.velrevia.cockpit.clientserver".equals(featureId)) {
						pluginId = "com.velrevia.cockpit.frameserverproxy";
					} else if ("com.velrevia.cockpit.standalone".equals(featureId)) {
						pluginId = "com.velrevia.cockpit.framestandaloneserverproxywithcommit";
					} else if (featureId.startsWith("com.velrevia.cockpit.")) {
						pluginId = featureId;
					} else {
						pluginId = featureId; // there is no way to obtain mapping
												// of feature Id to plugin Id of
												// unknown and non CoCKPIT plugins
						LOGGER
								.warn("Checking of non com.velrevia.cockpit features is not supported by this client but was requested for feature "
										+ featureId
										+ " - Client compatibility check may produce inacurate results.");
					}

					List<IPluginInfo> installedPluginsWithMatchingId = clientVersionInfo.pluginsMap.get(pluginId);

					if (installedPluginsWithMatchingId == null) {
						installedPluginsWithMatchingId = new ArrayList<>(0);
					}

					// Applies the same availability, singleton and version rules as
					// checkFeatureCompliance, here to the installations of the mapped plugin.
					if (ItemConstraint.Availability.MANDATORY == featureConstraint.getAvailability()) {
						if (installedPluginsWithMatchingId.isEmpty()) {
							complianceTestResult = false;
						}
					} else if (ItemConstraint.Availability.OPTIONAL == featureConstraint.getAvailability()) {
						// ignore
					} else if (ItemConstraint.Availability.PROHIBITED == featureConstraint.getAvailability()) {
						if (installedPluginsWithMatchingId.isEmpty() == false) {
							complianceTestResult = false;
						}
					} else {
						assert false;
					}

					if (featureConstraint.getSingleton()) {
						if (installedPluginsWithMatchingId.size() > 1) {
							// multiple installations of singleton
							complianceTestResult = false;
						}
					}

					for (final IPluginInfo installedPluginWithIdOfFeature : installedPluginsWithMatchingId) {
						final PluginVersionIdentifier installedPluginVersion = installedPluginWithIdOfFeature
								.getVersion();

						for (final VersionConstraint versionConstraint : featureConstraint.getVersionConstraints()) {
							if (!versionConstraint.isSatisfiedBy(installedPluginVersion)) {
								complianceTestResult = false;
							}
						}
					}
				}
			}
		}

		// Plugin constraints use only the bundle-derived map and follow the same availability,
		// singleton and version rules as feature constraints.
		final Map<String, PluginConstraint> pluginConstraints = compatibilityConstraints.getPluginConstraints();
		for (final PluginConstraint pluginConstraint : pluginConstraints.values()) {
			final String pluginId = pluginConstraint.getId();

			List<IPluginInfo> installedPluginsWithMatchingId = clientVersionInfo.pluginsMap.get(pluginId);
			if (installedPluginsWithMatchingId == null) {
				installedPluginsWithMatchingId = new ArrayList<>(0);
			}

			if (ItemConstraint.Availability.MANDATORY == pluginConstraint.getAvailability()) {
				if (installedPluginsWithMatchingId.isEmpty()) {
					complianceTestResult = false;
				}
			} else if (ItemConstraint.Availability.OPTIONAL == pluginConstraint.getAvailability()) {
				// ignore
			} else if (ItemConstraint.Availability.PROHIBITED == pluginConstraint.getAvailability()) {
				if (installedPluginsWithMatchingId.isEmpty() == false) {
					complianceTestResult = false;
				}
			} else {
				assert false;
			}

			if (pluginConstraint.getSingleton()) {
				if (installedPluginsWithMatchingId.size() > 1) {
					// multiple installations of singleton
					complianceTestResult = false;
				}
			}

			for (final IPluginInfo installedPlugin : installedPluginsWithMatchingId) {
				final PluginVersionIdentifier installedPluginVersion = installedPlugin.getVersion();

				for (final VersionConstraint versionConstraint : pluginConstraint.getVersionConstraints()) {
					if (!versionConstraint.isSatisfiedBy(installedPluginVersion)) {
						complianceTestResult = false;
					}
				}
			}

		}

		return complianceTestResult;
	}

}
