/*
 * Reuses the all-photos endpoint behaviour unchanged, typed for the photos of one album beneath an
 * albums endpoint.
 */
package de.brilaro.cewe.cmp2.photoAlbums.allPhotos;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photos.all.AllPhotosEndpoint;

import javax.annotation.Nonnull;

public class AlbumAllPhotosEndpoint extends AllPhotosEndpoint {
    public AlbumAllPhotosEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... slug) {
        super(api, parent, slug);
    }
}
