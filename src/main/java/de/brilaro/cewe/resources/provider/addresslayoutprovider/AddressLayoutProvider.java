package de.brilaro.cewe.resources.provider.addresslayoutprovider;

import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.cewe.resources.internal.ConnectionPool;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Country;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The address layouts of the key account's countries. The resource database ships layouts for
 * countries and a default for all others (country '*', table address_layout_source); an update
 * from the order service stores the layout of each of its countries for the key account (table
 * address_layout).
 */
public class AddressLayoutProvider {

    /**
     * The layouts, by use and by kind of customer.
     */
    public enum LayoutType {
        BILLING_PRIVATE,
        BILLING_COMPANY,
        SHIPPING_PRIVATE,
        SHIPPING_COMPANY,
        POSTCARD_PRIVATE,
        POSTCARD_COMPANY
    }

    private static final String ANY_COUNTRY = "*";

    private final ConnectionPool mPool;

    public AddressLayoutProvider(ConnectionPool pool) {
        mPool = pool;
    }

    /**
     * @return true if layouts are stored for a key account
     */
    public boolean isValid() {
        try (Connection con = mPool.getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM address_layout")) {
            return rs.next() && rs.getInt(1) > 0;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Drops the stored layouts.
     */
    public void reset() throws SQLException {
        try (Connection con = mPool.getConnection(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM address_layout");
        }
    }

    /**
     * Stores, for the order service's key account, the layouts of each country it delivers to.
     */
    public void updateFromXTCI(XTCIService xtci) throws IOException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        final java.util.List<Country> countries;
        try {
            countries = xtci.getOrderingDetails().getContent().getCountries().getCountries();
        } catch (Exception e) {
            throw new IOException("can't fetch the countries", e);
        }
        int keyaccount = xtci.getClientData().getKeyaccountId();
        try (Connection con = mPool.getConnection()) {
            boolean autoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            try (PreparedStatement del = con.prepareStatement("DELETE FROM address_layout WHERE keyaccount = ?");
                 PreparedStatement ins = con.prepareStatement("INSERT INTO address_layout (keyaccount, country, type, xml) VALUES (?, ?, ?, ?)")) {
                del.setInt(1, keyaccount);
                del.executeUpdate();
                for (Country c : countries) {
                    for (LayoutType type : LayoutType.values()) {
                        String xml = findSource(con, type, c.getId());
                        if (xml != null) {
                            ins.setInt(1, keyaccount);
                            ins.setString(2, c.getId());
                            ins.setString(3, type.name());
                            ins.setString(4, xml);
                            ins.executeUpdate();
                        }
                    }
                }
                con.commit();
            } catch (SQLException e) {
                con.rollback();
                throw e;
            } finally {
                con.setAutoCommit(autoCommit);
            }
        } catch (SQLException e) {
            throw new IOException("can't store the address layouts", e);
        }
    }

    /**
     * @return the layout of the kind for the country and key account: the stored one, else the one
     * the database ships for the country, else its default
     * @throws IOException if there is none or it can't be read
     */
    public Layout getAddressLayout(LayoutType type, String isoCountry, int keyaccount) throws IOException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        try (Connection con = mPool.getConnection()) {
            String xml = null;
            try (PreparedStatement st = con.prepareStatement("SELECT xml FROM address_layout WHERE keyaccount = ? AND country = ? AND type = ?")) {
                st.setInt(1, keyaccount);
                st.setString(2, isoCountry);
                st.setString(3, type.name());
                try (ResultSet rs = st.executeQuery()) {
                    if (rs.next()) {
                        xml = rs.getString(1);
                    }
                }
            }
            if (xml == null) {
                xml = findSource(con, type, isoCountry);
            }
            if (xml == null) {
                throw new IOException("no address layout " + type + " for " + isoCountry);
            }
            return Layout.parse(xml);
        } catch (SQLException e) {
            throw new IOException("can't read the address layout", e);
        }
    }

    private static String findSource(Connection con, LayoutType type, String isoCountry) throws SQLException {
        try (PreparedStatement st = con.prepareStatement(
                "SELECT xml FROM address_layout_source WHERE type = ? AND country IN (?, ?) ORDER BY country = ? LIMIT 1")) {
            st.setString(1, type.name());
            st.setString(2, isoCountry);
            st.setString(3, ANY_COUNTRY);
            st.setString(4, ANY_COUNTRY);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
