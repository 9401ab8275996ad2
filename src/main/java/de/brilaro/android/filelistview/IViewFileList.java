/*
 * Binds the generic view-list interface to plain views plus ViewImage2 and ViewVideo, and declares
 * five empty nested classes, one of them abstract.
 */
package de.brilaro.android.filelistview;

import android.view.View;

import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;

public interface IViewFileList<T> extends IGenViewFileList<T, View, View, View, ViewImage2, ViewVideo>
{
  class ViewTypeScrollListHorz {

  }

  abstract class ViewTypeSlideListHorz {

  }

  class ViewTypeGridVertFixedSize {

  }

  class ViewTypeGridHorzFixedSize {

  }

  class ViewTypeExperienceVert {

  }

}
