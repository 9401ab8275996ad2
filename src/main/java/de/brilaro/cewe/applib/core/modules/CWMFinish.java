package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.app.ModuleDependency;

import org.slf4j.LoggerFactory;

import std.services.Services;

/**
 * The last module of the start: once everything else is created, it compacts the resources
 * repository (when the resources are kept in one) in the background and then offers {@link ResourcesWizCompacter.ResourcesWizCompactingDone}
 * as a service of the application, which the start waits for.
 */
public class CWMFinish extends CWModule {

    public static final String ID = CWMFinish.class.getName();

    private final Context mContext;

    public CWMFinish(Context context, ModuleDependency... dependencies) {
        super(ID, ModuleDependency.mergeVar(dependencies, new ModuleDependency(CWMResources.ID)));
        mContext = context.getApplicationContext();
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        final Object resources = manager.getModule(CWMResources.class).getFactory().getResources();
        manager.executeBackground("compact resources", () -> {
            int deleted = 0;
            try {
                // only resources kept in a repository gather waste
                if (resources instanceof WIZDataSource) {
                    deleted = ResourcesWizCompacter.compact(((WIZDataSource) resources).getWiz(), ResourcesWizCompacter.GRACE_MILLIS);
                }
                LoggerFactory.getLogger(CWMFinish.class).info("compacted resources: {} contents deleted", deleted);
            } catch (Exception e) {
                // the resources only keep some waste; the start goes on
                LoggerFactory.getLogger(CWMFinish.class).error("compacting the resources failed", e);
            } finally {
                Services.provide(mContext, new ResourcesWizCompacter.ResourcesWizCompactingDone(deleted)).start();
            }
            return null;
        });
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
    }
}
