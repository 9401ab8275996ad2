/*
 * Models a service endpoint as a node in a chain of parents, where each node keeps its own path
 * segments. The full segment list is resolved from the root down and cached after the first call.
 */
package de.brilaro.cewe.cmp2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class APIEndpoint {

    String[] resolvedPath;

    @Nonnull
    protected API api;
    protected APIEndpoint parent;

    @Nonnull
    protected String[] path;


    public APIEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... path) {
        this.api = api;
        this.parent = parent;
        this.path = path;
    }

    /**
     * Own segments are added in reverse, then each ancestor's segments in reverse, and finally the
     * whole list is reversed: a child with path session under account gives [session, account],
     * then [account, session].
     */
    public Object[] getFullPath() {
        // The cache is never reset, so later changes to path or parent do not show up.
        if (resolvedPath != null) {
            return resolvedPath;
        }
        APIEndpoint parent = this.parent;
        List<Object> segments = new ArrayList<>();
        // copies, so reversing does not touch the path arrays
        List<String> paths = new ArrayList<>(Arrays.asList(path));
        Collections.reverse(paths);
        for (String p : paths) {
            segments.add(p);
        }
        while (parent != null) {
            paths = new ArrayList<>(Arrays.asList(parent.path));
            Collections.reverse(paths);
            for (String p : paths) {
                segments.add(p);
            }
            parent = parent.parent;
        }
        Collections.reverse(segments);
        resolvedPath = segments.toArray(new String[0]);
        return resolvedPath;
    }


}
