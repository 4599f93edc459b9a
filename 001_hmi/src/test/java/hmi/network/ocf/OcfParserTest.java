/*
 * Builds OCF documents as strings and checks that the parsers turn them into a configuration with
 * header values and MIB tables. The plain case writes the document to a temporary file and streams
 * it into OcfParser. The encrypted case deflates the MIB data, encrypts it and a magic value with
 * the encrypt helper, and gives the whole text to OcfEncryptionParser. Both cases end in the same
 * assertTables checks, and a second encrypted parse with another password must fail.
 */
package hmi.network.ocf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.mib.Mib;
import hmi.network.mib.MibXmlResource;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OCF files, plain and password-encrypted, parsed into tables of the shipped MIB modules. */
class OcfParserTest {

  /**
   * Shared MIB payload for both tests: a scalar group with one attribute that has a value and one
   * marked noSuchObject, and a one-entry table of three attributes. Octet string values are
   * written as space-separated hex bytes.
   */
  private static final String MIB_DATA = "<MIB name=\"SNMPv2-MIB\"><Scalar name=\"system\">"
      + "<Attribute name=\"sysName\">73 77 31</Attribute><Attribute name=\"sysLocation\" exception=\"noSuchObject\"/>"
      + "</Scalar></MIB><MIB name=\"SNMP-VIEW-BASED-ACM-MIB\"><Table name=\"vacmSecurityToGroupEntry\"><Entry>"
      + "<Attribute name=\"vacmSecurityModel\">3</Attribute><Attribute name=\"vacmSecurityName\">61 64 6d 69 6e</Attribute>"
      + "<Attribute name=\"vacmGroupName\">61 64 6d 69 6e</Attribute></Entry></Table></MIB>";

  /**
   * Wraps a magic fragment and the MIB data in header, body and footer. An empty magic gives the
   * plain form, and the footer checksum is the value the encrypted test reads back.
   */
  private static String file(String magic, String mibData) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Config version=\"1.0\"><Header>"
        + "<Variable name=\"productId\">RSP</Variable><Variable name=\"swMajorRelNum\">9</Variable>" + magic
        + "<Access><Username>admin</Username></Access></Header><MibData>" + mibData + "</MibData>"
        + "<Footer><Checksum value=\"1234\"/></Footer></Config>";
  }

  /** The file format's encryption: AES key from PBKDF2 of the password, IV before the data, Base64 in lines. */
  private static String encrypt(String text, char[] password) throws Exception {
    // Derives 256 bits by PBKDF2 with a fixed 8-byte salt and 1000 rounds; only the first 16 bytes
    // become the AES key.
    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        .generateSecret(new PBEKeySpec(password, new byte[8], 1000, 256)).getEncoded();
    // The same array serves first as the IV and then, once grown, as the output buffer, so the IV
    // ends up in front of the ciphertext.
    byte[] data = new byte[16];
    Arrays.fill(data, (byte) 7);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(data));
    byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    // copyOf keeps the IV in bytes 0 to 15 and the ciphertext then fills from offset 16. For a
    // 9-byte text PKCS5 padding gives one 16-byte block, so data is 32 bytes long.
    data = Arrays.copyOf(data, 16 + encrypted.length);
    System.arraycopy(encrypted, 0, data, 16, encrypted.length);
    // The MIME encoder wraps its output at 76 characters with CRLF separators.
    return Base64.getMimeEncoder().encodeToString(data);
  }

  /**
   * Checks common to both tests: header values come from the Variable and Access elements, and
   * each scalar group or table is looked up by its element name without the module.
   */
  private static void assertTables(OCFConfig config) throws Exception {
    assertEquals("RSP", config.getProductId());
    assertEquals("9", config.getSwMajorRelNum());
    assertEquals("admin", config.getUsername());
    MibTableEntry system = config.getTable("system").getEntryAt(0);
    assertEquals(OctetString.valueOf("sw1"), system.getValue("sysName"));
    // absent from the file: a sample value
    assertEquals(OctetString.EMPTY, system.getValue("sysLocation"));
    MibTable groups = config.getTable("vacmSecurityToGroupEntry");
    // A single Entry element must give exactly one row.
    assertEquals(1, groups.getEntryList().size());
    assertEquals(Integer32.valueOf(3), groups.getEntryAt(0).getValue("vacmSecurityModel"));
    assertEquals(OctetString.valueOf("admin"), groups.getEntryAt(0).getValue("vacmGroupName"));
  }

  @Test
  void plainFileGivesTheTablesOfItsMibs(@TempDir Path dir) throws Exception {
    // Files.writeString writes UTF-8, which matches the encoding the XML declaration names.
    Path ocf = Files.writeString(dir.resolve("switch.ocf"), file("", MIB_DATA));
    try (InputStream in = Files.newInputStream(ocf)) {
      assertTables(new OcfParser(new Mib(), new MibXmlResource(), new XmlJavaDocHelper()).parse(in));
    }
  }

  @Test
  void encryptedFileOpensWithItsPasswordOnly() throws Exception {
    char[] password = "secret".toCharArray();
    // Closing the deflater through try-with-resources finishes the compressed stream, so the bytes
    // are complete before they are Base64-encoded.
    ByteArrayOutputStream compressed = new ByteArrayOutputStream();
    try (DeflaterOutputStream out = new DeflaterOutputStream(compressed)) {
      out.write(MIB_DATA.getBytes(StandardCharsets.UTF_8));
    }
    // The magic value and the wrapped MIB data are encrypted separately with the same password,
    // and each gets its own IV block and Base64 text.
    String file = file("<Variable name=\"encryptionMagic\"><EncryptedData><CipherData><CipherValue>"
        + encrypt("HiOSMAGIC", password) + "</CipherValue></CipherData></EncryptedData></Variable>",
        encrypt("<CompressedData>" + Base64.getEncoder().encodeToString(compressed.toByteArray()) + "</CompressedData>", password));

    // This parser takes the whole document as a String, while OcfParser reads a stream.
    OCFConfig config = new OcfEncryptionParser(new Mib(), new MibXmlResource(), password, new XmlJavaDocHelper()).parse(file);
    assertTables(config);
    assertEquals("1234", config.getChecksum());

    // A different password must end in an exception of type WRONG_PASSWORD with that exact
    // message, not in tables filled with garbage.
    DecryptionException wrong = assertThrows(DecryptionException.class,
        () -> new OcfEncryptionParser(new Mib(), new MibXmlResource(), "guess".toCharArray(), new XmlJavaDocHelper()).parse(file));
    assertEquals(DecryptionException.Type.WRONG_PASSWORD, wrong.getType());
    assertEquals("wrong password", wrong.getMessage());
  }
}
