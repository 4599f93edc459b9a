/*
 * Finds a MIB module by name as a ".mib" class-path resource under the configured base paths and
 * parses it single-threaded with no name mapper.
 */
package hmi.network.mib;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

@GwtIncompatible
public class MibResource implements MibUtils.DataResource {
    private final String[] basePath;

    public MibResource(String... basePath) {
            this.basePath = new String[basePath.length];
            // Copying the array means later changes to the caller's array cannot alter the lookup.
            System.arraycopy(basePath, 0, this.basePath, 0, basePath.length);
    }


  /**
   * Bases are tried in constructor order and the first base holding base/name.mib wins; if none
   * does, IMPORT_NOT_FOUND is thrown.
   */
  private Reader getReader(String mibName) throws MibException {
            for (String base : basePath) {
                    String path = base + "/" + mibName + ".mib";
                    if (MibResource.class.getResource(path) != null) {
                            InputStream in = MibResource.class.getResourceAsStream(path);
                            return new InputStreamReader(in);
                    }
            }

            throw new MibException(MibException.Type.IMPORT_NOT_FOUND, mibName);

    }
    
    @Override
    public List<MibDefinition> createMibDefList(String mibName) throws MibException {
        return MibDefLoader.parseSingleThreaded(null, getReader(mibName));
    }
}
