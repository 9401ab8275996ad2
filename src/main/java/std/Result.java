package std;

import org.slf4j.LoggerFactory;

/**
 * A Result is a fancy and purified enhancement of
 * the standard Optional class.
 * Instead of containing another checked exception (aka an indicator for one of its functions),
 * this class shall contain a dedicated error object to easy handling for client code.
 *
 * Moreover, the result is an immutable data type, so
 * a) it is functional and
 * b) you can safely share and copy Results between threads.
 * There is no method getting the Result mutable.
 *
 * Instances are created either by successful evaluation, calling {@link #ok(Object)}
 * or by the evaluation of an issue,
 * usually by creating a dedicated error enum, wrapping it by an {@link std.Err} class
 * and providing it using {@link #err(Err)}.
 *
 * The methods are derived from known functional Monads like {@link java.util.Optional} or
 * {@link java.util.stream.Stream}.
 */
@SuppressWarnings("unchecked")
public final class Result<Value, Err> {

   /**
    * The single shared ok instance returned by none() and noValue(). It never stores an error, so
    * the unchecked casts to any Err type there hold.
    */
   private static final Result<None, ?> VOID = new Result(None.NIL, null);

   static {
      // an error instance is created once at class initialization, but not kept
      new Result<>(null, None.NIL);
   }

   /**
    * Cached because every Result is immutable and these hold no error. ok() hands them out for the
    * canonical Boolean instances.
    */
   private static final Result<Boolean, ?> TRUE = new Result<>(true, null);
   private static final Result<Boolean, ?> FALSE = new Result<>(false, null);

   private final Value mValue;
   private final Err mErr;

   Result(final Value value, final Err err) {
      mValue = value;
      mErr = err;

      // This is checked on every construction. The cost of capturing a stack trace is paid only
      // while the feature is active.
      if (FeaturesLang.AssertResultErrConsumption.isActive()) {
         // the stack trace is taken while the assertion feature is active, but not kept
         Thread.currentThread().getStackTrace();
      }
   }


   public static <Value, Err> Result<Value, Err> ok(final Value value) {
      if (value == null) {
         throw new IllegalArgumentException("contract violation - value must not be null");
      }

      // This is an identity comparison, so only Boolean.TRUE and Boolean.FALSE themselves get the
      // shared instances. Any other Boolean object with the same value gets a fresh Result, which
      // still compares equal through equals().
      if (value == Boolean.TRUE) {
         return (Result<Value, Err>) TRUE;
      } else if (value == Boolean.FALSE) {
         return (Result<Value, Err>) FALSE;
      }

      return new Result<>(value, null);
   }

   /**
    * @return the basically understood return type of result, when the return value is not needed
    * or r can be so perfectly implied from the used return semantics, that a return value will not be considered.
    */
   @Deprecated
   public static <Err> Result<None, Err> noValue() {
      // Returns the same instance as none().
      return (Result<None, Err>) VOID;
   }

   public static <Err> Result<None, Err> none() {
      return (Result<None, Err>) VOID;
   }

   public static <Value, Err> Result<Value, Err> err(final Err err) {
      if (err == null) {
         throw new IllegalArgumentException("contract violation - error must not be null");
      }

      return new Result<Value, Err>(null, err);
   }


   /**
    * Provides a type checked downcast. You need to ensure yourself,
    * that the given element is really an instance of this class and is containing an Err of the given type.
    * At runtime, the cast is a pure type cast (will be removed), but here
    * we perform an element retrieval of getErr, which will check for our assumption.
    * If that is not true, the exception will be raised accordingly.
    */
   @Deprecated
   public static <Value, Err> Result<Value, Err> err(final Result<?, Err> r) throws Panic {
      // Used only for its check: throws Panic if r holds no error.
      castErr(r); //perform the checks
      return (Result<Value, Err>) r;
   }

   /**
    * Provides a type checked downcast. You need to ensure yourself,
    * that the given element is really an instance of this class and is containing an Err of the given type.
    * At runtime, the cast is a pure type cast (will be removed), but here
    * we perform an element retrieval of getErr, which will check for our assumption.
    * If that is not true, the exception will be raised accordingly.
    *
    * @throws Panic if the given result contains no error
    */
   @SuppressWarnings("unchecked")
   public static <Value, Err> Result<Value, Err> castErr(final Result<?, ? extends Err> r) throws Panic {
      // The returned error is discarded. The call is made only so that a Result without an error
      // raises Panic here.
      r.getErr();
      return (Result<Value, Err>) r;
   }

