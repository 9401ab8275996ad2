package std.datasource.abstractions.ds;

/**
 * Marks a source that delivers small previews of its images.
 */
public interface DSImageThumbnails {
}
