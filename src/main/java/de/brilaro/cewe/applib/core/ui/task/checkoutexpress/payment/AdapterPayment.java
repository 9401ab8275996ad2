/*
 * Builds the ordered list of payment entries for the checkout payment choice, with a price per
 * entry and a preselected position. The constructor only stores its inputs and starts a background
 * load. That load copies the cart's full payment list, optionally drops pay-at-store entries,
 * sorts the list by a fixed order, works out the preselected index and fills logo and price arrays
 * that run parallel to the list. Callers must wait on isLoaded before reading getCount, getItem or
 * getPreselected, because the list and caches are filled on the other thread. An entry counts as
 * selectable only when the allowed list passed in contains it.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.i18n.Money;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Provides the payment methods of a cart in display order, together with precalculated logos and prices.
 */
public class AdapterPayment {


	/**
	 * intern method to sort payments like we want to display it
	 *
	 * @param payments the data as delivered by the backend, sorted in place
	 **/
	private static void sortPayment(List<Payment> payments) {
		// to implement a given order of our choice
		List<Payment> listCopy = new ArrayList<>(payments);
		// The copy lets each match be removed once it is claimed, so a payment taken by an earlier
		// SORT_ORDER entry is never added twice.
		List<Payment> ordered = new ArrayList<>(payments.size());
		// Example: [PAYPAL, VISA card, BILL, unlisted method] becomes [BILL, PAYPAL, VISA card,
		// unlisted method], because BILL, PAYPAL and the VISA entry appear in that order in
		// SORT_ORDER and the unlisted method falls to the tail.
		for (PayData entry : SORT_ORDER) {
			if (entry.getPaymentMethod() == PaymentMethod.CREDIT_CARD) {

				// Credit card entries match on the card type alone. A card payment whose type is
				// null or missing from SORT_ORDER is left for the tail.
				CreditCard creditCard = entry.getCreditCard();
				for (Iterator<Payment> it = listCopy.iterator(); it.hasNext(); ) {
					Payment payment = it.next();
					if (payment.getCreditCard() == creditCard) {
						ordered.add(payment);
						it.remove();
					}
				}

			} else {
				for (Iterator<Payment> it = listCopy.iterator(); it.hasNext(); ) {
					Payment payment = it.next();
					if (payment.getMethod() == entry.getPaymentMethod()) {
						ordered.add(payment);
						it.remove();
					}
				}
			}
		}

		// lose ends ...all unhandled...however the are sorted as they occured the first time before remove
		ordered.addAll(listCopy);

		// replace the content of the given list
		payments.clear();
		payments.addAll(ordered);
	}

	/**
	 * Construct a new Payment adapter
	 *
	 * @param paymentResources the resourcedata
	 * @param controller       the current observer
	 * @param allowedPayments  the payments as delivered by the backend
	 * @param preselected      the preselected payment as delivered by the backend
	 * @param removePaymentAtStore
	 */
	public AdapterPayment(CWResources paymentResources, UIController controller, CartState cartState, List<Payment> allowedPayments, Payment preselected, boolean removePaymentAtStore, final ErrorHandler errorHandler)
			throws Exception {
		/*
		 * to fill the selection and for precalculation
		 */
		mController = controller;
		// Names and fixed labels for getPaymentName come from this provider, while prices are
		// fetched from the resources module during the load.
		mArticleProvider = paymentResources.getArticleProvider();
		mContext = controller.getContext();
		// Kept as given and used only in the contains check that marks an entry selectable.
		mAllowedPayments = allowedPayments;
		mAllPaymentMethods = new ArrayList<>();
		mPreselectedPayment = preselected;
		mRemovePaymentAtStore = removePaymentAtStore;
		mCartState = cartState;


		//load stuff in background as we can do
		init(controller, errorHandler);
	}

