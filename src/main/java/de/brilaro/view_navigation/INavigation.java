package de.brilaro.view_navigation;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

public interface INavigation {
	boolean backToLast(); // restore the last stack (or similar),
							// if possible an animation shall be performed

	void forwardTo(View view); // navigate to a different view context,
								// an animation shall be performed by default
								// (if possible)

	IViewBackstack backstack();

	/**
	 * Listeners are held only through weak references, so a caller must keep its own strong
	 * reference or the listener can be collected and stop receiving calls.
	 */
	void addNavigationTransitionListener(WeakReference<INavigationTransitionListener> listener);

	interface WithNavigationTransitionListeners {
		public void with(List<WeakReference<INavigationTransitionListener>> l);
	}

	interface INavigationTransitionListener {

		public void onStartTransition(View last, View current, boolean back,
				boolean interactive);

		public void onEndTransition(View last, View current, boolean back,
				boolean interactive);
	}
}
