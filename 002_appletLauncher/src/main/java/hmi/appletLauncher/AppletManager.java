package hmi.appletLauncher;

import hmi.appletLauncher.components.AcceptCertPanel;
import hmi.appletLauncher.exceptions.UnauthorizedAppletException;
import hmi.appletLauncher.utils.KnownProperties;
import hmi.appletLauncher.utils.LocalizationUtils;
import hmi.appletLauncher.utils.Utils;
import hmi.appletLauncher.wrappers.AppContextWrapper;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.common.utils.jar.PackUtilities;
import hmi.network.http.Query;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.compress.java.util.jar.Pack200;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class AppletManager {

  private final boolean useAppContext;
  private final URL htmlURL;
  private JApplet applet;
  private AppletInspector inspector;
  private AppContextWrapper appContextWrapper;
  protected static final Logger LOGGER = Logger.getLogger(AppletManager.class
      .getName());
  private ThreadGroup appletThreadGroup;
  private URL[] urls;

  public AppletManager(URL htmlURL, boolean useAppContext) {
    this.htmlURL = htmlURL;
    this.useAppContext = useAppContext;
  }

  public URL[] getLocalURLs() {
    return urls;
  }

  public AppletStarterStub getAppletStub() {
    return inspector.getAppletStub();
  }

  public AppletInspector getInspector() {
    return inspector;
  }

  /**
   * Only the first certificate of the applet class's code source is checked, against the next one
   * of its chain as issuer (itself when it is the last). A null certificate array means the class
   * came from an unsigned source and is rejected outright.
   */
  private void checkSignature(final Class<JApplet> appletClass) {
    Certificate[] appletCerts = appletClass.getProtectionDomain().getCodeSource()
        .getCertificates();

    if (null != appletCerts)
      checkSignature((X509Certificate) appletCerts[0], appletCerts.length > 1 ? appletCerts[1] : appletCerts[0]);
    else
      throw new UnauthorizedAppletException("No signature found in applet");

  }

  /**
   * A signature that matches the configured list and verifies with the issuer's key accepts the
   * applet without any prompt; otherwise the signer subject must match and the user may still be
   * asked.
   */
  private void checkSignature(final X509Certificate cert, final Certificate issuer) {
    byte[] sigToCheck = cert.getSignature();
    Object[] signatures = (Object[]) AbstractCompanyDefaults
        .getOEMObject("DEVICE_BROWSER_GLOBAL_APPLET_SIGNATURE");
    for (Object signature : signatures) {
      if (Utils.equals(sigToCheck, (byte[]) signature) && isSignedBy(cert, issuer)) {
        return;
      }
    }
    checkCert(cert);
  }

  private static boolean isSignedBy(final X509Certificate cert, final Certificate issuer) {
    try {
      cert.verify(issuer.getPublicKey());
      return true;
    } catch (GeneralSecurityException e) {
      return false;
    }
  }

  private void checkCert(final X509Certificate cert) {
    String[] certSubjects = (String[]) AbstractCompanyDefaults
        .getOEMObject("DEVICE_BROWSER_APPLET_CERT_SUBJECTS");
    String signer = Utils.getSigner(cert);
    // Matching is by substring of the signer text, so a configured subject accepts any signer
    // whose name contains it.
    for (String certSubject : certSubjects) {
      if (signer.contains(certSubject)) {
        acceptCert(cert);
        return;
      }
    }
    throw new UnauthorizedAppletException(
        "Certificate signer not supported: " + signer);
  }

  /**
   * A fingerprint already stored in the known-signatures file is accepted silently; otherwise the
   * user chooses between accepting once, accepting permanently or cancelling.
   */
  private void acceptCert(X509Certificate cert) {
    String sha256 = "";
    try {
      sha256 = Utils.getFingerprint("SHA-256", cert);
    } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
      throw new UnauthorizedAppletException("No valid signature found in applet");
    }
    KnownProperties signatures = new KnownProperties("./known_applet_signatures");

    switch (signatures.isKnown(sha256)) {
      case KNOWN: {
        return;
      }
      default: {
        List<Object> options = new ArrayList<Object>();
        options.add(LocalizationUtils.getString("FINGERPRINT_ACCEPT"));
        options.add(LocalizationUtils.getString("FINGERPRINT_ACCEPT_PERM"));
        options.add(LocalizationUtils.getString("button.cancel"));
        String signer = Utils.getSigner(cert);
        AcceptCertPanel acc = new AcceptCertPanel(
            LocalizationUtils.getString("CERT_APPLET_FROM") + " " + signer,
            Utils.toCertInfo(cert), sha256, false);

        String title = LocalizationUtils.getString("CERT_APPLET_CONFIRM");

        // Option order matters: index 0 accepts once, 1 stores the fingerprint, and anything else,
        // including closing the dialog (-1), rejects.
        int choice = JOptionPane.showOptionDialog(null, acc, title,
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
            options.toArray(new String[0]), options.get(0));
        switch (choice) {
          case 0: {
            return;
          }
          case 1: {
            DateFormat df = DateFormat.getDateInstance();
            signatures.addProperty(sha256, signer + ", valid from "
                + df.format(cert.getNotBefore()) + " until " + df.format(cert.getNotAfter()));
            // A failed save is ignored, so the applet still starts but the user will be asked
            // again next time.
            try {
              signatures.save();
            } catch (IOException e) {
            }
            return;
          }
          default: {
            throw new UnauthorizedAppletException("Accepting signature was canceled by user");
          }
        }

      }
    }
  }
  
  private void checkPrefix(final Class<JApplet> appletClass) throws UnauthorizedAppletException {
    String[] packagePathPrefixes = (String[]) AbstractCompanyDefaults
        .getOEMObject("DEVICE_BROWSER_GLOBAL_JAR_CLASS_PACKAGE_PREFIX");
    boolean valid;
    // A null prefix list disables the check; an empty list rejects every class.
    if (packagePathPrefixes == null) {
      // no whitelist configured -> no check
      valid = true;
    } else {
      valid = false;
      for (String packagePathPrefix : packagePathPrefixes) {
        if (appletClass.getName().startsWith(packagePathPrefix)) {
          valid = true;
        }
      }
    }
    if (!valid) {
      throw new UnauthorizedAppletException("No valid prefix path found");
    }
  }

  ThreadGroup getThreadGroup() {
    return appletThreadGroup;
  }

  URL getAddress() {
    return inspector.getBaseURL();
  }

  private static String getFileName(String name) {
    File f = new File(name);
    return f.getName();
  }

  private static String getPath(String name) {
    File parent = new File(name).getParentFile();
    return parent == null ? null : parent.getPath();
  }

  /**
   * Holds the result of creating and starting the applet so the calling thread can rethrow it
   * after join; exceptions never escape run().
   */
  private class AppletCreator implements Runnable {
    private Class<JApplet> appletClass;
    private Throwable throwable = null;

    @Override
    public void run() {
      try {
        applet = appletClass.newInstance();
        applet.setStub(inspector.getAppletStub());
        // With an app context, init and start run on the event queue, which belongs to that
        // context because this runnable runs inside the loader's thread group.
        if (useAppContext) {
          EventQueue.invokeAndWait(new Runnable() {
            @Override
            public void run() {
              applet.init();
              applet.start();
            }
          });
        } else {
          applet.init();
          applet.start();
        }
      } catch (Exception e) {
        throwable = e;
      }
    }
  }

  /**
   * Downloads the main archive and its manifest class path into saveDir, loads the applet class,
   * verifies its signature and then instantiates and starts it.
   */
  public JApplet createApplet(File saveDir, final int connectionTimeout, String user,
      String password) throws InterruptedException, ConnectException,
      UnknownHostException, Exception {
    inspector = new AppletInspector(htmlURL);
    inspector.inspect(connectionTimeout);
    String manifestClasspath = AppletInspector.getManifestClasspath(inspector
        .getJarURL());
    String[] libs = new String[0];
    if (manifestClasspath != null) {
      // Class-Path entries are split on whitespace and NUL characters; slot 0 of urls is reserved
      // for the main archive, so the array holds one more than the entry count.
      libs = manifestClasspath.split("[\\s\000]+");
      urls = new URL[libs.length + 1];
    } else {
      urls = new URL[1];
    }
    String archiveName = getFileName(inspector.getArchive());

    File localFile = save(inspector.getJarURL(), saveDir, archiveName);
    urls[0] = localFile.toURL();
    URL jar;
    for (int i = 0; i < libs.length; i++) {
      String archiveDirectoryPath = getPath(inspector.getArchive());
      String lib = libs[i];
      try {
        // Libraries are resolved relative to the main archive's directory under the code base,
        // matching how the manifest class path is interpreted.
        if (archiveDirectoryPath == null) {
          jar = new URL(inspector.getAppletStub().getCodeBase() + "/" + lib);
        } else {
          jar = new URL(inspector.getAppletStub().getCodeBase() + "/" + archiveDirectoryPath + "/" + lib);
        }
      } catch (MalformedURLException mfe) {
        // Fallback URL built from the page's protocol and host with the code base used as the file
        // part.
        jar = new URL(inspector.getBaseURL().getProtocol(), inspector.getBaseURL()
            .getHost(), inspector.getAppletStub().getCodeBase() + lib);
      }
      localFile = save(jar, saveDir, lib);
      urls[i + 1] = localFile.toURL();
    }

    Query params = Query.parse(htmlURL.getQuery());

    for (String param : params.stringPropertyNames()) {
      inspector.getAppletStub().addParameter(param, params.getStringValue(param));
    }
    // These fixed parameters are added after the query parameters, so they replace any of the same
    // name given in the page URL.
    if (AppletLauncher.isManagementSoftwareApplet(this)) {
      inspector.getAppletStub().addParameter("exitItem", "true");
      inspector.getAppletStub().addParameter("webIfItem", "false");
      inspector.getAppletStub().addParameter("hiConfigItem", "true");
    }

    if (user != null && !user.isEmpty() && password != null && !password.isEmpty()) {
      inspector.getAppletStub().addParameter("user", user);
      inspector.getAppletStub().addParameter("password", password);
    }
    // The parent is this class loader's parent, so launcher classes are not visible to the applet.
    AppletClassLoader cl = new AppletClassLoader(urls, getClass()
        .getClassLoader().getParent(), useAppContext);

    final AppletCreator creator = new AppletCreator();
    // Class-loading failures are swallowed, leaving appletClass null; checkSignature then fails on
    // it instead of a ClassNotFoundException being reported.
    Runnable r = () -> {
      try {
        creator.appletClass = (Class<JApplet>) cl.loadClass(inspector.getCode());
      } catch (ClassNotFoundException e) {
      }
    };

    // With an app context the class is loaded on a thread in the loader's thread group so any
    // context state it sets up is tied to that group.
    if (useAppContext) {
      Thread t = new Thread(cl.getThreadGroup(), r);
      t.start();
      t.join();
    } else {
      r.run();
    }
    
    //check if the applet's certificate is accepted
    checkSignature(creator.appletClass);

    if (useAppContext) {
      appletThreadGroup = cl.getThreadGroup();
      Thread t = new Thread(appletThreadGroup, creator);
      t.start();
      t.join();
      appContextWrapper = cl.appContextWrapper;
    } else {
      creator.run();
    }

    // Connection and authorization failures keep their type for the caller; anything else is
    // wrapped.
    if (creator.throwable != null) {
      if (creator.throwable instanceof ConnectException)
        throw (ConnectException) creator.throwable;
      else if (creator.throwable instanceof UnknownHostException)
        throw (UnknownHostException) creator.throwable;
      else if  (creator.throwable instanceof UnauthorizedAppletException)
        throw (UnauthorizedAppletException) creator.throwable;
      else
      throw new RuntimeException(creator.throwable);
    }

    return applet;
  }

  private File save(final URL url, final File directory, final String child)
      throws IOException {
    URLConnection aConnection = url.openConnection();
    aConnection.setDoInput(true);
    aConnection.setDoOutput(false);
    aConnection.setUseCaches(false);
    aConnection.setDefaultUseCaches(false);
    aConnection.connect();
    if (aConnection instanceof HttpURLConnection) {
      int responseCode = ((HttpURLConnection) aConnection).getResponseCode();
      // Any HTTP status other than 200, including other 2xx codes or redirects that were not
      // followed, aborts the download.
      if (200 != responseCode) {
        System.err.println(url.toString() + " -> ResponseCode: " + responseCode);
        throw new IOException(Integer.toString(responseCode));
      }
    }
    int length = aConnection.getContentLength();
    // The content length is built into the local name, e.g. lib.jar of 5120 bytes becomes
    // lib__5120.jar, so a changed size yields a new file while an existing file of the same size
    // is reused. A name without ".jar" makes indexOf return -1 and substring throw.
    File outputFile = new File(directory, child.substring(0, child.indexOf(".jar"))
        + "__" + length + ".jar");
    // Rejects names such as ../x.jar that would resolve outside saveDir.
    if (!isInsideDirectory(directory, outputFile)) {
      aConnection.getInputStream().close();
      throw new IOException("Archive path outside of target directory: " + child);
    }
    // Downloads are stored through the Pack200 unpacker via PackUtilities.
    if (!outputFile.exists()) {
      PackUtilities.extract(Pack200.newUnpacker(),
          aConnection.getInputStream(), outputFile);
    } else {
      aConnection.getInputStream().close();
    }
    return outputFile;
  }

  private static boolean isInsideDirectory(final File directory, final File file)
      throws IOException {
    // The trailing separator stops a sibling such as /tmp/dir2 from matching the base /tmp/dir.
    String base = (directory == null ? new File("") : directory).getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return file.getCanonicalPath().startsWith(base);
  }
}