	private void init(UIController ctrl, final ErrorHandler errorHandler) {
		// Retry loop: each failure asks the error handler, which may block on user input, whether
		// to start over. Without a handler, the first failure ends loading.
		Forked.forkRun(() -> {
			looper:
			for (; ; ) {
				try {
					// start from scratch on every attempt
					mAllPaymentMethods.clear();
					// Entries come from the cart state's full list, not from the allowed list, so
					// entries that are not allowed still appear and are later marked not
					// selectable.
					if (mCartState.getAllPayments() != null) {
						mAllPaymentMethods.addAll(mCartState.getAllPayments());
					}
					if (mRemovePaymentAtStore) {
						// remove payment-at-store entries
						for (int i = mAllPaymentMethods.size() - 1; i >= 0; i--) {
							if (mAllPaymentMethods.get(i).getMethod() == PaymentMethod.PAYMENT_AT_STORE) {
								mAllPaymentMethods.remove(i);
							}
						}
					}
					initAsync();
					break;
				} catch (Exception ex) {
					if (errorHandler != null) {
						if (errorHandler.retryOnError(ex)) {
							continue;
						}
					}
					// Giving up leaves the adapter empty, so no entry lacks its logo or price.
					mAllPaymentMethods.clear();
					break looper;
				}
			}

			// Signalled after success and after giving up alike, so a waiter in isLoaded is
			// released either way.
			mLoaded.signal();

		});
	}

	/**
	 * Blocks the calling thread until the background load has finished or given up; call it off
	 * the main thread and before reading the list.
	 */
	public void isLoaded() throws InterruptedException {
		mLoaded.await();
	}

	/**
	 * Any exception thrown here, including one from the logo or price lookups, goes back to the
	 * retry loop in init, which clears the list and redoes every step.
	 */
	private void initAsync() throws Exception {
		//sort data
		sortPayment(mAllPaymentMethods);


		//calculate index of the preselecteted entity
		mPreselected = mAllPaymentMethods.indexOf(mPreselectedPayment);
		// When the preselected payment does not equal any entry, the first entry with the same
		// method is used, e.g. when only the method agrees. Otherwise the index may stay -1.
		if (mPreselected == -1 && mPreselectedPayment != null) {
			Payment firstByMethod = Collections.first(mAllPaymentMethods,
					input -> mPreselectedPayment.getMethod() == input.getMethod());
			mPreselected = mAllPaymentMethods.indexOf(firstByMethod);

		}

		//precalculate stuff
		mImageCache = new Bitmap[mAllPaymentMethods.size()];
		mMoneyCache = new Money[mAllPaymentMethods.size()];
		for (int i = 0; i < mAllPaymentMethods.size(); i++) {
			Payment p = mAllPaymentMethods.get(i);

			Bitmap logo = mController.getCEWE().getModule(CWMCart.class)
					.getPaymentLogo(mContext, p.getMethod(), p.getCreditCard(), p.getOnlineTransferMethod()).get();
			Money price = mController.getCEWE().getModule(CWMResources.class).getFactory()
					.getArticleProvider().getPaymentPrice(p.getMethod());
			// A missing price is logged and replaced by zero in the cart currency, which getItem
			// then shows as an empty price tag.
			if (price == null) {
				LoggerFactory.getLogger(AdapterPayment.class).error("failed to get paymentprice for {}", p.getMethod());
				price = Money.moneyOf(mController.getCEWE().getModule(CWMCart.class).getProperties().getCurrency(), 0L);
			}
			mImageCache[i] = logo;
			mMoneyCache[i] = price;
		}

	}

	/**
	 * Returns either the preselected entity or otherwise the first possible element to compute an save selection
	 *
	 * @return the index to select
	 */
	public int getPreselected() {
		//1. case preselected is ok
		if (ok(getItem(mPreselected)))
			return mPreselected;
		//2. case search for first possible item
		for (int i = 0; i < getCount(); i++) {
			// An index of -1 or one past the end gives null from getItem, so this scan takes over.
			// With no selectable entry, or an empty list, 0 is returned even if it points at no
			// entry.
			if (ok(getItem(i)))
				return i;
		}
		//3. last case. we couldnt find anything available not good but it is the best we can do
		return 0;
	}

	/**
	 * null covers out-of-range positions and entries whose description lookup failed.
	 */
	private boolean ok(ModelPayment p) {
		return p != null && p.isSelectable();
	}

	public int getCount() {
		return mAllPaymentMethods.size();
	}

