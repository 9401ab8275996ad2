package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.app.ModuleDependency;

import java.io.File;

/**
 * The app's workspace module: the workspace reads its products from the app's resources and its
 * photos from the app's pool of data sources.
 */
public class CWMWorkspace extends AbsCWMWorkspace {

    private final Context mContext;

    public CWMWorkspace(Context context, ModuleDependency... dependencies) {
        super(context, ModuleDependency.mergeVar(dependencies, new ModuleDependency(CWMResources.ID)));
        mContext = context.getApplicationContext();
    }

    @Override
    protected CWWorkspace createWorkspace(CWModuleManager manager, File folder) throws Exception {
        return new CWWorkspace(folder, manager.getModule(CWMResources.class).getFactory(),
                AbsApplicationCewe.getInstance(mContext).getVFSPool());
    }
}
