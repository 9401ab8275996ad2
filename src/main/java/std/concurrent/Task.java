package std.concurrent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import std.Callable;
import std.Err;
import std.Function;
import std.Lang;
import std.None;
import std.Result;

/**
 * Class representing the execution of some calculation.
 * <p>
 * A task can be created by an executor and return an results in the future.
 *
 * @param <Value> type of the value that the task results in.
 */
@SuppressWarnings("unchecked")
public class Task<Value> implements Interruptible {

    /**
     * Completed by calling set instead of by running a function; the placeholder callable
     * returning null only satisfies the constructor.
     */
    public static class SettableTask<Value> extends Task<Value> {

        SettableTask() {
            super(() -> null);
        }
        
        public static <T> SettableTask<T> create() {
        	return new SettableTask<T>();
        }
        
        /**
         * Only the first completion counts, because FutureTask ignores set once the future is done
         * or cancelled; completing it runs the registered callbacks.
         */
        public void set(Result<Value, AsyncErr> res) {
        	mFuture.set(res);
        }
        
    }

    /**
     * Callable behind every continuation task: it reads the source task's outcome and turns each
     * way that task can end into a Result with an AsyncErr before passing it to the user function.
     */
    private static final class DoneFunction<NewRes, Value> implements Callable<Result<NewRes, ? extends Err<?>>> {

        private Function<Result<NewRes, ? extends Err<?>>, Result<Value, AsyncErr>> mFunc;
        private Task<Value> mSourceTask;

        void init(Task<Value> source, Function<Result<NewRes, ? extends Err<?>>, Result<Value, AsyncErr>> func) {
            mFunc = func;
            mSourceTask = source;
        }