   /**
    * The instance form of {@link #castErr(Result)}: this error result, typed for another value.
    *
    * @throws Panic if this result contains no error
    */
   public final <OtherValue> Result<OtherValue, Err> castErr() throws Panic {
      getErr();
      return (Result<OtherValue, Err>) this;
   }

   /**
    * Provides a checked upcast for an Ok.
    * The value is retrieved by get(), which throws a panic if the given result contains an error.
    */
   @SuppressWarnings("unchecked")
   public static <Value, Err> Result<Value, Err> castOk(final Result<? extends Value, ?> r) throws Panic {
      // The value is discarded. get() raises Panic if r holds an error, so only ok Results pass
      // the cast.
      r.get(); //ensure integrity
      return (Result<Value, Err>) r;
   }


   /**
    * Note: Prefer flatMap as in Scala
    * When the result is Ok, the homomorphic function is applied, otherwise its just forwarded.
    *
    * @param process              function to trigger when a value is present
    * @param errContinuationAdder function to trigger otherwise
    * @param <Res>          final result of the matching, one function must be provided and must be consistent
    */
   @Deprecated
   public final <Res> Res match(Function<Res, Value> process, Function<Res, Err> errContinuationAdder) {
      // The value branch runs only when process is given and a value is present. Otherwise
      // errContinuationAdder receives mErr, which is null for an ok Result.
      if (process != null && mValue != null) {
         return process.apply(mValue);
      }

      if (errContinuationAdder == null) {
         throw new Panic("value AND error is null");
      }

      return errContinuationAdder.apply(mErr);
   }

   @Deprecated
   public final <OtherValue, OtherErr> Result<OtherValue, OtherErr> matchR(Function<Result<OtherValue, OtherErr>, Value> process,
                                                                           Function<Result<OtherValue, OtherErr>, Err> errContinuationAdder) {
      if (process != null && mValue != null) {
         return process.apply(mValue);
      }

      if (errContinuationAdder == null) {
         throw new Panic("value AND error is null");
      }

      return errContinuationAdder.apply(mErr);
   }

   public final Value get() throws Panic {

      if (mValue != null) {
         return mValue;
      } else if (mErr instanceof std.Err) {
         throw new Panic("calling get() on a Result which contains an Err", ((std.Err) mErr).asException());
      }

      throw new Panic("calling get() on a Result which contains an Exception", mErr);
   }

   public final Err getErr() throws Panic {
      if (mErr == null) {
         throw new Panic("no error available. Result is: '" + mValue + "'");
      }

      return mErr;
   }

   public Throwable asException() throws Panic {
      if (mErr == null) {
         throw new Panic("no error available. Result is: '" + mValue + "'");
      }

      if (mErr instanceof std.Err) {
         return ((std.Err) mErr).asException();
      }

      if (mErr instanceof Throwable) {
         return (Throwable) mErr;
      }

      // An error that is neither std.Err nor Throwable is wrapped into a plain Exception carrying
      // its toString() text.
      return new Exception(mErr.toString());
   }

   public final <E extends Throwable> Value getOrThrow(Function<E, Err> errTransformer) throws E {
      if (mValue != null) {
         return mValue;
      }

      // Throws whatever the transformer returns for the error. A null return makes the throw
      // statement raise NullPointerException instead.
      throw errTransformer.apply(mErr);
   }


   public final <E extends Throwable> Value getOrThrowCause(Function<E, Throwable> exceptionTransformer) throws E {
      if (mValue != null) {
         return mValue;
      }

      // The error is first converted by asException(), so the transformer always receives a
      // Throwable.
      throw exceptionTransformer.apply(asException());
   }


   public final Value getOrDefault(Value defaultValue) {
      return mValue != null ? mValue : defaultValue;
   }

   public Result<Value, Err> logErr() {
      if (hasErr()) {
         // Logged at warn level. The Result itself is returned unchanged for chaining.
         LoggerFactory.getLogger(Result.class).warn(getErr().toString());
      }
      return this;
   }

