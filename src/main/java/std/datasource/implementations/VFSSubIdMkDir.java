/*
 * Mkdir abstraction that VFSSubId installs on its pipe in place of the delegate's DSIdMkDir.
 */
package std.datasource.implementations;

import std.datasource.abstractions.ds.DSIdMkDir;

@SuppressWarnings("deprecation")
class VFSSubIdMkDir implements DSIdMkDir {
    VFSSubIdMkDir(VFSSubId vfsSubId, DSIdMkDir vfsSubIdMkDir) {
    }
}
