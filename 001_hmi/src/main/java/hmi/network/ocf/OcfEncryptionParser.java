/*
 * Extends the base OCF parser with password-based decryption of the MibData section. When the
 * inherited encrypted flag is set, parseData takes the Base64 text of MibData and removes that
 * element and the encryption magic from the document. It decrypts the text with AES-CBC, inflates
 * it if it holds compressed data, wraps it in a small Config document and parses that. The
 * resulting MibData element is then imported back in front of the footer. Only after that are the
 * footer read and the base parse run. The AES key is derived from the password on first use and
 * cached.
 */
package hmi.network.ocf;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.ParseException;
import hmi.dom.base.ValidateException;
import hmi.dom.base.XmlDocHelper;
import hmi.network.mib.Mib;
import hmi.network.mib.MibUtils;
import hmi.network.mib.NotConvertableException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * GwtIncompatible keeps this class out of GWT client compilation, as it needs JCE, zip and DOM
 * classes.
 */
@GwtIncompatible
public class OcfEncryptionParser extends OcfParser
{
    /**
     * The caller's array is stored, not copied, so changing it before the first decrypt changes
     * the derived key.
     */
    private char[] password = null;

    private static final int ITERATION_COUNT = 1000;
    private static final int KEY_LENGTH = 256;

    /**
     * Null until the first decrypt call, then reused for every later call on this instance.
     */
    private SecretKey key;

    public OcfEncryptionParser(Mib mib, MibUtils.DataResource dataResouce, char[] password, XmlDocHelper xmlDocHelper)
    {
        super(mib, dataResouce, xmlDocHelper);
        this.password = password;
    }

    @Override
    String decrypt(String value)
    {
        try
        {
            if (key==null)
            {
                byte[] salt = new byte[8];
    
                // PBKDF2 with HMAC-SHA1, 1000 iterations and a requested output of 256 bits.
                PBEKeySpec pbeKeySpec = new PBEKeySpec(password, salt, ITERATION_COUNT, KEY_LENGTH);
                SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                PBEKey pbeKey = (PBEKey) keyFac.generateSecret(pbeKeySpec);
                // Keeps the first 16 of the 32 derived bytes, so the cipher runs as AES-128.
                byte[] aesKey = Arrays.copyOf(pbeKey.getEncoded(), 16);
                key = new SecretKeySpec(aesKey, "AES");
            }
            
            // decrypt to plain text
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The decoded payload is the IV followed by the ciphertext; for example 48 decoded
            // bytes give a 16-byte IV and 32 bytes, two AES blocks, of ciphertext.
            byte[] data = PrivateBase64.decode(value);
            
            byte[] iv = new byte[16];
            System.arraycopy(data, 0, iv, 0, 16);
            
            byte[] encryptedData = new byte[data.length - 16];
            System.arraycopy(data, 16, encryptedData, 0, encryptedData.length);
            
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            
            // doFinal strips the PKCS5 padding; a wrong key typically surfaces here as
            // BadPaddingException.
            return new String(cipher.doFinal(encryptedData), "UTF-8");
        }
        catch (UnsupportedEncodingException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException
            | InvalidKeySpecException | IllegalBlockSizeException | NoSuchPaddingException  | BadPaddingException e)
        {
            // Every checked crypto or encoding failure is reported as one generic
            // DecryptionException.
            throw new DecryptionException(DecryptionException.Type.GENERIC, e);
        }
    }
    