	/**
	 * Builds a fresh model on each call. Returns null for positions outside the list and when the
	 * description lookup throws EntityNotFoundException.
	 */
	public ModelPayment getItem(int position) {
		if (position > -1 && position < mAllPaymentMethods.size()) {
			Payment p = mAllPaymentMethods.get(position);
			Money money = mMoneyCache[position];
			// Example: a price with value 0 gives an empty tag. Any other value gives "(+", the
			// formatted amount and ")", all set in bold.
			String formattedPrice = money.getValue() != 0 ? "(+" + Formatter.formatMoney(mContext, money) + ")" : "";
			final android.text.SpannableString spannablePriceTag = new android.text.SpannableString(formattedPrice);
			spannablePriceTag.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, spannablePriceTag.length(), 0);

			try {
				// getPaymentName throws RuntimeException rather than EntityNotFoundException, so a
				// missing name is not caught here.
				return new ModelPayment(p, mAllowedPayments.contains(p), getPaymentName(p), getPaymentDescription(p), spannablePriceTag);
			} catch (EntityNotFoundException e) {
				// no model for unknown entities
			}
		}
		return null;
	}

	/**
	 * Display snapshot of one entry. ViewPayment reads isSelectable both directly as a field and
	 * through its getter.
	 */
	class ModelPayment {
		String name;
		String description;
		Payment payment;
		boolean isSelectable;
		SpannableString priceTag;

		public ModelPayment(Payment payment, boolean isSelectable, String name, String description, SpannableString priceTag) {
			this.payment = payment;
			this.isSelectable = isSelectable;
			this.name = name;
			this.description = description;
			this.priceTag = priceTag;
		}

		public String getName() {
			return name;
		}

		public Payment getPayment() {
			return payment;
		}

		public boolean isSelectable() {
			return isSelectable;
		}

		public String getDescription() {
			return description;
		}

		public SpannableString getPriceTag() {
			return priceTag;
		}
	}

	/**
	 * Credit cards and online transfers are named by their subtype when one is set, and by a
	 * generic label otherwise. Every other method is named by its method. A lookup miss is
	 * rethrown as an unchecked RuntimeException.
	 */
	public String getPaymentName(Payment p) {
		String nameOfPayment = "";
		switch (p.getMethod()) {
			case CREDIT_CARD:
				if (p.getCreditCard() == null) {
					nameOfPayment = mContext.getString(R.string.libcewe1_paymethod_credit_card);
				} else {
					try {
						nameOfPayment = mArticleProvider.getCreditCardName(p.getCreditCard());
					} catch (EntityNotFoundException e) {
						throw new RuntimeException("Credit Card not found?: " + p.getCreditCard().name(), e);
					}
				}
				break;
			case ONLINE_TRANSFER:
				if (p.getOnlineTransferMethod() == null) {
					nameOfPayment = "Online Transfer";
				} else {
					try {
						nameOfPayment = mArticleProvider.getOnlineTransferMethodName(p.getOnlineTransferMethod());
					} catch (EntityNotFoundException e) {
						throw new RuntimeException("Online transfer method not found?: " + p.getOnlineTransferMethod(), e);
					}
				}
				break;
			default:
				try {
					nameOfPayment = mArticleProvider.getPaymentName(p.getMethod());
				} catch (EntityNotFoundException e) {
					throw new RuntimeException("Payment method not found?: " + p.getMethod().name(), e);
				}
		}

		return nameOfPayment;
	}

	/**
	 * Maps each method to a fixed text resource. A null payment gives a fixed message, and a
	 * method without a case gives an empty string.
	 */
	public String getPaymentDescription(Payment p) throws EntityNotFoundException {
		String result = "";

		if (p == null) {
			return "no payments available";
		}

		switch (p.getMethod()) {
			case DEBIT_NOTE:
				result = mController.getContext().getString(R.string.form_payment_payementlaststep);
				break;
			case BILL:
				result = mController.getContext().getString(R.string.sc_constraint_invoice);
				break;
			case CREDIT_CARD:
				result = mController.getContext().getString(R.string.form_payment_payementlaststep);
				break;
			case PAYPAL:
				result = mController.getContext().getString(R.string.form_payment_payementlaststep);
				break;
			case PAYDIREKT:
				result = mController.getContext().getString(R.string.form_payment_payementlaststep);
				break;
			case PAYMENT_AT_STORE:
				// For pay-at-store, the service provider's key account name is filled into the
				// format string.
				final CWResources resources = mController.getCEWE()
						.getModule(de.brilaro.cewe.applib.core.modules.CWMResources.class).getFactory();
				final String keyaccountName = resources.getServiceProvider().getKeyaccountName();
				result = String.format(mController.getContext().getString(R.string.form_payment_pickup_at_store),
						keyaccountName);
				break;
			case CASH_ON_DELIVERY:
				result = mController.getContext().getString(R.string.sc_constraint_cashdelivery_for_free);
				break;
			case SOFORTUEBERWEISUNG:
				result = mController.getContext().getString(R.string.form_payment_late_payment);
				break;
			case PAYU:
				result = mController.getContext().getString(R.string.form_payment_late_payment);
				break;
			case ONLINE_TRANSFER:
				result = mController.getContext().getString(R.string.form_payment_late_payment);
				break;
			case TRUSTLY:
				result = mController.getContext().getString(R.string.form_payment_late_payment);
				break;
			case BRAZILIANCHECKCARD:
				result = mController.getContext().getString(R.string.form_payment_late_payment);
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Decides, for each failure in the background load, whether to start the load over. Returning
	 * false leaves the adapter empty.
	 */
	public interface ErrorHandler {
		/**
		 * @param ex
		 * @return true if a retry should be executed
		 */
		public boolean retryOnError(Throwable ex);
	}


	/**
	 * One sort key: a method, plus a card type that is consulted only for CREDIT_CARD entries.
	 */
	static class PayData {
		private PaymentMethod mPaymentMethod;
		private CreditCard mCreditCard;

		public PayData(PaymentMethod pm, CreditCard cc) {
			mPaymentMethod = pm;
			mCreditCard = cc;
		}

		public PaymentMethod getPaymentMethod() {
			return mPaymentMethod;
		}

		public CreditCard getCreditCard() {
			return mCreditCard;
		}

	}

	/**
	 * Display order used by sortPayment. Methods that are not listed, such as PAYMENT_AT_STORE or
	 * TRUSTLY, follow in their incoming order.
	 */
	private static final PayData[] SORT_ORDER = new PayData[]
			{
					new PayData(PaymentMethod.BILL, null),
					new PayData(PaymentMethod.CREDIT_CARD, CreditCard.DANKORT),
					new PayData(PaymentMethod.PAYU, null),
					new PayData(PaymentMethod.PAYPAL, null),
					new PayData(PaymentMethod.DEBIT_NOTE, null),
					new PayData(PaymentMethod.CREDIT_CARD, CreditCard.VISA),
					new PayData(PaymentMethod.CREDIT_CARD, CreditCard.MASTER_CARD),
					new PayData(PaymentMethod.CREDIT_CARD, CreditCard.AMERICAN_EXPRESS),
					new PayData(PaymentMethod.CREDIT_CARD, CreditCard.CARTE_BLUE_NATIONALE),
					new PayData(PaymentMethod.CREDIT_CARD, CreditCard.MAESTRO),
					new PayData(PaymentMethod.CASH_ON_DELIVERY, null),
					new PayData(PaymentMethod.SOFORTUEBERWEISUNG, null),
					new PayData(PaymentMethod.PAYDIREKT, null),
					new PayData(PaymentMethod.ONLINE_TRANSFER, null),
			};

	/**
	 * -1 until the load resolves it; it may stay -1 when no entry matches the preselected payment.
	 */
	private int mPreselected = -1;
	private List<Payment> mAllPaymentMethods;
	private List<Payment> mAllowedPayments;
	private Context mContext;
	/**
	 * Parallel to mAllPaymentMethods by index and valid only after loading.
	 */
	private Money[] mMoneyCache;
	private Bitmap[] mImageCache;

	private Payment mPreselectedPayment;
	/**
	 * Released by the background load when it ends; isLoaded waits on it.
	 */
	private SimpleCondition mLoaded = new SimpleCondition();
	private boolean mRemovePaymentAtStore;
	private CartState mCartState;
	private UIController mController;
	private ArticleProvider mArticleProvider;
}
