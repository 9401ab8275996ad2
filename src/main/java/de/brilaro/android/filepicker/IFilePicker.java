/*
 * Declares a file-browsing component. Callers configure it through the setters, point it at a
 * place with load(LocationSettings), and hear about clicks, long presses, id and name changes
 * through the listener interfaces they register on it. LocationSettings carries the place: a
 * required source id, an optional directory, an optional first visible file, an optional
 * set-as-root flag and a sources-location flag. It converts to and from a Bundle so a place can be
 * saved and restored. Going up and selecting or deselecting everything return Task results rather
 * than finishing at once.
 */
package de.brilaro.android.filepicker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ISourceManager;

import java.io.Serializable;
import java.util.List;

import std.Destroyable;
import std.None;
import std.Optional;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

public interface IFilePicker extends Destroyable
{

    enum SelectionStartMode
    {
        NONE,
        SINGLE_CLICK,
        LONG_PRESS
    }

    /**
     * Keeps directory, firstVisibleFile and setAsRoot as nullable fields, where null means the
     * value was not given; the Optional getters wrap them again with Optional.some.
     */
    public static class LocationSettings implements Serializable
    {
        private final String sourceId;
        private final Id directory;
        private final Id firstVisibleFile;
        /**
         * Boxed so that null (not given) stays distinct from false, which the Bundle encoding
         * relies on.
         */
        private final Boolean setAsRoot;
        /**
         * The only mutable field; the Optional constructors leave it false, and it changes only
         * through setSourcesLocation or the Bundle constructor.
         */
        private boolean isSourcesLocation = false;

        /**
         * A null sourceId throws at once; each Optional argument is unwrapped into its nullable
         * field.
         */
        public LocationSettings(String sourceId, Optional<Id> directory, Optional<Id> firstVisibleFile,
                                Optional<Boolean> setAsRoot)
        {
            if (sourceId == null)
            {
                throw new NullPointerException("SourceId can't be null!");
            }
            this.sourceId = sourceId;
            this.directory = directory.asNullable();
            this.firstVisibleFile = firstVisibleFile.asNullable();
            this.setAsRoot = setAsRoot.asNullable();
        }

        /**
         * Reads the keys that asBundle writes: "sourceId", "dir", "fvf", "setAsRoot" and
         * "isSourcesLocation". Unlike the Optional constructor, this one does not throw when
         * "sourceId" is missing; it stores null.
         */
        public LocationSettings(Bundle bundle)
        {
            String sourceBundle = bundle.getString("sourceId");
            if (sourceBundle != null)
            {
                sourceId = sourceBundle;
            } else
            {
                sourceId = null;
            }
            String dir = bundle.getString("dir");
            if (dir != null)
            {
                // The id text was produced by toJson in asBundle and is turned back into an Id
                // here.
                directory = Id.parse(dir).asNullable();
            } else
            {
                directory = null;
            }
            String fvf = bundle.getString("fvf");
            if (fvf != null)
            {
                firstVisibleFile = Id.parse(fvf).asNullable();
            } else
            {
                firstVisibleFile = null;
            }
            // The default of -1 marks a missing key, so a stored 1 gives true, 0 gives false and
            // an absent key gives null.
            int i = bundle.getInt("setAsRoot", -1);
            if (i >= 0)
            {
                setAsRoot = i > 0;
            } else
            {
                setAsRoot = null;
            }

            // An absent key reads as 0, which leaves the flag false.
            if (bundle.getInt("isSourcesLocation", 0) > 0)
            {
                isSourcesLocation = true;
            } else
            {
                isSourcesLocation = false;
            }

        }

        public String getSourceId()
        {
            return sourceId;
        }

        public boolean isSourcesLocation()
        {
            return isSourcesLocation;
        }

        public void setSourcesLocation(boolean isSourcesLocation)
        {
            this.isSourcesLocation = isSourcesLocation;
        }


        public Optional<Id> getDirectory()
        {
            return Optional.some(directory);
        }

        public Optional<Id> getFirstVisibleFile()
        {
            return Optional.some(firstVisibleFile);
        }

