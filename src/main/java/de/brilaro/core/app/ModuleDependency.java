package de.brilaro.core.app;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Names a module, by its id, that another module needs: the module manager creates a module only
 * after all modules it depends on have been created.
 */
public class ModuleDependency {
    private final String mId;

    public ModuleDependency(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * The dependencies of both arrays, each id once, in the order they first appear.
     */
    public static ModuleDependency[] mergeVar(ModuleDependency[] dependencies, ModuleDependency... more) {
        Map<String, ModuleDependency> merged = new LinkedHashMap<>();
        if (dependencies != null) {
            for (ModuleDependency d : dependencies) {
                merged.putIfAbsent(d.getId(), d);
            }
        }
        if (more != null) {
            for (ModuleDependency d : more) {
                merged.putIfAbsent(d.getId(), d);
            }
        }
        return merged.values().toArray(new ModuleDependency[0]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleDependency && ((ModuleDependency) o).mId.equals(mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public String toString() {
        return "ModuleDependency(" + mId + ")";
    }
}
