package std.datasource.abstractions.ds;

/**
 * Marks a source where writing an entry by id creates the directories above it.
 */
public interface DSIdMkDir {
}