        public Optional<Boolean> isSetAsRoot()
        {
            return Optional.some(setAsRoot);
        }

        /**
         * Takes plain nullable values, wraps them and delegates, so a null sourceId still throws.
         */
        public LocationSettings(String sourceId, Id directory, Id firstVisibleFile, Boolean setAsRoot)
        {
            this(sourceId, Optional.some(directory), Optional.some(firstVisibleFile), Optional.some(setAsRoot));
        }

        public LocationSettings(ISourceManager.ISource source, Id directory, Id firstVisibleFile, Boolean setAsRoot)
        {
            // The id comes from source.getId() and is checked for null by the delegated
            // constructor.
            this(source.getId(), Optional.some(directory), Optional.some(firstVisibleFile), Optional.some(setAsRoot));
        }

        public Bundle asBundle()
        {
            // Only fields that are non-null get written, so the Bundle constructor later restores
            // the missing ones as null through its defaults.
            Bundle bundle = new Bundle();
            if(sourceId!=null){
                bundle.putString("sourceId", sourceId);
            }
            if(directory!=null){
                bundle.putString("dir", directory.toJson());
            }
            if(firstVisibleFile!=null){
                bundle.putString("fvf", firstVisibleFile.toJson());
            }
            if(setAsRoot!=null){
                // Stored as 1 or 0 rather than as a boolean, so the -1 default on reading can tell
                // an absent value from false.
                bundle.putInt("setAsRoot", setAsRoot ? 1 : 0);
            }
            // Written in every case, since this field has no "not given" state.
            bundle.putInt("isSourcesLocation", isSourcesLocation ? 1 : 0);

            return bundle;
        }
    }

    public interface OnHasFilesChangedListener
    {
        void onHasFilesChanged(boolean hasFilesNow);
    }

    public interface OnChangeIdListener
    {
        void onHasChangedId(ISourceManager.ISource source, Optional<Id> fileToOpen);
    }

    public interface OnChangeLocNameListener
    {
        void onHasChangedLocName(Optional<String> stringToDisplay);
    }

    public interface OnLongPressListener
    {
        void onHasLongPressed(ISourceManager.ISource source, DTO file, View v);

        void onUpAfterLongPress(ISourceManager.ISource source, DTO file, View v);
    }

    public interface OnClickListener
    {
        void onHasClickedFile(ISourceManager.ISource source, DTO file, View v);
    }

    public interface OnDoubleClickListener
    {
        void onDoubleClick(ISourceManager.ISource source, DTO file, View v);
    }

    void setLoadingDrawable(Drawable loadingDrawable);

    void setLoadingAlpha(float alpha);

    void setContentPadding(int left, int top, int right, int bottom);

    void setFilterMimeType( DTMimeType.MimeType.Filter pattern);

    void load(LocationSettings settings);

    View getView();

    Task<List<DTOContainer>> selectAllInCurrentLocation();

    Task<List<DTOContainer>> deselectAllInCurrentLocation();

    Task<None> goUp();

    boolean canGoUp();

    boolean currentLocationHasFiles();

    void notifyDataSetChanged();

    MVW_BasicScrollList getScrollListForDnD();

    Optional<Id> getCurrentLocation();

    Optional<LocationSettings> getLocationSettings();

    /** the way going up leads from the location shown (its root, the directories opened from), kept beside its settings */
    Bundle getWayUp();

    /** going up from the location loaded leads the way that getWayUp gave */
    void setWayUp(Bundle wayUp);

    OnClickListener registerOnClickListener(OnClickListener listener);

    OnDoubleClickListener registerOnDoubleClickListener(OnDoubleClickListener listener);

    OnChangeIdListener registerOnChangeIdListener(OnChangeIdListener listener);

    OnLongPressListener registerOnLongPressListener(OnLongPressListener listener);

    OnChangeLocNameListener registerOnChangeLocNameListener(OnChangeLocNameListener listener);

    OnHasFilesChangedListener registerOnHasFilesChangedListener(OnHasFilesChangedListener listener);

    IFileSelection getSelection();

}
