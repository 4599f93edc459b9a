/*
 * FileReader that also reports the absolute path of its file as its HasName name. The file is
 * opened in the constructor, so a missing file throws FileNotFoundException there.
 */
package hmi.network.mib;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

@GwtIncompatible // Class should not included in GWT compilation
class NamedFileReader
    extends FileReader
    implements HasName
{
    private String name;

    NamedFileReader(File file) throws FileNotFoundException
    {
        super(file);
        name = file.getAbsolutePath();
    }

    @Override
    public String getName()
    {
        return name;
    }
}
