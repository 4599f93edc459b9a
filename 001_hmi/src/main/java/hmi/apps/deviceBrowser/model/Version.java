/*
 * Parses firmware file names into version objects and formats them for display. createFromFileName
 * tries three patterns in a fixed order: eagle SDV, then the L2/L3 form, then the five-digit pair
 * form. The first pattern that finds a match decides the subclass. Fixed offsets from the match
 * start cut the digits into major, minor and bugfix. Each subclass maps its product prefix to a
 * device name and renders the numbers as a software string, zero-padding major and bugfix to two
 * digits, while the factory attaches the file name after construction through setFileName.
 */
package hmi.apps.deviceBrowser.model;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Product and the three numbers are fixed at construction; only fileName can change later, and it
 * stays null unless setFileName is called.
 */
public abstract class Version {

   enum PVersion {
      P4, P5, BEFORE;
   }

   private static final Logger LOGGER = Logger.getLogger("Offline-Management-Launcher");

   private static final Pattern EAGLE_SDV_PATTERN = Pattern.compile("eagle\\d{5}_00");
   /**
    * Matches L2 or L3, then E or P, then five digits and "_00"; the three letters before the
    * digits become the layer and software of P4Version.
    */
   private static final Pattern VERSION4_PATTERN = Pattern.compile("L[23][EP]\\d{5}_00");
   /**
    * Five digits, a hyphen, five digits: the first group holds the version, the second the build
    * date.
    */
   private static final Pattern VERSION5_PATTERN = Pattern.compile("\\d{5}-\\d{5}");
   private final String product;
   private final int major;
   private final int minor;
   private final int bugfix;
   private String fileName;

   public Version(final String product, final int major, final int minor, final int bugfix) {
      this.product = product;
      this.major = major;
      this.minor = minor;
      this.bugfix = bugfix;
   }

   public String getProduct() {
      return this.product;
   }

   public int getMajor() {
      return this.major;
   }

   public int getMinor() {
      return this.minor;
   }

   public int getBugfix() {
      return this.bugfix;
   }

   public void setFileName(final String fileName) {
      this.fileName = fileName;
   }

   public abstract String getDeviceName();

   public abstract String getSoftware();

   /**
    * Returns null when no pattern finds a match. Only StringIndexOutOfBoundsException is turned
    * into IllegalArgumentException, and only the first two forms reject a prefix that starts with
    * "START".
    */
   public static Version createFromFileName(final String fileName) {
      LOGGER.log(Level.FINE, "RunInfo: {0}", fileName);
      try {
         // EAGLE SDV Firmware
         Matcher matcher = EAGLE_SDV_PATTERN.matcher(fileName);
         if (matcher.find()) {
            // The prefix before the match is only checked here, because EagleSDVVersion always
            // stores "eagle" as its product.
            final String productName = fileName.substring(0, matcher.start());
            if (productName.startsWith("START")) {
               throw new IllegalArgumentException("FileName starts with START");
            }
            // These offsets count from the start of the match, past the five letters of "eagle".
            // Example: "eagle05012_00"
            // gives 5.0.12.
            final int s = matcher.start();
            final EagleSDVVersion v = new EagleSDVVersion(Integer.parseInt(fileName.substring(s + 5, s + 7)), Integer.parseInt(fileName.substring(s + 7, s + 8)), Integer.parseInt(fileName.substring(s + 8, s + 10)));
            v.setFileName(fileName);
            return v;
         }
         // Firmware 3/4
         matcher = VERSION4_PATTERN.matcher(fileName);
         if (matcher.find()) {
            final String productName = fileName.substring(0, matcher.start());
            if (productName.startsWith("START")) {
               throw new IllegalArgumentException("FileName starts with START");
            }
            // Skips the prefix and the three layer/software letters, so version begins at the five
            // digits. Example: "rsL2E05012_00" gives prefix "rs", version "05012_00", hence 5, 0,
            // 12 and software text "L2E-05.0.12".
            final String version = fileName.substring(productName.length() + 3);
            // This factory always passes 0 for k_stufe; the layer string is the three matched
            // letters, such as "L2E".
            final P4Version v = new P4Version(productName, Integer.parseInt(version.substring(0, 2)), Integer.parseInt(version.substring(2, 3)), Integer.parseInt(version.substring(3, 5)), 0,
                  fileName.substring(matcher.start(), matcher.start() + 3));
            v.setFileName(fileName);
            return v;
         }
         // Firmware 5
         matcher = VERSION5_PATTERN.matcher(fileName);
         if (matcher.find()) {
            final String productName = fileName.substring(0, matcher.start());
            // version starts at the first digit group, and buildDate skips those five digits and
            // the hyphen.
            final String version = fileName.substring(productName.length());
            final String buildDate = fileName.substring(productName.length() + 5 + 1);
            // Example: "rsp_05012-12345" gives prefix "rsp_", numbers 5, 0, 12 and build date
            // 12345. An empty prefix makes the P5Version constructor throw
            // StringIndexOutOfBoundsException, which the catch below turns into
            // IllegalArgumentException.
            final P5Version v = new P5Version(productName, Integer.parseInt(version.substring(0, 2)), Integer.parseInt(version.substring(2, 3)), Integer.parseInt(version.substring(3, 5)),
                  Integer.parseInt(buildDate.substring(0, 5)));
            v.setFileName(fileName);
            return v;
         }
         return null;
      } catch (final StringIndexOutOfBoundsException e) {
         throw new IllegalArgumentException("cannot parse Version information");
      }
   }

