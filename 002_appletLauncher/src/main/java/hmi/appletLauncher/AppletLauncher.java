/*
 * Opens a device's web-interface applet in a Swing frame from a command-line address and reports
 * progress as prefixed lines on stdout for a controlling process. The constructor installs a
 * process-wide HTTPS socket factory built around DeviceX509TrustManager and reads the address,
 * user, password, locale and app-context flag; run then calls open, which starts a stdin listener
 * and calls openInBackground. On failure, handleOpenAppletExcecutionException may retry with plain
 * HTTP or with /index.html, or print a device classification and halt the JVM. The appletManager,
 * appletFrame and trustManager fields are shared by the open path, the menu actions and the
 * certificate dialog.
 */
package hmi.appletLauncher;

import hmi.appletLauncher.components.CertificateDetailPanel;
import hmi.appletLauncher.exceptions.AppletInspectorException;
import hmi.appletLauncher.exceptions.UnauthorizedAppletException;
import hmi.appletLauncher.utils.DesktopHelper;
import hmi.appletLauncher.utils.LocalizationUtils;
import hmi.appletLauncher.utils.Utils;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.brandlabeling.common.ImageResolver;
import hmi.common.utils.ArgumentHelper;
import hmi.common.utils.DataLoader;
import hmi.common.utils.exelauncher.StdIn;
import hmi.network.http.Query;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

public class AppletLauncher implements ActionListener
{

	/**
	 * Matches a dotted IPv4 address with each octet limited to 0–255; getProductName removes such
	 * addresses from the page title.
	 */
	private static final String IP_REGEX = "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
	/**
	 * Prefixes written in front of values on stdout so the reading process can tell lines apart;
	 * FINISHED marks a successful open, while ERROR and INFO lines are followed by an exit with
	 * status 1.
	 */
	private static final String IMAGE_FILE_NAME = "ImageFileName:";
	private static final String PRODUCT_NAME = "ProductName:";
	private static final String ADDRESS = "Address:";
	private static final String FINISHED = "Finished";
	private static final String ERROR = "Error:";
	private static final String INFO = "Info:";
	/**
	 * Compared with startsWith against each stdin line in open, so trailing text after the command
	 * is ignored.
	 */
	private static final String SHOW = "Show";
	private static final String EXIT = "EXIT";

	private static final String ADDRESS_OPTION = "-address";
	private static final String USER_OPTION = "-user";
	private static final String PASSWORD_OPTION = "-password";
	private static final String LOCALE_OPTION = "-locale";
	private static final String APPCONTEXT_OPTION = "-XuseAppContext";

	/**
	 * Set once in the constructor and true unless -XuseAppContext says otherwise; it selects
	 * in-process versus relaunch reinitialisation, whether the window is opened through the applet
	 * thread group, and whether openInBackground unwraps the exception cause.
	 */
	private final boolean useAppContext;

	private static final String USER_DIR = System.getProperty("user.dir");
	private static final String WEBIF_CACHE_DIR = "cache";

	/**
	 * Passed unchanged to createApplet in both openInBackground and reinitAppletAppContext.
	 */
	private static final int CONNECTION_TIMEOUT = 30000;

	private static final String SERVER_BAT_IDENTIFIER_PREFIX = "BAT";
	private static final String SERVER_GARRETTCOM_IDENTIFIER = "WindWeb";
	private static final String SERVER_HISCOM_IS_30_IDENTIFIER = "JHW";
	/**
	 * A case-insensitive regex matched against the whole Server header, so any suffix after the
	 * name is accepted.
	 */
	private static final String SERVER_BAT_IDENTIFIER_PREFIX2 = "^[Hh][Ii][Rr][Ss][Cc][Hh][Mm][Aa][Nn][Nn].*";

	/**
	 * The raw -address value as typed, reused for the relaunch command and the connection-timeout
	 * message; it stays null when -address is absent.
	 */
	private String startAddress;
	private JFrame appletFrame;
	private AppletManager appletManager;
	private String user;
	private String password;
	private String locale;

	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenuItem exitMenuItem;
	private JMenuItem loginScreeMenuItem;
	private JMenu toolsMenu;
	private JMenuItem retrieveProductCertificateMenuItem;
	/**
	 * Installed into the default SSL context by the constructor; showProductCertificate reads its
	 * certs field to show the connection chain.
	 */
	private DeviceX509TrustManager trustManager;

