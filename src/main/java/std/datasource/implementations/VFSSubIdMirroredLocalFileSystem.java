package std.datasource.implementations;

import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;

/**
 * Tells that the entries of a {@link VFSSubId} over a local file system are local files too.
 */
@SuppressWarnings("deprecation")
class VFSSubIdMirroredLocalFileSystem implements DSIdMirroredLocalFileSystem {
    VFSSubIdMirroredLocalFileSystem(VFSSubId vfsSubId, DSIdMirroredLocalFileSystem parent) {
    }
}
