package std.datasource.implementations;

import java.io.File;

/**
 * Lists a directory with {@link File#listFiles()}.
 */
public class ProviderLocalChildrenVFSUnix implements IProviderLocalChildren {
    @Override
    public File[] listChildren(File directory) {
        return directory.listFiles();
    }
}
