package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.core.app.ModuleDependency;

/**
 * The app's resources module: the resources module of the resource library (same id, so modules
 * that depend on either get this one), installing the resource database that the app ships in its
 * assets into the app's database folder, with the app's pool of data sources.
 */
public class CWMResources extends de.brilaro.cewe.resources.module.CWMResources {

    public CWMResources(Context context, ResourceDatabase database, ModuleDependency... dependencies) {
        super(database,
                context.getDatabasePath(database.getDatabaseFilename()).getParentFile(),
                context.getApplicationContext().getAssets()::open,
                AbsApplicationCewe.getInstance(context).getVFSPool(),
                dependencies);
    }
}
