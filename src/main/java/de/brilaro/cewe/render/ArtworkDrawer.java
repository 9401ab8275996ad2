package de.brilaro.cewe.render;

import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.resources.CWResources;

import std.datasource.DataSource;

/**
 * The artwork drawer of the previews: draws with the given graphics, takes the artwork from the
 * resources, and reads artwork that the app itself ships from the app's resources
 * (see {@link #setAppResources}). The quality scales the resolution at which artwork is loaded,
 * 1 for full resolution.
 */
public class ArtworkDrawer implements IArtworkDrawer {

    private static volatile DataSource sAppResources;

    private final IGraphics mGraphics;
    private final CWResources mResources;
    private final float mQuality;
    private volatile ClippingMode mClippingMode = ClippingMode.NONE;

    /**
     * Sets the data source of the artwork that the app ships (its drawable and raw resources),
     * for all artwork drawers.
     */
    public static void setAppResources(DataSource appResources) {
        sAppResources = appResources;
    }

    /**
     * @return the app's own artwork, null until the app has set it
     */
    public static DataSource getAppResources() {
        return sAppResources;
    }

    /**
     * @param quality the share of the full resolution at which artwork is loaded, in (0, 1]
     */
    public ArtworkDrawer(IGraphics graphics, CWResources resources, float quality) {
        if (quality <= 0f || quality > 1f) {
            throw new IllegalArgumentException("quality out of (0, 1]: " + quality);
        }
        mGraphics = graphics;
        mResources = resources;
        mQuality = quality;
    }

    public IGraphics getGraphics() {
        return mGraphics;
    }

    public CWResources getResources() {
        return mResources;
    }

    public float getQuality() {
        return mQuality;
    }

    @Override
    public void setClippingMode(ClippingMode mode) {
        mClippingMode = mode;
    }

    @Override
    public ClippingMode getClippingMode() {
        return mClippingMode;
    }
}
