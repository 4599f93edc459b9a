package hmi.common.utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation to open an URL in a browser.
 */
public class BrowserUtilities {
	private static final String WIN_ID = "Windows";
	private static final String WIN_PATH = "rundll32";
	private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
	private static final String UNIX_PATH = "mozilla";
	private static final String UNIX_FLAG_FILE = "-remote openFile";

	public static boolean useSystemExecutor = false;
	
	private BrowserUtilities() {
		// do not instantiate!
	}

	/**
	 * Open an URL in a browser using the default system browser
	 * Note that no check is performed to find non-web file URLs but they may be invalid!
	 * @param url the URL to open
	 * @throws IOException When the browser cannot be executed
	 * @throws InterruptedException When the method waitFor issue with external processes 
	 */
	public static void displayURL(URL url) throws IOException, InterruptedException {
		displayURL(url, null, true);
	}
	
	/**
	 * Open a HTML-file in a browser using the default system browser
	 * @param file the file to open
	 * @param anchor A HTML anchor or null
	 * @throws IOException When the browser cannot be executed
	 * @throws InterruptedException When the method waitFor issue with external processes 
	 */
	public static void displayFileURL( File file, String anchor ) throws IOException, InterruptedException {
		String fileUrl = "file://" + file.getAbsolutePath();
		if( anchor != null ) {
			fileUrl += "#" + anchor;
		}
		BrowserUtilities.displayURL( new URL( fileUrl ), null, false );
	}

	/**
	 * Escapes the last character of the file name of an http URL.
	 * @param u input URL
	 * @return replaces the last character with an escaped character (mainly for Windows)
	 * @throws MalformedURLException if the URL is malformatted or the new escaped 
	 * character creates a new URL exception 
	 */
	private static URL getURLForWindows( URL u ) throws MalformedURLException {
		// Only http and https URLs are rewritten; every other protocol is returned unchanged.
		if( !u.getProtocol().toLowerCase().startsWith( "http" ) ) {
			return u;
		}
		
		String path = u.getPath();
		// Only a last path segment containing a dot is changed. For "/base/system/event_log.html"
		// the final 'l' becomes "%6c", giving "/base/system/event_log.htm%6c". "/base/system"
		// stays as it is.
		int index = path.lastIndexOf("/");
		if( index != -1 ) {
			String newPath = path.substring(0, index);
			String filename = path.substring( index + 1 );
			index = filename.indexOf( "." );
			if (index != -1) {
				StringBuffer sb = new StringBuffer( filename );
				char lastChar = sb.charAt( sb.length() - 1 );
				sb = new StringBuffer( sb.substring( 0, sb.length() - 1) );
				sb.append( "%" );
				sb.append( "" + Integer.toHexString( lastChar ) );
				path = newPath + "/" + sb.toString();
			}
		}
		
		// getPath excludes the query, so the query has to be appended again.
		String query = u.getQuery();
		if( query != null ) {
			path += "?" + query;
		}
		String ref = u.getRef();
		if( ref != null ) {
			path += "#" + ref;
		}
		
		// The authority keeps the user info and any explicit port; without a port the URL keeps its default port.
		return new URL( u.getProtocol() + "://" + u.getAuthority() + path );
	}
	

	/**
	 * Open an URL in a browser using the specified executable
	 * @param url the URL to open
	 * @param browserExe specific browser or null
	 * @param forceNewBrowser false, if possible try to use an existing browser instance (some implementations support this)
	 * @see displayURL
	 * @throws IOException When the browser cannot be executed
	 * @throws InterruptedException When the method waitFor issue with external processes 
	 */
	public static void displayURL(URL url, String browserExe, boolean forceNewBrowser) throws IOException, InterruptedException {
		// test if the path contains dotted segments
		if( url.getProtocol().equals( "file" ) ) {
			// This matches "/" followed by any number of dots and then "/", so "//", "/./" and
			// "/../" all trigger canonicalisation. For example "/a/../b" becomes "/b".
			Pattern p = Pattern.compile( "/\\.*/" );
			Matcher m = p.matcher( url.getPath() );
			if( m.find() ) {
				// canonize file
				String canonicalFile = (new File( url.getAuthority() + url.getPath() ) ).getCanonicalPath();

				String canonicalUrl = "file://" + canonicalFile;
				
				if( url.getQuery() != null ) {
					canonicalUrl += "?" + url.getQuery();
				}
				if( url.getRef() != null ) {
					canonicalUrl += "#" + url.getRef();
				}
				
				// The spec is an absolute file URL, so it fully replaces the context URL.
				url = new URL( url, canonicalUrl );
			}
		}
		
		if ( isWindowsPlatform() ) {
			if( browserExe == null ) {
				URL tempUrl = getURLForWindows( url );
				// Windows hands the URL to the handler registered for its type, which is normally
				// the default browser.
				exec( new String[] { WIN_PATH, WIN_FLAG, tempUrl.toString() });
			} else {
				// browserExe may carry its own options. Quoted parts stay together, and the URL is
				// added as the last argument.
				List<String> params = StringUtilities.splitBlanks2ListKeepQuoted( browserExe );
				params.add( getURLForWindows( url ).toString() );
				exec( params.toArray( new String[params.size()] ) );
			}
	    } else {
			String urlString = url.toString();
			boolean tryToReuseBrowser = false;
			if( browserExe == null ) {
				// Try to use existing Mozilla Browser
				browserExe = UNIX_PATH;
				// only needed if we try to use an existing Mozilla Browser
				if( !forceNewBrowser ) {
					// "-remote openFile(url)" is passed as one argument to an already running
					// instance.
					urlString = UNIX_FLAG_FILE + "(" + url + ")";
					tryToReuseBrowser = true;
				}
			} 
			if( !forceNewBrowser ) {
				// Reuse is attempted only when browserExe was null. A caller-supplied browser just
				// gets the plain URL.
				Process p = exec( new String[] { browserExe, urlString } );
				if( tryToReuseBrowser ) {
					// if reusing the existing browser instance fails, the browser
					// is executed again, asking it to open our URL
					if( p.waitFor() != 0 ) {
						exec( new String[] { browserExe, url.toString() } );
					}
				}
			} else {
				exec( new String[] { browserExe, url.toString() } );
			}
	    }
	}

	private static Process exec(String[] params) throws IOException {
		// In the array form each element is one argument and no shell is involved, so blanks
		// inside the URL are not split.
		return Runtime.getRuntime().exec( params );
	}

	/**
	 * @return true if the operating system is Windows
	 */
	public static boolean isWindowsPlatform() {
		String os = System.getProperty("os.name");
		// The "Windows" prefix matches every Windows os.name value.
		return os != null && os.startsWith(WIN_ID);
	}

	/**
	 * Test method for this class.
	 * @param args the URLs to open
	 * @throws Exception if an unexpected event occurs
	 */
	public static void main(String[] args) throws Exception {
		for (String url : args) {
			displayURL( new URL( url ) );
		}
	}
}
