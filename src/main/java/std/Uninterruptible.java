package std;

import java.io.InterruptedIOException;

/**
 * Implementations check the interrupt state at points they choose and must throw
 * InterruptedException when they find it set. InterruptedIOException may be thrown instead.
 */
public interface Uninterruptible {

   /**
    * Check for an interruption request and react upon the use case specific, handle it.
    * <p>
    * There are a lot of different cases to and to garant this with clean handling.
    * Especially, if for instance some io is involved, that is usually impossible to be added,
    * for instance after an elaborate sql request.
    * <p>
    * A generic way would for instance be to force all objects requesting interruption
    * not to invoke Thread.interrupt immediately but only by invoking this.
    * <p>
    * From the perspective of a database implementation this means to check
    * after each step of the transaction whether interrupt was set.
    * If so, check where we are and where we want to be:
    * either commit even this step or rollback first and then rethrow.
    * This would mean that the task was successfully stopped. Hopefully.
    * <p>
    * So every node in the calling threads object graph must implement this contract.
    * Other graphs are ready interruptible by still constraining elements.
    *
    * @throws InterruptedException   must be thrown, when you check interrupted and find it set
    * @throws InterruptedIOException may be thrown, if you prefer that
    */
   void handleInterrupt() throws InterruptedException, InterruptedIOException;
}