   public String getFileName() {
      return this.fileName;
   }

   public static class P4Version extends Version {
      /**
       * Maps the product prefix to the displayed device name; getDeviceName returns null for any
       * prefix not listed.
       */
      private static final Map<String, String> PRODCUT_NAME = new HashMap<String, String>();
      static {
         PRODCUT_NAME.put("ocb", "ocb");
         PRODCUT_NAME.put("m1000ge", "MACH 1000 GE");
         PRODCUT_NAME.put("m100", "MACH 100");
         PRODCUT_NAME.put("m100ge", "MACH 100 GE");
         PRODCUT_NAME.put("m4002", "MACH 4002");
         PRODCUT_NAME.put("m4002xg", "MACH 4002 xg");
         PRODCUT_NAME.put("mar", "MACH Rugged Switch");
         PRODCUT_NAME.put("mice", "MICE");
         PRODCUT_NAME.put("om", "Octopus");
         PRODCUT_NAME.put("or", "Octopus");
         PRODCUT_NAME.put("pm", "Power MICE");
         PRODCUT_NAME.put("rs", "Rail Switch");
         PRODCUT_NAME.put("rsb", "Rail Switch Basic");
         PRODCUT_NAME.put("rsr", "Rail Switch Rugged");
      }

      enum Software {
         B, E, P;
      }

      enum Layer {
         L2, L3;
      }

      Layer layer;
      Software software;
      int k_stufe;

      /**
       * Reads layerString by position: character 1 selects the layer and character 2 the software,
       * and any other character throws IllegalArgumentException. createFromFileName only passes
       * strings its pattern has already limited to these characters.
       */
      P4Version(final String product, final int major, final int minor, final int bugfix, final int k_stufe, final String layerString) {
         super(product, major, minor, bugfix);
         this.k_stufe = k_stufe;

         char c = layerString.charAt(1);
         if (c == '2') {
            this.layer = Layer.L2;
         } else if (c == '3') {
            this.layer = Layer.L3;
         } else {
            throw new IllegalArgumentException();
         }
         c = layerString.charAt(2);
         if (c == 'B') {
            this.software = Software.B;
         } else if (c == 'E') {
            this.software = Software.E;
         } else if (c == 'P') {
            this.software = Software.P;
         } else {
            throw new IllegalArgumentException();
         }
      }

      @Override
      public String getDeviceName() {
         return PRODCUT_NAME.get(getProduct());
      }

      @Override
      public String getSoftware() {
         final ByteArrayOutputStream baos = new ByteArrayOutputStream();
         final PrintStream ps = new PrintStream(baos);
         // Example: layer L3, software P and numbers 4, 1, 3 give "L3P-04.1.03".
         ps.format("%s%s-%02d.%d.%02d", this.layer.toString(), this.software.toString(), getMajor(), getMinor(), getBugfix());
         return baos.toString();
      }

   }

   public static class P5Version extends Version {
      private static final Map<String, String> PRODCUT_NAME = new HashMap<String, String>();
      static {
         PRODCUT_NAME.put("eagle", "Eagle");
         PRODCUT_NAME.put("eagle3", "Eagle");
         PRODCUT_NAME.put("ees", "Embedded Ethernet Switch");
         PRODCUT_NAME.put("msp", "MICE Switch Power");
         PRODCUT_NAME.put("rsp", "Rail Switch Power");
         PRODCUT_NAME.put("rsp2s", "Rail Switch Power");
         PRODCUT_NAME.put("rspe", "Rail Switch Power Enhanced");
         PRODCUT_NAME.put("rspl", "Rail Switch Power Lite");
         PRODCUT_NAME.put("os2", "OCTOPUS");
         PRODCUT_NAME.put("grs", "GREYHOUND");
      }

      int buildDate;

      P5Version(final String product, final int major, final int minor, final int bugfix, final int buildDate) {
         // Drops the last character of the given prefix, so "rsp_" is stored as "rsp"; an empty
         // prefix throws StringIndexOutOfBoundsException.
         super(product.substring(0, product.length() - 1), major, minor, bugfix);
         this.buildDate = buildDate;
      }

      @Override
      public String getDeviceName() {
         // An unknown prefix is reported on standard output and yields null.
         final String devName = PRODCUT_NAME.get(getProduct());
         if (devName == null) {
            System.out.println("No device name found for: " + getProduct());
         }
         return devName;
      }

      @Override
      public String getSoftware() {
         final ByteArrayOutputStream baos = new ByteArrayOutputStream();
         final PrintStream ps = new PrintStream(baos);
         // Example: 5, 0, 12 gives "05.0.12"; buildDate is not part of the text.
         ps.format("%02d.%d.%02d", getMajor(), getMinor(), getBugfix());
         return baos.toString();
      }
   }

   public static class EagleSDVVersion extends Version {

      public EagleSDVVersion(final int major, final int minor, final int bugfix) {
         // Product is fixed to "eagle" and the device name to "EAGLE20", whatever prefix the file
         // name had.
         super("eagle", major, minor, bugfix);
      }

      @Override
      public String getDeviceName() {
         return "EAGLE20";
      }

      @Override
      public String getSoftware() {
         final ByteArrayOutputStream baos = new ByteArrayOutputStream();
         final PrintStream ps = new PrintStream(baos);
         // Example: 5, 0, 12 gives "SDV-05.0.12".
         ps.format("SDV-%02d.%d.%02d", getMajor(), getMinor(), getBugfix());
         return baos.toString();
      }
   }
}
