package de.brilaro.cewe.wdyppm.v1;

import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * A project model that names the resources it uses (photos, pictures, graphics), e.g. so that
 * they can be fetched onto the device together with the project.
 */
public interface ProjectResourceAccess {

    /**
     * A resource that the model uses.
     */
    interface ResourceHolder {
        Id getId();
    }

    /**
     * @return the resources, each once
     */
    List<ResourceHolder> getResources();
}
