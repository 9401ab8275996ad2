package de.brilaro.cewe.applib.core.service.projects;

import android.content.Context;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.projects.CMPNewProject;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.mbus.MessageBusFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads ordered projects into the cloud through the project queue of the running app (see
 * {@link ServiceProjects#push}), each linked to its order.
 */
public final class UtilServiceProjects {

    /**
     * The projects of each order (by order id) in the order they were handed in: the screens after
     * an order hand in the projects of an order as the order lists them, so a project's place here
     * is its position in the order.
     */
    private static final Map<String, List<String>> sPositions = new HashMap<>();

    private UtilServiceProjects() {
    }

    /**
     * The order data of a project for its cloud counterpart: the order's id, the session of the
     * order service the order was made in, and the project's position in the order (from 0, in the
     * order in which the projects of an order come here; the same project keeps its position).
     */
    public static CMPNewProject.OpsOrderData getOpsOrderData(DTOrderInformation.CWOrderInfomation order, String projectId) {
        final int position;
        synchronized (sPositions) {
            List<String> projects = sPositions.computeIfAbsent(order.getOrderId(), id -> new ArrayList<>());
            if (!projects.contains(projectId)) {
                projects.add(projectId);
            }
            position = projects.indexOf(projectId);
        }
        return new CMPNewProject.OpsOrderData(order.getOrderId(), xtciSessionId(), position);
    }

    private static String xtciSessionId() {
        final UIController<?> controller = UIController.getInstance(null);
        if (controller == null) {
            return null;
        }
        return controller.getCEWE().getModule(CWMXTCIService.class).getXTCI().getSessionId();
    }

    /**
     * Queues the upload of the project into the cloud; waits for the app's workspace first.
     *
     * @param exportDir  where a copy of the project is written, with export
     * @param orderData  the order the cloud project is linked to; may be null
     * @param session    the cloud account the project goes to; null for the cloud source's
     * @param onSuccess  run on the main thread once the upload of the project has succeeded; may
     *                   be null
     */
    public static void push(String projectId, Context context, AbsAnalyticsCewe analytics, CWResourcesFactory resources,
                            File exportDir, boolean export, CMPNewProject.OpsOrderData orderData, CMPSession session,
                            Runnable onSuccess) throws InterruptedException {
        AbsApplicationCewe.getWorkspace(context);
        final ServiceProjects services = AbsApplicationCewe.getInstance(context).getCEWEModuleManager()
                .getModule(AbsCWMWorkspace.class).getServiceWorkspace();
        if (onSuccess != null) {
            final String channel = services.getBroadcastingId(projectId);
            MessageBusFactory.getStandardBroadcastingBus().subscribe(channel, ServiceProjectProgress.class,
                    new ServiceProjectProgress() {
                        @Override
                        public void onWait(String jobId) {
                        }

                        @Override
                        public void onProcessing(String jobId) {
                        }

                        @Override
                        public void onProgress(String jobId, float progress) {
                        }

                        @Override
                        public void onSuccess(String jobId) {
                            unsubscribe();
                            main.run(onSuccess);
                        }

                        @Override
                        public void onCancel(String jobId) {
                            unsubscribe();
                        }

                        @Override
                        public void onFail(String jobId, Throwable failure) {
                            unsubscribe();
                        }

                        private void unsubscribe() {
                            MessageBusFactory.getStandardBroadcastingBus().unsubscribe(channel, ServiceProjectProgress.class, this);
                        }
                    });
        }
        services.push(projectId, context, analytics, resources, exportDir, export, orderData, session, null);
    }
}
