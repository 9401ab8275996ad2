package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentFrontendService;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.xtci.enums.SessionEndReason;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.Procedure;

/**
 * The queue between the order's processor thread and the order screens: a question of the
 * processor waits for a screen, a screen that goes away while answering hands it on to the next
 * one, and the notification service sees every event without a screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FulfillmentEventQueueTest {

    /**
     * A screen that answers retry questions with its answer, after repeating the event if told.
     */
    private static class Screen implements XTCIFulfillmentFrontendService {
        final boolean mAnswer;
        final boolean mGoesAway;
        final List<String> mSeen = new CopyOnWriteArrayList<>();
        FulfillmentEventQueue mQueue;

        Screen(boolean answer, boolean goesAway) {
            mAnswer = answer;
            mGoesAway = goesAway;
        }

        @Override
        public boolean retryAgain(Throwable cause) {
            mSeen.add("retryAgain:" + cause.getMessage());
            if (mGoesAway) {
                mQueue.setFrontend(this, null);
                mQueue.repeatCurrentEvent();
            }
            return mAnswer;
        }

        @Override
        public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {
            mSeen.add("onProgress");
        }

        @Override
        public void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress progress) {
        }

        @Override
        public void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress progress) {
        }

        @Override
        public void notifyOrders(List<String> orderIds) {
        }

        @Override
        public ProviderResponse executeFormbasedPayment(XTCIFulfillmentProcessor.PurchaseFormPaymentContext context) {
            return null;
        }

        @Override
        public void onPurchaseComplete(XTCIFulfillmentProcessor.PurchaseResult result,
                                       Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformation, String purchaseId) {
        }

        @Override
        public void onPurchaseCanceled(String purchaseId, boolean cancelled, Throwable cause) {
        }

        @Override
        public boolean disableDuplicateCheck(Throwable cause) {
            return false;
        }

        @Override
        public void signalCancellationNoLongerPossible() {
        }

        @Override
        public SessionEndReason getSessionEndReason() {
            return SessionEndReason.BLANK;
        }
    }

    /**
     * Held here: the queue holds its silent handlers weakly.
     */
    private Procedure<Object[]> mHandler;

    @Test
    public void questionWaitsForScreenAndGoesToTheNextWhenOneGoesAway() throws Exception {
        File dir = File.createTempFile("fulfillment", "");
        dir.delete();
        XTCIFulfillmentProcessor processor = new XTCIFulfillmentProcessor(dir, null, null);
        FulfillmentEventQueue queue = new FulfillmentEventQueue(processor);
        assertSame(queue, processor.getFrontend());

        List<Object[]> silent = new CopyOnWriteArrayList<>();
        mHandler = silent::add;
        queue.registerSilentEventHandler("retryAgain", mHandler);

        // the processor's thread asks while no screen is there
        CompletableFuture<Boolean> answer = CompletableFuture.supplyAsync(() -> queue.retryAgain(new IOException("upload failed")));
        Thread.sleep(200); // the question is queued before the progress
        queue.onProgress(new XTCIFulfillmentProcessor.FulfillmentProgress().setProgress(.5f));
        Thread.sleep(200);
        assertTrue(!answer.isDone());
        assertEquals(1, silent.size());

        // the first screen goes away while it answers: its "true" is dropped
        Screen leaving = new Screen(true, true);
        leaving.mQueue = queue;
        queue.setFrontend(leaving);
        for (int i = 0; i < 100 && leaving.mSeen.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        assertEquals(1, leaving.mSeen.size());
        assertTrue(!answer.isDone());

        // the next screen gets the question again, then the progress, and its answer counts
        Screen next = new Screen(false, false);
        next.mQueue = queue;
        queue.setFrontend(null, next);
        assertEquals(false, answer.get(5, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && next.mSeen.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("retryAgain:upload failed", "onProgress"), next.mSeen);
        assertTrue(queue.hasFrontend());
    }
}
