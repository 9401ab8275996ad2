package de.brilaro.cewe.app;

import de.brilaro.core.app.IModule;
import de.brilaro.core.app.ModuleDependency;

/**
 * A module of the application: the module manager creates it after the modules it depends on
 * (named by their ids) and destroys it before them.
 */
public abstract class CWModule implements IModule {

    private final String mId;
    private final ModuleDependency[] mDependencies;

    protected CWModule(String id, ModuleDependency... dependencies) {
        mId = id;
        mDependencies = dependencies != null ? dependencies : new ModuleDependency[0];
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public ModuleDependency[] getDependencies() {
        return mDependencies;
    }

    /**
     * Creates the module; the modules it depends on are created already and can be fetched from
     * the manager.
     */
    protected abstract void cwModuleCreate(CWModuleManager manager) throws Exception;

    /**
     * Frees what the module holds.
     */
    protected abstract void cwModuleDestroy(CWModuleManager manager);

    /**
     * Called by the manager to create the module.
     */
    public void onModuleCreate(CWModuleManager manager) throws Exception {
        cwModuleCreate(manager);
    }

    /**
     * Called by the manager to destroy the module.
     */
    public void onModuleDestroy(CWModuleManager manager) {
        cwModuleDestroy(manager);
    }

    /**
     * Takes the module back to its state before creation, so that the manager can create it again.
     */
    public void reset(CWModuleManager manager) {
        cwModuleDestroy(manager);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mId + ")";
    }
}
