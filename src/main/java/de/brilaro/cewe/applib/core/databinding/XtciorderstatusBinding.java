/*
 * Binds the order-status screen: a header with image, title and subtitle, a body title and
 * subtitle, a TableLayout of positions, an action text view, a scroll view and a swipe-refresh
 * container. Both inflate overloads build the tree and pass it to bind. bind resolves all ten
 * children in declaration order and throws on the first one missing. xosBodyPositions is a
 * TableLayout, the container type that suits the TableRow root produced by
 * XtciorderstatusPositionBinding. The binding itself adds no rows and sets no text.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class XtciorderstatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as an AppCompatTextView rather than a Button, so any click handling has to be
   * attached by the caller.
   */
  @NonNull
  public final AppCompatTextView xosActionButton;

  /**
   * Starts with whatever rows the layout defines. Nothing in this binding adds or removes rows.
   */
  @NonNull
  public final TableLayout xosBodyPositions;

  @NonNull
  public final AppCompatTextView xosBodySubtitle;

  @NonNull
  public final AppCompatTextView xosBodyTitle;

  @NonNull
  public final LinearLayout xosHeader;

  @NonNull
  public final AppCompatImageView xosHeaderImage;

  @NonNull
  public final AppCompatTextView xosHeaderSubtitle;

  @NonNull
  public final AppCompatTextView xosHeaderTitle;

  @NonNull
  public final ScrollView xosScroll;

  /**
   * This class only holds the reference. Registering a refresh listener and stopping the spinner
   * happen outside it.
   */
  @NonNull
  public final SwipeRefreshLayout xosSwipeRefresh;

  /**
   * Private, and reached only from bind after all ten lookups have succeeded.
   */
  private XtciorderstatusBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView xosActionButton, @NonNull TableLayout xosBodyPositions,
      @NonNull AppCompatTextView xosBodySubtitle, @NonNull AppCompatTextView xosBodyTitle,
      @NonNull LinearLayout xosHeader, @NonNull AppCompatImageView xosHeaderImage,
      @NonNull AppCompatTextView xosHeaderSubtitle, @NonNull AppCompatTextView xosHeaderTitle,
      @NonNull ScrollView xosScroll, @NonNull SwipeRefreshLayout xosSwipeRefresh) {
    this.rootView = rootView;
    this.xosActionButton = xosActionButton;
    this.xosBodyPositions = xosBodyPositions;
    this.xosBodySubtitle = xosBodySubtitle;
    this.xosBodyTitle = xosBodyTitle;
    this.xosHeader = xosHeader;
    this.xosHeaderImage = xosHeaderImage;
    this.xosHeaderSubtitle = xosHeaderSubtitle;
    this.xosHeaderTitle = xosHeaderTitle;
    this.xosScroll = xosScroll;
    this.xosSwipeRefresh = xosSwipeRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XtciorderstatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XtciorderstatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the root's layout params here. Attaching happens below and
    // needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.xtciorderstatus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XtciorderstatusBinding bind(@NonNull View rootView) {
    // missingId is reassigned before each of the ten lookups, so the break leaves it naming the
    // view that failed. For example, if the first four resolve and xosHeader does not, the message
    // ends in "xosHeader" and the five lookups after it are skipped.
    String missingId;
    missingId: {
      missingId = "xosActionButton";
      AppCompatTextView xosActionButton = rootView.findViewById(R.id.xos_action_button);
      if (xosActionButton == null) {
        break missingId;
      }

      missingId = "xosBodyPositions";
      TableLayout xosBodyPositions = rootView.findViewById(R.id.xos_body_positions);
      if (xosBodyPositions == null) {
        break missingId;
      }

      missingId = "xosBodySubtitle";
      AppCompatTextView xosBodySubtitle = rootView.findViewById(R.id.xos_body_subtitle);
      if (xosBodySubtitle == null) {
        break missingId;
      }

      missingId = "xosBodyTitle";
      AppCompatTextView xosBodyTitle = rootView.findViewById(R.id.xos_body_title);
      if (xosBodyTitle == null) {
        break missingId;
      }

      missingId = "xosHeader";
      LinearLayout xosHeader = rootView.findViewById(R.id.xos_header);
      if (xosHeader == null) {
        break missingId;
      }

      missingId = "xosHeaderImage";
      AppCompatImageView xosHeaderImage = rootView.findViewById(R.id.xos_header_image);
      if (xosHeaderImage == null) {
        break missingId;
      }

      missingId = "xosHeaderSubtitle";
      AppCompatTextView xosHeaderSubtitle = rootView.findViewById(R.id.xos_header_subtitle);
      if (xosHeaderSubtitle == null) {
        break missingId;
      }

      missingId = "xosHeaderTitle";
      AppCompatTextView xosHeaderTitle = rootView.findViewById(R.id.xos_header_title);
      if (xosHeaderTitle == null) {
        break missingId;
      }

      missingId = "xosScroll";
      ScrollView xosScroll = rootView.findViewById(R.id.xos_scroll);
      if (xosScroll == null) {
        break missingId;
      }

      missingId = "xosSwipeRefresh";
      SwipeRefreshLayout xosSwipeRefresh = rootView.findViewById(R.id.xos_swipe_refresh);
      if (xosSwipeRefresh == null) {
        break missingId;
      }

      // Throws ClassCastException if the root of the tree is not a LinearLayout.
      return new XtciorderstatusBinding((LinearLayout) rootView, xosActionButton, xosBodyPositions,
          xosBodySubtitle, xosBodyTitle, xosHeader, xosHeaderImage, xosHeaderSubtitle,
          xosHeaderTitle, xosScroll, xosSwipeRefresh);
    }
    // Throwing instead of returning a partly filled binding keeps every public field non-null for
    // callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
