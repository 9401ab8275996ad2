package de.brilaro.cewe.app.modules;

import de.brilaro.cewe.app.CWCCore;
import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.collections.TypedMap;

import java.io.File;
import java.io.IOException;

public class CWMConfiguration extends CWModule {
    public static final String ID = CWMConfiguration.class.getName();

    private File file;
    private TypedMap config;
    private CWCCore coreAbstraction;


    public CWMConfiguration(File file, ModuleDependency ...dependencys){
        super(ID, dependencys);
        this.file=file;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        config = TypedMap.loadOrCreate(file);
        coreAbstraction = new CWCCore(config);
        coreAbstraction.getCacheDirectory();
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {

    }


    public CWCCore getConfigurationAbstraction(){
        return coreAbstraction;
    }


    public TypedMap getConfiguration(){
        return config;
    }


    /**
     * Saves to a temp file named by the current time in the target's directory, then replaces the
     * target with it. The finally block deletes the temp file if the rename did not consume it,
     * unless the rename failed, in which case the temp file is kept.
     * Locking on the File instance serializes only commits made through this module.
     */
    public void commit() throws IOException {
        //persistent
        synchronized (file) {
            File tmp = new File(file.getParentFile(), System.currentTimeMillis() + ".tmp");
            boolean keepTmp = false;
            try {
                config.save(tmp);
                if (!tmp.renameTo(file)) {
                    file.delete();
                    if (!tmp.renameTo(file)) {
                        keepTmp = true;
                        throw new IOException("Could not replace " + file + " with " + tmp);
                    }
                }
            } finally {
                if(!keepTmp && tmp.exists()){
                    tmp.delete();
                }
            }
        }

    }

}
