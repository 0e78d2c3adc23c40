/*
 * Packs files into zip archives and extracts them again. Creating walks a directory tree
 * depth-first and writes one entry per regular file, named relative to a root, so empty
 * directories get no entry. Names are URL-encoded character by character with '/' as separator on
 * the way in, and URL-decoded on the way out. createZipOutputStream is the one place that opens an
 * archive for writing; it refuses an existing destination or a missing parent directory.
 * Extraction walks the entries, optionally steered by an IZipEntryFilter, and rejects entries
 * whose resolved path leaves the destination directory.
 */
package de.welreren.lib.util;

import com.velrevia.lib.io.RelativeFilePath;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Zip {
	private static final ILogger logger = Logger.getLogger(Zip.class);
	
	/**
	 * Callback for unzipMatchingEntriesFromFile: proceed is checked before each entry is read,
	 * accept decides for each entry, and provisionedAcceptedFile is called once that entry is on
	 * disk, with the same path object.
	 */
	public static interface IZipEntryFilter {
	    /**
	     * 
	     * @return true if more files need to be considered, false otherwise.
	     */
	    public boolean proceed();
	    
	    /**
	     * 
	     * @param zipishEntryRelativePath
	     * @return true, if file should be extracted from Zip Archive.
	     */
	    public boolean accept(RelativeFilePath zipishEntryRelativePath);
	    public void provisionedAcceptedFile(RelativeFilePath entryPath);
	}
	
	public static void createZipFile(final File sourceDirectory, 
									 final File destinationFile)
	throws IOException {
		
		ZipOutputStream zos = Zip.createZipOutputStream(destinationFile);

		try {
			// The directory is both start and root, so entry names begin below it: for /data/in
			// holding /data/in/a/b.txt the entry is a/b.txt, without the directory's own name.
			Zip.createZipEntries(sourceDirectory, sourceDirectory, zos);
			zos.flush();
		} finally {
			try {
				// Closing also writes the archive's central directory; a failure here is logged
				// and passed on to the caller.
				zos.close();
			} catch (IOException e) {
				logger.warn("Zip Output stream could not be closed successfully. ZipFile: "+destinationFile.getPath(),e);
				throw e;
			}
		}
	}
	
	public static void createZipFile(final ArrayList<File> zipIngredients, 
									 final File destinationFile)
	throws IOException {
		ZipOutputStream zos = createZipOutputStream(destinationFile);
		
		try {
			for (Iterator<File> it = zipIngredients.iterator(); it.hasNext();) {
				File sourceDirectoryOrFile = it.next(); 
				// Every ingredient must exist; one missing ingredient aborts the whole archive
				// with an IOException.
				if (!sourceDirectoryOrFile.exists()) {
					throw new IOException("Error while opening zip file: cannot find file "+sourceDirectoryOrFile.getAbsolutePath());
				}
				if (sourceDirectoryOrFile.isDirectory()) {
					for (File file: sourceDirectoryOrFile.listFiles()) {
						// The root is the parent, so the directory's own name leads each entry:
						// ingredient /data/in gives in/a/b.txt for /data/in/a/b.txt.
						createZipEntries(file, sourceDirectoryOrFile.getParentFile(), zos);
					}
				}
				else {
					// A single file is stored under its bare name, since its parent is the root.
					createZipEntry(sourceDirectoryOrFile, sourceDirectoryOrFile.getParentFile(), zos);
				}
			}
			zos.flush();
		} finally {
			try {
				zos.close();
			} catch (IOException e) {
				logger.warn("Zip Output stream could not be closed successfully. ZipFile: "+destinationFile.getPath(),e);
				throw e;
			}
		}
	}

	
	/**
	 * The returned stream is still open so that more entries can be added, e.g. with
	 * writeZipEntry; the caller must close it, which also completes the archive.
	 */
	public static ZipOutputStream createZipFileDontCloseStream(final File sourceDirectory, 
									 				 final File destinationFile)
	 throws IOException {
	
		final ZipOutputStream zos = createZipOutputStream(destinationFile);
		
		createZipEntries(sourceDirectory, sourceDirectory, zos);
		zos.flush();
		return zos;
	}

	private static ZipOutputStream createZipOutputStream(final File destination) throws IOException {
		if (destination.exists()) 
			throw new IOException("Destination File already exists.");
		
		// A relative name such as out.zip has no parent File and is refused here too.
		if (destination.getParentFile() == null ||
			!destination.getParentFile().exists())
			throw new FileNotFoundException("Cannot find the path specified.");
		
		final ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destination)));		
		return zos;
	}