   /*
    * Get mandatory data.
    * Shall not be null itself, otherwise an illegal argument exception is thrown
    */
   public final Value get(final Value alternativeOk) {

      // The alternative is rejected when null even if a value is present, so the contract does not
      // depend on the Result's state.
      if (alternativeOk == null) {
         throw new IllegalArgumentException("may not be null");
      }

      if (mValue == null) {
         return alternativeOk;
      }

      return mValue;
   }


   @Deprecated
   public final <OtherValue> Result<OtherValue, Err> match(Function<Result<OtherValue, Err>, Value> process) {
      return flatMap(process);
   }

   /**
    * Replaces the contained data with the produced from the given function.
    * Just syntax sugar for {@link Result#flatMap(Function)}.
    */
   @Deprecated
   public final <OtherValue> Result<OtherValue, Err> ifOk(Function<Result<OtherValue, Err>, Value> process) {
      return flatMap(process);
   }

   /**
    * Replaces the contained error with the produced from the given function.
    * Just syntax sugar for {@link #flatMapErr(Function)}.
    *
    * @param errMapper done ONLY if the current element hasErr()
    */
   @Deprecated
   public final <OtherErr> Result<Value, OtherErr> ifErr(Function<Result<Value, OtherErr>, Err> errMapper) {
      return flatMapErr(errMapper);
   }

   /**
    * If we are ok, the processing is started and errors can occur.
    */
   public final <OtherValue> Result<OtherValue, Err> flatMap(Function<Result<OtherValue, Err>, Value> process) {
      return isOk() ? process.apply(mValue) : Result.err(mErr);
   }

   public final <OtherErr> Result<Value, OtherErr> flatMapErr(Function<Result<Value, OtherErr>, Err> errMapper) {
      // An ok value is rewrapped through ok(), so Boolean values map back to the shared TRUE and
      // FALSE instances.
      return hasErr() ? errMapper.apply(mErr) : Result.ok(mValue);
   }


   /**
    * Replace the contained data with the produced from the given function.
    * The resulting error to propagate is taken from the currently present one.
    * To force an error producing execution, use {@link Result#flatMap(Function)}.
    */
   public final <OtherValue> Result<OtherValue, Err> map(Function<OtherValue, Value> process) {
      // process must not return null, because ok() throws IllegalArgumentException for a null
      // value.
      return isOk() ? ok(process.apply(mValue)) : err(mErr);
   }

   /**
    * Applies the function on the contained error, if error is present.
    * When there is no Err, the value is mapped to a new Result and is used as result instead.
    *
    * @param errMapper done ONLY if the present element hasErr()
    */
   public final <OtherErr> Result<Value, OtherErr> mapErr(Function<OtherErr, Err> errMapper) {
      // errMapper must not return null, because err() throws IllegalArgumentException for a null
      // error.
      return hasErr() ? err(errMapper.apply(mErr)) : ok(mValue);
   }

   /**
    * Recovers from an error and returns the given alternative value,
    * if the error matches the predicate.
    */
   public final Result<Value, Err> recoverIf(Predicate<Err> errors, Value alternativeValue) {
      return recoverIf(errors, () -> alternativeValue);
   }


   /**
    * Recovers from an error and returns the supplied alternative value,
    * if the error matches the predicate.
    *
    * @param alternativeValueEmitter supplies the alternative value
    */
   public final Result<Value, Err> recoverIf(Predicate<Err> errors, Supplier<? extends Value> alternativeValueEmitter) {
      return recoverIf(errors, err -> alternativeValueEmitter.get());
   }


   /**
    * Transforms the error by the given function and returns as ok the resulting alternative value,
    * if the error matches the predicate.
    *
    * @param errors                  the error predicate to test
    * @param alternativeValueEmitter the function to create an alternative value from the given error
    * @return a success (an Ok) containing the alternative value when the error matches, else a copy of the original result
    */
   public final Result<Value, Err> recoverIf(Predicate<Err> errors, Function<? extends Value, ? super Err> alternativeValueEmitter) {
      // The emitted alternative must be non-null, or ok() throws. The predicate is consulted only
      // when an error is present.
      if (hasErr() && errors.apply(mErr)) {
         return ok(alternativeValueEmitter.apply(mErr));
      }

      // Returns a new instance equal to this one, not this itself. Identity comparisons with the
      // receiver are therefore false.
      return new Result<>(mValue, mErr); //returns a copy of this result
   }

