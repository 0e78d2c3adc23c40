/*
 * Reads signed license files from one or more directories and merges the user and module grants
 * they contain into caller-supplied maps, while recording a status for each file. A file that
 * passes the signature check is parsed as an ID line followed by sections. Each section opens with
 * a binding line (IP, IP range, host ID, host name, DNS name or OS user name) that is checked
 * against the local machine, then a valid-from line and an expiry line, and only a section that
 * passes all three contributes its grants. Local IPv4 and IPv6 addresses are gathered once in a
 * static initializer and shared by every IP and DNS check. Problems found along the way become
 * text in the file status, which LicenseFileReaderStatus renders as HTML tables.
 */
package de.welreren.lib.lic;

import com.velrevia.lib.java.collectionmaps.ListMap;
import com.velrevia.lib.java.collectionmaps.MapMap;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;
import com.velrevia.lib.network.HostNameRetriever;

import de.welreren.lib.security.Security;
import de.welreren.lib.util.Crypt;
import de.welreren.lib.util.Hex;
import de.welreren.lib.util.PasswordEncoder2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LicenseFileReader
{

	private final static ILogger logger													= Logger
																									.getLogger(LicenseFileReader.class);
	/**
	 * Passed as the category both to the logger's debug calls and to the signature check.
	 */
	private final static int LOGGER_DEBUG_CATEGORY										= 170;
	/**
	 * The trailing space matters: a line must read "server " followed by more text to match. This
	 * same prefix is the only one that ends a section inside readLicenseFileSection and
	 * skipLicenseFileSection.
	 */
	final static String		 SERVER_TAG													= "server ";
	final static String		 HOST_ID_TAG												= "hostID";
	final static String		 HOST_Name_TAG												= "hostname";
	final static String		 DNS_Name_TAG												= "dnsname";
	final static String		 HOST_UserName_TAG											= "os.username";
	
	/**
	 * Name of the subdirectory under a root path that the single-root readLicenseFiles scans.
	 */
	public final static String	RELATIVE_DIRECTORY												= "Licenses";																			//$NON-NLS-1$
	public final static String	INDEPENDANT_ADDITIONAL_MODULE_ID								= "independant-additional-module";
	
	/**
	 * "attached to IP" is a prefix of "attached to IP range" and of "attached to IPv6", so
	 * checkIPAddress must test the longer forms first.
	 */
	private static final String ATTACHED_TO_IP_STRING = "attached to IP";
	private static final String ATTACHED_TO_IP_RANGE_STRING = "attached to IP range";
	
	private static final String ATTACHED_TO_IPV6_STRING = "attached to IPv6";
	private static final String ATTACHED_TO_IPV6_RANGE_STRING = "attached to IPv6 range";
	
	/**
	 * Local addresses as unsigned pieces: four values of 0..255 per IPv4 entry and eight 16-bit
	 * groups per IPv6 entry. They are filled once by the static initializer and read by
	 * checkIPAddress, checkDNSName and getLocalIPAddressesAsString.
	 */
	private static final ArrayList<int[]> localIPAddressesInIP4 = new ArrayList<int[]>();
	private static final ArrayList<int[]> localIPAddressesInIP6 = new ArrayList<int[]>();
	
	static {
		
		
		// Walks every network interface and every address on it; a failure part way through keeps
		// whatever was already collected.
		try{
			final Enumeration<NetworkInterface> enumerator = NetworkInterface.getNetworkInterfaces();
			while(enumerator.hasMoreElements()){
				final NetworkInterface intf = enumerator.nextElement();
				
				final ArrayList<int[]> ipV4Addresses = localIPAddressesInIP4;
				final ArrayList<int[]> ipV6Addresses = localIPAddressesInIP6;

				
				final Enumeration<InetAddress> addresses = intf.getInetAddresses();
				while(addresses.hasMoreElements()){
					final InetAddress adr = addresses.nextElement();
					addIPAddress(adr, ipV4Addresses, ipV6Addresses);
				}		
			}
		}
		catch( final Throwable th )
		{
			logger.error( "Error while detecting License Server Host IP address(es)", th ); //$NON-NLS-1$
		}
		finally{
			if(localIPAddressesInIP4.size() == 0 &&
					localIPAddressesInIP6.size() == 0){
				logger.error("Error while detecting License Server Host IP address(es) - no IP address could be detected - adding loopback interface address 127.0.0.1.");
				localIPAddressesInIP4.add(new int[]{127,0,0,1});
			}
		}
	}

	/**
	 * Used by checkDNSName to convert all the addresses a name resolves to into the same piece
	 * format as the local lists.
	 */
	private static void addIPAddresses(final InetAddress [] addresses, final ArrayList<int[]> ipV4Addresses, final ArrayList<int[]> ipV6Addresses){
		for (final InetAddress adr : addresses) {
			addIPAddress(adr, ipV4Addresses, ipV6Addresses);
		}		
	}
	
	/**
	 * Java bytes are signed, so each byte is shifted into 0..255 by adding 256 when it is
	 * negative; a byte of -64 becomes 192. Addresses that are neither Inet4Address nor
	 * Inet6Address are dropped.
	 */
	private static void addIPAddress(final InetAddress adr, final ArrayList<int[]> ipV4Addresses, final ArrayList<int[]> ipV6Addresses){
		if(adr instanceof Inet4Address){
			final byte [] adrAsBytes = adr.getAddress();
			
			ipV4Addresses.add(new int[]{
					adrAsBytes[0] >= 0 ? adrAsBytes[0] : adrAsBytes[0] + 256, 
					adrAsBytes[1] >= 0 ? adrAsBytes[1] : adrAsBytes[1] + 256, 
					adrAsBytes[2] >= 0 ? adrAsBytes[2] : adrAsBytes[2] + 256, 
					adrAsBytes[3] >= 0 ? adrAsBytes[3] : adrAsBytes[3] + 256});
		}
		else if(adr instanceof Inet6Address){
			final byte [] adrAsBytes = adr.getAddress();
			
			// For a 16-byte IPv6 address this gives eight slots, one per 16-bit group.
			final int adrAsInts [] = new int[(adrAsBytes.length+1)/2];
			// Walks from the last byte down in steps of two, so i is the low byte of a group and
			// i-1 its high byte. Bytes 0x20 and 0x01 at positions 0 and 1 give group 0 = 0x20*256
			// + 0x01 = 8193. The i>0 guard matters only for an odd byte count.
			for(int i=adrAsBytes.length-1;i >= 0; i-=2){
				int	adrAsInt = adrAsBytes[i] >= 0 ? adrAsBytes[i] : adrAsBytes[i] + 256;
				if(i>0){
					adrAsInt += (adrAsBytes[i-1] >= 0 ? adrAsBytes[i-1] : adrAsBytes[i-1] + 256)*256;
				}
				adrAsInts[i/2] = adrAsInt;
			}
			
			ipV6Addresses.add(adrAsInts);
		}
	}
	
	
	/**
	 * The class holds only static helpers, so it is not instantiated.
	 */
	private LicenseFileReader()
	{
	}
	
	
	
	/**
	 * Scans rootPath/Licenses and returns the HTML report, updating the two maps in place. It
	 * passes no install date, so any "expires after N days" section is rejected with "Relative
	 * expiry dates not allowed".
	 */
	public static String readLicenseFiles( final File rootPath, final Map<String, UserLicense> allowedNumberOfUsersReference,
			final MapMap<String, String, ModuleLicense> allowedModulesReference )
	{
		File licenseFileDirectory = null;
		licenseFileDirectory = getLicenseDirForRootPath(rootPath);
		
		final LicenseFileReaderStatus status = new LicenseFileReaderStatus();
		// Wraps the single directory in a list so the multi-directory path can be reused.
		readLicensesFromDirectory( Arrays.asList(new File[]{licenseFileDirectory}), null, allowedNumberOfUsersReference,
				allowedModulesReference, status );
		return status.getStatusHTML();
	}
	
	
	
	/**
	 * Like the root-path variant, but over several directories and with an install date that
	 * anchors relative expiry periods. The returned status allows lookup per file as well as HTML
	 * output.
	 */
	public static LicenseFileReaderStatus readLicenseFiles( final Collection<File> licenseFileDirectories,
			final Date installDate, final Map<String, UserLicense> allowedNumberOfUsersReference,
			final MapMap<String, String, ModuleLicense> allowedModulesReference )
	{
		final LicenseFileReaderStatus status = new LicenseFileReaderStatus();
		readLicensesFromDirectory( licenseFileDirectories, installDate, allowedNumberOfUsersReference,
				allowedModulesReference, status );
		return status;
	}
	

	private static File getLicenseDirForRootPath( final File rootPath )
	{
		final File licenseFileDirectory = new File(rootPath, RELATIVE_DIRECTORY );
		return licenseFileDirectory;
	}
	
	
	
	private static void readLicensesFromDirectory( final Collection<File> licenseFileDirectories, 
			final Date installDate, final Map<String, UserLicense> allowedNumberOfUsersReference,
			final MapMap<String, String, ModuleLicense> allowedModulesReference, final LicenseFileReaderStatus status )
	{
		// Shared across all directories of this call, so a license file ID is counted once per
		// call; a later file with the same ID is reported as a duplicate and adds no grants.
		final Set<String> readLicenseFiles = new HashSet<>();
		/* check if the directories and files can be read at all */
		for( final File directory : licenseFileDirectories )
		{
			// A missing path, or a path that is a plain file, is logged at debug level only and
			// otherwise ignored.
			if( directory.exists() && directory.isDirectory() )
			{
				if( ! directory.canRead() )
				{
					logger.warn( "License Server: License file directory \"" + directory.getAbsoluteFile() + "\" can not be read!" );
				}
				else
				{
					// listFiles gives no guaranteed order, so which of two files with the same ID
					// is read first, and is therefore not the one marked duplicate, can vary.
					// Subdirectories are not descended into.
					for( final File fileToLoad : directory.listFiles() )
					{
						if(fileToLoad.isFile()) {
							logger.debug(LOGGER_DEBUG_CATEGORY,"License Server: Analyzing file \"" + fileToLoad.getName() + "\"");
							
							boolean valid;
							boolean validOld;
							// A file signed with an older key raises EXOldSignature instead of
							// returning a result. It is still read, with validOld set, so that
							// readUserLicenseLine accepts only the older application IDs from it.
							try {
								valid = Security.verifySignature(fileToLoad, LOGGER_DEBUG_CATEGORY);
								validOld = false;
							} catch(Security.EXOldSignature e) {
								validOld = true;
								valid = false;
							}
							// Files that fail both checks get no status entry and do not appear in
							// the report.
							if(valid || validOld) {
								final LicenseFileReaderLicenseFileStatus fileStatus = readLicenseFile( fileToLoad, installDate, readLicenseFiles,
										allowedNumberOfUsersReference, allowedModulesReference, validOld );
								// A null status means the file was empty, short in its signature
								// block or failed on I/O; such files appear nowhere in the report.
								if( fileStatus != null )
								{
									status.addLicenseFileStatus( directory, fileStatus );
								}
							}
							else
							{
								logger.debug(LOGGER_DEBUG_CATEGORY, "File " + fileToLoad + " is probably not a license file - will be skipped." );
							}
						}
					}
				}
			}
			else
			{
				logger.debug(LOGGER_DEBUG_CATEGORY, "License Server: License file directory \"" + directory.getAbsoluteFile()
						+ "\" does not exist!" );
			}
		}
	}
	
	
	
	/**
	 * Parses one file and returns its status, or null on an empty file, a short signature block or
	 * an I/O error. The signature block is read from the raw stream, and the text after it through
	 * the BufferedReader wrapped around that same stream. The loop tracks the line that starts the
	 * current section. A section that passes its binding, valid-from and expiry checks is read by
	 * readLicenseFileSection; otherwise it is skipped. Both return the next "server " line, or
	 * null at the end.
	 */
	private static LicenseFileReaderLicenseFileStatus readLicenseFile( final File licenseFile, final Date installDate,
			final Set<String> readLicenseFiles, 
			final Map<String, UserLicense> allowedNumberOfUsers, final MapMap<String, String, ModuleLicense> allowedModules, final boolean validOld )
	{
		BufferedReader reader = null;
		InputStream byteStream = null;
		try
		{
			byteStream = new FileInputStream( licenseFile );
			reader = new BufferedReader( new InputStreamReader( byteStream ) );
			if( !reader.ready() )
			{
				return null;
			}
			/* skip the signature: a length byte followed by signatureLength + 2 bytes */
			final int signatureLength = byteStream.read();
			final byte buffer [] = new byte[2 + signatureLength];
			final int readBytes = byteStream.read( buffer );
			if( buffer.length != readBytes )
			{
				logger.debug( "License Server: Premature end of license file detected." );
				return null;
			}

			// May be null if the text ends here; the null ID then goes into the duplicate set like
			// any other ID.
			final String licenseFileID = reader.readLine();
			
			final LicenseFileReaderLicenseFileStatus fileStatus = new LicenseFileReaderLicenseFileStatus();
			fileStatus.licenseFile = licenseFile;
			fileStatus.licenseFileID = licenseFileID;

			// A duplicate file still gets a status, carrying the problem, but none of its sections
			// are read.
			if(readLicenseFiles.contains(licenseFileID)){
				logger.debug("License Server: Duplicate license file id");
				fileStatus.problems.add("Duplicate license file ID");
			}
			else {
				readLicenseFiles.add(licenseFileID);

				// Only the file's first section may begin with a non-"server " binding tag; later
				// sections are found through lines starting with "server ".
				if( reader.ready() )
				{
					String serverLine = reader.readLine();
					while( serverLine != null )
					{
						if( checkFirstLine( serverLine, fileStatus ) )
						{
							// The three header lines must come in this order: binding, "valid
							// from", "expires". A fresh ValidityDefinition per section keeps one
							// section's dates from leaking into the next.
							final String validFromDateLine = reader.readLine();
							/* validate valid from and expiry date */
							final ValidityDefinition validityDefinition = new ValidityDefinition();
							if( checkValidFromDate( validFromDateLine, validityDefinition, fileStatus ) )
							{
								final String expiryDateLine = reader.readLine();
								if( checkExpiryDate( expiryDateLine, installDate, validityDefinition, fileStatus ) )
								{
									serverLine = readLicenseFileSection( reader, validityDefinition, allowedNumberOfUsers,
											allowedModules, fileStatus, validOld );
								}
								else
								{
									logger.debug(LOGGER_DEBUG_CATEGORY,  "License Server: skipping expired section (" + serverLine + "): " + expiryDateLine );
									serverLine = skipLicenseFileSection( reader );
								}
							}
							else
							{
								logger.debug(LOGGER_DEBUG_CATEGORY,  "License Server: skipping not yet valid section (" + serverLine + "): "
										+ validFromDateLine );
								// Consumes the expiry line, which checkExpiryDate did not read on
								// this path.
								reader.readLine(); /* skip expiry date line */
								serverLine = skipLicenseFileSection( reader );
							}
						}
						else
						{
							logger.debug(LOGGER_DEBUG_CATEGORY,  "License Server: skipping section (" + serverLine + ")" );
							// A failed binding leaves the valid-from and expiry lines unread;
							// skipLicenseFileSection passes over them because they do not start
							// with "server ".
							serverLine = skipLicenseFileSection( reader );
						}
					}
				}
			}
			// Returned even when problems were recorded, so the report shows why a file granted
			// nothing.
			return fileStatus;
		}
		catch( final IOException ioE )
		{
			logger.error( "License Server: I/O-Error while reading license file " + licenseFile.getName() + ": " + ioE.getClass().getName()
					+ ": " + ioE.getMessage() + ".", ioE );
			return null;
		}
		finally
		{
			// Closing the reader also closes the wrapped InputStreamReader and the file stream, so
			// byteStream needs no separate close.
			try
			{
				if( reader != null )
				{
					reader.close();
				}
			}
			catch( final IOException e )
			{
				logger.error( "Exception when closing reader for license file", e );
			}
		}
	}



	/**
	 * Dispatches on the binding tag using startsWith, so the test order decides a line that could
	 * match several tags. Any other start is a format problem, and the caller then skips the
	 * section.
	 */
	private static boolean checkFirstLine( final String serverLine, final LicenseFileReaderLicenseFileStatus status )
	{
		if( serverLine.startsWith( SERVER_TAG ) )
		{
			return  checkIPAddress(serverLine, status);	
		}
		else if( serverLine.startsWith( HOST_ID_TAG ) )
		{
			return checkHostID( serverLine, status );
		}
		else if( serverLine.startsWith( HOST_Name_TAG ) )
		{
			return checkHostName( serverLine, status );
		}
		else if( serverLine.startsWith( DNS_Name_TAG ) )
		{
			return checkDNSName( serverLine, status );
		}
		else if( serverLine.startsWith( HOST_UserName_TAG ) )
		{
			return checkUserName( serverLine, status );
		}
		else
		{
			logger.warn( "License Server: Invalid server line in license file (does not start correctly): " + serverLine );
			status.problems.add( "Invalid start of server line in license file" );
			return false;
		}
	}

	/**
	 * Accepts "server <name> attached to IP a.b.c.d", "... attached to IP range a.b.c.d -
	 * e.f.g.h", "... attached to IPv6 <8 groups>" and "... attached to IPv6 range <8 groups> - <8
	 * groups>". Returns true only if at least one local address of the same family lies in the
	 * range; a single address is treated as a range from itself to itself.
	 */
	private static boolean checkIPAddress( final String inputServerLine, final LicenseFileReaderLicenseFileStatus status )
	{
		String serverLine = inputServerLine;
		if( !serverLine.startsWith( SERVER_TAG ) )
		{
			logger.warn( "License Server: Invalid server line in license file (does not start with \"server\"): " + serverLine );
			status.problems.add( "Invalid file format (IP address)" );
			return false;
		}
		serverLine = serverLine.substring( SERVER_TAG.length() ).trim();
		// After the tag, the rest must contain a space; "server myhost" on its own fails here
		// because nothing follows the name.
		if( serverLine.indexOf( ' ' ) < 0 )
		{
			logger.warn( "License Server: Invalid server line in license file (missing servername): " + serverLine );
			status.problems.add( "Invalid file format (IP address)" );
			return false;
		}
		serverLine = serverLine.trim();
		
		if(!serverLine.startsWith("attached")){
			// ignore servername
			int i = serverLine.indexOf(' ');
			serverLine = serverLine.substring(i).trim();
		}
		
		// Runtime failures while parsing land in the catch below and are reported as a format
		// problem. Examples are a missing dash in a range, fewer than four dotted numbers, or a
		// non-numeric piece.
		try {
			
			// Range forms are tested before single forms, and IPv6 before IPv4, because each
			// shorter prefix would also match the longer line.
			if(serverLine.startsWith(ATTACHED_TO_IPV6_RANGE_STRING)){
				serverLine = serverLine.substring(ATTACHED_TO_IPV6_RANGE_STRING.length()).trim();
				// Splits at the first dash; both bounds are inclusive.
				final String firstIPAddress = serverLine.substring(0, serverLine.indexOf('-')).trim();
				final String lastIPAddress = serverLine.substring(serverLine.indexOf('-') + 1).trim();
				final String [] firstIPAddressArray = firstIPAddress.split(":");
				final String [] lastIPAddressArray = lastIPAddress.split(":");
				if (lastIPAddressArray == null || lastIPAddressArray.length == 0) {
					status.problems.add("IP in v6 has invalid format ("+ lastIPAddress.trim() +")");
					return false;
				}
				if (firstIPAddressArray == null || firstIPAddressArray.length == 0) {
					status.problems.add("IP in v6 has invalid format ("+ firstIPAddress.trim() +")");
					return false;
				}
				

				// Each bound needs eight colon-separated groups. A shortened form, such as one
				// using "::", has fewer pieces and makes the index lookup in compareIPv6Addresses
				// fail, which the catch below reports as a format problem.
				if (!compareIPv6Addresses(firstIPAddressArray, lastIPAddressArray, localIPAddressesInIP6)) {
					status.problems.add("IP doesn't match ( should be between: " + serverLine.trim() + " / is: " + getLocalIPAddressesAsString()
							+ " )");
					return false;
				}
				
				return true;
			} 
			else if(serverLine.startsWith(ATTACHED_TO_IPV6_STRING)){
				serverLine = serverLine.substring(ATTACHED_TO_IPV6_STRING.length()).trim();
				final String [] IPAddressArray = serverLine.split(":");
				if (IPAddressArray == null || IPAddressArray.length == 0) {
					status.problems.add("IP in v6 has invalid format ("+ serverLine.trim() +")");
					return false;
				}

				// Passing the same array twice makes the range a single address.
				if (!compareIPv6Addresses(IPAddressArray, IPAddressArray, localIPAddressesInIP6)) {
					status.problems.add("IP doesn't match ( should be: " + serverLine.trim() + " / is: " + getLocalIPAddressesAsString()
							+ " )");
					return false;
				}
				
				return true;
			}
			
			else if(serverLine.startsWith(ATTACHED_TO_IP_RANGE_STRING)){
				// example: is attached to IP range 192.168.12.10 - 192.168.12.21
				serverLine = serverLine.substring(ATTACHED_TO_IP_RANGE_STRING.length()).trim();
				final String firstIPAddress = serverLine.substring(0, serverLine.indexOf('-')).trim();
				final String lastIPAddress = serverLine.substring(serverLine.indexOf('-') + 1).trim();
				final String [] firstIPAddressArray = firstIPAddress.split("\\.");
				final String [] lastIPAddressArray = lastIPAddress.split("\\.");

				
				// Only the first four dotted pieces of each bound are read.
				boolean testAdressesMatch = compareIPv4Addresses(
						new int [] {Integer.parseInt(firstIPAddressArray[0]), Integer.parseInt(firstIPAddressArray[1]), Integer.parseInt(firstIPAddressArray[2]), Integer.parseInt(firstIPAddressArray[3])},
						new int [] {Integer.parseInt(lastIPAddressArray[0]), Integer.parseInt(lastIPAddressArray[1]), Integer.parseInt(lastIPAddressArray[2]), Integer.parseInt(lastIPAddressArray[3])},
						localIPAddressesInIP4);
				
				if (!testAdressesMatch) {
					status.problems.add("IP doesn't match ( should be between: " + serverLine.trim() + " / is: " + getLocalIPAddressesAsString()
							+ " )");
					return false;
				}
				
				return true;
			} 
			
			else if(serverLine.startsWith(ATTACHED_TO_IP_STRING)){
				serverLine = serverLine.substring(ATTACHED_TO_IP_STRING.length()).trim();
				final String [] IPAddressArray = serverLine.split("\\.");
				
				final int IPAddressAsBytes [] = new int [] {Integer.parseInt(IPAddressArray[0]), Integer.parseInt(IPAddressArray[1]), Integer.parseInt(IPAddressArray[2]), Integer.parseInt(IPAddressArray[3])};
				
				boolean testAdressesMatch = compareIPv4Addresses(
						IPAddressAsBytes,
						IPAddressAsBytes,
						localIPAddressesInIP4);
				
				if (!testAdressesMatch) {
					status.problems.add("IP doesn't match ( should be: " + serverLine.trim() + " / is: " + getLocalIPAddressesAsString()
							+ " )");
					return false;
				}
				
				return true;
			} 
			
			else {
				logger.warn( "License Server: Invalid server line in license file (missing \"is attached to\"): " + serverLine );
				status.problems.add( "Invalid file format (IP address)" );
				return false;
			}
			
		}
		catch( final Exception e )
		{
			logger.warn( "License Server: Invalid server line in license file (failed to analyze IP address): " + e + ": "
					+ e.getMessage() );
			status.problems.add( "Invalid file format (IP address)" );
			return false;
		}	

	}


	
	private static boolean compareIPAddresses(int [] lowestAddress, int [] highestAddress, List<int []> targetAddresses, int pieces){

		Iterator<int []> adressIterator = targetAddresses.iterator();
		int targetAddress [] = null;
		nextAddress:
		while(adressIterator.hasNext()){
			targetAddress = adressIterator.next();
			
			boolean matchesLowerBoundary = false;
			boolean matchesUpperBoundary = false;
			for(int c=0;c<pieces;c++){
				if(targetAddress[c] >= lowestAddress[c] || matchesLowerBoundary){
					if(targetAddress[c] <= highestAddress[c] || matchesUpperBoundary){
						
						if(targetAddress[c] > lowestAddress[c]){
							matchesLowerBoundary = true;
						}
						if(targetAddress[c] < highestAddress[c]){
							matchesUpperBoundary = true;
						}
						
						// The last-piece case covers targets that equal a bound in every earlier
						// piece, such as an exact match on a single-address range, where at most
						// one flag gets set.
						if(matchesLowerBoundary && matchesUpperBoundary || c == pieces - 1){
							return true;
						}
						
					}
					else{
						// A piece outside the bounds rules this target out; the labeled continue
						// moves on to the next target.
						continue nextAddress;
					}
				}
				else{
					continue nextAddress;
				}
			}
		}
		return false;
	}	
	

	/**
	 * IPv4 is compared as four pieces, each 0..255.
	 */
	private static boolean compareIPv4Addresses(int [] lowestAddress, int [] highestAddress, List<int []> targetAddresses){
		return compareIPAddresses(lowestAddress, highestAddress, targetAddresses, 4);
	}
	
	
	
	
	/**
	 * Reads exactly the first eight pieces of each bound as hexadecimal via Hex.parseInt; fewer
	 * pieces make the index lookup throw.
	 */
	private static boolean compareIPv6Addresses(String [] lowestAddressPieces, String [] highestAddressPieces, List<int []> targetAddresses)
	{
		int lowestAdressAsInts [] = new int [8];
		int highestAdressAsInts [] = new int [8];
		for(int i=0;i<8;i++){
			lowestAdressAsInts[i] = Hex.parseInt(lowestAddressPieces[i]);
			highestAdressAsInts[i] = Hex.parseInt(highestAddressPieces[i]);
		}	
		
		return compareIPv6Addresses(lowestAdressAsInts, highestAdressAsInts, targetAddresses);
	}	


	/**
	 * IPv6 is compared as eight pieces, each a 16-bit group.
	 */
	private static boolean compareIPv6Addresses(int [] lowestAdressAsInts, int [] highestAdressAsInts, List<int []> targetAddresses)
	{
		return compareIPAddresses(lowestAdressAsInts, highestAdressAsInts, targetAddresses, 8);
	}	
	
	
	
	
	public static String getLocalIPAddressesAsString()  {
		return getIPAddressesAsString(localIPAddressesInIP4, localIPAddressesInIP6);
	}
	
	/**
	 * Joins addresses with " or ": IPv4 first in dotted decimal, then IPv6 with each group
	 * formatted by Hex.asChars at width 4 and joined by colons. The separator after the last IPv4
	 * entry is added only when IPv6 entries follow, so the text never ends with " or ". The result
	 * is used in problem messages.
	 */
	public static String getIPAddressesAsString(ArrayList<int[]> ipV4Addresses, ArrayList<int[]> ipV6Addresses) {
		String result = "";
		
		for(Iterator<int[]>adressIterator = ipV4Addresses.iterator(); adressIterator.hasNext();){
			final int [] addressAsBytes = adressIterator.next();
			
			result += addressAsBytes[0] + "." + addressAsBytes[1] + "." + addressAsBytes[2] + "." + addressAsBytes[3];
			if(adressIterator.hasNext() || !ipV6Addresses.isEmpty()){
				result += " or ";
			}
		}

		for(Iterator<int[]>adressIterator = ipV6Addresses.iterator(); adressIterator.hasNext();){
			final int [] addressAsDoubleBytes = adressIterator.next();
			
			int index = 0;
			for(int addressPiece : addressAsDoubleBytes){
				if(index > 0){
					result += ":";
				}
				result += new String(Hex.asChars(addressPiece,4));
				
				index++;
			}
			if(adressIterator.hasNext()){
				result += " or ";
			}
		}
		
		return result;
	}  	
		
	

	/**
	 * The value after "hostID" must equal the host ID derived from the local host name. It is
	 * tried first against getHostID2 and then against the deprecated getHostID, so a value from
	 * either derivation matches. If the host name cannot be obtained, the section fails with a
	 * problem.
	 */
	private static boolean checkHostID( final String serverLine, final LicenseFileReaderLicenseFileStatus status )
	{
		if( !serverLine.startsWith( HOST_ID_TAG ) )
		{
			logger.warn( "License Server: Invalid server line in license file (does not start with \"hostID\"): "
					+ serverLine );
			status.problems.add( "Invalid file format (Host ID)" );
			return false;
		}
		final String line = serverLine.substring( HOST_ID_TAG.length() );
		final String readHostID = line.trim();
		try
		{
			// Both IDs are computed up front for the messages below.
			final String localHostID2 = getHostID2();
			final String localHostID = getHostID();
			boolean hostIdMatches = getHostID2().equals( readHostID );
			if( !hostIdMatches )
			{
				hostIdMatches = getHostID().equals( readHostID );
				if( !hostIdMatches )
				{
					status.problems.add( "Host ID doesn't match ( should be: " + readHostID + " / is: " + localHostID2 + " )" );
					logger.warn( "License Server: Host ID (" + localHostID2 + " / old: " + localHostID + ") does not match ID in license file ("
							+ readHostID + ")" );
				}
			}
			return hostIdMatches;
		}
		catch( final HostNameRetriever.UnableToRetrieveHostnameException e )
		{
			final boolean hostIdMatches = false;
			status.problems
					.add( "Unable to verify that the Host ID in the license File matches that of the local host, because the name of the local host can not be retrieved. "
							+ "Host ID in license File was: " + readHostID );
			logger.warn( "License Server: Unable to verify that the Host ID in the license File matches that of the local host, "
					+ "because the name of the local host can not be retrieved. Host ID in license File was: " + readHostID );
			return hostIdMatches;
		}
	}
	
	
	
	/**
	 * Compares case-insensitively with the name from HostNameRetriever, so "hostname MyHost"
	 * matches a local name "myhost". A failing lookup yields false and a problem.
	 */
	private static boolean checkHostName( final String serverLine, final LicenseFileReaderLicenseFileStatus status )
	{
		if( !serverLine.startsWith( HOST_Name_TAG ) )
		{
			logger.warn( "License Server: Invalid server line in license file (does not start with \"hostname\"): "
					+ serverLine );
			status.problems.add( "Invalid file format (Host name)" );
			return false;
		}
		final String line = serverLine.substring( HOST_Name_TAG.length() );
		final String readHostname = line.trim();
		try
		{
			final String localHostName = getHostname();
			final boolean hostNameMatches = localHostName.equalsIgnoreCase( readHostname );
			if( !hostNameMatches )
			{
				status.problems.add( "Hostname doesn't match ( should be: " + readHostname + " / is: " + localHostName + " )" );
				logger.warn( "License Server: Hostname (" + localHostName + ") does not match name in license file (" + readHostname + ")" );
			}
			return hostNameMatches;
		}
		catch( final HostNameRetriever.UnableToRetrieveHostnameException e )
		{
			final boolean hostNameMatches = false;
			status.problems
					.add( "Unable to verify that the host name in the license File matches that of the local host, because the name of the local host can not be retrieved. "
							+ "Host name in license File was: " + readHostname );
			logger.warn( "License Server: Unable to verify that the host name in the license File matches that of the local host, "
					+ "because the name of the local host can not be retrieved. Host name in license File was: " + readHostname );
			return hostNameMatches;
		}
	}
	



	/**
	 * Resolves the name in the file to all of its addresses and accepts the section if any one of
	 * them equals any local address of the same family. A name that cannot be resolved yields
	 * false and a problem.
	 */
	private static boolean checkDNSName( final String serverLine, final LicenseFileReaderLicenseFileStatus status )
	{
		if( !serverLine.startsWith( DNS_Name_TAG ) )
		{
			logger.warn( "License Server: Invalid server line in license file (does not start with \"dnsname\"): "
					+ serverLine );
			status.problems.add( "Invalid file format (DNS name)" );
			return false;
		}
		final String line = serverLine.substring( DNS_Name_TAG.length() );
		final String readDNSname = line.trim();
		
		
		try
		{
			
			final ArrayList<int[]> dnsIPAddressesInIP4 = new ArrayList<int[]>();
			final ArrayList<int[]> dnsIPAddressesInIP6 = new ArrayList<int[]>();

			
			final InetAddress[] dnsAddresses = InetAddress.getAllByName(readDNSname);
			addIPAddresses(dnsAddresses, dnsIPAddressesInIP4, dnsIPAddressesInIP6);

			boolean dnsNameMatches = false;
			
			
			// Each resolved address is compared as a one-address range; the short-circuit skips
			// further comparisons once a match is found.
			for(int [] dnsAddress : dnsIPAddressesInIP4){
				dnsNameMatches = dnsNameMatches || compareIPv4Addresses(dnsAddress, dnsAddress, localIPAddressesInIP4);
			} 
			
			for(int [] dnsAddress : dnsIPAddressesInIP6){
				dnsNameMatches = dnsNameMatches || compareIPv6Addresses(dnsAddress, dnsAddress, localIPAddressesInIP6);
			} 
			

			
			if( !dnsNameMatches )
			{
				final String dnsAddressesAsString = LicenseFileReader.getIPAddressesAsString(dnsIPAddressesInIP4, dnsIPAddressesInIP6);
				final String localAddressesAsString = LicenseFileReader.getLocalIPAddressesAsString();
				
				status.problems.add( "DNS name " + readDNSname + " doesn't match ( IP should be one of: " + dnsAddressesAsString + " / is: " + localAddressesAsString
						+ " )" );
				logger.warn( "License Server: DNS name " + readDNSname + " doens't match ( IP should be one of: " + dnsAddressesAsString + " / is: " + localAddressesAsString
						+ " )" );
			}
			return dnsNameMatches;
		}
		catch( final UnknownHostException e )
		{
			final boolean dnsNameMatches = false;
			status.problems
					.add( "Unable to verify that the dns name in the license File matches that of the local host, because the dns name of the local host can not be retrieved. "
							+ "DNS name in license File was: " + readDNSname );
			logger.warn( "License Server: Unable to verify that the dns name in the license File matches that of the local host, "
					+ "because the dns name of the local host can not be retrieved. DNS name in license File was: " + readDNSname );
			return dnsNameMatches;
		}
	}	
	
	
	
	/**
	 * Compares the value after "os.username" case-insensitively with the JVM's user.name property,
	 * using an empty string when that property is unset.
	 */
	private static boolean checkUserName( final String serverLine, final LicenseFileReaderLicenseFileStatus status )
	{
		if( !serverLine.startsWith( HOST_UserName_TAG ) )
		{
			System.out.println( "License Server: Invalid server line in license file (does not start with \"os.username\"): "
					+ serverLine );
			status.problems.add( "Invalid file format (User name)" );
			return false;
		}
		final String line = serverLine.substring( HOST_UserName_TAG.length() );
		final String readUsername = line.trim();

		
		final String localOSUserName = System.getProperty("user.name","");
		
		final boolean userNameMatches = localOSUserName.equalsIgnoreCase( readUsername );
		if( !userNameMatches )
		{
			status.problems.add( "User name doesn't match ( user name in license file: " + readUsername + " / current user name: " + localOSUserName + " )" );
			logger.warn( "License Server: Username (" + localOSUserName + ") does not match name in license file (" + readUsername + ")" );
		}
		return userNameMatches;
	}	
	

	/**
	 * Shared source of the host name for the host name check and for both host ID derivations.
	 */
	public static String getHostname() throws HostNameRetriever.UnableToRetrieveHostnameException
	{
		return HostNameRetriever.getHostname();
	}
	
	/**
	 * Older host ID derivation, still accepted by checkHostID when the current one does not match.
	 */
	@Deprecated
	public static String getHostID() throws HostNameRetriever.UnableToRetrieveHostnameException
	{
		final String hostname = getHostname();
		return Crypt.crypt( hostname, "ID" );
	}


	/**
	 * Current host ID derivation from the local host name, tried first by checkHostID.
	 */
	public static String getHostID2() throws HostNameRetriever.UnableToRetrieveHostnameException
	{
		final String hostname = getHostname();
		return PasswordEncoder2.encodePassword( hostname );
	}


	/**
	 * Accepts "expires never", "expires dd/MM/yyyy" or "expires after N days" and stores the
	 * result in validityDefinition, where -1 marks no expiry. A relative period needs installDate
	 * and counts from it. It also replaces the valid-from time, already set by checkValidFromDate,
	 * with the install time.
	 */
	private static boolean checkExpiryDate( final String inputExpiryDateLine, final Date installDate,
			final ValidityDefinition validityDefinition, final LicenseFileReaderLicenseFileStatus status )
	{
		String expiryDateLine = inputExpiryDateLine == null ? "" : inputExpiryDateLine;
		if( !expiryDateLine.startsWith( "expires " ) )
		{
			logger.warn( "License Server: Invalid expiry date line in license file (does not start with \"expires\"): " + expiryDateLine );
			status.problems.add( "Invalid file format (expiry date)" );
			return false;
		}
		// 8 is the length of "expires ".
		expiryDateLine = expiryDateLine.substring( 8 );
		if( expiryDateLine.trim().equals( "never" ) )
		{
			validityDefinition.currentExpiryDate = -1;
			return true;
		}
		else
		{
			final Date expiryDate;
			if( expiryDateLine.trim().startsWith( "after" ) )
			{
				if( installDate == null )
				{
					status.problems.add( "Relative expiry dates not allowed" );
					return false;
				}
				final String expiryDateLineTrimmed = expiryDateLine.trim();
				if( !expiryDateLineTrimmed.endsWith( "days" ) )
				{
					logger.warn( "License Server: Invalid expiry duration in license file (invalid unit): " + expiryDateLine );
					status.problems.add( "Invalid file format (expiry date)" );
					return false;
				}
				// For "after 30 days" this takes the text between "after" (5 characters) and
				// "days" (4 characters), which is " 30 ", and trims it to 30.
				final String daysString = expiryDateLineTrimmed.substring( 5, expiryDateLineTrimmed.length() - 4 ).trim();
				final int days = Integer.parseInt( daysString );
				final long installTime = installDate.getTime();
				validityDefinition.currentValidFromDate = installTime;
				// The 24L forces long arithmetic: 30 days is 2,592,000,000 ms, which is above the
				// int maximum of 2,147,483,647.
				expiryDate = new Date( installTime + (days * 24L * 60 * 60 * 1000) );
			}
			else
			{
				try
				{
					// Parsing uses the default time zone, so the stored value is local midnight at
					// the start of that day; text after the year is ignored.
					final DateFormat dateFormat = new SimpleDateFormat( "dd/MM/yyyy" );
					expiryDate = dateFormat.parse( expiryDateLine );
				}
				catch( final ParseException e )
				{
					logger.warn( "License Server: Invalid expiry date in license file: " + expiryDateLine );
					status.problems.add( "Invalid file format (expiry date)" );
					return false;
				}
			}
			// Subtracting one day gives a day of grace: an expiry parsed as midnight at the start
			// of day D stays accepted until midnight at the start of day D+1.
			final Date systemDate = new Date( System.currentTimeMillis() - (1000 * 60 * 60 * 24) );
			if( systemDate.before( expiryDate ) )
			{
				validityDefinition.currentExpiryDate = expiryDate.getTime();
				// The text form is kept for display; the "never" branch leaves it unset.
				validityDefinition.currentExpiryDateText = DateFormat.getDateInstance( DateFormat.MEDIUM, new Locale( "en", "uk" ) ).format(
						expiryDate );
				return true;
			}
			else
			{
				status.problems.add( "Expired ( " + DateFormat.getDateInstance( DateFormat.MEDIUM, new Locale( "en", "uk" ) ).format( expiryDate )
						+ " )" );
				return false;
			}
		}
	}

	
	
	/**
	 * Requires "valid from dd/MM/yyyy" and succeeds only when the current time is strictly after
	 * the parsed local midnight, so a section becomes valid from the start of that day. The parsed
	 * time is stored even when the check fails.
	 */
	private static boolean checkValidFromDate( final String inputValidFromDateLine, final ValidityDefinition validityDefinition, final LicenseFileReaderLicenseFileStatus status )
	{
		String validFromDateLine = inputValidFromDateLine == null ? "" : inputValidFromDateLine;
		if( !validFromDateLine.startsWith( "valid from " ) )
		{
			logger.warn( "License Server: Invalid valid from line in license file (does not start with \"valid from\"): " + validFromDateLine );
			status.problems.add( "- Invalid file format (Valid from date)" );
			return false;
		}
		// 11 is the length of "valid from ".
		validFromDateLine = validFromDateLine.substring( 11 );
		try
		{
			final DateFormat dateFormat = new SimpleDateFormat( "dd/MM/yyyy" );
			final Date validFromDate = dateFormat.parse( validFromDateLine );
			final Date systemDate = new Date( System.currentTimeMillis() );
			validityDefinition.currentValidFromDate = validFromDate.getTime();
			if( systemDate.after( validFromDate ) )
			{
				return true;
			}
			else
			{
				status.problems.add( "Not yet valid ( " + validFromDateLine.trim() + " )" );
				return false;
			}
		}
		catch( final ParseException e )
		{
			logger.warn( "License Server: Invalid valid from date in license file: " + validFromDateLine );
			status.problems.add( "Invalid file format (Valid from date)" );
			return false;
		}
	}
	


	/**
	 * Reads content lines until the next "server " line, which it returns as the start of the next
	 * section, or until the reader has nothing ready, when it returns null. User and module lines
	 * are applied with this section's dates. Company, user and remark lines are ignored, and any
	 * other line is only printed to standard output.
	 */
	private static String readLicenseFileSection( final BufferedReader reader, final ValidityDefinition validityDefinition,
			final Map<String, UserLicense> allowedNumberOfUsers, final MapMap<String, String, ModuleLicense> allowedModules, final LicenseFileReaderLicenseFileStatus status, final boolean isOld )
			throws IOException
	{
		while( reader.ready() )
		{
			final String nextLine = reader.readLine();
			if( nextLine != null )
			{
				if( nextLine.startsWith( SERVER_TAG ) )
				{
					return nextLine;
				}
				else if( nextLine.startsWith( "user licenses: " ) )
				{
					readUserLicenseLine( nextLine, validityDefinition, allowedNumberOfUsers, status, isOld );
				}
				else if( nextLine.startsWith( "permitted module: " ) )
				{
					readModuleLicenseLine( nextLine, validityDefinition, allowedModules, status );
				}
				else if( nextLine.startsWith( "company:" ) || nextLine.startsWith( "user:" ) || nextLine.startsWith( "remark:" ) )
				{
					/* comments are ignored */
				}
				else
				{
					System.out.println( "License Server: Unexpected line in license file: " + nextLine );
				}
			}
		}
		return null;
	}
	
	private final static String PRODUCT_ID_COCKPIT_2_CS_FULL		= "COCKPIT-2";
	private final static String PRODUCT_ID_COCKPIT_3_CS_FULL		= "COCKPIT-3";
	private final static String PRODUCT_ID_COCKPIT_35_CS_FULL		= "COCKPIT-3.5";
	
	
	/**
	 * Accepts an ID equal to one of the three older product IDs, or starting with one of them
	 * followed by "-". From files with an old signature, only grants for these IDs are honored.
	 * "COCKPIT-3.5-X" matches through the third constant, not the second, since it does not start
	 * with "COCKPIT-3-".
	 */
	private static boolean isValidOldApplicationID( final String applicationID )
	{
		final boolean isCockpit2 = applicationID.equals( PRODUCT_ID_COCKPIT_2_CS_FULL ) || applicationID.startsWith( PRODUCT_ID_COCKPIT_2_CS_FULL+ "-" );
		final boolean isCockpit3 = applicationID.equals( PRODUCT_ID_COCKPIT_3_CS_FULL ) || applicationID.startsWith( PRODUCT_ID_COCKPIT_3_CS_FULL+ "-" );
		final boolean isCockpit35 = applicationID.equals( PRODUCT_ID_COCKPIT_35_CS_FULL ) || applicationID.startsWith( PRODUCT_ID_COCKPIT_35_CS_FULL+ "-" );
		
		if(isCockpit2 || isCockpit3 || isCockpit35) {
			return true;
		}
		
		return false;
	}
	

	/**
	 * Discards lines up to the next "server " line and returns that line, or null at the end;
	 * binding lines with other tags are discarded like any content.
	 */
	private static String skipLicenseFileSection( final BufferedReader reader ) throws IOException
	{
		while( reader.ready() )
		{
			final String nextLine = reader.readLine();
			if( nextLine != null && nextLine.startsWith( SERVER_TAG ) )
			{
				return nextLine;
			}
		}
		return null;
	}


	/**
	 * Parses "user licenses: <application> <count>", where count is a number or "unlimited",
	 * stored as -1. The grant is recorded in the file status and then merged into the shared map.
	 * An unseen application gets a new UserLicense; an existing one gets addLicenses with this
	 * section's dates.
	 */
	private static void readUserLicenseLine( final String inputUserLicenseLine, final ValidityDefinition validityDefinition,
			final Map<String, UserLicense> allowedNumberOfUsers, final LicenseFileReaderLicenseFileStatus status, final boolean isOld )
	{
		String userLicenseLine = inputUserLicenseLine;
		// 15 is the length of "user licenses: ".
		userLicenseLine = userLicenseLine.substring( 15 ); /* skip "user licenses: " */
		userLicenseLine = userLicenseLine.trim();
		// Requires a space after a non-empty name, so "user licenses: APP" on its own fails here.
		if( userLicenseLine.indexOf( ' ' ) > 0 )
		{
			final String applicationName = userLicenseLine.substring( 0, userLicenseLine.indexOf( ' ' ) );
			
			// Grants from files verified with an older key are reported and dropped unless the
			// application ID is one of the older ones.
			if(isOld && !isValidOldApplicationID(applicationName)) {
				status.problems.add( "The key that was used to sign the license file is revoked for "+applicationName+". Contact Example Vendor Ltd to get a new license file."); 
				
				return;
			}
			
			String licenseCountString = null;
			try
			{
				licenseCountString = userLicenseLine.substring( userLicenseLine.indexOf( ' ' ) + 1 );
				licenseCountString = licenseCountString.trim();
				// "APP 5" gives count 5; "APP unlimited" gives -1.
				int licenseCount = 0;
				if( licenseCountString.equals( "unlimited" ) )
				{
					licenseCount = -1;
				}
				else
				{
					licenseCount = Integer.parseInt( licenseCountString );
				}
				final LicenseFileReaderUserLicenseStatus userStatus = new LicenseFileReaderUserLicenseStatus();
				userStatus.applicationName = applicationName;
				userStatus.userCount = licenseCount;
				userStatus.expiryDate = validityDefinition.currentExpiryDate;
				// The status entry is added only after the count parsed, so a bad count leaves
				// neither a status entry nor a map change.
				status.userLicenses.add( userStatus );

				if( allowedNumberOfUsers.containsKey( applicationName ) )
				{
					final UserLicense oldLicense = allowedNumberOfUsers.get( applicationName );
					oldLicense.addLicenses( licenseCount, validityDefinition.currentValidFromDate, validityDefinition.currentExpiryDate );
				}
				else
				{
					allowedNumberOfUsers.put( applicationName, new UserLicense( applicationName, licenseCount, validityDefinition.currentValidFromDate,
							validityDefinition.currentExpiryDate ) );
				}
			}
			catch( final NumberFormatException nfE )
			{
				logger.warn( "License Server: Invalid user license line (license count)" + licenseCountString );
				status.problems.add( "Invalid file format (User license line)" );
			}
		}
		else
		{
			logger.warn( "License Server: Invalid user license line (application name or license count missing)" + userLicenseLine );
			status.problems.add( "Invalid file format (User license line)" );
		}
	}


	/**
	 * Parses "permitted module: <application> <module>". Everything after the first space,
	 * trimmed, is the module name and may itself contain spaces. A new (application, module) pair
	 * gets a ModuleLicense; an existing pair gets addLicense with this section's dates, passed
	 * expiry first and valid-from second, the reverse of the constructor's order.
	 */
	private static void readModuleLicenseLine( final String inputModuleLicenseLine, final ValidityDefinition validityDefinition,
			final MapMap<String, String, ModuleLicense> allowedModules, final LicenseFileReaderLicenseFileStatus status )
	{
		String moduleLicenseLine = inputModuleLicenseLine;
		// 18 is the length of "permitted module: ".
		moduleLicenseLine = moduleLicenseLine.substring( 18 ); /* skip "permitted module: " */
		moduleLicenseLine = moduleLicenseLine.trim();
		if( moduleLicenseLine.indexOf( ' ' ) > 0 )
		{
			final String applicationName = moduleLicenseLine.substring( 0, moduleLicenseLine.indexOf( ' ' ) );
			final String moduleName = moduleLicenseLine.substring( moduleLicenseLine.indexOf( ' ' ) + 1 );
			final String finalModuleName = moduleName.trim();
			ModuleLicense moduleLicense = allowedModules.get( applicationName, finalModuleName );
			if( moduleLicense == null )
			{
				allowedModules.put( applicationName, finalModuleName, new ModuleLicense( finalModuleName, validityDefinition.currentValidFromDate,
						validityDefinition.currentExpiryDate ) );
			}
			else
			{
				moduleLicense.addLicense( validityDefinition.currentExpiryDate, validityDefinition.currentValidFromDate );
			}
			final LicenseFileReaderModuleLicenseStatus moduleStatus = new LicenseFileReaderModuleLicenseStatus();
			moduleStatus.applicationName = applicationName;
			moduleStatus.moduleName = finalModuleName;
			moduleStatus.expiryDate = validityDefinition.currentExpiryDate;
			status.allowedModules.add( moduleStatus );

		}
		else
		{
			// Unlike most format problems here, this one goes to standard output instead of the
			// logger.
			System.out.println( "License Server: Invalid module license line (application name or module name missing)" + moduleLicenseLine );
			status.problems.add( "Invalid file format (module license line)" );
		}
	}


	/**
	 * Dates of the section being read, in epoch milliseconds; an expiry of -1 means never.
	 */
	private static class ValidityDefinition
	{
		long	 currentValidFromDate;
		long	 currentExpiryDate;
		String	 currentExpiryDateText;
	}


	/**
	 * Collects file statuses grouped by directory and keeps the directories in the order first
	 * seen.
	 */
	public static class LicenseFileReaderStatus
	{
		private final List<File>                                             licenseFileDirectories						= new ArrayList<File>();
		private final ListMap<File, LicenseFileReaderLicenseFileStatus>	map_licenseFileDirectory_licenseFilesStatus	= new ListMap<>();


		/**
		 * A directory enters the report only when at least one of its files produced a status.
		 */
		void addLicenseFileStatus( final File directory, final LicenseFileReaderLicenseFileStatus status )
		{
			if( !this.licenseFileDirectories.contains( directory ) )
			{
				this.licenseFileDirectories.add( directory );
			}
			this.map_licenseFileDirectory_licenseFilesStatus.add( directory, status );
		}


		/**
		 * Builds one HTML table per directory, with a row per file showing its name, ID, user
		 * grants, module grants and problems. When no file status was recorded at all, it returns
		 * a plain sentence instead.
		 */
		public String getStatusHTML()
		{
			String licenseStatus = "";
			if( !this.licenseFileDirectories.isEmpty() )
			{
				for( final File directory : this.licenseFileDirectories )
				{
					licenseStatus += "<B>License file directory:</B>&nbsp;" + directory.getAbsolutePath() + "<BR><BR>";
					licenseStatus += "<TABLE border=\"1\" cellpadding=\"5\">";
					licenseStatus += "<TR><TH width=\"200\">License file name</TH><TH width=\"200\">License file ID</TH>";
					licenseStatus += "<TH width=\"200\">User licenses</TH><TH width=\"150\">Allowed optional modules</TH>";
					licenseStatus += "<TH width=\"300\">Problems</TH></TR>";
					for( final LicenseFileReaderLicenseFileStatus status : this.map_licenseFileDirectory_licenseFilesStatus.get( directory ) )
					{
						licenseStatus += "<TR>";
						licenseStatus += "<TD>" + status.licenseFile.getName() + "</TD>";
						licenseStatus += "<TD>" + status.licenseFileID + "</TD>";
						licenseStatus += "<TD>" + getUserLicenseStatusHTMLSnippet( status ) + "</TD>";
						licenseStatus += "<TD>" + getModuleLicenseStatusHTMLSnippet( status ) + "</TD>";
						licenseStatus += "<TD>" + getProblemsHTMLSnippet( status ) + "</TD>";
						licenseStatus += "</TR>";
					}
					licenseStatus += "</TABLE><BR>";
				}
			}
			else
			{
				licenseStatus = "There are no license files deployed.";
			}
			return licenseStatus;
		}


		/**
		 * Looks the file up under its parent directory and matches it with File.equals, which
		 * compares path names, so the file must be given in the same path form as the scanned
		 * directory.
		 */
		public LicenseFileReaderLicenseFileStatus getStatusForSpecificFile( final File licenseFile )
		{
			final File directory = licenseFile.getParentFile();
			for( final LicenseFileReaderLicenseFileStatus status : this.map_licenseFileDirectory_licenseFilesStatus.get( directory ) )
			{
				if( status.licenseFile.equals( licenseFile ) )
				{
					return status;
				}
			}
			return null;
		}


		/**
		 * Shows a count of -1 as "unlimited" and an expiry of -1 as "never"; an empty list gives
		 * "none".
		 */
		private String getUserLicenseStatusHTMLSnippet( final LicenseFileReaderLicenseFileStatus status )
		{
			String snippet = "";
			if( !status.userLicenses.isEmpty() )
			{
				for( final LicenseFileReaderUserLicenseStatus userStatus : status.userLicenses )
				{
					snippet += "- " + userStatus.applicationName + ": ";
					snippet += userStatus.userCount != -1 ? Integer.toString( userStatus.userCount ) : "unlimited";
					snippet += " (expires: " + (userStatus.expiryDate != -1 ? new Date( userStatus.expiryDate ).toString() : "never") + ")";
					snippet += "<BR>";
				}
			}
			else
			{
				snippet = "none";
			}
			return snippet;
		}


		/**
		 * Shows an expiry of -1 as "never"; an empty list gives "none".
		 */
		private String getModuleLicenseStatusHTMLSnippet( final LicenseFileReaderLicenseFileStatus status )
		{
			String snippet = "";
			if( !status.allowedModules.isEmpty() )
			{
				for( final LicenseFileReaderModuleLicenseStatus moduleStatus : status.allowedModules )
				{
					snippet += "- " + moduleStatus.applicationName + ": " + moduleStatus.moduleName;
					snippet += " (expires: " + (moduleStatus.expiryDate != -1 ? new Date( moduleStatus.expiryDate ).toString() : "never") + ")";
					snippet += "<BR>";
				}
			}
			else
			{
				snippet = "none";
			}
			return snippet;
		}


		/**
		 * "&nbsp;" keeps the cell from being empty when there are no problems.
		 */
		private String getProblemsHTMLSnippet( final LicenseFileReaderLicenseFileStatus status )
		{
			String problemSnippet = "";
			if( !status.problems.isEmpty() )
			{
				for( final String problem : status.problems )
				{
					problemSnippet += "- " + problem + "<BR>";
				}
			}
			else
			{
				problemSnippet = "&nbsp;";
			}
			return problemSnippet;
		}

	}



	/**
	 * Filled by readLicenseFile and its helpers; problems holds readable messages that go into the
	 * report.
	 */
	public static class LicenseFileReaderLicenseFileStatus
	{
		File licenseFile;
		String	 licenseFileID;
		public List<LicenseFileReaderUserLicenseStatus>	   userLicenses	             = new ArrayList<LicenseFileReaderUserLicenseStatus>();
		public List<LicenseFileReaderModuleLicenseStatus>	 allowedModules	         = new ArrayList<LicenseFileReaderModuleLicenseStatus>();
		public List<String>	                               problems	                 = new ArrayList<String>();
	}



	/**
	 * One user grant per user license line; a count of -1 means unlimited and an expiry of -1
	 * means never.
	 */
	public static class LicenseFileReaderUserLicenseStatus
	{
		public String applicationName = "";
		public int userCount = 0;
		public long expiryDate = 0;
	}



	/**
	 * One module grant per permitted module line; an expiry of -1 means never.
	 */
	public static class LicenseFileReaderModuleLicenseStatus
	{
		public String applicationName = "";
		public String moduleName = "";
		public long expiryDate = 0;
	}
	
	public static String getRevision()
	{
		String licenseFileReaderRevision = "$Revision$";
		licenseFileReaderRevision = licenseFileReaderRevision.substring( 11, licenseFileReaderRevision.length() - 2 );
		return licenseFileReaderRevision;
	}
}
