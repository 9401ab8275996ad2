/*
 * Binds the navigation_drawer layout: a DrawerLayout root, a LayoutFrame for content, a ListView
 * for the left drawer, and a DrawerLayout found by ID drawer_layout. bind checks these three IDs
 * in that order and throws a NullPointerException naming the first one absent, so the constructor
 * only ever sees non-null views. Callers either inflate through the overloads or bind a view they
 * inflated themselves.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.cewe.cewefotowelt.R;

public final class NavigationDrawerBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final LayoutFrame contentFrame;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ListView leftDrawer;

  private NavigationDrawerBinding(@NonNull DrawerLayout rootView,
      @NonNull LayoutFrame contentFrame, @NonNull DrawerLayout drawerLayout,
      @NonNull ListView leftDrawer) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view; the branch below does. A true flag with a null parent
    // therefore ends in a NullPointerException from addView.
    View root = inflater.inflate(R.layout.navigation_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationDrawerBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    String missingId;
    missingView: {
      missingId = "contentFrame";
      LayoutFrame contentFrame = rootView.findViewById(R.id.content_frame);
      if (contentFrame == null) {
        break missingView;
      }

      missingId = "drawerLayout";
      // Because findViewById includes the view it is called on, this lookup returns the root
      // itself when the root has this ID. In that case drawerLayout and getRoot are the same
      // object.
      DrawerLayout drawerLayout = rootView.findViewById(R.id.drawer_layout);
      if (drawerLayout == null) {
        break missingView;
      }

      missingId = "leftDrawer";
      ListView leftDrawer = rootView.findViewById(R.id.left_drawer);
      if (leftDrawer == null) {
        break missingView;
      }

      return new NavigationDrawerBinding((DrawerLayout) rootView, contentFrame, drawerLayout, leftDrawer);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
