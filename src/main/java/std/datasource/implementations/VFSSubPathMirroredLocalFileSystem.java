/*
 * Mirrored-local-file-system abstraction that VFSSubPath installs on its pipe, built from that
 * VFSSubPath and the delegate's implementation.
 */
package std.datasource.implementations;

import std.datasource.abstractions.ds.DSPathMirroredLocalFileSystem;

@SuppressWarnings("deprecation")
class VFSSubPathMirroredLocalFileSystem implements DSPathMirroredLocalFileSystem {
    VFSSubPathMirroredLocalFileSystem(VFSSubPath vfsSubPath, DSPathMirroredLocalFileSystem vfsSubPathLocalFileSystem) {

    }
}
