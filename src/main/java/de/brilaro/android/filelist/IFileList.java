/*
 * A read contract for a list whose entries may still be loading, with a listener for changes.
 */
package de.brilaro.android.filelist;

import de.brilaro.android.filepicker.DTOContainer;

public interface IFileList {

	int getCount();

	DTOContainer getDTO(int pos);

	boolean isEntryReady(int pos);

	FileListListener registerListener(FileListListener fileListListener);

	void clearListener();

	public interface FileListListener {
		void onListChanged();
	}
}