	/**
	 * Runs once at class load, before the constructor builds its SSLContext, and decides whether
	 * TLSv1 and TLSv1.1 are taken out of jdk.tls.disabledAlgorithms. A system property value of
	 * false wins outright, because security.properties is read only while the flag is still true.
	 */
	static
	{
		boolean reenable = Boolean.parseBoolean(System.getProperty("tls_v1.reenableUnsecureTLSAlgorithms", "true"));
		// read security.properties file from the working directory
		if(reenable)
		{
			// Resolved against the working directory; a missing file raises IOException and leaves
			// reenable at true.
			try(FileInputStream in = new FileInputStream("./security.properties"))
			{
				Properties p = new Properties();
				p.load(in);
				reenable = Boolean.parseBoolean(p.getProperty("reenableUnsecureTLSAlgorithms", "true"));
			}
			catch(IOException e)
			{
				// we will proceed with the default values if file is not present
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		if(reenable)
		{
			try
			{
				String[] reenabledAlgorithms = new String[]
				{ "TLSv1", "TLSv1.1" };
				// If the security property is not set, the resulting NullPointerException is
				// caught below and printed, and the settings stay as they were.
				List<String> daList = new ArrayList<String>(Arrays.asList(Security.getProperty("jdk.tls.disabledAlgorithms").split(",")));
				for(Iterator<String> iter = daList.iterator(); iter.hasNext();)
				{
					// Entries are trimmed only for comparison; kept entries go back with their
					// original leading spaces.
					String daAlgo = iter.next().trim();
					for(String enAlgo : reenabledAlgorithms)
					{
						if(daAlgo.equals(enAlgo))
						{
							// Removing through the iterator avoids
							// ConcurrentModificationException; break is used because one entry can
							// match only one name.
							iter.remove();
							break;
						}
					}
				}
				// Example: "SSLv3, TLSv1, TLSv1.1, RC4" splits into four entries, the two TLS ones
				// are removed, and the rebuilt value is "SSLv3, RC4," with a trailing comma.
				String daString = "";
				for(String disAlgo : daList)
					daString += disAlgo + ",";
				Security.setProperty("jdk.tls.disabledAlgorithms", daString);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// When TLSv1 and TLSv1.1 are not re-enabled, the current list is only printed, for
			// diagnostics.
			System.out.println("jdk.tls.disabledAlgorithms: " + Security.getProperty("jdk.tls.disabledAlgorithms"));
		}

	}

	private static String getProductName(String htmlTitle)
	{
		String productName = htmlTitle.replaceAll(IP_REGEX, "").trim();
		if(productName.startsWith("-"))
		{
			productName = productName.substring(1).trim();
		}
		if(productName.endsWith("-"))
		{
			productName = productName.substring(0, productName.length() - 1).trim();
		}
		return productName;
	}

	/**
	 * Entry point after construction; it opens the address given by -address.
	 */
	protected void run()
	{
		open(startAddress);
	}

	/**
	 * Tries a TLSv1.3 context first and falls back to "TLS"; https.protocols is set only when
	 * TLSv1.3 is available. The context uses default key managers and default randomness, with
	 * DeviceX509TrustManager as its only trust manager.
	 */
	protected AppletLauncher(String args[])
	{
		SSLContext sslContext = null;
		try
		{
			sslContext = SSLContext.getInstance("TLSv1.3");
			System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2,TLSv1.3");
		}
		catch(NoSuchAlgorithmException ex)
		{
			System.out.println(ex);
			try
			{
				sslContext = SSLContext.getInstance("TLS");
			}
			catch(NoSuchAlgorithmException e)
			{
			}
		}
		try
		{
			trustManager = new DeviceX509TrustManager();
			sslContext.init(null, new TrustManager[]
			{ trustManager }, null);
		}
		catch(NoSuchAlgorithmException | KeyStoreException | KeyManagementException e1)
		{
		}
		// From here on, HttpsURLConnection instances that set no factory of their own, including
		// those the applet opens, use this trust manager.
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

		if(ArgumentHelper.find(args, ADDRESS_OPTION))
		{
			startAddress = ArgumentHelper.getStringArg(args, ADDRESS_OPTION);
			try
			{
				Query params = Query.parse(buildStartURL(startAddress).getQuery());
				user = params.getStringValue("user");
				password = params.getStringValue("password");
				locale = params.getStringValue("locale");
			}
			catch(MalformedURLException e)
			{
			}
		}
		if(ArgumentHelper.find(args, USER_OPTION))
		{
			user = ArgumentHelper.getStringArg(args, USER_OPTION);
		}
		if(ArgumentHelper.find(args, PASSWORD_OPTION))
		{
			password = ArgumentHelper.getStringArg(args, PASSWORD_OPTION);
		}
		if(ArgumentHelper.find(args, LOCALE_OPTION))
		{
			locale = ArgumentHelper.getStringArg(args, LOCALE_OPTION);
		}
		if(locale != null)
		{
			// Sets the JVM-wide default locale from the language code, e.g. "de", for everything
			// that runs after this point.
			Locale.setDefault(new Locale(locale));
		}
		if(ArgumentHelper.find(args, APPCONTEXT_OPTION))
		{
			useAppContext = ArgumentHelper.getBoolArg(args, APPCONTEXT_OPTION);
		}
		else
		{
			useAppContext = true;
		}

		// The help check runs after all parsing, so a call with no arguments prints usage and ends
		// with status 0 before any connection is tried.
		if(args.length == 0 || ArgumentHelper.find(args, "-?") || ArgumentHelper.find(args, "-h") || ArgumentHelper.find(args, "help") || ArgumentHelper.find(args, "--help"))
		{
			System.out.println(usage().toString());
			System.exit(0);
		}
	}

	/**
	 * Builds the help text; the management-software jar name comes from company defaults, so the
	 * text follows the branding.
	 */
	private String usage()
	{
		StringBuffer b = new StringBuffer();
		b.append("\n*****************************************************************************************************************************************************************\n\n");
		b.append("Usage: AppletLauncher ");
		b.append(ADDRESS_OPTION + " [http[s]://]IpAddress[:Port][?Param=Value[&Param=Value]]");
		b.append(" [" + USER_OPTION + " User]");
		b.append(" [" + PASSWORD_OPTION + " Password]");
		b.append(" [" + LOCALE_OPTION + " en|de]");
		b.append("\n\n");
		b.append("Command line arguments:\n\n");
		b.append(ADDRESS_OPTION + ":  IP address or URL of the device (mandatory, default protocol is https)\n");
		final String jarBaseName = AbstractCompanyDefaults.getString("DEVICE_BROWSER_MGMT_SW_JARFILE_BASENAME");
		b.append(
				"           Supported parameters in the URL query: user, password, project-data-port (" + jarBaseName + ".jar only)\n");
		b.append(
				"           Note: URL must be put into quotation marks if the query contains more than one parameter (because & is a reserved character for the shell)\n");
		b.append(USER_OPTION + ":     User for optional autologin\n");
		b.append(PASSWORD_OPTION + ": Password for optional autologin\n");
		b.append(LOCALE_OPTION + ":   Language (optional)\n");
		b.append("\n\n");
		b.append("Examples:\n\n");
		b.append("  AppletLauncher " + ADDRESS_OPTION + " 192.168.1.1\n");
		b.append("  AppletLauncher " + ADDRESS_OPTION + " http://192.168.1.1 (forces http)\n");
		b.append("  AppletLauncher " + ADDRESS_OPTION + " 192.168.1.1:8080\n");
		b.append("  AppletLauncher " + ADDRESS_OPTION + " 192.168.1.1 " + USER_OPTION + " admin " + PASSWORD_OPTION + " private\n");
		b.append("  AppletLauncher " + ADDRESS_OPTION + " 192.168.1.1 " + LOCALE_OPTION + " en\n");
		b.append("  AppletLauncher " + ADDRESS_OPTION + " \"192.168.1.1?user=admin&password=private\"\n");
		b.append("  AppletLauncher " + ADDRESS_OPTION + " localhost:<HTTP-port>?project-data-port=<Project Data Port> (" + jarBaseName
				+ ".jar only)\n");
		b.append("  AppletLauncher " + ADDRESS_OPTION + " \"localhost:<HTTP-port>?project-data-port=<Project Data Port&user=admin&password=private>\" ("
				+ jarBaseName + ".jar only)\n");
		b.append("\n*****************************************************************************************************************************************************************\n\n");
		return b.toString();
	}

	/**
	 * Invoked from the login menu item: it either rebuilds the applet in this process or
	 * relaunches the launcher and halts.
	 */
	private void reinitApplet()
	{
		if(useAppContext)
			reinitAppletAppContext();
		else
			reinitAppletExec();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Dispatch compares the event source with the menu items that configMenuItem registered
		// this listener on; any other source is only logged.
		if(e.getSource().equals(retrieveProductCertificateMenuItem))
		{
			showProductCertificate();
		}
		else if(e.getSource().equals(exitMenuItem))
		{
			exit(0);
		}
		else if(e.getSource().equals(loginScreeMenuItem))
		{
			reinitApplet();
		}
		else
		{
			System.out.println(e.paramString());
		}
	}

	/**
	 * Shows a modal dialog with two tabs: the TLS chain recorded by the trust manager (serials in
	 * hex) and the signers of the loaded applet's code.
	 */
	private void showProductCertificate()
	{

		AppletInspector inspector = this.appletManager.getInspector();
		// A null inspector means no device has been opened, so only an info message is shown.
		if(inspector == null)
		{
			JOptionPane.showMessageDialog(appletFrame, LocalizationUtils.getString("infoText.noOpenDevice"));
			return;
		}
		// The content pane is the applet itself, so its class's code source yields the
		// certificates of the jar it was loaded from.
		Certificate[] jarcerts = appletFrame.getContentPane().getClass().getProtectionDomain().getCodeSource().getCertificates();
		X509Certificate[] certs = trustManager.certs;

		// DOCUMENT_MODAL blocks input to the frame; the close button's dispose is the only shown
		// way to end the blocking setVisible call.
		final JDialog dialog = new JDialog(appletFrame, Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setLocationRelativeTo(appletFrame);
		dialog.setLayout(new GridBagLayout());
		JTabbedPane tabbedPane;

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(LocalizationUtils.getString("certificate.connection"), getCertPanel(certs, true));
		tabbedPane.addTab(LocalizationUtils.getString("certificate.jarfile"), getCertPanel(jarcerts, false));

		dialog.setTitle(LocalizationUtils.getString("certficate.title"));
		// The tabbed pane occupies row 0 across two columns; row 1 holds a weighted empty panel
		// next to the close button.
		GridBagConstraints ext = new GridBagConstraints();
		ext.gridx = 0;
		ext.gridy = 0;
		ext.gridwidth = 2;
		ext.gridheight = 1;
		dialog.add(tabbedPane, ext);

		JButton closeButton = new JButton(LocalizationUtils.getString("certificate.closeButton.text"));
		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				dialog.dispose();
			}
		});
		ext = new GridBagConstraints();
		ext.gridx = 0;
		ext.gridy = 1;
		ext.weightx = 1.0;
		ext.weighty = 1.0;
		dialog.add(new JPanel(), ext);
		ext = new GridBagConstraints();
		ext.gridx = 1;
		ext.gridy = 1;
		ext = new GridBagConstraints();
		dialog.add(closeButton, ext);

		// pack runs before setVisible so the dialog takes the preferred size of the tabs before it
		// is fixed as non-resizable.
		dialog.pack();
		dialog.setResizable(false);

		// set visible
		dialog.setVisible(true);
	}

	/**
	 * Any exception while building the detail panel is turned into an "internal error" label, so
	 * the dialog still opens.
	 */
	private JComponent getCertPanel(Certificate[] certs, boolean serialNumberAsHex)
	{
		JComponent connectionCertificate;
		try
		{
			CertificateDetailPanel certPanel = new CertificateDetailPanel();
			certPanel.setCerts(certs, serialNumberAsHex);
			connectionCertificate = certPanel;
		}
		catch(Exception ex)
		{
			connectionCertificate = new JLabel("internal error");
		}
		return connectionCertificate;
	}

	/**
	 * Stops and destroys the current applet, ignoring any Throwable from destroy so the reload
	 * always continues. It then creates a new AppletManager for the same address, which requires
	 * an earlier successful open. The applet is loaded in a SwingWorker without credentials, so
	 * the device's login screen appears.
	 */
	private void reinitAppletAppContext()
	{
		Container container = appletFrame.getContentPane();
		if(container != null && (container instanceof JApplet))
		{
			JApplet applet = (JApplet) container;
			applet.stop();
			try
			{
				applet.destroy();
			}
			catch(Throwable e1)
			{
			}
		}

		appletManager = new AppletManager(appletManager.getAddress(), useAppContext);
		// An empty panel and a wait cursor stand in for the applet while the worker runs off the
		// event dispatch thread.
		appletFrame.setContentPane(new JPanel());
		appletFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SwingWorker<JApplet, Object> sw = new SwingWorker<JApplet, Object>()
		{

			@Override
			protected JApplet doInBackground() throws Exception
			{
				return appletManager.createApplet(getWebIfCacheDir(), CONNECTION_TIMEOUT, null, null);
			}

			@Override
			public void done()
			{
				try
				{
					// The cursor is reset before get(), so it returns to normal even when loading
					// failed.
					appletFrame.setCursor(Cursor.getDefaultCursor());
					// get() rethrows a failure in doInBackground as ExecutionException; only a
					// ConnectException cause shows a message, and any other failure leaves the
					// empty panel.
					appletFrame.setContentPane(get());
					if(isManagementSoftwareApplet(appletManager))
					{
						appletFrame.setJMenuBar(null); // remove any menu bar that may be present
					}
					appletFrame.setTitle(getWindowTitle(appletManager.getInspector().getTitle(), appletManager.getAddress()));
					// Hiding and showing the frame again, followed by revalidate, makes the
					// swapped content pane appear.
					appletFrame.setVisible(false);
					appletFrame.setVisible(true);
					appletFrame.revalidate();
				}
				catch(ExecutionException ee)
				{
					if(ee.getCause() instanceof ConnectException)
					{
						JOptionPane.showMessageDialog(appletFrame, LocalizationUtils.getString("errorText.connectionTimeout") + " " + startAddress);
					}
				}
				catch(Exception e)
				{
				}
			}
		};
		sw.execute();
	}

	/**
	 * Starts a new JVM with only the -address option, so credentials and locale are not passed on.
	 * This process halts whether or not the start succeeded, and the jar path is resolved against
	 * the working directory.
	 */
	private void reinitAppletExec()
	{
		ProcessBuilder pb = new ProcessBuilder("java", "-jar", "AppletLauncher.jar", ADDRESS_OPTION, startAddress.toString());
		try
		{
			pb.start();
		}
		catch(IOException e)
		{
		}
		exit(0);
	}

	static String getWindowTitle(String htmlTitle, URL address)
	{
		StringBuilder windowTitle = new StringBuilder();
		windowTitle.append(address);
		windowTitle.append(" ");
		windowTitle.append(getProductName(htmlTitle));
		windowTitle.append(" - ");
		windowTitle.append(AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_TITLE"));
		return windowTitle.toString();
	}

	/**
	 * Each call builds a new frame and new menu items, and configMenuItem registers this launcher
	 * as their listener.
	 */
	private void initFrame()
	{
		// init frame
		appletFrame = new JFrame();
		appletFrame.setSize(new Dimension(1200, 700));
		setFrameIcon(appletFrame);

		// init menu bar
		menuBar = new JMenuBar();
		appletFrame.setJMenuBar(menuBar);

		// init file menu
		menuBar.add(fileMenu = new JMenu());
		configMenu(fileMenu, "menu.file");
		fileMenu.add(loginScreeMenuItem = new JMenuItem());
		configMenuItem(loginScreeMenuItem, "menuItem.login", null);
		// JMenu.add returns the same item it was given, so exitMenuItem is unchanged by this
		// assignment.
		exitMenuItem = fileMenu.add(exitMenuItem = new JMenuItem());
		configMenuItem(exitMenuItem, "menuItem.exit", "/images/exit.png");

		// init tools menu
		menuBar.add(toolsMenu = new JMenu());
		configMenu(toolsMenu, "menu.tools");

		toolsMenu.add(retrieveProductCertificateMenuItem = new JMenuItem());
		configMenuItem(retrieveProductCertificateMenuItem, "menuItem.retrieveProductCertificate", "/images/certificate_view.png");

		// add Window close callback
		appletFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		appletFrame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				exit(0);
			}
		});
	}

	private void exit(int status)
	{
		// Runtime.halt ends the JVM at once without running shutdown hooks, so lingering applet
		// threads cannot keep the process alive.
		Runtime.getRuntime().halt(status);
	}

	/**
	 * Set name, text and mnemonic from resource (Path: <ResourceToken>, <ResourceToken.mnemonic>).
	 *
	 * @param comp
	 *  Menu to be configured
	 * @param token
	 *  Resource token
	 */
	private static void configMenu(JMenu comp, String token)
	{
		// set the name of the component which can be used to easily retrieve the
		// Swing component
		comp.setName(token);
		// set the default/fallback text
		comp.setText(LocalizationUtils.getString(token));
		// set mnemonic
		try
		{
			// Only MissingResourceException is caught, so a mnemonic key must be either absent or
			// non-empty, because charAt(0) fails on an empty value.
			String mnemonic = LocalizationUtils.getString(token + ".mnemonic");
			comp.setMnemonic(mnemonic.charAt(0));
		}
		catch(MissingResourceException e)
		{
		}

	}

	/**
	 * Set name, text, tooltiptext, mnemonic and icon from resource (Path: <ResourceToken>, <ResourceToken.tooltip>, <ResourceToken.mnemonic>).
	 * If tooltip, mnemonic or image is not defined for the resource it is ignored and not taken into account.
	 * <p>
	 * Registers this launcher as action listener of the button.
	 *
	 *
	 * @param comp
	 *  Menu item to be configured
	 * @param token
	 *  Resource token
	 * @param iconPath
	 *  Path of image resource, may be null
	 */
	private void configMenuItem(AbstractButton comp, String token, String iconPath)
	{

		// set the name of the component which can be used to easily retrieve the
		// Swing component
		comp.setName(token);
		// set the default/fallback text
		comp.setText(LocalizationUtils.getString(token));
		// set tooltip text
		try
		{
			comp.setToolTipText(LocalizationUtils.getString(token + ".tooltip"));
		}
		catch(MissingResourceException e)
		{
		}
		// set icon
		try
		{
			// A null iconPath leaves the item without an icon; only a MissingResourceException
			// from DataLoader is ignored.
			if(iconPath != null)
				comp.setIcon(DataLoader.getImage(iconPath));
		}
		catch(MissingResourceException e)
		{
		}
		// set mnemonic
		try
		{
			String mnemonic = LocalizationUtils.getString(token + ".mnemonic");
			comp.setMnemonic(mnemonic.charAt(0));
		}
		catch(MissingResourceException e)
		{
		}

		// Every click on a configured item reaches actionPerformed through this registration.
		comp.addActionListener(this);

	}

	/**
	 * Sets an application icon image on the specified window.
	 * <p>
	 * The icons are loaded as resources named
	 * <tt>DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_NAME</tt> + 16|32|48|64 +
	 * <tt>DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_EXT</tt> (default ".gif"),
	 * as provided by {@link AbstractCompanyDefaults#getString(String)}.
	 *
	 * @param window
	 *  the window to set the application icon images for.
	 */
	private static void setFrameIcon(final Window window)
	{
		// Example: an icon base name plus "32" plus the extension (".gif" by default) forms one
		// resource name; sizes whose resource is missing are skipped, and a read error is rethrown
		// unchecked.
		int[] availSizes = new int[]
		{ 16, 32, 48, 64 };
		List<Image> imageList = new ArrayList<>();

		for(int i : availSizes)
		{
			InputStream is = AppletLauncher.class.getResourceAsStream(AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_NAME")
					+ i + AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_EXT", ".gif"));

			if(is != null)
			{
				try
				{
					imageList.add(ImageIO.read(is));
				}
				catch(IOException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
		window.setIconImages(imageList);
	}

	private String getConnectionRefusedMessage(String address)
	{
		// The connection-refused text is the same localized connection-timeout message followed by
		// the address.
		return LocalizationUtils.getString("errorText.connectionTimeout") + " " + address;
	}

	private String getInvalidSignatureMessage()
	{
		return LocalizationUtils.getString("errorText.invalidSignature");
	}

	private String getInvalidAddressMessage(String address)
	{
		return LocalizationUtils.getString("errorText.invalidAddress") + " " + address;
	}

	private String getSSLHandshakeErrorMessage()
	{
		return LocalizationUtils.getString("errorText.sslHandshakeError");
	}

	private String getGenericErrorMessage()
	{
		// Fallback message used for every failure that is not classified more precisely.
		return LocalizationUtils.getString("errorText.notStartableInHiView");
	}

	/**
	 * A "cache" folder directly under user.dir; the mkdir result is ignored, so an existing folder
	 * is fine, and parent folders are not created.
	 */
	private static File getWebIfCacheDir()
	{
		File tmpDir = new File(USER_DIR, WEBIF_CACHE_DIR);
		tmpDir.mkdir();
		return tmpDir;
	}

	private ImageResolver getImageResolver()
	{
		// Looked up from company defaults on every call instead of being cached.
		return AbstractCompanyDefaults.getOEMObject("DEVICE_BROWSER_GLOBAL_IMAGE_RESOLVER");
	}

	/**
	 * Runs on the event dispatch thread despite its name, and creates the applet synchronously
	 * with any credentials for autologin. On success it prints image, product and address lines,
	 * shows the window and prints FINISHED; any failure is passed to the exception handler
	 * together with the retry flags.
	 */
	private void openInBackground(final URL address, final boolean tryWithHTTP, final boolean tryIndexPage)
	{
		assert EventQueue.isDispatchThread();

		final JApplet applet;

		try
		{
			appletManager = new AppletManager(address, useAppContext);
			applet = appletManager.createApplet(getWebIfCacheDir(), CONNECTION_TIMEOUT, user, password);
			AppletInspector inspector = appletManager.getInspector();
			System.out.println(IMAGE_FILE_NAME + getImageResolver().getImageFileName(inspector.getJarURL(), inspector.getTitle(), appletManager
					.getAppletStub().getParameter("launchClass")));
			System.out.println(PRODUCT_NAME + getProductName(inspector.getTitle()));
			System.out.println(ADDRESS + address.toString());

			if(this.useAppContext)
			{
				// With the app context, openMainWindowInAppletThreadGroup waits for the window to
				// open, so FINISHED is printed only afterwards.
				openMainWindowInAppletThreadGroup(applet);
			}
			else
			{
				openMainWindow(applet);
			}
			System.out.println(FINISHED);
			return;
		}
		catch(Exception ex)
		{
			Throwable cause = ex;
			// With the app context the underlying error arrives wrapped, so its cause is used for
			// classification.
			if(useAppContext && ex.getCause() != null)
			{
				cause = ex.getCause();
			}
			// An inspector exception means no applet was found; a device of the configured company
			// that passes isHiOSHtml5 is then opened in the system browser instead.
			if(cause instanceof AppletInspectorException)
			{
				try
				{
					// isHiOSHtml5 runs first and prints image and product lines as a side effect
					// even if the company check then fails.
					if(isHiOSHtml5() && (AbstractCompanyDefaults.getString("DEVICE_BROWSER_COMPANY").equals(appletManager.getInspector().getCompany())))
					{
						// if we have user and password given, build a login query
						// which is passed to the system browser
						URL loginUrl = address;
						// A session query is built only when both user and password are non-empty
						// and Utils returns a value.
						if(user != null && !user.isEmpty() && password != null && !password.isEmpty())
						{
							String sessionInfo = Utils.buildMopsSessionInfo(address, user, password);
							if(sessionInfo != null)
							{
								loginUrl = new URL(address, "/?session-info=" + sessionInfo);
							}
						}
						// Example: locale "de" with query "session-info=X" gives
						// "/?locale=de&session-info=X"; the URL is resolved against address, so
						// the path becomes the root.
						if(locale != null)
						{
							String query = "locale=" + locale;
							if(loginUrl.getQuery() != null && !loginUrl.getQuery().isEmpty())
							{
								query += "&" + loginUrl.getQuery();
							}
							loginUrl = new URL(address, "/?" + query);
						}
						DesktopHelper.browse(URI.create(loginUrl.toString()));
						System.out.println(ADDRESS + address);
						System.out.println(FINISHED);
						return; // done
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// we get here in case of an unexpected error (e.g. timeout) -> error handling
			handleOpenAppletExcecutionException(cause, address, tryWithHTTP, tryIndexPage);
		}
	}

	/**
	 * Runs openMainWindow on the event dispatch thread from a new thread in the applet manager's
	 * thread group; join makes the caller wait until invokeAndWait returns, and exceptions from it
	 * are dropped.
	 */
	private void openMainWindowInAppletThreadGroup(final JApplet applet) throws InterruptedException
	{
		Thread thread = new Thread(appletManager.getThreadGroup(), new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					EventQueue.invokeAndWait(new Runnable()
					{
						@Override
						public void run()
						{
							openMainWindow(applet);
						}
					});
				}
				catch(Exception e)
				{
				}
			}
		});
		thread.start();
		thread.join();
	}

	/**
	 * A plain substring test of the jar URL path against the management-software jar base name
	 * from company defaults.
	 */
	static boolean isManagementSoftwareApplet(final AppletManager appletManager)
	{
		final String jarBaseName = AbstractCompanyDefaults.getString("DEVICE_BROWSER_MGMT_SW_JARFILE_BASENAME");
		return appletManager.getInspector().getJarURL().getPath().contains(jarBaseName);
	}

	/**
	 * Builds a fresh frame, drops the launcher menu for the management-software applet, then sets
	 * the title and applet content and shows it.
	 */
	private void openMainWindow(Container applet)
	{
		initFrame();
		if(isManagementSoftwareApplet(appletManager))
		{
			// disable menu items for this case
			appletFrame.setJMenuBar(null);
		}
		appletFrame.setTitle(getWindowTitle(appletManager.getInspector().getTitle(), appletManager.getAddress()));
		appletFrame.setContentPane(applet);
		appletFrame.setVisible(true);
	}

	/**
	 * Every call ends the process with status 1 through halt, so code after a fail call in the
	 * handler never runs.
	 */
	private void fail(String message)
	{
		System.out.println(message);
		exit(1);
	}

	/**
	 * Maps the failure cause to a stdout message or a single retry. A ConnectException without a
	 * certificate cause retries over HTTP only when tryWithHTTP is set, and the retry passes
	 * false, so at most one HTTP attempt is made. Inspector exceptions first try server-header and
	 * inspector-based device checks; each match prints image and product lines and ends with INFO
	 * BROWSER.
	 */
	private void handleOpenAppletExcecutionException(Throwable cause, URL address, final boolean tryWithHTTP, final boolean tryIndexPage)
	{
		cause.printStackTrace();
		if(cause instanceof UnknownHostException)
		{
			fail(ERROR + getInvalidAddressMessage(address.toString()));
		}
		else if(cause instanceof ConnectException)
		{
			if(cause.getCause() instanceof CertificateException)
			{
				fail(ERROR + getConnectionRefusedMessage(address.toString()));
			}
			else if(tryWithHTTP)
			{
				openInBackground(buildHttpUrl(address), false, tryIndexPage);
			}
			else
			{
				fail(ERROR + getConnectionRefusedMessage(address.toString()));
			}
		}
		else if(cause instanceof UnauthorizedAppletException)
		{
			fail(ERROR + getInvalidSignatureMessage());
		}
		else if(cause instanceof AppletInspectorException)
		{
			System.out.println(ADDRESS + address);
			AppletInspector inspector = appletManager.getInspector();
			AppletInspectorException appletException = (AppletInspectorException) cause;
			String server = "";
			try
			{
				// A missing Server header raises NullPointerException, leaving server as the empty
				// string, which none of the header checks below match.
				server = appletException.getHeaderFields().get("Server").get(0);
			}
			catch(NullPointerException npe)
			{
				// nothing to do
			}
			if(isBatDevice(server))
			{
				String imageFile = getImageResolver().getOemProductImageFileName(ImageResolver.OemProduct.BAT);
				if(imageFile == null)
				{
					fail(ERROR + getGenericErrorMessage());
				}
				try
				{
					// Reads the system name so that getDeviceName can be printed below.
					inspector.readBatSystemName();
				}
				catch(Exception e)
				{
					fail(ERROR + getGenericErrorMessage());
				}
				System.out.println(IMAGE_FILE_NAME + imageFile);
				System.out.println(PRODUCT_NAME + inspector.getDeviceName());
				fail(INFO + "BROWSER");
			}
			if(isGarrettComDevice(server))
			{
				String imageFile = getImageResolver().getOemProductImageFileName(ImageResolver.OemProduct.GARRETTCOM);
				if(imageFile == null)
				{
					fail(ERROR + getGenericErrorMessage());
				}
				System.out.println(IMAGE_FILE_NAME + imageFile);
				System.out.println(PRODUCT_NAME + "Garrettcom");
				fail(INFO + "BROWSER");
			}
			if(isHiSCOM_IS30(server))
			{
				System.out.println(IMAGE_FILE_NAME + getImageResolver().getOemProductImageFileName(ImageResolver.OemProduct.HISCOM_IS30));
				System.out.println(PRODUCT_NAME + "IS30");
				fail(INFO + "BROWSER");
			}

			try
			{
				// An IOException from the inspector check is ignored and the remaining checks
				// continue.
				if(inspector.isHiSCOM())
				{
					System.out.println(IMAGE_FILE_NAME + getImageResolver().getOemProductImageFileName(inspector.getOemProduct(inspector.getDeviceName())));
					System.out.println(PRODUCT_NAME + inspector.getDeviceName());
					fail(INFO + "BROWSER");
				}
			}
			catch(IOException e)
			{
			}
			// isOemProduct prints image and product lines itself when it matches; the checks
			// short-circuit at the first match.
			if(isOemProduct(ImageResolver.OemProduct.GECKO) || isOemProduct(ImageResolver.OemProduct.OWL) || isOemProduct(ImageResolver.OemProduct.OWL_M12))
			{
				fail(INFO + "BROWSER");
			}
			if(tryIndexPage)
			{
				try
				{
					openInBackground(new URL(address.toExternalForm() + "/index.html"), tryWithHTTP, false);
					return;
				}
				catch(MalformedURLException e)
				{
				}
			}
			fail(ERROR + getGenericErrorMessage());
		}
		else if(cause instanceof SSLHandshakeException)
		{
			fail(ERROR + getSSLHandshakeErrorMessage() + " " + Utils.getExcMessage(cause));
		}
		else
		{
			fail(ERROR + getGenericErrorMessage());
		}
	}

	static boolean isBatDevice(final String server)
	{
		// Matches either a header starting with the BAT prefix or the case-insensitive vendor
		// regex; server must not be null.
		return server.startsWith(SERVER_BAT_IDENTIFIER_PREFIX) || server.matches(SERVER_BAT_IDENTIFIER_PREFIX2);
	}

	static boolean isGarrettComDevice(final String server)
	{
		return server.startsWith(SERVER_GARRETTCOM_IDENTIFIER);
	}

	static boolean isHiSCOM_IS30(final String server)
	{
		return server.startsWith(SERVER_HISCOM_IS_30_IDENTIFIER);
	}

	private void open(final String address)
	{
		assert EventQueue.isDispatchThread();

		System.out.println("Started");

		Thread scannerThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				System.out.println("AppletLauncher, wait for input on stdin");
				try
				{
					StdIn.fix();
				}
				catch(IOException ex)
				{
					ex.printStackTrace();
				}
				Scanner sc = new Scanner(System.in);
				while(sc.hasNextLine())
				{
					final String nextLine = sc.nextLine();
					System.out.println("AppletLauncher, received from Stdin: " + nextLine);
					if(nextLine.startsWith(SHOW))
					{
						EventQueue.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								// bring window to top
								appletFrame.setState(java.awt.Frame.ICONIFIED);
								// Iconifying and then restoring the frame, followed by a
								// visibility toggle and toFront, brings the window to the top.
								appletFrame.setState(java.awt.Frame.NORMAL);
								appletFrame.setVisible(false);
								appletFrame.setVisible(true);
								appletFrame.toFront();
							}
						});
					}
					else if(nextLine.startsWith(EXIT))
					{
						exit(0);
					}
				}
			}
		});
		// As a daemon thread the listener never keeps the JVM alive by itself.
		scannerThread.setDaemon(true);
		scannerThread.start();

		try
		{
			openInBackground(new URL(address), false, false);
		}
		catch(MalformedURLException mfe)
		{
			try
			{
				openInBackground(buildHTTPS_URL(address), true, true);
			}
			catch(MalformedURLException mfe2)
			{
				// If even the https form is malformed, only an error line is printed and the
				// process is not halted.
				System.out.println(ERROR + getGenericErrorMessage());
			}
		}
	}

	private static URL buildHttpUrl(final URL url)
	{
		try
		{
			return new URL(url.toExternalForm().replaceFirst("[hH][tT][tT][pP][sS]://", "http://"));
		}
		catch(MalformedURLException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	private URL buildHTTPS_URL(String address) throws MalformedURLException
	{
		// Prefixes the scheme without any check, so input that already has a scheme would get a
		// second one.
		return new URL("https://" + address);
	}

	private URL buildStartURL(String address) throws MalformedURLException
	{
		// Used only by the constructor to read query parameters, with the same https fallback that
		// open uses.
		try
		{
			return new URL(address);

		}
		catch(MalformedURLException ex)
		{
			return buildHTTPS_URL(address);
		}
	}

	/**
	 * Reads the device-info XML and requires a product family name or id plus a matching image. On
	 * success it prints company, image and product lines, using the family name when the device
	 * name is empty; any exception yields false.
	 */
	private boolean isHiOSHtml5()
	{
		try
		{
			AppletInspector inspector = appletManager.getInspector();
			inspector.readHiOS7DeviceInfoXml();
			if(inspector.getProductFamilyName() == null && inspector.getProductFamilyId() == null)
			{
				return false;
			}
			String imageName = getImageResolver().getHiosImageFileName(inspector.getProductFamilyId(), inspector.getProductFamilyName());
			if(imageName == null)
			{
				return false;
			}
			System.out.println("company" + ": " + inspector.getCompany());
			System.out.println(IMAGE_FILE_NAME + imageName);
			String deviceName = inspector.getDeviceName();
			if(deviceName == null || deviceName.isEmpty())
			{
				deviceName = inspector.getProductFamilyName();
			}
			System.out.println(PRODUCT_NAME + deviceName);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private boolean isOemProduct(ImageResolver.OemProduct product)
	{
		try
		{
			AppletInspector inspector = appletManager.getInspector();
			boolean match = false;
			// Only GECKO, OWL and OWL_M12 are checked; any other value leaves match false, and the
			// method returns false.
			switch(product)
			{
				case GECKO:
					match = inspector.isGecko(AbstractCompanyDefaults.<String[]>getOEMObject("DEVICE_BROWSER_GECKO_OEM_NAMES"));
					break;
				case OWL:
					match = inspector.isOwl(false);
					break;
				case OWL_M12:
					match = inspector.isOwl(true);
					break;
				default:
					break;
			}
			if(!match)
			{
				return false;
			}
			// A match still counts only if the resolver has an image for the product; the image
			// and product lines are printed before returning true.
			String imageName = getImageResolver().getOemProductImageFileName(product);
			if(imageName == null)
			{
				return false;
			}
			System.out.println(IMAGE_FILE_NAME + imageName);
			System.out.println(PRODUCT_NAME + inspector.getDeviceName());
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
}
