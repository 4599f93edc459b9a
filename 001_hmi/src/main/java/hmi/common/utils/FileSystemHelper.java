package hmi.common.utils;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Filesystem access helper
 */
public final class FileSystemHelper {
	private FileSystemHelper() {}
	
	public static String buildClassPath() {
		// The working directory is searched before any class path entry.
		return System.getProperty("user.dir") + System.getProperty("path.separator") +
				System.getProperty("java.class.path");
	}

	/**
	 * Find the file specified in the classpath 
	 * (in the order defined using the Classpath, or where the program was started)
	 */
	public static File findFile(String filename) {
		return findFile( buildClassPath(), filename );
	}

	/**
	 * Find the file searching along the PATH variable of the system environment
	 * (in the order defined using the variable)
	 */
	public static File findFileInPath(String filename) {
		return findFile( System.getenv( "PATH" ), filename );
	}

	/**
	 * Find the file searching along the given variable
	 */
	public static File findFile(String pathVar, String filename) {
		String pathSep = System.getProperty( "path.separator" );
		String fileSep = System.getProperty( "file.separator" );
		// StringTokenizer skips empty entries, so "a::b" yields only "a" and "b".
		StringTokenizer st = new StringTokenizer( pathVar, pathSep );
		while( st.hasMoreTokens() ) {
			String path = st.nextToken();
			path += fileSep + filename;
			File f = new File( path );
			// The first existing match in path order wins. It may be a directory.
			if( f.exists() ) {
				return f;
			}
		}
		return null;
	}
	
	/** 
	 * Deletes all files and sub-directories under dir.<br/>
	 * Returns true if all deletions were successful.<br/>
	 * If a deletion fails, the method stops attempting to delete and returns false.
	 * @param dir the root for deletion
	 * @return true if successful
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] content = dir.listFiles(); 
            for (int i=0; i<content.length; i++) {
				// Children must go first because a non-empty directory cannot be deleted.
				boolean can = deleteDir(content[i]);
				if (!can) {
					return false;
				}
            }
        }
		// Plain files end up here directly. A path that does not exist gives false.
		return dir.delete();
	}
	
	public static boolean isAbsoluteFilename( String filename ) {
		if( filename == null || filename.length() == 0 ) {
			return false;
		}
		
		if( filename.startsWith( "/" ) ) {
			return true;
		}
		// This covers UNC names such as "\\\\server\\share".
		if( filename.startsWith( "\\\\" ) ) {
			return true;
		}
		char ch = filename.toUpperCase().charAt(0);
		String tok = filename.length() >= 3 ? filename.substring(1,3) : "";
		// This needs a drive letter followed by ":\", as in "c:\\temp". The first character is
		// upper-cased so that lower-case drive letters also count.
		if( ch >= 'A' && ch <= 'Z' && tok.equals( ":\\" ) ) {
			return true;
		}
		return false;
	}
}
