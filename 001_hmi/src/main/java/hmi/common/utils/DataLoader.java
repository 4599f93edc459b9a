package hmi.common.utils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Reads data from a resource. 
 */
public class DataLoader 
{
	/** @return a Stream with the content of the resource (for a null-file it returns null) */
	public static ByteArrayOutputStream getOutputStream(String resourceName) {
		InputStream is = getResourceAsStream(resourceName);
		// Missing resources are reported on stderr, and null is returned.
		return readFromStreamQuietly(is, resourceName, false);
	}
	
	/** @return a byte-array with the content of the resource (for a null-file it returns an empty array) */
	public static byte[] getByteArray( String resourceName ) {
		ByteArrayOutputStream s = getOutputStream(resourceName);
		// Both a missing resource and a read error give an empty array, never null.
		return s == null ? new byte[0] : s.toByteArray();
	}

	/** @return a Stream with the content of the resource (null if there is no resource) */
	public static InputStream getInputStreamFromArchive(String resourceName) {
		return getResourceAsStream(resourceName);
	}

	/**
	 * @return The InputStream for the best locally available resource.
	 * @param name defines the base name including the path
	 * @param extension defines the name extension (without leading '.')
	 * @param locale selected locale
	 */
	public static InputStream getLocalizedResourceAsStream(
			String name, Locale locale, String extension) {
		InputStream is = null;
		// The most specific name is tried first. For "/img/logo", "png" and Locale("de","DE") the
		// order is "/img/logo_de_DE.png" (tried twice, since the variant is empty), then
		// "/img/logo_de.png", then "/img/logo.png".
		Enumeration e = LocaleExtension.Qualifier.elements();
		while (e.hasMoreElements()) {
			LocaleExtension.Qualifier what = (LocaleExtension.Qualifier) e
					.nextElement();
			String pathName = name
					+ LocaleExtension.getLocaleExtension(locale, what) + "."
					+ extension;
			is = getResourceAsStream(pathName);
			if (is != null)
				break;
		}
		return is; // might be null if nothing has been found
	}

	/** @return The InputStream for the resource */
	public static InputStream getResourceAsStream(String name) {
		// Names without a leading "/" are resolved relative to this class's package.
		return DataLoader.class.getResourceAsStream(name);
	}

	/**
	 * Shared by all callers and keyed by path. Entries are never removed.
	 */
	private static Hashtable imageCache = new Hashtable();

	/**
	 * @return The Image instance for the given image path name.
	 * @param pathName The image file path name
	 * @exception NullPointerException
	 */
	public static ImageIcon getImage(String pathName) throws NullPointerException {
		ImageIcon icon = null;
		icon = (ImageIcon) imageCache.get(pathName);
		if (icon == null) {
			// An empty path gives an empty icon without a resource lookup. A null path throws from
			// Hashtable.get.
			if( pathName.equals( "" ) ) {
				icon = new ImageIcon();
			} else {
				icon = new ImageIcon(getByteArray(pathName));
			}
			// The icon is never null here. Icons built from a missing resource (empty bytes) are
			// cached as well.
			if (icon != null)
				imageCache.put(pathName, icon);
		}
		return icon;
	}

	/**
	 * @return The BufferedImage instance for the given path name.
	 * @param is inputstream of the image
	 */
	public static BufferedImage loadImage(InputStream is) {
		ByteArrayOutputStream bao = readFromStreamQuietly(is, "", false);
		ImageIcon icon = new ImageIcon(bao.toByteArray());
		Image rawImg = icon.getImage();
		int sx = rawImg.getWidth(null);
		int sy = rawImg.getHeight(null);
		BufferedImage img = new BufferedImage(sx, sy,
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		// This repeats until drawImage reports the whole image as drawn.
		while (true) {
			if (g.drawImage(rawImg, 0, 0, sx, sy, null)) {
				break;
			}
		}
		g.dispose();
		return img;
	}

	/**
	 * Write the contents of an InputStream into a ByteArrayOutputStream
	 * @param inputStream The input stream.
	 * @param resourceName The name of the resource for log messages.
	 * @param quiet No printed messages if true.
	 * @return The ByteArrayOutputStream with the contents of the InputStream.
	 */
	private static ByteArrayOutputStream readFromStreamQuietly(InputStream inputStream,
			String resourceName, boolean quiet) {
		if (inputStream == null) {
			if (!quiet)
				System.err.println("Resource '" + resourceName
						+ "' not found");

			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int c;
			// read() returns -1 at end of stream, which ends the loop.
			while ((c = inputStream.read()) >= 0)
				baos.write(c);
			baos.flush();
		} catch (IOException er) {
			er.printStackTrace();
			// On a read error the partial data is dropped, and the caller sees the same null as
			// for a missing resource.
			return null;
		}
		return baos;
	}
}
