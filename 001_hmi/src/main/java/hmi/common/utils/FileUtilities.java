package hmi.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Some very basic utilities
 */
public final class FileUtilities {
    
	/**
	 * This is public and mutable, so changing it affects hasTypepart everywhere.
	 */
	public static char typeSeperatorChar = '.';
    
	private FileUtilities() {}
    
	/**
	 * Does the filename contain a typepart?
	 */
	public static boolean hasTypepart(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return false;
		}
		File file = new File(fileName);
		// Only the last name part is checked: "dir.d/file" gives false, while ".profile" and
		// "a.tar.gz" give true.
		return (file.getName().indexOf(typeSeperatorChar) >= 0);
	}

	/**
	 * Copy binary files from source to destination<br>
	 * (Attention! This method closes both files after copying)
	 */
	public static void copyFiles(InputStream sourceStream, OutputStream destStream) throws IOException {
		try {
			while(true) {
				int data = sourceStream.read();
				if(data==-1) {
					break;
				}
				destStream.write(data);
			}
		}
		finally {
			// Both streams are closed even when the copy throws, so callers must not use them
			// afterwards.
			if( destStream != null ) {
				destStream.close();
			}
			if( sourceStream != null ) {
				sourceStream.close();
			}
		}
	}
	
	
	/**
	 * Copy files from source to destination (pure NIO-way).
	 */
	private static void copy(String from, String to) throws IOException {
		FileChannel srcChannel = new FileInputStream(from).getChannel();
		FileChannel dstChannel = new FileOutputStream(to).getChannel();
		dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
		srcChannel.close();
		dstChannel.close();
	}

		/**
		 * Reads the content of a file.
		 * @param file the file to be read 
		 * @return the content of the file as a String 
		 */
		public static String fileToString(File file) {      
			StringBuffer contentOfFile = new StringBuffer();

			if (file.exists()) {
				try {
					BufferedReader in = new BufferedReader(new FileReader(file));

					String temp = "";
					try {
						while ((temp = in.readLine()) != null) {
							// Every line, including the last, ends with "\r\n" whatever the file
							// used. For example "a\nb" becomes "a\r\nb\r\n".
							contentOfFile.append(temp + "\r\n");
						}

						in.close();

					} catch (IOException ex) {
						ex.printStackTrace();
					}

				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}

				// After a read error whatever was read so far is returned. A missing file gives
				// "".
				return contentOfFile.toString();
			} else {
				return "";
			}
		}

		/**
		 * Reads the content of a file.
		 * @param fileName the name of the file relative to the working directory or absolute 
		 * @return the content of the file as a String 
		 */
		public static String fileToString( String fileName ) {
			File file = new File( fileName );
			return fileToString( file );
		}
		
		/** 
		 * Deletes all files and sub-directories under dir.<br/>
		 * @param dir the root for deletion
		 */
		public static void deleteFilesInDir(File dir) {
			if( !dir.isDirectory() ) {
				throw new IllegalArgumentException( "Not a directory" );
			}
			File[] files = dir.listFiles();
            // Contents go depth-first and dir itself is kept. The first failed deletion throws,
            // and earlier deletions are not undone.
            for( int i = 0; i < files.length; i++ ) {
                File f = files[i];
                if( f.isDirectory() ) {
                	deleteFilesInDir( f );
                	if( !f.delete() ) {
                		throw new IllegalArgumentException( "Could not delete directory " + f.getAbsolutePath() );
                	}
					
				} else {
					if( !f.delete() ) {
						throw new IllegalArgumentException( "Could not delete file " + f.getAbsolutePath() );
					}
				}
            }
		}


		/**
		 * Creates an URL[] array for paths to files of the specific type in the given directory
		 * @param dir directory with files
		 * @param filenameFilter end of file name
		 * @return URL[] array with url paths to files
		 */
		public static URL[] getURLArrayFromDirectory(File dir, final String filenameFilter) {
			if( !dir.isDirectory() ) {
				throw new IllegalArgumentException( "Not a directory" );
			}
			// get mib files
			File[] mibFiles = dir.listFiles( new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// This is a case-sensitive suffix match, for example ".mib".
					return name.endsWith(filenameFilter);
				}
			});
			// create URL array from mib files
			List<URL> mibUrlList = new ArrayList<URL>();
			for( File file: mibFiles ) {
				try {
					mibUrlList.add( file.toURI().toURL() );
				} catch( MalformedURLException ex ) {
					throw new IllegalArgumentException( "Malformed URL" );
				}
			}
			// return URL array
			return mibUrlList.toArray( new URL[mibUrlList.size()] );
		}
		/**
		 * List all non-hidden files i a given directory
		 * @param dir The directory
		 * @return Array of File
		 */
		public static File[] listNonHiddenFiles(File dir) {
			File[] files = dir.listFiles();
			List<File> fls = new ArrayList<File>();
		    for (File file : files) {
		        // What counts as hidden depends on the platform, for example a leading dot on
		        // Unix.
		        if (!file.isHidden()) {
		            fls.add(file);
		        }
		    }
		    return fls.toArray(new File[0]);			
		}
}
