package de.brilaro.android.filepicker;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.views.IBitmapInfoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the settings of a file picker and builds it. Without further settings the picker shows
 * the sources in a centred grid and a directory's entries as vertical rows, newest first, and a
 * tap selects a file.
 */
public class FilePickerBuilder {

    final ContextProvider mContextProvider;
    final ServicePermissions<?> mServicePermissions;
    IFilePicker.SelectionStartMode mSelectionStartMode = IFilePicker.SelectionStartMode.SINGLE_CLICK;
    FilePickerSettings.ViewTypeRoot mViewTypeRoot = new FilePickerSettings.VTR_CenteredGrid.Builder().create();
    FilePickerSettings.ViewTypeFiles mViewTypeFiles = new FilePickerSettings.VTF_ExperienceVert.Builder().create();
    final List<IBitmapInfoProvider> mBitmapInfoProviders = new ArrayList<>();
    IFileSelection mSelection;

    /**
     * @param contextProvider    gives the context of the views and the logins of the sources
     * @param servicePermissions asks for the storage permission before a device source is read;
     *                           null to read without asking
     */
    public FilePickerBuilder(ContextProvider contextProvider, ServicePermissions<?> servicePermissions) {
        mContextProvider = contextProvider;
        mServicePermissions = servicePermissions;
    }

    /**
     * Which gesture selects files: a tap, a long press (after which taps select too), or none.
     */
    public FilePickerBuilder setSelectionStartMode(IFilePicker.SelectionStartMode mode) {
        mSelectionStartMode = mode;
        return this;
    }

    public FilePickerBuilder setViewTypeRoot(FilePickerSettings.ViewTypeRoot viewTypeRoot) {
        mViewTypeRoot = viewTypeRoot;
        return this;
    }

    public FilePickerBuilder setViewTypeFiles(FilePickerSettings.ViewTypeFiles viewTypeFiles) {
        mViewTypeFiles = viewTypeFiles;
        return this;
    }

    /**
     * Adds a provider that is asked first when an image fails to load; asked in the order added.
     */
    public FilePickerBuilder addBitmapInfoProvider(IBitmapInfoProvider provider) {
        mBitmapInfoProviders.add(provider);
        return this;
    }

    /**
     * Lets the picker select into the given selection (shared with other views) instead of a
     * selection of its own; the picker then leaves it alive when destroyed.
     */
    public FilePickerBuilder setFileSelection(IFileSelection selection) {
        mSelection = selection;
        return this;
    }

    public IFilePicker build() {
        return new FilePicker(this);
    }
}
