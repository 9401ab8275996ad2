/*
 * Lets an application store, check for and fetch a MaicService; fetching may throw
 * InterruptedException.
 */
package de.brilaro.cewe.applib.core.maic;

import de.brilaro.cewe.applib.core.maic.service.MaicService;

public interface MaicApplication {

    void setMaicService(MaicService maicService);

    MaicService getMaicService() throws InterruptedException;

    boolean isMaicServiceSet();
}