    // Takes the Base64 content of the first element and inflates it
    @Override
    String decompressText(String compressedData) throws IOException {
        // Takes the text between the first '>' and the first "</", so
        // "<CompressedData>ABC</CompressedData>" gives "ABC"; this holds only while that element
        // has no child elements.
        int start = compressedData.indexOf(">") + 1;
        int end = compressedData.indexOf("</");
        String data = compressedData.substring(start, end);
        
        // InflaterInputStream expects zlib-wrapped deflate data after the Base64 decoding.
        InflaterInputStream inflaterStream = new InflaterInputStream(new ByteArrayInputStream(PrivateBase64.decode(data.getBytes())));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = inflaterStream.read(buffer)) != -1)
        {
            baos.write(buffer, 0, length);
        }
        
        return new String(baos.toByteArray(), "UTF-8");
    }

    @Override
    void parseData(Document document) throws NotConvertableException, ParseException, ValidateException
    {
        // Decryption runs before readFooter and the base parse, so both see the plaintext MibData
        // in place of the ciphertext.
        if (encrypted)
        {
            try
            {
                convertToUnencryptedDocument(document);
            }
            catch (DOMException | SAXException | IOException | ParseException ex)
            {
                // These failures become ParseException, while ValidateException passes through
                // unchanged.
                throw new ParseException(ex);
            }
        }
        
        readFooter(document);
        
        super.parseData(document);
    }
    
    /**
     * Returns the first child whose name attribute is encryptionMagic, or null; text and other
     * nodes without attributes are skipped.
     */
    private Node getEncryptedMagicNode(Node node) {
        NodeList nl = node.getChildNodes();
        
        for(int i = 0; i < nl.getLength(); i++) {
            Node child = nl.item(i);
            NamedNodeMap map = child.getAttributes();
            
            if(map == null)
                continue;
            
            Node n = map.getNamedItem(OCFConfig.NAME);
            String value  = n.getNodeValue();
            if(value.equals("encryptionMagic")) {
                return child;
            }
        }
            
        return null;
    }

    private void convertToUnencryptedDocument(Document mainDoc) throws DOMException, SAXException, IOException, ParseException, ValidateException
    {
        // Each lookup takes the first element of that tag in document order.
        Node headerNode = mainDoc.getElementsByTagName(OCFConfig.HEADER).item(0);
        Node configNode = mainDoc.getElementsByTagName(OCFConfig.CONFIG).item(0);
        Node mibDataNode = mainDoc.getElementsByTagName(OCFConfig.MIB_DATA).item(0);

        String encryptedText = mibDataNode.getTextContent();

        // Remove the encrypted MibData ...
        configNode.removeChild(mibDataNode);
        // ... and its encryption magic
        headerNode.removeChild(getEncryptedMagicNode(headerNode));

        // Decrypt the encrypted text to plain text
        String decryptedText = decrypt(encryptedText);
        
        // Decompression is chosen by a plain substring check anywhere in the decrypted text.
        if (decryptedText.contains(OCFConfig.COMPRESSED_DATA))
        {
            decryptedText = decompressText(decryptedText);
        }
        
        // Wraps the decrypted fragment in an XML prolog and Config and MibData elements so it
        // parses as a standalone document.
        decryptedText =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +  startTag("Config version=\"1.0\"\n") + startTag(OCFConfig.MIB_DATA + "\n") +
               decryptedText + endTag(OCFConfig.MIB_DATA) + endTag(OCFConfig.CONFIG);

        Document decryptedMibDataDoc = docHelper.parseDocument(new ByteArrayInputStream(decryptedText.getBytes("UTF-8")), null);
        
        Node unencryptedMibDataNode = decryptedMibDataDoc.getElementsByTagName(OCFConfig.MIB_DATA).item(0);
        // A deep import is needed because nodes from one Document cannot be inserted into another
        // directly.
        Node newNode = mainDoc.importNode(unencryptedMibDataNode, true);
        // Places MibData before the first Footer; with no Footer, DOM insertBefore with a null
        // reference appends it at the end.
        configNode.insertBefore(newNode, mainDoc.getElementsByTagName(OCFConfig.FOOTER).item(0));
    }

    private String startTag(String tag)
    {
        // The text may carry attributes, so startTag("Config version=\"1.0\"") gives <Config
        // version="1.0">.
        return "<" + tag + ">";
    }

    private String endTag(String tag)
    {
        return "</" + tag + ">";
    }

}
