/*
 * Renders printing jobs to in-memory SVG documents, one per printed page, and saves them to files.
 * performJob hands the job processor a callback whose drawPage builds a DeviceDriverSVG11 on a new
 * byte stream, lets the page printer draw through a Device, closes the stream and appends it to a
 * shared list. getCreatedImages, saveCreatedSVGs, saveSVGDirectly and disposeImages all read that
 * list, so pages must be printed before any of them is used.
 */
package de.welreren.lib.svg;

import com.velrevia.lib.geometry.GeoVector;
import com.velrevia.lib.geometry.Rectangle;
import com.velrevia.lib.geometry.TransformationAffiliate;
import com.velrevia.lib.graphics.device.Device;
import com.velrevia.lib.graphics.print.EXEmptyResult;
import com.velrevia.lib.graphics.print.IPageDescription;
import com.velrevia.lib.graphics.print.IPrinter;
import com.velrevia.lib.graphics.print.PrintingFailure;
import com.velrevia.lib.logging.ILogger;
import com.velrevia.lib.logging.Logger;

import de.welreren.lib.xml.encoding.EXEncoderException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class SVGPrinter implements IPrinter {
	private final static ILogger logger = Logger.getLogger(SVGPrinter.class);
		
	/**
	 * Stream of the page currently being drawn; it is replaced at the start of every drawPage.
	 */
	private ByteArrayOutputStream svg;
	/**
	 * Finished pages in the order they were drawn; entries are only ever added.
	 */
	private final Collection<ByteArrayOutputStream> svgs = new ArrayList<ByteArrayOutputStream>();
	
	protected IPageDescription info;

	/**
	 * Scaling by 1 in both axes, so drawing coordinates reach the SVG driver unchanged.
	 */
	private final TransformationAffiliate mmToSVG;
	private boolean isInPixel = false;
	/**
	 * This map, the style sheet name and the link map are only handed on to each page's driver.
	 */
	private Map<String, String> classIDMap;
	private String cssStyleSheetFileName;
	private Map<String,ILink> linkMap;

	private SVGPrinter(final IPageDescription info) {
		assert info != null : "info is null";
		this.info = info;
		final double FX = 1.0;
		final double FY = 1.0;
		mmToSVG = TransformationAffiliate.newTransformationScaling(new GeoVector(FX,FY));		
	}
	
	public SVGPrinter(final IPageDescription info, final boolean isInPixel, final Map<String, String> classIDMap, final String cssStyleSheetFileName,final Map<String, ILink> linkMap) {
		this(info);
		this.isInPixel = isInPixel;
		this.classIDMap = classIDMap;
		this.cssStyleSheetFileName = cssStyleSheetFileName;
		this.linkMap = linkMap;
	}
	
	private static ByteArrayOutputStream createNewSVG() {
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		return outputStream;
	}

	public Rectangle getPageSize() {
		return new Rectangle(0.0, 0.0, info.getPageDimension().width, info.getPageDimension().height);
	}

	/**
	 * The printable area is the page shrunk by the insets: a page 210 wide with left inset 10 and
	 * right inset 15 gives x from 10 to 195.
	 */
	public Rectangle getDrawingArea() {
		final Rectangle pageSize = getPageSize();
		final Rectangle area = new Rectangle(pageSize.upperLeft.x+info.getPrintAreaInsets().leftInset, 
				       pageSize.upperLeft.y+info.getPrintAreaInsets().upperInset, 
				       pageSize.lowerRight.x-info.getPrintAreaInsets().rightInset, 
				       pageSize.lowerRight.y-info.getPrintAreaInsets().lowerInset);
						
		return area;
	}

	public void performJob(final String jobName, final IPrintingJobProcessor jobProcessor) throws PrintingFailure {
	
		jobProcessor.processPrintingJob(new IPrintingJob() {
			public void drawPage(final Rectangle totalDrawingHint, final IPagePrinter pagePrinter) throws PrintingFailure {
				svg = createNewSVG();
	
				DeviceDriverSVG11 driver;
				try {
					// Page size and the full page rectangle come from the page description. An
					// encoder failure is rethrown as a PrintingFailure, and the page is not
					// recorded.
					driver = new DeviceDriverSVG11(svg,info.getPageDimension().width, info.getPageDimension().height,getPageSize(), isInPixel, classIDMap, cssStyleSheetFileName, linkMap);
				} catch (final EXEncoderException e) {
					throw new PrintingFailure(e);
				}
				final Device device = new Device(driver,mmToSVG);
				pagePrinter.printPage(device);
				// The driver is disposed even when closing the stream fails; the page is added to
				// the list only after a successful close.
				try {
					driver.closeSVGStream();
				} finally {
					driver.dispose();
				}
				
				svgs.add(svg);
			}
		});
	}

	public Collection<ByteArrayOutputStream> getCreatedImages() {
		// Returns the internal list itself, so pages printed later appear in it too.
		return this.svgs;
	}

	public void saveCreatedSVGs(final File directory, final String prefix, final int startFileNo) {
	
		// Files are numbered consecutively from startFileNo: prefix "page", start 3 and two pages
		// give page3.svg and page4.svg. The first failure ends the loop with an
		// IllegalStateException, and files already written stay in place.
		int count = startFileNo;
		for(final ByteArrayOutputStream svg : this.svgs) {
			final String fileName = new File(directory, prefix+count+".svg").getAbsolutePath();
			
			try {
				final FileOutputStream fileOutputStream = new FileOutputStream(fileName);
				fileOutputStream.write(svg.toByteArray());
				fileOutputStream.close();
			} catch (final Exception e) {
				throw new IllegalStateException("Could not save SVG file "+fileName, e);
			}
			count++;
			
		}
	}


	public void saveSVGDirectly(final File absoluteSVGPath, final String svgFileName) throws EXEmptyResult {
		
		final Iterator<ByteArrayOutputStream> svgIterator = this.svgs.iterator();
		// Only the first recorded page is written, under the given name; when there are no pages,
		// EXEmptyResult is thrown.
		assert(this.svgs.size()<=1) : "if saveImageDirectly, only one image will be saved because onlyone filename is provided";
		if(svgIterator.hasNext()) {
			final ByteArrayOutputStream svg = svgIterator.next();
			final File file = new File(absoluteSVGPath,svgFileName);
						
			try {
				final FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsolutePath());
				// After a successful write, a close failure propagates; after a failed write, a
				// close failure is only logged, so the write error is the one reported.
				boolean noWriteErrorOccured = false;
				try {
					fileOutputStream.write(svg.toByteArray());
					noWriteErrorOccured = true;
				} finally {
					if (noWriteErrorOccured) {
						fileOutputStream.close();
					} else {
						try {
							fileOutputStream.close();
						} catch (final Exception e) {
							logger.debug("Problem wile closing WMF Image File stream (probably caused by a previous error)",e);
						}
					}
				}
			} catch (final Exception e) {
				throw new IllegalStateException("Could not save SVG file "+file.getAbsolutePath(), e);
			}
		}
		else {
			throw new EXEmptyResult();
		}
	}

	
	public void disposeImages() {
		for(final ByteArrayOutputStream svgAndImage : this.svgs) {
			try {
				svgAndImage.close();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}
