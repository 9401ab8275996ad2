package de.brilaro.cewe.resources;

import de.brilaro.cewe.resources.internal.ConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The backgrounds of the resource database. Plain-colored backgrounds make the palette (table
 * color).
 */
public class BackgroundProvider {

    private final ConnectionPool mPool;

    public BackgroundProvider(ConnectionPool pool) {
        mPool = pool;
    }

    /**
     * @return the colors of the palette in their order; empty if the database can't be read
     */
    public List<CWColor> getMultiColorBackgrounds() {
        List<CWColor> out = new ArrayList<>();
        try (Connection con = mPool.getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT argb, ord FROM color ORDER BY ord")) {
            while (rs.next()) {
                out.add(new CWColor((int) rs.getLong(1), rs.getInt(2)));
            }
        } catch (SQLException e) {
            org.slf4j.LoggerFactory.getLogger(BackgroundProvider.class).error("can't read the palette", e);
        }
        return out;
    }
}
