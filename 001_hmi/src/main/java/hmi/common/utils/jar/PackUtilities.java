/*
 * Copies an archive stream into a file, choosing how by its first four bytes. getMagic peeks at
 * those bytes and pushes them back, so extract still reads the whole stream. A zip stream is
 * copied to the file unchanged. A pack200 stream, gzip-wrapped or not, is unpacked by the given
 * unpacker into a jar written to the file.
 */
package hmi.common.utils.jar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.jar.JarOutputStream;
import org.apache.commons.compress.java.util.jar.Pack200;
import java.util.zip.GZIPInputStream;

/**
 * Extracts zip, pack200 and gzipped pack200 archives to a file.
 */
public class PackUtilities
{

    private static enum FileType {

        unknown, gzip, pack200, zip
    };

    private static final long GZIP = (long) 529205248;
    private static final long PACK200 = 3405697037L;
    private static final long ZIP = 1347093252L;

    private PackUtilities()
    {
    }

    //reads the 4 leading bytes (Big Endian) and determines the file type from them.
    private static FileType getMagic(PushbackInputStream in) throws IOException
    {
        int i;
        int ch1, ch2, ch3, ch4;

        ch1 = in.read();
        ch2 = in.read();
        ch3 = in.read();
        ch4 = in.read();
        // Each read returns 0 to 255, or -1 at end of stream, so the OR is negative only when at
        // least one of the four reads hit the end; a stream shorter than four bytes ends in an
        // EOFException.
        if ((ch1 | ch2 | ch3 | ch4) < 0)
        {
            throw new EOFException();
        }
        // Joins the bytes with the first one as the most significant. As an int the value can be
        // negative, which is why the pack200 test widens it with 0xFFFFFFFFL to its unsigned
        // 32-bit value before comparing.
        i = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);

        // Pushing back four bytes needs the pushback buffer of size 4 made in extract; without the
        // unread, the decoders below would start after the header.
        in.unread(new byte[] { (byte) ch1, (byte) ch2, (byte) ch3, (byte) ch4 });

        FileType ft = FileType.unknown;
        if ((i & 4294967040L) == GZIP)
        {
            ft = FileType.gzip;
        }
        else if ((i & 0xFFFFFFFFL) == PACK200)
        {
            ft = FileType.pack200;
        }
        else if (i == ZIP)
        {
            ft = FileType.zip;
        }
        return ft;
    }

    public static void extract(Pack200.Unpacker unpkr, InputStream isSource, File dest) throws IOException
    {

        PushbackInputStream source = new PushbackInputStream(isSource, 4);
        FileType ft = getMagic(source);
        if (ft == FileType.unknown)
        {
            throw new IOException("Unknown FileType");
        }

        if (ft == FileType.zip)
        {

            InputStream is = new BufferedInputStream(source);
            // The whole zip stream is gathered in memory before any of it is written to dest.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bread;
            FileOutputStream fos = new FileOutputStream(dest);
            byte[] buf = new byte[512];
            while ((bread = is.read(buf)) != -1)
            {
                baos.write(buf, 0, bread);
            }
            baos.writeTo(fos);
            fos.close();
            is.close();
        }
        else
        {

            InputStream is = (FileType.gzip == ft) ? new BufferedInputStream(new GZIPInputStream(source)) : new BufferedInputStream(source);

            FileOutputStream fos = new FileOutputStream(dest);
            JarOutputStream jout = new JarOutputStream(new BufferedOutputStream(fos));
            // The unpacker unwraps FilterInputStreams and would read past the decoders above, so
            // it gets the decoded bytes.
            unpkr.unpack(new ByteArrayInputStream(is.readAllBytes()), jout);
            is.close();
            jout.close();

        }
    }
}
