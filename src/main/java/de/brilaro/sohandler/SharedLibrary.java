package de.brilaro.sohandler;

/**
 * Wraps one native library opened through the wdysohandler JNI glue; mLibraryHandle is only read
 * here and passed back to native code.
 */
public class SharedLibrary
{
    static{
        // Loads the JNI glue before any native method of this class can run.
        System.loadLibrary("wdysohandler");
    }

    // Native handle of the loaded library. It is not meant to be
    // manipulated by Java, but only passed back to native methods.
    long mLibraryHandle;

    public SharedLibrary(String name, boolean lazy){
        loadLibrary(name,lazy);
    }

    /**
     * The native unload is called only while the handle is non-zero, because finalize also comes
     * through here.
     */
    public void unload(){
        if (mLibraryHandle != 0){
            unloadLibrary();
        }
    }

    protected native void loadLibrary(String name, boolean lazy);
    protected native void unloadLibrary();

    @Override
    protected void finalize() throws Throwable {
        try{
            unload();
        }finally {
            super.finalize();
        }
    }
}
