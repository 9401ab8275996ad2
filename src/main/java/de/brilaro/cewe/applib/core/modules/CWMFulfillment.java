/*
 * Builds, when the module is created, a fulfillment processor from a work folder in the app's
 * files, the workspace module's workspace and the order service module's client, then an event
 * queue that wraps that processor. The constructor declares both of those modules as dependencies,
 * since creation reads from them. Both getters return null before creation and after destruction.
 */
package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.FulfillmentEventQueue;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.app.ModuleDependency;

import java.io.File;

/**
 * Module of the order fulfillment: the processor that renders, uploads and orders the cart's
 * projects through the order service, and the queue that hands its events to the order screens.
 */
public class CWMFulfillment extends CWModule {

    public static final String ID = CWMFulfillment.class.getName();

    private final File mWorkDir;
    private XTCIFulfillmentProcessor mFulfillmentProcessor;
    private FulfillmentEventQueue mEventQueue;

    public CWMFulfillment(Context context, ModuleDependency... dependencies) {
        super(ID, ModuleDependency.mergeVar(dependencies,
                new ModuleDependency(AbsCWMWorkspace.ID), new ModuleDependency(CWMXTCIService.ID)));
        // Only the path is fixed here, as "fulfillment" under the app's files folder; nothing in
        // this class creates the folder.
        mWorkDir = new File(context.getApplicationContext().getFilesDir(), "fulfillment");
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        mFulfillmentProcessor = new XTCIFulfillmentProcessor(mWorkDir,
                manager.getModule(AbsCWMWorkspace.class).getWorkspace(),
                manager.getModule(CWMXTCIService.class).getXTCI());
        // The queue is built after the processor because it takes the processor as its source.
        mEventQueue = new FulfillmentEventQueue(mFulfillmentProcessor);
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        // Dropping both references leaves the getters returning null until the module is created
        // again.
        mEventQueue = null;
        mFulfillmentProcessor = null;
    }

    public XTCIFulfillmentProcessor getFulfillmentProcessor() {
        return mFulfillmentProcessor;
    }

    public FulfillmentEventQueue getEventQueue() {
        return mEventQueue;
    }
}
