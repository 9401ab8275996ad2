/*
 * Adapts an IFileList for list views. When preparation is enabled it keeps a cache array with one
 * slot for each entry in the leading run of loaded entries. On every list change it rebuilds that
 * array and hands a new job to ThreadUtils.switchThread together with the previous preparator.
 * That job prepares each slot in parallel through the view getter, then posts notifyDataSetChanged
 * to the main thread. getView takes the cached object, preparing it on demand if needed, and
 * passes it with the entry to the view getter.
 */
package de.brilaro.android.filelistview;

import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.model.IAdapterViewSize;
import de.brilaro.android.core.ui.mvw.model.MVAbsAdapter;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.filelist.IFileList;
import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.ArrayList;

import std.Destroyable;
import std.datasource.DTO;

class FileListAdapter extends MVAbsAdapter implements IAdapterViewSize, Destroyable
{
  /**
   * All preparation threads run in this group so destroy can interrupt them together.
   */
  private ThreadGroup       mThreads     = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), toString());

  private Thread            mPreparator;

  private final IFileList      mFileList;

  private final IDataSourceViewGetter mViewGetter;

  /**
   * Null when preparation is disabled; otherwise each change replaces the whole array, and running
   * jobs keep the array they started with.
   */
  private ArrayList<PreparedObject> mPreparedObjects;

  private final boolean     mPrepareViewsEnabled;

  private final ISourceManager.OnErrFixedListener mOnErrFixedListenerListener;

  private static class PreparedObject
  {
    Object reference;
  }

  FileListAdapter(final IFileList fileList,
                  final IDataSourceViewGetter dataSourceViewGetter,
                  final boolean prepareViewsEnabled)
  {
    Runtime.getRuntime().availableProcessors();

    this.mFileList = fileList;
    this.mViewGetter = dataSourceViewGetter;

    this.mPrepareViewsEnabled = prepareViewsEnabled;

    if (mPrepareViewsEnabled)
    {
      this.mPreparedObjects = new ArrayList<PreparedObject>();
    }
    else
    {
      this.mPreparedObjects = null;
    }

    // Any fixed data-source error invalidates the whole data set.
    mOnErrFixedListenerListener = (id, dto, err) -> notifyDataSetInvalidated();
    SourceManager.get().registerOnDSErrFixed(mOnErrFixedListenerListener);

    // Prepares the entries already loaded. The listener below repeats this for every batch the
    // list reports. Both under the list's lock, under which it reports, so no batch that ends
    // between them goes unseen.
    synchronized (fileList)
    {
      onPrepareObjects(fileList);

      this.mFileList.registerListener(() -> onPrepareObjects(fileList));
    }
  }

  private void onPrepareObjects(final IFileList fileList) {
    try {
      if (mPrepareViewsEnabled)
      {
        this.mPreparedObjects = prepareEntriesArray(fileList);
        this.mPreparator = ThreadUtils.switchThread(mThreads, mPreparator, () -> {
          try {
            prepareEntriesSync(fileList);
            Interrupt.check();
            // Refreshes only after every slot is prepared and no interrupt is pending; an
            // interrupted run ends without refreshing.
            main.run(() -> notifyDataSetChanged());
          } catch(final InterruptedException e) {
            // this is fine
          }
        });
      }
    } catch(final InterruptedException e) {
      // this is fine
    }
  }

  /**
   * Static, so every adapter uses the processor count as its limit for parallel preparation jobs.
   */
  private static final int sMaxPrepareThreads = Runtime.getRuntime().availableProcessors();

  @Override
  public int getCount()
  {
    // With preparation on, entries past the first unloaded slot stay hidden until the next
    // rebuild: if slots 0 to 4 are loaded, 5 is not, and 6 is, the count is 5.
    if (mPreparedObjects != null)
    {
      return mPreparedObjects.size();
    }

    return mFileList.getCount();
  }

  @Override
  public DTOContainer getItem(final int pos)
  {
    return mFileList.getDTO(pos);
  }

  @Override
  public long getItemId(final int pos)
  {
    return pos;
  }

  @Override
  public View getView(final int pos, final View convertView, final ViewGroup parent)
  {
    return getView(pos, convertView, parent, false);
  }

  @Override
  public View getSize(final int pos, final View convertView, final ViewGroup parent)
  {
    return getView(pos, convertView, parent, true);
  }

  @Override
  public int getItemViewType(final int position)
  {
    return 0;
  }

  @Override
  public int getViewTypeCount()
  {
    return 1;
  }

  private static ArrayList<PreparedObject> prepareEntriesArray(final IFileList fileList) throws InterruptedException {
    // The total count only sets the capacity; the real size is the leading run of ready entries.
    final ArrayList<PreparedObject> preparedObjects = new ArrayList<>(fileList.getCount());
    int i = 0;
    // Stops at the first entry that is not ready, which also covers the end of the list.
    while(true) {
      Interrupt.check();
      if (fileList.isEntryReady(i)) {
        preparedObjects.add(new PreparedObject());
        i++;
      } else {
        break;
      }
    }
    return preparedObjects;
  }

  private void prepareEntriesSync(final IFileList fileList) throws InterruptedException {
    // A local copy, so a concurrent rebuild cannot swap the array these jobs index.
    final ArrayList<PreparedObject> preparedObjects = this.mPreparedObjects;
    if (preparedObjects == null) {
      return;
    }
    ArrayList<Forked.Job> jobs = new ArrayList<Forked.Job>(preparedObjects.size());
    for(int i = 0; i < preparedObjects.size(); i++) {
      final int index = i;
      jobs.add(() -> prepareObjectIfNeeded(preparedObjects, index));
    }
    Forked.forked(jobs, sMaxPrepareThreads);
  }

  private Object prepareObjectRaw(final int pos) {
    // An entry without a DTO prepares to null.
    final DTO dto = mFileList.getDTO(pos).getDto().asNullable();
    if (dto == null) {
      return null;
    }
    return mViewGetter.prepareImageObject(pos, dto);
  }

  private Object prepareObjectIfNeeded(final ArrayList<PreparedObject> preparedObjects, int pos) {
    if (preparedObjects != null) {
      final PreparedObject object;
      // The array lock is held only for the lookup; the per-slot lock below prepares each slot
      // once while other slots proceed in parallel.
      synchronized(preparedObjects) {
        object = preparedObjects.get(pos);
      }

      synchronized(object) {
        // Null means not yet prepared, so an entry whose preparation yields null is prepared again
        // on every request.
        if (object.reference == null) {
          object.reference = prepareObjectRaw(pos);
        }
        return object.reference;
      }
    } else {
      // With the cache disabled, the object is prepared on every call.
      return prepareObjectRaw(pos);
    }
  }

  /**
   * <p> If object is in preparedObjects cache, then the object is returned. If
   * not, then it is prepared first and kept in the cache.
   *
   * @param position position of object
   *
   * @return prepared image object
   */
  private Object getPreparedObject(final int position)
  {
    return prepareObjectIfNeeded(mPreparedObjects, position);
  }

  /**
   * getSize passes true for sizeOnly, and getView passes false.
   */
  public View getView(final int position, final View convertView, final ViewGroup parent, final boolean sizeOnly)
  {
    final Object preparedObject = getPreparedObject(position);
    return mViewGetter.getViewImage(position, getItem(position), convertView, parent, sizeOnly, preparedObject);
  }

  @Override
  public void destroy()
  {
    // Preparation threads swallow the resulting InterruptedException.
    mThreads.interrupt();
    // Removes every listener from the list, not just this adapter's.
    mFileList.clearListener();
    SM.get().unregisterListener(mOnErrFixedListenerListener);
  }
}
