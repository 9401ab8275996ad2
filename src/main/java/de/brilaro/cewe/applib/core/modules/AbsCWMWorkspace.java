package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.app.ModuleDependency;

import java.io.File;

/**
 * Module of the workspace that holds the user's projects, and of the queue that uploads,
 * downloads and changes them in the background. The app says how its workspace is made.
 */
public abstract class AbsCWMWorkspace extends CWModule {

    public static final String ID = AbsCWMWorkspace.class.getName();

    private final Context mContext;
    private CWModuleManager mManager;
    private CWWorkspace mWorkspace;
    private ServiceProjects mServiceProjects;

    protected AbsCWMWorkspace(Context context, ModuleDependency... dependencies) {
        super(ID, dependencies);
        mContext = context.getApplicationContext();
    }

    /**
     * @param folder the folder the workspace keeps its projects in
     * @return the app's workspace
     */
    protected abstract CWWorkspace createWorkspace(CWModuleManager manager, File folder) throws Exception;

    @Override
    protected void cwModuleCreate(CWModuleManager manager) throws Exception {
        mManager = manager;
        mWorkspace = createWorkspace(manager, new File(mContext.getFilesDir(), "workspace"));
    }

    @Override
    protected synchronized void cwModuleDestroy(CWModuleManager manager) {
        if (mServiceProjects != null) {
            mServiceProjects.destroy();
            mServiceProjects = null;
        }
        mWorkspace = null;
    }

    /** @return the workspace; null before the module is created */
    public CWWorkspace getWorkspace() {
        return mWorkspace;
    }

    /**
     * @return the project queue of the workspace, made on first use (it needs the cart and the
     *         order service, which are created after the workspace)
     */
    public synchronized ServiceProjects getServiceWorkspace() {
        if (mServiceProjects == null) {
            mServiceProjects = new ServiceProjects(mWorkspace,
                    mManager.getModule(CWMCart.class).getCartmanager().getCart(),
                    new File(mContext.getFilesDir(), "projects-queue"),
                    mManager.getModule(CWMXTCIService.class).getXTCI(),
                    mContext);
        }
        return mServiceProjects;
    }
}
