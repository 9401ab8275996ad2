/*
 * Holds the toolbar and the redirect web view of a layout whose root is a LinearLayout, looked up
 * once so callers get typed references. inflate builds the tree and forwards its root to bind,
 * which checks both views and throws if either is absent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.RedirectStaticWebView;

public final class Oauth2AuthorizeWebviewActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RedirectStaticWebView webView;

  private Oauth2AuthorizeWebviewActivityBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar toolbar, @NonNull RedirectStaticWebView webView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Oauth2AuthorizeWebviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Oauth2AuthorizeWebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value the new layout root rather than the parent;
    // the parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.oauth2_authorize_webview_activity, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Oauth2AuthorizeWebviewActivityBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names the view whose search failed.
    String missingId;
    missingId: {
      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      missingId = "webView";
      RedirectStaticWebView webView = rootView.findViewById(R.id.web_view);
      if (webView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new Oauth2AuthorizeWebviewActivityBinding((LinearLayout) rootView, toolbar, webView);
    }
    // The toolbar is checked first, so a root missing both views reports "toolbar".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
