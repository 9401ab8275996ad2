package de.brilaro.cewe.applib.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

import java.io.File;
import java.io.IOException;

import std.datasource.VFS;
import std.datasource.implementations.DataSourceCache;

/**
 * The AppUpdateReceiver does the nessecary actions in AppSpecific code when the App is updated
 */
public class AppUpdateReceiver extends BroadcastReceiver {
	/**
	 * This list contains all migrating app class names.
	 * It is used to check if the currently running app has been migrated.
	 * The class names are used as strings since the check should be performed on runtime.
	 */
	protected static final String[] sMigratingApps = new String[]{
			"de.brilaro.cewe.cewefotowelt.ApplicationCeweFotowelt", //$NON-NLS-1$
			"de.brilaro.cardiety.ApplicationCardiety", //$NON-NLS-1$
			"de.brilaro.cewe.cewepure.ApplicationCewePure", //$NON-NLS-1$
	};

	@Override
	public void onReceive (final Context context, final Intent intent) {
		// Only the package-replaced broadcast, which the app receives after an update of itself,
		// triggers cleanup.
		if (!intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			return;
		}

		Log.d(AppUpdateReceiver.class, "Received MY_PACKAGE_REPLACED"); //$NON-NLS-1$

		// Apps whose application class is not in sMigratingApps skip both cleanup steps.
		if (!isMigratingApp(context)) {
			Log.d(AppUpdateReceiver.class, "Not a migrating app. Exiting"); //$NON-NLS-1$
			return;
		}

		// Both tasks are forked, so they may run concurrently, and onReceive returns before they
		// finish.
		clearCartAsNeeded(context);
		clearCacheAsNeeded(context);
	}

	/**
	 * Runs the given task in the background unless a marker file with the given id
	 * already exists; the marker is created after the task has run.
	 */
	boolean runOnce(final Context context, final String id, final Runnable runOnce) {
		// The marker name is the task id, kept in the app's internal files directory. If the task
		// throws, no marker is written and it runs again on the next update.
		final File marker = new File(context.getFilesDir(),id);
		if (marker.exists()) {
			return false;
		}

		Forked.forkRun(() -> {
			runOnce.run();

			try {
				marker.createNewFile();
			} catch (IOException e) {
				Log.e(AppUpdateReceiver.class, e);
			}
		});

		// True only means the task was scheduled, not that it completed.
		return true;
	}

	protected void clearCacheAsNeeded(final Context context) {
		// Renaming this id makes the cache clear run once more on every install.
		runOnce(context, "clear_cache.digizoom", ()-> {
			Log.d(AppUpdateReceiver.class, "Clearing cache");
			DataSourceCache.clear(VFS.getCache());

		});
	}

	protected void clearCartAsNeeded(final Context context) {
		runOnce(context, "cart_cleared.autotextsize", ()-> {
			Log.d(AppUpdateReceiver.class, "Clearing cart"); //$NON-NLS-1$
			try {
				final CWMCart cart = AbsApplicationCewe.getMCart(context);
				cart.clear();
				cart.commit();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Checks if the currently running app is listed in sMigratingApps
	 * and it is therefore migrated.
	 *
	 * @param context The context which is used to get the app instance.
	 *
	 * @return <code>true</code> if the currently running app is listed
	 *         in sMigratingApps otherwise <code>false</code>.
	 */
	protected boolean isMigratingApp(final Context context) {
		// The application object's class is checked, not the class of the given context.
		final Class<?> cls = context.getApplicationContext().getClass();

		for (final String appName : sMigratingApps) {
			if (isClass(cls, appName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the class {@code cls} has the type of {@code className}.
	 *
	 * @param cls The class which is tested.
	 * @param className The class name which is tested against.
	 *
	 * @return <code>true</code> if {@code cls} is of type of {@code className}.
	 */
	protected boolean isClass(final Class<?> cls, final String className) {
		try {
			final Class<?> checkCls = Class.forName(className);

			// Subclasses of a listed class also match. A name absent from this build gives false.
			return checkCls.isAssignableFrom(cls);
		} catch (final ClassNotFoundException ignored) {
			return false;
		}
	}
}
