package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentFrontendService;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.core.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import std.Procedure;

/**
 * Stands between the fulfillment processor and the order screens. The processor runs on its own
 * thread for as long as a purchase lasts, while the screen that shows it changes (preparation,
 * payment, transfer) or is away for a while. The queue is the processor's frontend: it keeps each
 * event in order and hands it to the screen set with {@link #setFrontend}, one at a time on a
 * thread of its own, as soon as there is one. Events that want an answer (retry, duplicate check,
 * payment) block the processor until a screen has answered them; the others are only queued.
 * <p>
 * A screen that goes away while it handles an event calls {@link #repeatCurrentEvent()}: its answer
 * is then dropped and the event goes to the next screen that is set. Silent event handlers (the
 * transfer notification) see every event by its method name as it comes in, without answering it.
 */
public class FulfillmentEventQueue implements XTCIFulfillmentFrontendService {

    /**
     * Delivers an event to a frontend and returns its answer.
     */
    private interface Call {
        Object deliver(XTCIFulfillmentFrontendService frontend);
    }

    private static final class Event {
        final String mName;
        final Call mCall;
        final Object mDefaultAnswer;
        boolean mRepeat;
        boolean mDone;
        Object mAnswer;
        /**
         * The frontend that asked for this event to be repeated; it doesn't get it again.
         */
        XTCIFulfillmentFrontendService mRepeatedBy;

        Event(String name, Call call, Object defaultAnswer) {
            mName = name;
            mCall = call;
            mDefaultAnswer = defaultAnswer;
        }
    }

    private final XTCIFulfillmentProcessor mProcessor;
    private final Object mLock = new Object();
    private final LinkedList<Event> mEvents = new LinkedList<>();
    private final Map<String, List<WeakReference<Procedure<Object[]>>>> mSilentHandlers = new HashMap<>();
    private XTCIFulfillmentFrontendService mFrontend;
    private Event mCurrent;
    private Thread mDispatcher;

    public FulfillmentEventQueue(XTCIFulfillmentProcessor processor) {
        mProcessor = processor;
        processor.setFrontend(this);
    }

    public XTCIFulfillmentProcessor getXTCIFulfillmentProcessor() {
        return mProcessor;
    }

    /**
     * Sets the screen that gets the events from now on; null holds them back.
     */
    public void setFrontend(XTCIFulfillmentFrontendService frontend) {
        synchronized (mLock) {
            mFrontend = frontend;
            mLock.notifyAll();
        }
    }

    /**
     * Sets frontend only while expected is the one set, so that a screen that has already been
     * followed by another neither removes nor replaces it.
     *
     * @return whether the frontend was set
     */
    public boolean setFrontend(XTCIFulfillmentFrontendService expected, XTCIFulfillmentFrontendService frontend) {
        synchronized (mLock) {
            if (mFrontend != expected) {
                return false;
            }
            mFrontend = frontend;
            mLock.notifyAll();
            return true;
        }
    }

    public boolean hasFrontend() {
        synchronized (mLock) {
            return mFrontend != null;
        }
    }

    /**
     * The event that the frontend handles now goes again to the next frontend that is set; the
     * answer of this one is dropped.
     */
    public void repeatCurrentEvent() {
        repeatCurrentEvent(true);
    }

    public void repeatCurrentEvent(boolean repeat) {
        synchronized (mLock) {
            if (mCurrent != null) {
                mCurrent.mRepeat = repeat;
            }
        }
    }

    /**
     * Drops every event still waiting (the purchase is over); a waiting question gets its
     * negative answer.
     */
    public void close() {
        synchronized (mLock) {
            for (Event event : mEvents) {
                finish(event, event.mDefaultAnswer);
            }
            mEvents.clear();
            mLock.notifyAll();
        }
    }

    /**
     * Lets procedure see each event of the given frontend method as it comes in, with its
     * arguments. The queue holds it weakly: the caller keeps it as long as it wants the events.
     */
    public void registerSilentEventHandler(String methodName, Procedure<Object[]> procedure) {
        synchronized (mSilentHandlers) {
            List<WeakReference<Procedure<Object[]>>> handlers = mSilentHandlers.get(methodName);
            if (handlers == null) {
                handlers = new ArrayList<>();
                mSilentHandlers.put(methodName, handlers);
            }
            handlers.add(new WeakReference<>(procedure));
        }
    }

    // ================================================================================== events
    @Override
    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {
        post("onProgress", f -> {
            f.onProgress(progress);
            return null;
        }, progress);
    }