   public final Result<Value, Err> failIf(Predicate<Value> failCondition, Err err) {
      return failIf(failCondition, () -> err);
   }

   public final Result<Value, Err> failIf(Predicate<Value> failCondition, Supplier<? extends Err> errEmitter) {
      return failIf(failCondition, value -> errEmitter.get());
   }

   /**
    * Turns an ok into an error created by the given function,
    * if the value matches the fail condition.
    *
    * @param failCondition the value predicate to test
    * @param errEmitter    the function to create an error from the given value
    * @return a failure containing the created error when the value matches, else a copy of the original result
    */
   public final Result<Value, Err> failIf(Predicate<Value> failCondition, Function<? extends Err, ? super Value> errEmitter) {
      if (isOk() && failCondition.apply(mValue)) {
         // The created error must be non-null, or err() throws. The predicate is consulted only
         // for ok Results.
         return err(errEmitter.apply(mValue));
      }

      return new Result<>(mValue, mErr); //returns a copy of this result
   }

   /**
    * Exceptions thrown by the procedure propagate unchanged. When no exception occurs, the
    * receiver is returned for chaining.
    */
   public <E extends Throwable> Result<Value, Err> onOk(ExceptionalProcedure<Value, E> procedure) throws E {
      if (isOk()) {
         procedure.apply(mValue);
      }

      return this;
   }

   public <E extends Throwable> Result<Value, Err> onErr(ExceptionalProcedure<Err, E> procedure) throws E {
      if (hasErr()) {
         procedure.apply(mErr);
      }

      return this;
   }


   /**
    * The current result is used as the context or receiver object.
    * Somewhat equals to the 'parameter' of frist class functions.
    *
    * @param procedure the function applied to this result
    * @return result
    */
   public <R, E extends Throwable> R let(ExceptionalFunction<R, Result<Value, Err>, E> procedure) throws E {
      return procedure.apply(this);
   }

   /**
    * Executes the given block and returns the zelf receiver.
    * The intended usage is to combine multiple statements to a chain for returning one expression.
    */
   public <E extends Throwable> Result<Value, Err> also(ExceptionalProcedure<Result<Value, Err>, E> procedure) throws E {
      procedure.apply(this);
      return this;
   }

   public final boolean isOk() {
      // Ok-ness depends only on the value being non-null. Every Result without a value therefore
      // counts as an error, and hasErr() is exactly the negation.
      return mValue != null;
   }

   public final boolean hasErr() {
      return !isOk();
   }


   public final <E extends Enum<E>> boolean isErr(final E errType) {
      // Compares the enum constant by identity. Returns false for ok Results and for errors that
      // are not std.Err.
      return mErr instanceof std.Err && ((std.Err) mErr).getType() == errType;
   }

   /**
    * Your will receive a panic with exactly your stacktrace.
    *
    * @return the current Result element
    */
   public final Result<Value, Err> assertOk() throws Panic {
      if (mValue == null) {
         if (mErr instanceof std.Err) {
            std.Err err = ((std.Err) mErr);
            // The message names the std.Err class and its enum type. The error's exception is
            // chained as the cause.
            throw new Panic("assertion violated: Result is not ok: " + err.getClass().getName() + "->" + err.getType(), err.asException());
         } else {
            throw new Panic("assertion violated: Result is not ok, contains an Exception", mErr);
         }
      }

      return this;
   }

   @Override
   public final boolean equals(final Object o) {
      if (this == o) {
         return true;
      }

      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      final Result<?, ?> r = (Result<?, ?>) o;

      if (mValue != null ? !mValue.equals(r.mValue) : r.mValue != null) {
         return false;
      }
      // Both fields are compared with equals(), and null matches only null. An ok Result and an
      // error Result are never equal.
      return !(mErr != null ? !mErr.equals(r.mErr) : r.mErr != null);

   }

   @Override
   public final int hashCode() {
      int result = mValue != null ? mValue.hashCode() : 0;
      // Combines the same two fields that equals() compares, so equal Results hash alike.
      result = 31 * result + (mErr != null ? mErr.hashCode() : 0);
      return result;
   }

   @Override
   public final String toString() {
      if (mValue != null) {
         return mValue.toString();
      }

      // Prints the bare value or the bare error text, with no marker telling which one it is.
      return mErr.toString();
   }

}