public static void unzipFile(final String sourceFile, final String destinationDirectory)
	throws IOException {
		unzipFile(new File(sourceFile), new File(destinationDirectory));
	}
	
	public static void unzipFile(final File sourceFile, final File destinationDirectory)
	throws IOException {
		unzipMatchingEntriesFromFile(sourceFile, destinationDirectory, null);
	}

	public static void unzipMatchingEntriesFromFile(final File sourceFile, final File destinationDirectory, final IZipEntryFilter zipEntryFilter)
	throws IOException {
		if (!destinationDirectory.exists()) 
			throw new FileNotFoundException("Can't find destination directory " + destinationDirectory.getPath());
		if (!destinationDirectory.isDirectory()) 
			throw new IOException("Destination " + destinationDirectory.getPath() + "is not a directory");
		final ZipFile zipFile = new ZipFile(sourceFile);
		final Enumeration<? extends ZipEntry> entries = zipFile.entries();
		try {
			// With a filter, proceed() returning false ends extraction before the next entry is
			// read; without one, every entry is processed.
			while (entries.hasMoreElements() && 
				   (zipEntryFilter == null || zipEntryFilter.proceed())) {
				final ZipEntry e = entries.nextElement();
				// The stored name is URL-decoded before it becomes a path under the destination.
				final File out = new File(destinationDirectory, decodeZipEntryName(e.getName())); 
				
				boolean entryPathAccepted = true;
				RelativeFilePath entryPath = null;
				
				if (zipEntryFilter != null) {
				    // Builds the entry's path element by element by walking from the output file
				    // up to the destination: destination /d and entry x/y.txt give [x, y.txt].
				    ArrayList<String> relPathElementNames = new ArrayList<String>();
				    File c = out;
				    while (!destinationDirectory.equals(c)) {
				        assert c != null;
				        // Each step must still be strictly longer, in canonical form, than the
				        // destination; an entry whose .. steps resolve to the destination or above
				        // fails here.
				        if (destinationDirectory.getCanonicalPath().length() >= c.getCanonicalPath().length()) {
				            assert false;
				            throw new IOException("Invalid Zip Archive - ..");				            
				        }
				        relPathElementNames.add(0, c.getName());
				        c = c.getParentFile();
				    }
                    entryPath = new RelativeFilePath(relPathElementNames);
                    entryPathAccepted = zipEntryFilter.accept(entryPath);
				} else {
				    // reject entries that would be extracted outside the destination directory
				    if (!out.getCanonicalPath().startsWith(destinationDirectory.getCanonicalPath() + File.separator)) {
				        // Example: with destination /d, the entry ../x.txt resolves to /x.txt; the
				        // appended separator also keeps a sibling such as /dx from passing the
				        // prefix test.
				        throw new IOException("Invalid Zip Archive - ..");
				    }
				}
				
				if (entryPathAccepted) {
    				if (e.isDirectory()) {
    					out.mkdirs();
    				} else {
    					// Parent directories are created on demand because a file entry can come
    					// before, or without, the entry for its directory.
    					final File parent = out.getParentFile();
    					if (!parent.exists()) {
    						parent.mkdirs();
    					}
    					final InputStream in = zipFile.getInputStream(e);
    					FileHelper.copyFile(in, out);
    				}
    				if (zipEntryFilter != null) {
    				    // Also reached for accepted directory entries, after mkdirs.
    				    zipEntryFilter.provisionedAcceptedFile(entryPath);
    				}
				}
			}
		} finally {
			zipFile.close();
		}
	}
	
	/**
	 * Recurses depth-first; only regular files become entries, so an empty directory leaves
	 * nothing in the archive.
	 */
	private static void createZipEntries(final File file, final File root, final ZipOutputStream zos) throws IOException {
		if (!file.exists()) 
			throw new IOException("Error while opening zip file: cannot find file "+file.getAbsolutePath());
		
		if (file.isDirectory()) {
			for (File element : file.listFiles()) {
				createZipEntries(element, root, zos);
			}
		}
		else {
			createZipEntry(file, root, zos);		
		}
	}

	private static void createZipEntry(final File source, final File root, final ZipOutputStream zos) throws IOException {
		if (!source.getAbsolutePath().startsWith(root.getAbsolutePath())) 
			throw new IOException("File to compress is not in directory to compress.");		
		
		writeZipEntry(source, source.getAbsolutePath().substring(root.getAbsolutePath().length() + 1), zos);
	}

	public static void writeZipEntry(final File source, final String name, final ZipOutputStream zos) throws IOException {
		// putNextEntry must come before the data is copied, since the stream writes bytes into the
		// entry opened last.
		final ZipEntry e = new ZipEntry(encodeZipEntryName(name));
		zos.putNextEntry(e);
		FileHelper.copyFile(source, zos, false);	
	}
	
	/**
	 * Uncompresses the given zip entry to the given destination. once the file is
	 * successfully xtracted all open handles are closed down. 
	 * 
	 * @param source      the zip file containing the entry 
	 * @param entryName   the name of the entry 
	 * @param destination the extraction destination 
	 * 
	 * @throws IOException if the file could not be found 
	 * @throws ZipException if the entry could not be found
	 */
	public static void uncompressZipEntry(final File source, final String entryName, final File destination) throws IOException {
		final ZipFile file = new ZipFile(source);
		try {
			// The name is encoded the same way as when writing, so callers pass the plain name;
			// e.g. my file.txt is looked up as my+file.txt.
			final ZipEntry e = file.getEntry(encodeZipEntryName(entryName));
			if (e == null)
				throw new ZipException("Unable to find zip entry " + entryName);
			FileHelper.copyFile(file.getInputStream(e), destination);		
		} finally {
			try {
				file.close();
			} catch (IOException e) {
				// A close failure is only logged, not rethrown, unlike in the createZipFile
				// methods.
				logger.warn("Zip File could not be closed successfully. ZipFile: "+source, e);
			}
		}
	}

	/**
	 * Encodes a system dependent directory seperator to a 'UNIX' seperator and URL-encodes
	 * all other characters. This method should be used to move ZipEntry strings into zip files.
	 */
	private static String encodeZipEntryName(final String name) {
		char[] input = name.toCharArray();
		StringBuffer result = new StringBuffer();
        String encoding = "UTF-8";
		for (final char element : input) {
			// Both separators map to '/', so backslash paths give the same entry names; every
			// other char is encoded on its own, e.g. a space becomes + and '.' stays.
			switch (element)
			{
				case '\\':
				case '/':
					result.append('/');
					break;
                default:
                    try {
                        result.append(URLEncoder.encode(new Character(element).toString(), encoding));
                    } catch (UnsupportedEncodingException e) {
                        // no proper way to handle this, it is quite improbably that this will ever happen.
                        throw new RuntimeException(e);
                    }
			}
		}
		return result.toString();
	}
	
	/**
	 * URL-decodes a zip entry name. This method should be used to move strings out of zip files.
	 */
	private static String decodeZipEntryName(final String name) {
	    try {
            // Turns + back into a space and %XX sequences back into characters, reversing
            // encodeZipEntryName.
            final String result = URLDecoder.decode(name,"UTF-8");
			return result;
        } catch (UnsupportedEncodingException e) {
            // no proper way to handle this, it is quite improbably that this will ever happen.
            throw new RuntimeException(e);
        }
	}

}
