package de.brilaro.cewe.resources;

import de.brilaro.cewe.resources.internal.ConnectionPool;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The page templates of the resource database (table layout_template) and the filters that pick
 * the templates fitting a page, e.g. by its format and orientation (table layout_filter).
 */
public class LayoutProvider {

    /**
     * The layout filters as loaded at one time: each filter's name with the templates it allows.
     */
    public static class LayoutFilterRef {
        private final Map<String, Set<String>> mFilters;

        LayoutFilterRef(Map<String, Set<String>> filters) {
            mFilters = filters;
        }

        /**
         * @return the templates that the filter allows, empty for an unknown filter
         */
        public Set<String> getTemplateIds(String filter) {
            Set<String> ids = mFilters.get(filter);
            return ids == null ? Collections.emptySet() : Collections.unmodifiableSet(ids);
        }

        /**
         * @return true if any filter allows the template
         */
        public boolean allows(String templateId) {
            for (Set<String> ids : mFilters.values()) {
                if (ids.contains(templateId)) {
                    return true;
                }
            }
            return false;
        }
    }

    private final ConnectionPool mPool;

    public LayoutProvider(ConnectionPool pool) {
        mPool = pool;
    }

    /**
     * @return the filters; none if the database can't be read, which is logged
     */
    public LayoutFilterRef loadLayoutFilters() {
        Map<String, Set<String>> filters = new HashMap<>();
        try (Connection con = mPool.getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT name, template_id FROM layout_filter")) {
            while (rs.next()) {
                filters.computeIfAbsent(rs.getString(1), k -> new HashSet<>()).add(rs.getString(2));
            }
        } catch (SQLException e) {
            org.slf4j.LoggerFactory.getLogger(LayoutProvider.class).error("can't read the layout filters", e);
            filters.clear();
        }
        return new LayoutFilterRef(filters);
    }

    /**
     * @return the filters of those names only, e.g. the layout collections of a design style
     */
    public LayoutFilterRef loadLayoutFilters(java.util.Collection<String> names) {
        Map<String, Set<String>> filters = new HashMap<>(loadLayoutFilters().mFilters);
        filters.keySet().retainAll(names);
        return new LayoutFilterRef(filters);
    }

    /**
     * @param filter if given, the template must be allowed by one of its filters
     * @throws EntityNotFoundException if there is no such template, or the filter does not allow it
     */
    public Template getTemplateById(String templateId, LayoutFilterRef filter) throws EntityNotFoundException {
        if (filter != null && !filter.allows(templateId)) {
            throw new EntityNotFoundException("template " + templateId + " is filtered out");
        }
        try (Connection con = mPool.getConnection();
             PreparedStatement st = con.prepareStatement("SELECT xml FROM layout_template WHERE id = ?")) {
            st.setString(1, templateId);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    return Template.parse(templateId, rs.getString(1));
                }
            }
        } catch (SQLException | IOException e) {
            throw new EntityNotFoundException("can't read template " + templateId, e);
        }
        throw new EntityNotFoundException("no template " + templateId);
    }
}
