/*
 * Names the places a photo can come from, and maps an Id's data source id text to one of them.
 */
package de.brilaro.cewe.applib.core.analytics.actions;

import std.datasource.abstractions.dao.Id;

public enum PhotoSource {

	GALLERY, CAMERAROLL, FILE, SHARED, CMP, DROPBOX, SMB, AMAZON, GOOGLE_PHOTOS, SYNOLOGY;

	public static PhotoSource getById(final Id id) {
		// A null id, or an id with no segments, gives null before the data source id is read.
		if (id == null || id.getSegmentCount()==0) {
			return null;
		}

		switch (id.getDataSourceId()) {
			case "mediastore":
			return GALLERY;
			case "local-fs":
			return FILE;
			case "cwcloud":
			return CMP;
			case "dropbox":
			return DROPBOX;
			case "cifs":
			return SMB;
			case "acd":
			return AMAZON;
			case "picasa":
			return GOOGLE_PHOTOS;
			case "synology":
			return SYNOLOGY;
		}

		// Unknown data source ids also give null. CAMERAROLL and SHARED have no case here, so
		// getById never returns them.
		return null;
	}
}
