/*
 * Loads one bitmap at a time for an owner and reports the load to a BitmapResultLifecycleCallback.
 * Public calls post work to the post executor, which is the main executor when create is used.
 * That work queues Actions on a list that a worker thread in a shared thread group drains, and the
 * worker posts results back. As a result, mCurrentBitmap, mPending and mCurrentGeneration are
 * mostly changed inside posted tasks. Every load, cancel and destroy takes a new number from a
 * global counter as the current generation, and a decode result is applied only if its generation
 * is still current. The decoding itself goes through a shared priority queue keyed by generation.
 */
package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.IBitmap;

import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Err;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Interruptible;
import std.concurrent.TaskWithProgress;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public final class AsyncBitmap implements Destroyable {

	public interface BitmapResultLifecycleCallback {

		void onLoadStart();

		void onLoadComplete(BitmapLookAndFeel.AdvancedBitmapResult result, Optional<?> userData);

		void onDestroy();
	}

	/**
	 * Shared by all instances, so generations are unique across the process and can key jobs in
	 * the shared queue.
	 */
	private static final AtomicInteger GLOBAL_IDS = new AtomicInteger();

	private static final AsyncBitmapPriorityQueue sQueue = new AsyncBitmapPriorityQueue();

	private static interface Action extends Runnable {

	}

	private final BitmapResultLifecycleCallback mCallback;

	private final Executor mPostExecutor;

	private Executor mDefaultExecutor;

	private final List<Interruptible> mPending;

	private boolean mDestroyed;

	/**
	 * A load's result is applied only while this still equals that load's generation.
	 */
	private int mCurrentGeneration;

	private BitmapJob mCurrentJob;

	private IBitmap mCurrentBitmap;
	private AtomicBoolean mEndThread = new AtomicBoolean( false );

	/**
	 * Cleared by the worker when it finds no action after waiting; addAction then forks a new
	 * worker.
	 */
	private AtomicBoolean mThreadRunning = new AtomicBoolean( false );

	private final LinkedList<Action> mActions;

	private static ThreadGroup sThreads = new ThreadGroup( ThreadUtils.getUppermostThreadGroup(), "asyncBitmap" );

	private void post( Runnable runnable ){
		mPostExecutor.submit( runnable );
	}

	public static AsyncBitmap create( BitmapResultLifecycleCallback callback ){
		return create( Exec.inMain(), callback );
	}

	private static AsyncBitmap create( Executor postExecutor, BitmapResultLifecycleCallback callback ){
		return new AsyncBitmap( callback, postExecutor );
	}

	private AsyncBitmap( BitmapResultLifecycleCallback callback, Executor postExecutor ){
		this.mCallback = callback;
		this.mPostExecutor = postExecutor;
		this.mDefaultExecutor = Exec.inLimitedBackground();
		mPending = new ArrayList<>();
		mActions = new LinkedList<>();
	}

	/**
	 * Called only from addAction with mActions locked, and the worker clears the flag under the
	 * same lock, so the check and the fork cannot interleave with a worker exiting.
	 */
	private void spawnWorker(){
		if(!mThreadRunning.get()) {
			mThreadRunning.set( true );
			Forked.forkInto( sThreads, new MyRunnable( mEndThread, mActions, mThreadRunning ) );
		}
	}

	private void addAction( Action action ){
		synchronized (mActions) {
			mActions.add( action );
			// Wakes a worker that is inside the short wait in getAction.
			mActions.notifyAll();
			if(!mThreadRunning.get()) {
				spawnWorker();
			}
		}
	}

	public synchronized void load( DataSourcePool src, final Id bmpId, final BitmapLookAndFeel<?> lookAndFeel, final
	Optional<?> userData ){
		// A pool without a cache is replaced by one created from it with the shared VFS cache;
		// this overload always uses StandardBitmapLoader.EXACT.
		if(!src.getCache().isPresent()) {
			src = DataSourcePool.create( src );
			src.setCache( VFS.getCache() );
		}
		load( src, bmpId, lookAndFeel, StandardBitmapLoader.EXACT, userData );
	}

	public synchronized void load( DataSourcePool src, final Id bmpId, final BitmapLookAndFeel<?> lookAndFeel, final BitmapLookAndFeel.BitmapLoader loader,
										  final Optional<?> userData ){
		loadInternal( src, bmpId, lookAndFeel, loader, userData );
	}

	private synchronized void loadInternal( final DataSourcePool src, final Id bmpId, final BitmapLookAndFeel<?> lookAndFeel,
											final BitmapLookAndFeel.BitmapLoader loader,
											final Optional<?> userData ){
		post( () -> {
			if(mDestroyed) {
				return;// Do nothing..., its gone
			}

			// The generation is taken on the post executor, where cancel and destroy also change
			// it.
			final int generation = mCurrentGeneration = GLOBAL_IDS
					.incrementAndGet();

			// The start action posts back, so onLoadStart and the release of the previous bitmap
			// run on the post executor.
			addAction( () -> post( () -> {
				mCallback.onLoadStart();

				// destroy old pending
				final IBitmap oldBitmap = mCurrentBitmap;
				mCurrentBitmap = null;
				if(oldBitmap != null) {
					post( oldBitmap::destroy );
				}
				mCurrentJob = null;
			} ) );

			// Runs on the worker and blocks in task.await, so this instance's later actions wait
			// until the decode finishes or is interrupted.
			addAction( () -> {
				AsyncBitmapPriorityQueue.DecoderJob job = sQueue.add( generation, src, bmpId, lookAndFeel, loader );

				// wait for the decoder job in the worker thread; pending jobs are interrupted on the post executor
				final TaskWithProgress<BitmapLookAndFeel.AdvancedBitmapResult, Float> task = job.createTask();
				// Interrupts jobs from earlier loads and records this one, so a later cancel or
				// load can interrupt it.
				post( () -> {
					for(Interruptible i : mPending) {
						i.interrupt();
					}
					mPending.clear();
					mPending.add( job );
					mCurrentJob = new BitmapJob( src, bmpId, lookAndFeel, loader, userData, task );
				} );
				Result<BitmapLookAndFeel.AdvancedBitmapResult, ? extends Err> result = task.await();

				post( () -> {
					// Relies on the start action having already cleared mCurrentBitmap, and treats
					// a held bitmap as a broken invariant.
					if(mCurrentBitmap != null) {
						throw new Panic();
					}

					// Example: this load gets generation 5, and then cancel moves the current
					// generation to 6. Because 5 != 6, the callback receives cancelled.
					if(generation != mCurrentGeneration) {
						mCallback.onLoadComplete( BitmapLookAndFeel.AdvancedBitmapResult.cancelled(), userData );
						// outdated result: release its bitmap immediately
						if(result.isOk() && result.get().getBitmap().isPresent()) {
							result.get().getBitmap().get().destroy();
						}
					}
					else {
						if(result.hasErr()) {
							mCallback.onLoadComplete( BitmapLookAndFeel.AdvancedBitmapResult
									.failed( new DecErr( DecErrType.Executor, result.getErr() ) ), userData );
						}
						else {
							mCallback.onLoadComplete( result.get(), userData );
							// The result may carry no bitmap, and in that case mCurrentBitmap
							// stays null.
							mCurrentBitmap = result.get().getBitmap().asNullable();
						}
						// Clears the list so a later cancel does not interrupt a job that has
						// already finished.
						mPending.clear();
					}
				} );
			} );
		} );
	}

	public void setDebugTag( final String tag ){

	}

	@Override
	public void destroy(){
		destroy( false );
	}

	/**
	 * With ignoreRemaining true, onDestroy is not called and the current bitmap is not released;
	 * only the worker is stopped.
	 */
	public synchronized void destroy( boolean ignoreRemaining ){
		if(mDestroyed) {
			return;
		}

		// Checked again because two destroy calls can both post before either runs.
		post( () -> {
			synchronized (this) {
				if(mDestroyed) {
					return;
				}
				mDestroyed = true;
			}

			mCurrentGeneration = GLOBAL_IDS.incrementAndGet();

			for(Interruptible i : mPending) {
				i.interrupt();
			}
			mPending.clear();

			addAction( () -> {
				if(!ignoreRemaining) {
					post( () -> {
						mCallback.onDestroy();
						final IBitmap oldBitmap = mCurrentBitmap;
						if(oldBitmap != null) {
							oldBitmap.destroy();
							mCurrentBitmap = null;
						}
					} );
				}
				// The worker checks this flag before taking each action, so it stops after this
				// action.
				mEndThread.set( true );
			} );
		} );
	}

	public synchronized void cancel(){
		post( () -> {
			// Any result still in flight will now see a stale generation and be reported as
			// cancelled; the worker keeps running.
			mCurrentGeneration = GLOBAL_IDS.incrementAndGet();
			for(Interruptible i : mPending) {
				i.interrupt();
			}
			mPending.clear();
		} );
	}

	public synchronized void onResume(){
		// mCurrentJob is set only after the decode job is queued, so nothing is reprioritized
		// before a job exists.
		if(mCurrentJob != null) {
			sQueue.prioritize( mCurrentGeneration, AsyncBitmapPriorityQueue.Priority.Highest );
		}
	}

	public synchronized void onPause(){
		if(mCurrentJob != null) {
			sQueue.prioritize( mCurrentGeneration, AsyncBitmapPriorityQueue.Priority.Lowest );
		}
	}

	@Override
	protected synchronized void finalize() throws Throwable {
		try {
			if(!mDestroyed) {
				destroy( true );
			}
		}
		finally {
			super.finalize();
		}
	}

	private static class MyRunnable implements Runnable {

		AtomicBoolean mEndThread;
		List<Action> mActions;
		AtomicBoolean mRunning;

		MyRunnable( AtomicBoolean endThread, List<Action> actions, AtomicBoolean running ){
			this.mEndThread = endThread;
			this.mActions = actions;
			this.mRunning = running;
		}

		/**
		 * The 1 ms wait is the worker's idle timeout; an InterruptedException thrown here means
		 * the list is empty and the worker should exit.
		 */
		private Action getAction() throws InterruptedException {
			synchronized (mActions) {
				if(mActions.size() == 0) {
					mActions.wait( 1l );
				}
				if(mActions.size() == 0) {
					throw new InterruptedException();
				}
				return mActions.remove( 0 );
			}
		}

		@Override
		public void run(){
			while(!mEndThread.get()) {
				try {
					Runnable action;
					synchronized (mActions) {
						try {
							action = getAction();
						}
						catch (InterruptedException e) {
							mRunning.set( false );
							return;
						}
					}
					// Runs outside the mActions lock, so addAction can queue new actions while
					// this one blocks on a decode.
					action.run();
				}
				catch (Throwable e) {
					// An action that throws is logged, and the loop goes on to the next action.
					LoggerFactory.getLogger( MyRunnable.class ).error( "failed to run action ", e );
				}
			}
		}
	}

	private static class BitmapJob {

		BitmapJob( DataSourcePool pool, Id id, BitmapLookAndFeel<?> lookAndFeel, BitmapLookAndFeel.BitmapLoader
				loader, Optional<?> userData, TaskWithProgress<BitmapLookAndFeel.AdvancedBitmapResult, Float> task ){
		}
	}
}
