/*
 * Binds the shiny_filepicker layout: a ConstraintLayout root holding a ViewRaisedButtonBottomBar
 * and a RecyclerView of sources. bind looks up bottom_bar before sources_list and stops at the
 * first miss, so the exception names bottomBar whenever both are missing. Each inflate overload
 * ends in bind, which leaves the returned holder with both fields non-null.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.cewefotowelt.R;

public final class ShinyFilepickerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewRaisedButtonBottomBar bottomBar;

  @NonNull
  public final RecyclerView sourcesList;

  private ShinyFilepickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewRaisedButtonBottomBar bottomBar, @NonNull RecyclerView sourcesList) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.sourcesList = sourcesList;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShinyFilepickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a root with no parent: nothing is attached and no parent supplies layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShinyFilepickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the branch below so both overloads share one path into bind. That
    // branch needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.shiny_filepicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShinyFilepickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    String missingId;
    missingView: {
      missingId = "bottomBar";
      ViewRaisedButtonBottomBar bottomBar = rootView.findViewById(R.id.bottom_bar);
      if (bottomBar == null) {
        break missingView;
      }

      missingId = "sourcesList";
      RecyclerView sourcesList = rootView.findViewById(R.id.sources_list);
      if (sourcesList == null) {
        break missingView;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
      // even after both lookups succeed.
      return new ShinyFilepickerBinding((ConstraintLayout) rootView, bottomBar, sourcesList);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