        @Override
        public Result<NewRes, ? extends Err<?>> call() {
            final Function func = mFunc;
            final Task<Value> sourceTask = mSourceTask;
            if (func == null || sourceTask == null) {
                return (Result) func.apply(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, "function has been discarded")));
            }
            Result prevResult;
            try {
                prevResult = sourceTask.mFuture.get();
                if (prevResult == null) { // should never happen, but when it does anyways, something went terribly wrong
                    prevResult = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "the task returned null, which is not allowed"));
                }
                // Errors of other types are wrapped as Failed so the function always receives an
                // AsyncErr as the error.
                if (prevResult.hasErr() && !(prevResult.getErr() instanceof AsyncErr)) {
                    prevResult = AsyncErr.failed(prevResult.getErr());
                }
            }
            catch (InterruptedException e) {
                // An interrupt of the thread running this continuation ends it at once, without
                // calling the function.
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
            }
            catch (ExecutionException e) {
                // A cancellation that surfaces as the cause counts as Ignored rather than Failed.
                if (e.getCause() instanceof CancellationException) {
                    prevResult = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, e));
                } else {
                    prevResult = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e.getCause()));
                }
            }
            catch (CancellationException e) {
                // get throws this when the source was cancelled, for example through interrupt().
                prevResult = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, e));
            }
            catch (Throwable e) {
                // Anything else raised while reading the source result is reported as Failed.
                prevResult = Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
            }

            return (Result) func.apply(prevResult);
        }
    }

    /**
     * Creates a task that is already completed with the given result.
     * <p>
     * Errors that are not {@link AsyncErr}s are wrapped into a failed {@link AsyncErr}.
     *
     * @param result The result the task is completed with
     * @param <Value> Value type of the result.
     * @return Completed task holding the given result.
     */
    public static <Value> Task<Value> create(Result<? extends Value, ?> result) {
        final SettableTask<Value> instance = SettableTask.create();
        if (result.isOk()) {
            Result.castOk(result);
            // An Ok result carries no error, so the double cast only retypes its unused error
            // parameter.
            instance.set((Result<Value, AsyncErr>) (Result) result);
        }
        else if (result.getErr() instanceof AsyncErr) {
            // Already an AsyncErr, so it is stored unchanged.
            instance.set((Result<Value, AsyncErr>) (Result) result);
        }
        else {
            instance.set(AsyncErr.failed(result.getErr()));
        }

        return instance;
    }

    /**
     * Run a the given function and waits for the result asynchronously.
     *
     * @param executor The executor to run the task with.
     * @param func The calculation done asynchronously; an error that is no {@link AsyncErr}
     *             reaches the task's users as the cause of a failed one.
     * @param <Value> The type of the task's value if successful.
     * @return Task object that contains the future result.
     */
    public static <Value> Task<Value> create(Executor executor, Callable<? extends Result<? extends Value, ?>> func) {
        Task<Value> instance = new Task<>((Callable) func);
        final Result<None, AsyncErr> submitRes = executor.submit(instance.getFuture());
        // If the executor refuses the future, the task completes exceptionally with the submit
        // error, so await and continuations still finish instead of waiting forever.
        if (submitRes.hasErr()) {
            instance.getFuture().setException(submitRes.getErr().asException());
        }

        return instance;
    }

    /**
     * Log and error message to the console when the tasks results in an error.
     *
     * @return This
     */
    public Task<Value> logErr() {
        // Only prints; the continuation task returned by whenDone is not kept.
        whenDone(Exec.inMain(), r -> {
            if (r.hasErr()) {
                r.getErr().print();
            }
            return Result.none();
        });
        return this;
    }

    /**
     * @deprecated Use {@link #logErr()} instead
     * @return this
     */
    @Deprecated
    public Task<Value> printOnError() {
        return logErr();
    }

    /**
     * Waits for the result of the task.
     * <p>
     * If the task is still pending, then the caller is blocked until the task is done. Once completed, the caller
     * continues its own execution with the task's result.
     *
     * @return The result of the task's execution.
     */
    public Result<Value, AsyncErr> await() {
        try {
            return mFuture.get().flatMapErr(AsyncErr::failed);
        }
        catch (final InterruptedException | CancellationException e) {
            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted,
                                    "await has been interrupted - the Task may still be pending", e));
        }
        catch (final ExecutionException e) {
            // This also covers a task whose submission was refused, since that completes it
            // through setException.
            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "the execution failed", e.getCause()));
        }
    }

    /**
     * Assert that the task's result is Ok. Otherwise an exception will be thrown.
     *
     * @return this
     */
    public Task<Value> assertOk() {
        // Captured now on the calling thread, because the callback runs later on the main
        // executor, where the caller's stack is gone.
        final String cs = Lang.getCallStack();
        whenDone(Exec.inMain(), res -> {
            if (res.hasErr()) {
                Lang.println("assertion violated: ");
                Lang.println(cs);
                res.getErr().print();
                // The failing assertion is run as a separate job on the main executor, so whatever
                // it raises happens there and not inside this callback.
                Exec.inMain().submit(res::assertOk);
            }
            return Result.none();
        });
        return this;
    }

    /**
     * Calculates a function from the given results.
     * <p>
     * The function is submitted once all given tasks are done.
     *
     * @param executor Executor used to calculated the function.
     * @param func Function that the result are changed with.
     * @param futures Results for the given function
     * @param <Value> Type of the value the returned {@link Task} holds, as the caller takes it.
     * @return New task with the result calculated from the function.
     */
    public static <Value> Task<Value> withAll(Executor executor,
                                              Function<? extends Result<?, ?>,
                                              List<Result<?, AsyncErr>>> func,
                                              Task<?>... futures)
    {
        final int numTasks = futures.length;
        // Each input writes its own slot, so the function sees results in the order of the given
        // tasks, whatever order they finish in. Arrays.asList is a view over this array, so it
        // shows the filled slots.
        final Result[] results = new Result[numTasks];
        final Task<Value> result = new Task(() -> func.apply(Arrays.asList(results)));
        // With no inputs no callback would ever submit the function, so it is submitted at once
        // with an empty list.
        if (futures.length == 0) {
            final Result<None, AsyncErr> submitRes = executor.submit(result.getFuture());
            if (submitRes.hasErr()) {
                result.getFuture().setException(submitRes.getErr().asException());
            }
            return result;
        }

        // Only the callback that raises the count to futures.length submits, so the function runs
        // once, after every slot is written. The atomic increment orders each slot write before
        // the final count is seen.
        final AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < futures.length; ++i) {
            final int index = i;
            futures[i].whenDone(Exec.blocking(), res -> {
                results[index] = res;
                if (done.incrementAndGet() == futures.length) {
                    final Result<None, AsyncErr> submitRes = executor.submit(result.getFuture());
                    if (submitRes.hasErr()) {
                        result.getFuture().setException(submitRes.getErr().asException());
                    }
                }
                return Result.none();
            });
        }
        return result;
    }

    /**
     * Internal only constuctor. Use {@link #create} factory method instead.
     *
     * @param func Callable to run when executing the task.
     */
    Task(final Callable<Result<Value, ? extends Err<?>>> func) {
        mFuture = new InternalFutureTask<>(func);
    }

    @Override
    public void interrupt() {
        // cancel(true) interrupts a running function and marks the future cancelled, which still
        // triggers done() and the callbacks.
        mFuture.cancel(true);
    }

    Task<Value>.InternalFutureTask<Result<Value, ? extends Err<?>>> getFuture() {
        return mFuture;
    }

    /**
     * Run a function asynchronously when the task is done.
     * <p>
     * The function can transform the type and result of the task into another type and result.
     *
     * @param executor The executor the function is run in.
     * @param func The function to run when the task is done.
     * @param <NewRes> Expected type of the task's result the function returns.
     * @return A new task with the transformed result type.
     */
    public <NewRes> Task<NewRes> whenDone(Executor executor, final Function<Result<NewRes, ? extends Err<?>>, Result<Value, AsyncErr>> func) {
        final DoneFunction<NewRes, Value> doneFunc = new DoneFunction<>();
        final Task<NewRes> nextTask = new Task<>(doneFunc);
        // The callable is initialised before the continuation is registered, so it is complete
        // even if the callback starts right away.
        doneFunc.init(this, func);
        mFuture.addCallbackTask(executor, nextTask);
        return nextTask;
    }

    /**
     * Invoke the given function whenever the task is done and return a new task.
     * <p>
     * The returned task will be completed as soon as the task returned by the given function
     * is completed.
     * <p>
     * The complete errors will be rethrown by the resulting task.
     * @param executor The executor to calculate the final errors with.
     * @param func The function calculating the next task
     * @param <B> The type of the next task to calculate
     * @return A new task that returns the same results and errors as the returned task.
     */
    public <B> Task<B> whenDoneWithTask(Executor executor, Function<Task<B>, Result<Value, AsyncErr>> func) {
        final SettableTask<B> result = SettableTask.create();
        whenDone(executor, sourceResult -> {
            try {
                // If func throws, for example because it returns null, the result is set to a
                // Failed error instead of never completing.
                func.apply(sourceResult)
                    .whenDone(executor, res -> {
                        result.set(res);
                        return Result.none();
                    });
            }
            catch (Throwable t) {
                result.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, t)));
            }
            return Result.none();
        });
        return result;
    }

    /**
     * Callback for when the underlying future has been completed.
     */
    protected void futureIsDone() {
    }

    class InternalFutureTask<V> extends FutureTask<V> {

        private final DeferredExecutionList mExecutionList = new DeferredExecutionList();

        public InternalFutureTask(Callable<V> callable) {
            super(callable);
        }

        /**
         * Runs once when the future ends in any way (set, setException or cancel): continuations
         * first, then the subclass hook.
         */
        @Override
        protected void done() {
            super.done();
            mExecutionList.execute();
            Task.this.futureIsDone();
        }

        void addCallbackTask(Executor executor, Task<?> task) {
            mExecutionList.addOrExecute(executor, task);
        }

        /**
         * These overrides declare the protected FutureTask methods inside this package, which lets
         * Task and SettableTask call them on mFuture.
         */
        @Override
        protected void set(V v) {
            super.set(v);
        }

        @Override
        protected void setException(Throwable throwable) {
            super.setException(throwable);
        }
    }

    final InternalFutureTask<Result<Value, ? extends Err<?>>> mFuture;

}
