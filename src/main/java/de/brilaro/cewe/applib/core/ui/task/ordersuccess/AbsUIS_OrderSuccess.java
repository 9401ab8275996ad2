package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import java.util.List;
import java.util.Map;
import java.util.Set;

import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.core.concurrent.Forked;

import std.Optional;
import std.Result;
import std.datasource.DSErr;

/**
 * Base of the screen states shown once an order is placed: what is done with the ordered
 * projects then.
 */
public abstract class AbsUIS_OrderSuccess extends AbsUIS<UIController<?>, AbsActivityCewe<?>> {

    protected AbsUIS_OrderSuccess(UIController<?> controller, String tag) {
        super(controller, tag);
    }

    /**
     * Tells the order service (through analytics) that the device sent videos with this order, as
     * their order files are made with the device's H264 encoder; once for the whole cart, in the
     * background.
     *
     * @param contentIds the projects of the ordered cart
     */
    protected void trackH264Usage(List<String> contentIds) {
        Forked.forkRun(() -> {
            for (String id : contentIds) {
                Result<CWProject, DSErr> project = getController().getWorkspace().load(id);
                if (project.isOk() && project.get() instanceof CWProjectPPM) {
                    Optional<?> model = ((CWProjectPPM<?>) project.get()).getModel();
                    if (model.isPresent() && !((ProjectDocument) model.get()).getProperties(PropertiesVideo.class).isEmpty()) {
                        getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventH264VideoOrdered();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Notes each order in the projects it was made of, in the background.
     */
    protected void writeOrderInformationToProjects(Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds) {
        Forked.forkRun(() -> XTCIFulfillmentProcessor.writeOrderInformation(getController().getWorkspace(), orderInformationToProjectIds));
    }
}
