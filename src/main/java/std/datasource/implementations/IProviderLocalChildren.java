package std.datasource.implementations;

import java.io.File;

/**
 * Lists the entries of a local directory for {@link VFSUnix}.
 */
public interface IProviderLocalChildren {
    /**
     * @return the children of the directory, or null if it cannot be listed
     */
    File[] listChildren(File directory);
}
