package de.brilaro.cewe.resources.provider.constructionmanualsprovider;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.resources.internal.ConnectionPool;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book.ConstructionManualPhotobook;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.card.ConstructionManualCard;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes.ConstructionManualEventBox;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The construction manuals of the articles: how each product is built and at which density it
 * is printed (table construction_manual of the resource database).
 */
public class ConstructionManualsProvider {

    private final ConnectionPool mPool;

    public ConstructionManualsProvider(ConnectionPool pool) {
        mPool = pool;
    }

    /**
     * @return the density at which the article is printed
     * @throws EntityNotFoundException if the database has no manual for the article
     */
    public Scalar<Scalar.UnitDensity> getProductionDensity(int articleId) throws EntityNotFoundException {
        try (Connection con = mPool.getConnection();
             PreparedStatement st = con.prepareStatement("SELECT density_dpi FROM construction_manual WHERE article_id = ?")) {
            st.setInt(1, articleId);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    return Scalar.UnitDensity.density(rs.getDouble(1), Scalar.UnitDensity.DotsPerInch);
                }
            }
        } catch (SQLException e) {
            throw new EntityNotFoundException("can't read the manual of " + articleId, e);
        }
        throw new EntityNotFoundException("no construction manual for " + articleId);
    }

    /**
     * @return the density below which a photo of the article prints visibly coarse (the warning
     * level of the resolution check)
     * @throws EntityNotFoundException if the database has no manual for the article
     */
    public Scalar<Scalar.UnitDensity> getYellowDensity(int articleId) throws EntityNotFoundException {
        try (Connection con = mPool.getConnection();
             PreparedStatement st = con.prepareStatement("SELECT yellow_density_dpi FROM construction_manual WHERE article_id = ?")) {
            st.setInt(1, articleId);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    return Scalar.UnitDensity.density(rs.getDouble(1), Scalar.UnitDensity.DotsPerInch);
                }
            }
        } catch (SQLException e) {
            throw new EntityNotFoundException("can't read the manual of " + articleId, e);
        }
        throw new EntityNotFoundException("no construction manual for " + articleId);
    }

    /**
     * @throws EntityNotFoundException if the database has no event box manual for the article
     */
    public ConstructionManualEventBox getConstructionManualEventBox(int articleId) throws EntityNotFoundException {
        try {
            return ConstructionManualEventBox.parse(manual(articleId, "eventbox"));
        } catch (IOException e) {
            throw new EntityNotFoundException("damaged event box manual for " + articleId, e);
        }
    }

    /**
     * @throws EntityNotFoundException if the database has no photo book manual for the article
     */
    public ConstructionManualPhotobook getConstructionManualPhotobook(int articleId) throws EntityNotFoundException {
        try {
            return ConstructionManualPhotobook.parse(manual(articleId, "photobook"));
        } catch (IOException e) {
            throw new EntityNotFoundException("damaged photo book manual for " + articleId, e);
        }
    }

    /**
     * @throws EntityNotFoundException if the database has no poster manual for the article
     */
    public ConstructionManualPoster getConstructionManualPoster(int articleId) throws EntityNotFoundException {
        try {
            return ConstructionManualPoster.parse(manual(articleId, "poster"));
        } catch (IOException e) {
            throw new EntityNotFoundException("damaged poster manual for " + articleId, e);
        }
    }

    /**
     * An advent calendar is built like a poster: one printed page over its doors.
     *
     * @throws EntityNotFoundException if the database has no advent calendar manual for the article
     */
    public ConstructionManualPoster getConstructionManualAdventCalendar(int articleId) throws EntityNotFoundException {
        try {
            return ConstructionManualPoster.parse(manual(articleId, "adventcalendar"));
        } catch (IOException e) {
            throw new EntityNotFoundException("damaged advent calendar manual for " + articleId, e);
        }
    }

    /**
     * A calendar is built of pages like a poster's: the cover and the months.
     *
     * @throws EntityNotFoundException if the database has no calendar manual for the article
     */
    public ConstructionManualPoster getConstructionManualCalendar(int articleId) throws EntityNotFoundException {
        try {
            return ConstructionManualPoster.parse(manual(articleId, "calendar"));
        } catch (IOException e) {
            throw new EntityNotFoundException("damaged calendar manual for " + articleId, e);
        }
    }

    /**
     * @throws EntityNotFoundException if the database has no card manual for the article
     */
    public ConstructionManualCard getConstructionManualCard(int articleId) throws EntityNotFoundException {
        try {
            return ConstructionManualCard.parse(manual(articleId, "card"));
        } catch (IOException e) {
            throw new EntityNotFoundException("damaged card manual for " + articleId, e);
        }
    }

    /**
     * A postcard is built like a flat card: its image side and its address side.
     *
     * @throws EntityNotFoundException if the database has no postcard manual for the article
     */
    public ConstructionManualCard getConstructionManualPostcard(int articleId) throws EntityNotFoundException {
        try {
            return ConstructionManualCard.parse(manual(articleId, "postcard"));
        } catch (IOException e) {
            throw new EntityNotFoundException("damaged postcard manual for " + articleId, e);
        }
    }

    private String manual(int articleId, String product) throws EntityNotFoundException {
        try (Connection con = mPool.getConnection();
             PreparedStatement st = con.prepareStatement("SELECT xml FROM construction_manual WHERE article_id = ? AND product = ?")) {
            st.setInt(1, articleId);
            st.setString(2, product);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    return rs.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new EntityNotFoundException("can't read the manual of " + articleId, e);
        }
        throw new EntityNotFoundException("no " + product + " manual for " + articleId);
    }
}
