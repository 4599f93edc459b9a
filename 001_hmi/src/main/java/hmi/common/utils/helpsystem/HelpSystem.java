/*
 * Shows a JavaHelp window for a help set chosen by command-line style arguments, either as a
 * standalone program through main or as a shared instance through createInstance. init parses the
 * arguments, builds the broker and jumps to an optional topic, and it stores this object in the
 * static singleton field, so the static helpers act on the most recently built instance. The
 * static frame holds the help window; closing it either hides it in permanent mode or disposes it
 * and exits the JVM.
 */
package hmi.common.utils.helpsystem;

import hmi.common.utils.ArgumentHelper;
import hmi.common.utils.exceptionstuff.ExceptionUtilities;
import hmi.common.utils.releasablestuff.Releasable;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public class HelpSystem implements Releasable {
	private static final int DEFAULT_WIDTH = 1000;
	private static final int DEFAULT_HEIGHT = 750;
	public static final String ARG_ICON_RESOURCE = "-icon";
	public static final String ARG_INDEXFILE = "-indexFile";
	public static final String ARG_LANG_TAG = "-lang";
	public static final String ARG_PERMANENT_MODE = "-permanentMode";
	public static final String ARG_TITLE = "-title";
	public static final String ARG_HELP_TAG = "-help";
	/**
	 * Both statics are shared by all instances; release clears both, disposeSingleton clears only
	 * theHelpSystem.
	 */
	private static HelpSystem theHelpSystem;
	private static Frame frame;

	private Image frameImage;
	private String frameTitle;
	private DefaultHelpBroker helpBroker;
	private String lang;
	private String indexFile;
	protected boolean permanentMode;
	


	public static void main(String[] args) {
		// This constructor reports failures itself with a dialog, so main needs no handling.
		new HelpSystem(args);
	}

	public static HelpSystem createInstance(String[] args) throws HelpSetException, IOException {
		// Only the first call builds an instance; later calls return it and ignore their args.
		if (theHelpSystem == null) {
			theHelpSystem = new HelpSystem(args, 0);
		}
		return theHelpSystem;
	}

	public static HelpSystem instance() {
		return theHelpSystem;
	}

	public static boolean isSingletonSet() {
		return theHelpSystem != null;
	}

	public static void displaySingletonHelp(String tag) {
		theHelpSystem.displayHelp(tag);
	}

	public static void disposeSingleton() {
		theHelpSystem = null;
		// Requires a help window to exist; a null frame throws NullPointerException here.
		frame.dispose();
	}

	public static void popupSingleton() {
		if (frame != null) {
			// The hide, iconify, show and restore sequence before toFront raises a window that was
			// hidden or minimised.
			frame.setVisible(false);
			frame.setState(Frame.ICONIFIED);
			frame.setVisible(true);
			frame.setState(Frame.NORMAL);
			frame.toFront();
		}
	}

	public void release() {
		theHelpSystem = null;
		try {
			// Unlike disposeSingleton, a failing or null frame is tolerated here.
			frame.dispose();
		} catch (Exception ex) {
		}
		frame = null;
	}

	protected HelpSystem(String[] args) {
		try {
			init(args);
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not start HelpSystem:\n" + ExceptionUtilities.getStackTraceBranchString(ex),
				"Start failed", JOptionPane.ERROR_MESSAGE);
			myExit(-1);
		}
	}

	/**
	 * The unused int only selects this overload, which lets failures reach the caller instead of
	 * showing a dialog.
	 */
	protected HelpSystem(String[] args, @SuppressWarnings("unused") int unused) throws HelpSetException, IOException {
		init(args);
	}

	private void init(String[] args) throws HelpSetException, IOException {
		// Must be set before setIcon, which loads the icon through theHelpSystem's class.
		theHelpSystem = this;
		lang = ArgumentHelper.getStringArg(args, ARG_LANG_TAG);
		setIcon(ArgumentHelper.getStringArg(args,ARG_ICON_RESOURCE));
		setIndexFile(ArgumentHelper.getStringArg(args,ARG_INDEXFILE));
		frameTitle = ArgumentHelper.getStringArg(args,ARG_TITLE);
		// A null result is mapped to false by setPermanentMode.
		setPermanentMode(ArgumentHelper.getBoolArg(args,ARG_PERMANENT_MODE));
		// The broker needs lang, indexFile, frameTitle and frameImage already set, so it is built
		// after them.
		createHelpBroker();
		displayHelp(ArgumentHelper.getStringArg(args,ARG_HELP_TAG));
	}

	public void setIcon(String iconFile) {
		if (iconFile==null) {
			return;
		}
		try {
			// Any failure, including a missing resource, is only printed and leaves the frame
			// without an icon.
			InputStream is = theHelpSystem.getClass().getResourceAsStream(iconFile);
			frameImage = ImageIO.read(is);
			// On first construction frame is still null, so createHelpBroker applies the image
			// later.
			if (frame != null) {
				frame.setIconImage(frameImage);
			}
		} catch (Exception ex) {
			System.err.println("Can't set icon: "+iconFile);
			System.err.println(ExceptionUtilities.getStackTraceBranchString(ex));
		}
	}

	public void setIndexFile(String indexfile) {
		if (indexfile==null) {
			throw new NullPointerException("Resource file for help must be specified");
		}
		this.indexFile = indexfile;
	}
	
	private void setPermanentMode(Boolean permanentMode) {
		this.permanentMode = permanentMode != null ? permanentMode : false;
	}
	
	private void createHelpBroker() throws HelpSetException, IOException {
		ClassLoader classLoader = getClass().getClassLoader();
		// Find the HelpSet file using the class loader
		if (lang==null) {
			lang = Locale.getDefault().getLanguage();
		}
		// For lang "de" and indexFile "help.hs" this is "de/help.hs"; if that resource is absent,
		// "en/help.hs" is used, and the probe stream is closed because only its existence matters.
		String indexFilename = getIndexFilename(lang);
		InputStream is = classLoader.getResourceAsStream(indexFilename);
		if (is==null) {
			indexFilename = getIndexFilename("en");
		} else {
			is.close();
		}
		URL url = HelpSet.findHelpSet(classLoader, indexFilename);
		if (url == null) {
			// Reached when even the chosen file cannot be found by HelpSet.
			throw new FileNotFoundException(indexFilename);
		}

		HelpSet mainHS = new HelpSet(classLoader, url);

		// Create a HelpBroker object:
		helpBroker = (DefaultHelpBroker) mainHS.createHelpBroker();
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen the window is placed at (460, 165), centring the 1000x750 size.
		helpBroker.setLocation(new Point((ss.width - DEFAULT_WIDTH) / 2, (ss.height - DEFAULT_HEIGHT) / 2));
		helpBroker.setSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		helpBroker.setDisplayed(true);
		Window helpWindow = helpBroker.getWindowPresentation().getHelpWindow();
		if (helpWindow != null) {
			// Only a Frame gets the title and icon, but any window gets the close listener.
			if (helpWindow instanceof Frame) {
				frame = (Frame) helpWindow;
				frame.setTitle(frameTitle);
				frame.setIconImage(frameImage);
			}
			helpWindow.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					myExit(0);
				}
			});
			helpWindow.setName("HELP_SYSTEM");
		}
	}

	private String getIndexFilename(String language) {
		return language + "/" + indexFile;
	}

	public void displayHelp(String tag) {
		// A null or empty tag keeps the current page; an unknown ID is only printed.
		if (tag!=null && tag.length()>0) {
			try {
				helpBroker.setCurrentID(tag);
			} catch (Exception ex) {
				System.out.println("Help ID '" + tag + "' not found in HelpSystem");
			}
		}
	}
	
	protected void myExit(int exitCode) {
		// In permanent mode closing merely hides the frame, so popupSingleton can bring it back.
		if (permanentMode) {
			try {
				// Alleen verbergen als de "applicatie" met het help-frame als subframe draait,
				// zodat de helpsessie in een keer weer naar voren gehaald kan worden (maar hij
				// is dus nooit gedisposed, dat heet dan "permanent")
				frame.setVisible(false);
			} catch (Exception ignore) {
			}
		} else { 
			// Anders  alles afsluiten:
			release();
			// release runs first so the statics are cleared before the JVM exits.
			try { System.exit(exitCode); } catch (Exception ignore) {}
		}
	}

}
