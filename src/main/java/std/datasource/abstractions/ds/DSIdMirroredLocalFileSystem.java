package std.datasource.abstractions.ds;

/**
 * Marks a source whose entries, found by id, are files of the local file system; their DTOs
 * carry the file as DTLocalFile.
 */
public interface DSIdMirroredLocalFileSystem {
}
