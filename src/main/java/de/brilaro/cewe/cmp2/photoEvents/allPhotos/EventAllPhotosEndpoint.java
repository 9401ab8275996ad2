/*
 * Keeps album all-photos behaviour unchanged and marks the photos of an event beneath a
 * PhotoEventsEndpoint.
 */
package de.brilaro.cewe.cmp2.photoEvents.allPhotos;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photoAlbums.allPhotos.AlbumAllPhotosEndpoint;

import javax.annotation.Nonnull;

public class EventAllPhotosEndpoint extends AlbumAllPhotosEndpoint {
    public EventAllPhotosEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... slug) {
        super(api, parent, slug);
    }

}
