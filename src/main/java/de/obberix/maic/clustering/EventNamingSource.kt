package de.obberix.maic.clustering

/**
 * Where the name of an event came from.
 */
enum class EventNamingSource {
    /** named by the cloud service */
    CLOUD,

    /** named on the device */
    DEVICE
}
