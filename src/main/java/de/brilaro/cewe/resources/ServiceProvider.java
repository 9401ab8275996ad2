package de.brilaro.cewe.resources;

import de.brilaro.cewe.resources.internal.ConnectionPool;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import std.datasource.abstractions.dao.Id;

/**
 * The key account the app orders for (the trading partner): its name from the resource database
 * (table keyaccount) and its logos among the resource files (data source "cw",
 * keyaccount/&lt;id&gt;/&lt;logo&gt;.png; a logo of 1 x 1 pixels means the partner has none).
 */
public class ServiceProvider {

    /**
     * The logos of a key account.
     */
    public enum LogoType {
        /** For the partner's page, square. */
        Square("logo_square.png"),
        /** For the menu bar, wide and low. */
        Menubar("logo_menubar.png");

        private final String mFileName;

        LogoType(String fileName) {
            mFileName = fileName;
        }

        public String getFileName() {
            return mFileName;
        }
    }

    private final ConnectionPool mPool;
    private final ArticleProvider mArticleProvider;

    public ServiceProvider(ConnectionPool pool, ArticleProvider articleProvider) {
        mPool = pool;
        mArticleProvider = articleProvider;
    }

    /**
     * @throws EntityNotFoundException before the order service is set up
     */
    public int getKeyaccount() throws EntityNotFoundException {
        return mArticleProvider.getKeyaccount();
    }

    /**
     * @return the name of the key account
     * @throws EntityNotFoundException if the database does not know it
     */
    public String getKeyaccountName() throws EntityNotFoundException {
        int id = getKeyaccount();
        try (Connection con = mPool.getConnection();
             PreparedStatement st = con.prepareStatement("SELECT name FROM keyaccount WHERE id = ?")) {
            st.setInt(1, id);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    return rs.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new EntityNotFoundException("can't read key account " + id, e);
        }
        throw new EntityNotFoundException("unknown key account " + id);
    }

    /**
     * @return the logo of the key account among the resource files
     * @throws EntityNotFoundException before the order service is set up
     */
    public Id getKeyaccountLogo(LogoType type) throws EntityNotFoundException {
        return Id.create("cw", "keyaccount", String.valueOf(getKeyaccount()), type.getFileName());
    }

    /**
     * @param withFallback true to get, while no key account is set up yet, the logo that the
     *                     resources hold for all key accounts ("default") instead of an error
     * @return the logo of the key account among the resource files
     * @throws EntityNotFoundException before the order service is set up, without fallback
     */
    public Id getKeyaccountLogo(LogoType type, boolean withFallback) throws EntityNotFoundException {
        try {
            return getKeyaccountLogo(type);
        } catch (EntityNotFoundException e) {
            if (!withFallback) {
                throw e;
            }
            return Id.create("cw", "keyaccount", "default", type.getFileName());
        }
    }
}
