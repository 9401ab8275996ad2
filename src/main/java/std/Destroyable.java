package std;

/**
 * An object holding resources (threads, listeners, bitmaps...) that are released by destroy.
 */
public interface Destroyable {
    void destroy();
}
