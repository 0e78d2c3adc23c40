package de.welreren.lib.util;

import com.velrevia.lib.logging.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Utility class that provides a simple interface to a data file in the java properties format.
 */
@Deprecated
public class IniFile {

	private static final ILogger logger = com.velrevia.lib.logging.Logger.getLogger(IniFile.class);

	private final File iniFile;

	private final String header;

	private final Properties properties;

	/**
	 * Creates an {@link IniFile}.
	 * 
	 * @param filename
	 *            String containing the path to the file that is represented by this {@link IniFile} instance.
	 * @param header
	 *            String containing the text to be written to the file that is represented by this {@link IniFile}
	 *            instance at the beginning, after the character <tt>#</tt>.
	 * @see java.util.Properties#store(java.io.OutputStream, String)
	 */
	private IniFile(final String filename, final String header) {
		super();
		this.properties = new Properties();

		this.iniFile = new File(filename);
		this.header = header;

		// Loading happens only here, so the properties reflect the file as it was at construction;
		// later changes to the file on disk are not picked up by this instance.
		this.load();

	}

	/**
	 * Creates an {@link IniFile}.
	 * 
	 * @param filename
	 *            String containing the path to the file that is represented by this {@link IniFile} instance.
	 */
	public IniFile(final String filename) {
		// The file name doubles as the header, so the stored file begins with a comment line
		// holding its own path.
		this(filename, filename);
	}

	private void load() {

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(this.iniFile);
			this.properties.load(inputStream);
		} catch (final FileNotFoundException e) {
			// a missing file leaves the properties empty
		} catch (final IOException e) {
			IniFile.logger.error(
					"Error while loading INI File contents (" + this.iniFile.getAbsolutePath() + ").", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final IOException e) {
					IniFile.logger
							.error("Error while loading/closing INI File: " + this.iniFile.getAbsolutePath(),
									e);
				}
			}
		}

	}

	/**
	 * Writes the properties to the filesystem.
	 */
	public void store() {
		FileOutputStream outputStream = null;
		try {
			// Parent directories are created only when the file itself is missing. A bare file
			// name has no parent, so getParentFile returns null and nothing is created.
			if (!this.iniFile.exists()) {
				final File dir = this.iniFile.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
			}
			outputStream = new FileOutputStream(this.iniFile);
			// Properties.store rewrites the whole file and puts the header and a timestamp first
			// as comment lines. Failures are only logged, so callers cannot tell whether the file
			// was saved.
			this.properties.store(outputStream, this.header);
		} catch (final IOException e) {
			IniFile.logger.error(
					"Error while writing INI File contents (" + this.iniFile.getAbsolutePath() + ").", e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (final IOException e) {
					IniFile.logger
							.error("Error while writing/closing INI File: " + this.iniFile.getAbsolutePath(),
									e);
				}
			}
		}
	}

	/**
	 * @see java.util.Properties#containsKey(Object)
	 */
	public boolean hasProperty(final String key) {
		return this.properties.containsKey(key);
	}

	/**
	 * @see java.util.Properties#remove(Object)
	 */
	public void removeProperty(final String key) {
		this.properties.remove(key);
	}

	/**
	 * @see java.util.Properties#setProperty(String, String)
	 */
	public void setProperty(final String key, final String value) {
		this.properties.setProperty(key, value);
	}

	/**
	 * @see java.util.Properties#getProperty(String, String)
	 */
	public String getProperty(final String key, final String defaultValue) {
		return this.properties.getProperty(key, defaultValue);
	}

	/**
	 * @see java.util.Properties#getProperty(String, String)
	 */
	public String getStringProperty(final String key) {
		// Returns an empty string, not null, when the key is absent.
		return getProperty(key, "");
	}

	public void setProperty(final String key, final boolean value) {
		this.properties.setProperty(key, Boolean.toString(value));
	}

	public boolean getProperty(final String key, final boolean defaultValue) {
		final String value = this.properties.getProperty(key, Boolean.toString(defaultValue));
		// Only "true", in any letter case, yields true; any other stored text, such as "yes" or
		// "1", reads as false.
		return  Boolean.valueOf(value);
	}

	public boolean getBoolProperty(final String key) {
		// An absent key reads as true.
		return getProperty(key, true);
	}
}
