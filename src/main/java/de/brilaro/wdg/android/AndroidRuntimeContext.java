/*
 * Provides the Android runtime context: cache and private directories and the list of screens, all
 * taken from the Application passed to init. init must run before any getter, because each getter
 * calls check and throws until init has finished. init also installs a main-looper handler as the
 * default handler of HandlerFactory.
 */
package de.brilaro.wdg.android;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.brilaro.wdg.RuntimeContext;
import com.brilaro.wdg.Scalar;

import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.IHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidRuntimeContext extends RuntimeContext {

	private List<Screen> mScreens;
	private File mCacheDir;
	private File mPrivateDir;
	private Application mApp;
	private boolean mInit;

	/**
	 * Bound to the main looper, so work posted through this handler runs on the UI thread.
	 */
	private static class HandlerAndroid extends Handler implements IHandler {

		public HandlerAndroid(Looper mainLooper) {
			super(mainLooper);
		}
	}

	public void init(Application context) {
		HandlerFactory.getInstance().setDefaultHandler(
				new HandlerAndroid(Looper.getMainLooper()));

		mApp = context;
		// Prefers the external cache directory. It falls back to the internal one when the
		// external one is null or not writable.
		mCacheDir = mApp.getExternalCacheDir();
		if (mCacheDir == null || !mCacheDir.canWrite()) {
			mCacheDir = mApp.getCacheDir();
		}

		mPrivateDir = mApp.getFilesDir();

		DisplayMetrics metrix = mApp.getResources().getDisplayMetrics();
		mScreens = new ArrayList<Screen>();
		// Builds a single screen at index 0 from the display density and the width and height in
		// pixels. The list is then made read-only.
		mScreens.add(new Screen(0, metrix.density, Scalar.UnitLength.length(
				metrix.widthPixels, Scalar.UnitLength.Pixel), Scalar.UnitLength.length(
				metrix.heightPixels, Scalar.UnitLength.Pixel), false));

		mScreens = Collections.unmodifiableList(mScreens);
		// Set last, so that check keeps blocking the getters until every field is filled.
		mInit = true;
	}

	private void check() {
		if (!mInit) {
			throw new RuntimeException(
					"You are on Android. You must do something like: ((AndroidRuntimeContext)RuntimeContext.getInstance()).init((Application)getContext().getApplicationContext());");
		}
	}

	/**
	 * check does not guard this setter, and init overwrites mCacheDir, so a custom directory only
	 * lasts if it is set after init.
	 */
	public void setCacheDirectory(File cacheDirectory) {
		mCacheDir = cacheDirectory;
	}

	@Override
	public File getPrivateDirectory() {
		check();
		return mPrivateDir;
	}

	@Override
	public File getCacheDirectory() {
		check();
		return mCacheDir;
	}

	@Override
	public List<Screen> getScreens() {
		check();
		return mScreens;
	}

}