    @Override
    public void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress progress) {
        post("notifyProduced", f -> {
            f.notifyProduced(progress);
            return null;
        }, progress);
    }

    @Override
    public void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress progress) {
        post("notifyProducedArea", f -> {
            f.notifyProducedArea(progress);
            return null;
        }, progress);
    }

    @Override
    public void notifyOrders(List<String> orderIds) {
        post("notifyOrders", f -> {
            f.notifyOrders(orderIds);
            return null;
        }, orderIds);
    }

    @Override
    public ProviderResponse executeFormbasedPayment(XTCIFulfillmentProcessor.PurchaseFormPaymentContext context) {
        return (ProviderResponse) ask("executeFormbasedPayment", f -> f.executeFormbasedPayment(context), null, context);
    }

    @Override
    public void onPurchaseComplete(XTCIFulfillmentProcessor.PurchaseResult result,
                                   Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformation, String purchaseId) {
        post("onPurchaseComplete", f -> {
            f.onPurchaseComplete(result, orderInformation, purchaseId);
            return null;
        }, result, orderInformation, purchaseId);
    }

    @Override
    public void onPurchaseCanceled(String purchaseId, boolean cancelled, Throwable cause) {
        post("onPurchaseCanceled", f -> {
            f.onPurchaseCanceled(purchaseId, cancelled, cause);
            return null;
        }, purchaseId, cancelled, cause);
    }

    @Override
    public boolean disableDuplicateCheck(Throwable cause) {
        return (Boolean) ask("disableDuplicateCheck", f -> f.disableDuplicateCheck(cause), false, cause);
    }

    @Override
    public boolean retryAgain(Throwable cause) {
        return (Boolean) ask("retryAgain", f -> f.retryAgain(cause), false, cause);
    }

    @Override
    public void signalCancellationNoLongerPossible() {
        post("signalCancellationNoLongerPossible", f -> {
            f.signalCancellationNoLongerPossible();
            return null;
        });
    }

    /**
     * Asked while a purchase is cancelled, from whatever thread cancels it: the frontend set
     * answers at once, without a screen there is no reason to give.
     */
    @Override
    public SessionEndReason getSessionEndReason() {
        XTCIFulfillmentFrontendService frontend;
        synchronized (mLock) {
            frontend = mFrontend;
        }
        return frontend != null ? frontend.getSessionEndReason() : SessionEndReason.BLANK;
    }

    // ================================================================================== dispatch
    private void post(String name, Call call, Object... args) {
        enqueue(name, call, null, args);
    }

    /**
     * Queues a question and waits for the frontend's answer; an interrupted wait (the purchase is
     * cancelled) takes back the question and gives defaultAnswer.
     */
    private Object ask(String name, Call call, Object defaultAnswer, Object... args) {
        Event event = enqueue(name, call, defaultAnswer, args);
        synchronized (mLock) {
            try {
                while (!event.mDone) {
                    mLock.wait();
                }
                return event.mAnswer;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                mEvents.remove(event);
                finish(event, defaultAnswer);
                return defaultAnswer;
            }
        }
    }

    private Event enqueue(String name, Call call, Object defaultAnswer, Object[] args) {
        notifySilentHandlers(name, args);
        Event event = new Event(name, call, defaultAnswer);
        synchronized (mLock) {
            mEvents.add(event);
            if (mDispatcher == null) {
                mDispatcher = new Thread(this::dispatch, "FulfillmentEventQueue");
                mDispatcher.setDaemon(true);
                mDispatcher.start();
            }
            mLock.notifyAll();
        }
        return event;
    }

    private void notifySilentHandlers(String name, Object[] args) {
        List<Procedure<Object[]>> handlers = new ArrayList<>();
        synchronized (mSilentHandlers) {
            List<WeakReference<Procedure<Object[]>>> refs = mSilentHandlers.get(name);
            if (refs == null) {
                return;
            }
            for (Iterator<WeakReference<Procedure<Object[]>>> it = refs.iterator(); it.hasNext(); ) {
                Procedure<Object[]> handler = it.next().get();
                if (handler == null) {
                    it.remove();
                } else {
                    handlers.add(handler);
                }
            }
        }
        for (Procedure<Object[]> handler : handlers) {
            try {
                handler.apply(args);
            } catch (RuntimeException e) {
                Log.e(FulfillmentEventQueue.class, e);
            }
        }
    }

    private void finish(Event event, Object answer) {
        event.mAnswer = answer;
        event.mDone = true;
        mLock.notifyAll();
    }

    /**
     * Runs on the queue's thread: hands the first event to the frontend once there is one that
     * may have it.
     */
    private void dispatch() {
        while (true) {
            Event event;
            XTCIFulfillmentFrontendService frontend;
            synchronized (mLock) {
                while (mEvents.isEmpty() || mFrontend == null || mEvents.getFirst().mRepeatedBy == mFrontend) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                event = mEvents.getFirst();
                frontend = mFrontend;
                event.mRepeat = false;
                event.mRepeatedBy = null;
                mCurrent = event;
            }
            Object answer = event.mDefaultAnswer;
            try {
                answer = event.mCall.deliver(frontend);
            } catch (RuntimeException e) {
                Log.e(FulfillmentEventQueue.class, e);
            }
            synchronized (mLock) {
                mCurrent = null;
                if (event.mDone || !mEvents.contains(event)) {
                    // taken back by an interrupted question, or dropped by close()
                    mEvents.remove(event);
                } else if (event.mRepeat) {
                    event.mRepeatedBy = frontend;
                } else {
                    mEvents.remove(event);
                    finish(event, answer);
                }
            }
        }
    }
}
