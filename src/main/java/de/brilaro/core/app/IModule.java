package de.brilaro.core.app;

/**
 * A part of the application that a module manager creates after the modules it depends on.
 */
public interface IModule {
    /**
     * The unique id of the module; other modules name it in their dependencies.
     */
    String getId();

    ModuleDependency[] getDependencies();
}
