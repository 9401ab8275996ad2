package de.brilaro.android.filelistview;

import android.view.View;

import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;

import std.Destroyable;

/**
 * A view presenting a file list. The type parameters fix the view classes used for each kind of
 * entry. Destroy it to release it.
 */
public interface IGenViewFileList<VT, RegularView extends View, DirectoryView extends View, LoadingPageView extends View, ImageView extends View, VideoView extends View>
    extends Destroyable
{
  View getView();

  void scrollTo(int position, int y);

  /**
   * listener, do not forget to unregister!
   *
   * @param listener listener to register
   * @return the given listener as confirmation
   */
  IDataSourceViewGetter.OnViewCreatedListener<RegularView, DirectoryView, LoadingPageView, ImageView, VideoView> registerListener(
      IDataSourceViewGetter.OnViewCreatedListener<RegularView, DirectoryView, LoadingPageView, ImageView, VideoView> listener);

}
