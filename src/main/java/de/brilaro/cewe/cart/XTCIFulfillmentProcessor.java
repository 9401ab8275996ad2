package de.brilaro.cewe.cart;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.ordertxt.model.TxTObject;
import de.brilaro.cewe.ppm.validation.ProductionException;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.SessionEndMode;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponse;
import de.brilaro.cewe.xtci.model.PaymentForm;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Runs purchases of a cart at the order service. A purchase produces the order files of every
 * project in the cart (converter, producer and postprocessor of the project), declares the order
 * with the cart's addresses, delivery and payment choices, lets the user pay on the payment page
 * when the payment method needs one, uploads the files, and confirms the order. Each purchase
 * runs on a thread of its own and keeps its state in a directory, so a purchase interrupted by
 * the end of the app can be resumed. The frontend is told of every step and decides on retries,
 * duplicates and payment.
 */
public class XTCIFulfillmentProcessor {

    private static final String STATE_FILE = "state.json";
    private static final String CART_FILE = "cart.ser";

    /**
     * Payment methods paid on the provider's payment page while ordering.
     */
    private static final Set<PaymentMethod> FORM_PAYMENTS = EnumSet.of(PaymentMethod.CREDIT_CARD, PaymentMethod.PAYPAL,
            PaymentMethod.SOFORTUEBERWEISUNG, PaymentMethod.ONLINE_TRANSFER, PaymentMethod.PAYU, PaymentMethod.PAYDIREKT);

    private final File mWorkDir;
    private final CWWorkspace mWorkspace;
    private volatile XTCIService mXTCI;
    private volatile XTCIFulfillmentFrontendService mFrontend;
    private final Map<String, Purchase> mActive = new ConcurrentHashMap<>();

    /**
     * @param workDir   holds a directory per purchase with its state and files
     * @param workspace the projects of the cart are loaded from it
     * @param xtci      the order service of resumed purchases
     */
    public XTCIFulfillmentProcessor(File workDir, CWWorkspace workspace, XTCIService xtci) {
        mWorkDir = workDir;
        mWorkspace = workspace;
        mXTCI = xtci;
    }

    public void setFrontend(XTCIFulfillmentFrontendService frontend) {
        mFrontend = frontend;
    }

    public XTCIFulfillmentFrontendService getFrontend() {
        return mFrontend;
    }

    // ================================================================================== progress

    /**
     * The steps of a purchase.
     */
    public enum PurchaseProgressStage {
        PREPARE,
        DECLARE,
        PAYMENT,
        UPLOAD,
        CONFIRM
    }

    /**
     * Where a purchase stands: its step and the share of it done (0..1).
     */
    public static class FulfillmentProgress implements Serializable {
        private static final long serialVersionUID = 1L;

        private PurchaseProgressStage mCurrentStage = PurchaseProgressStage.PREPARE;
        private float mProgress;

        public PurchaseProgressStage getCurrentStage() {
            return mCurrentStage;
        }

        public FulfillmentProgress setCurrentStage(PurchaseProgressStage stage) {
            mCurrentStage = stage;
            return this;
        }

        public float getProgress() {
            return mProgress;
        }

        public FulfillmentProgress setProgress(float progress) {
            mProgress = progress;
            return this;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + mCurrentStage + ", " + mProgress + "}";
        }
    }

    /**
     * Progress of producing one project.
     */
    public static class ProducerProgress extends FulfillmentProgress {
        private final String mPrjId;

        public ProducerProgress(String prjId) {
            mPrjId = prjId;
        }

        public String getPrjId() {
            return mPrjId;
        }
    }

    /**
     * A page (group) of a project is being produced.
     */
    public static class GroupProducerProgress extends ProducerProgress {
        private GroupId mCurrentGrpId;

        public GroupProducerProgress(String prjId) {
            super(prjId);
        }

        public GroupId getCurrentGrpId() {
            return mCurrentGrpId;
        }

        public GroupProducerProgress setCurrentGrpId(GroupId grpId) {
            mCurrentGrpId = grpId;
            return this;
        }
    }

    /**
     * A print of a prints project is being produced.
     */
    public static class PrintProducerProgress extends ProducerProgress {
        private String mCurrentPrint;

        public PrintProducerProgress(String prjId) {
            super(prjId);
        }

        public String getCurrentPrint() {
            return mCurrentPrint;
        }

        public PrintProducerProgress setCurrentPrint(String printId) {
            mCurrentPrint = printId;
            return this;
        }
    }

    /**
     * An area of a project was produced into a file.
     */
    public static class AreaProducerProgress extends ProducerProgress {
        private File mProducedArea;
        private String mAreaId;

        public AreaProducerProgress(String prjId) {
            super(prjId);
        }

        public AreaProducerProgress setProducedArea(File producedArea, String areaId) {
            mProducedArea = producedArea;
            mAreaId = areaId;
            return this;
        }

        public File getProducedArea() {
            return mProducedArea;
        }

        public String getAreaId() {
            return mAreaId;
        }
    }

    /**
     * A video of a project is being transcoded and split; the progress is in percent.
     */
    public static class VideoProducerProgress extends ProducerProgress {
        private std.datasource.abstractions.dao.Id mVideoUri;

        public VideoProducerProgress(String prjId) {
            super(prjId);
        }

        public std.datasource.abstractions.dao.Id getVideoUri() {
            return mVideoUri;
        }

        public VideoProducerProgress setVideoUri(std.datasource.abstractions.dao.Id videoUri) {
            mVideoUri = videoUri;
            return this;
        }

        /**
         * The video's producer counts in percent (0..100); kept as the share done (0..1) like
         * every other progress.
         */
        @Override
        public FulfillmentProgress setProgress(float percent) {
            return super.setProgress(percent / 100f);
        }
    }

    // ================================================================================== results

    /**
     * One declared and confirmed order with its bill sum.
     */
    public static class XTCIPurchase implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String mOrderId;
        private final String mCurrency;
        private final long mBillSum;

        public XTCIPurchase(String orderId, String currency, long billSum) {
            mOrderId = orderId;
            mCurrency = currency;
            mBillSum = billSum;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public Money getBillSum() {
            return Money.moneyOf(mCurrency, mBillSum);
        }
    }

    /**
     * The orders of a finished purchase; late payment when the payment was not yet confirmed by
     * the provider when the order was placed.
     */
    public static class PurchaseResult implements Serializable {
        private static final long serialVersionUID = 1L;

        private final ArrayList<XTCIPurchase> mPurchases;
        private final boolean mLatePayment;

        public PurchaseResult(List<XTCIPurchase> purchases, boolean latePayment) {
            mPurchases = new ArrayList<>(purchases);
            mLatePayment = latePayment;
        }

        public List<XTCIPurchase> getPurchases() {
            return Collections.unmodifiableList(mPurchases);
        }

        public boolean isLatePayment() {
            return mLatePayment;
        }
    }

    /**
     * What the payment page needs: the page, the amount, the projects paid for, and which of the
     * purchase's declarations it is.
     */
    public static class PurchaseFormPaymentContext {
        private final PaymentForm mFormData;
        private final Money mMoney;
        private final Collection<String> mProjectIds;
        private final int mDeclarationNo;
        private final int mMaxDeclarations;
        private final String mOrderId;

        public PurchaseFormPaymentContext(PaymentForm formData, Money money, Collection<String> projectIds, int declarationNo,
                                          int maxDeclarations, String orderId) {
            mFormData = formData;
            mMoney = money;
            mProjectIds = projectIds;
            mDeclarationNo = declarationNo;
            mMaxDeclarations = maxDeclarations;
            mOrderId = orderId;
        }

        public PaymentForm getFormData() {
            return mFormData;
        }

        public Money getMoney() {
            return mMoney;
        }

        public Collection<String> getProjectIds() {
            return mProjectIds;
        }

        /**
         * 0 for the first declaration.
         */
        public int getDeclarationNo() {
            return mDeclarationNo;
        }

        public int getMaxDeclarations() {
            return mMaxDeclarations;
        }

        public String getOrderId() {
            return mOrderId;
        }
    }

    // =============================================================================== exceptions

    /**
     * A purchase step failed; the cause tells why.
     */
    public static class FulfillmentException extends Exception {
        public FulfillmentException(String message, Throwable cause) {
            super(message, cause);
        }

        /**
         * True when this exception or one of its causes is of the given type.
         */
        public boolean isException(Class<? extends Throwable> type) {
            Set<Throwable> seen = new LinkedHashSet<>();
            for (Throwable t = this; t != null && seen.add(t); t = t.getCause()) {
                if (type.isInstance(t)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The purchase was cancelled by the user.
     */
    public static class FulfillmentCancellationException extends FulfillmentException {
        public FulfillmentCancellationException(String message) {
            super(message, null);
        }
    }

    /**
     * The provider refused the payment.
     */
    public static class PaymentFailedException extends FulfillmentException {
        public PaymentFailedException(String message) {
            super(message, null);
        }
    }

    /**
     * A payment that was pending when the order was declared failed later.
     */
    public static class LatePaymentFailedException extends PaymentFailedException {
        public LatePaymentFailedException(String message) {
            super(message);
        }
    }

    // ================================================================================= purchases

    /**
     * A running purchase: its thread, its directory and its persisted state.
     */
    private final class Purchase {
        final String mId;
        final File mDir;
        final Cart mCart;
        final JSONObject mState;
        final XTCIService mService = mXTCI;
        volatile boolean mCancelled;
        boolean mDelayFinish;
        Thread mThread;

        Purchase(String id, File dir, Cart cart, JSONObject state) {
            mId = id;
            mDir = dir;
            mCart = cart;
            mState = state;
        }

        synchronized void saveState() throws IOException {
            try (OutputStream out = new FileOutputStream(new File(mDir, STATE_FILE))) {
                out.write(mState.toString().getBytes(StandardCharsets.UTF_8));
            }
        }

        void checkCancelled() throws FulfillmentCancellationException {
            if (mCancelled || Thread.currentThread().isInterrupted()) {
                throw new FulfillmentCancellationException("purchase " + mId + " cancelled");
            }
        }
    }

    /**
     * Starts a purchase of the cart's orders and returns its id at once.
     *
     * @param checkDuplicates let the order service refuse an order equal to an earlier one
     */
    public String purchase(CartOrderpartsCalculations calculations, XTCIService xtci, boolean checkDuplicates) throws IOException {
        mXTCI = xtci;
        String id = UUID.randomUUID().toString();
        File dir = new File(mWorkDir, id);
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Cart cart = new Cart(calculations.getOriginalCart());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, CART_FILE)))) {
            out.writeObject(cart);
        }
        JSONObject state = new JSONObject();
        state.put("id", id);
        state.put("stage", PurchaseProgressStage.PREPARE.name());
        state.put("checkDuplicates", checkDuplicates);
        Purchase p = new Purchase(id, dir, cart, state);
        p.saveState();
        start(p);
        return id;
    }

    /**
     * Continues a purchase that was running when the app ended, from its last finished step.
     *
     * @throws IOException when no state of that purchase is left
     */
    public void resumeInterruptedPurchase(String purchaseId) throws IOException {
        if (mActive.containsKey(purchaseId)) {
            return;
        }
        File dir = new File(mWorkDir, purchaseId);
        File stateFile = new File(dir, STATE_FILE);
        if (!stateFile.isFile()) {
            throw new IOException("no interrupted purchase " + purchaseId);
        }
        JSONObject state;
        try (InputStream in = new FileInputStream(stateFile)) {
            state = JSONObject.read(in);
        }
        Cart cart;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, CART_FILE)))) {
            cart = (Cart) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("unreadable cart of purchase " + purchaseId, e);
        }
        start(new Purchase(purchaseId, dir, cart, state));
    }

    /**
     * Ids of the purchases kept from an earlier run that can be resumed.
     */
    public List<String> getInterruptedPurchases() {
        List<String> ids = new ArrayList<>();
        File[] dirs = mWorkDir.listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                if (new File(d, STATE_FILE).isFile() && !mActive.containsKey(d.getName())) {
                    ids.add(d.getName());
                }
            }
        }
        return ids;
    }

    public Set<String> getActivePurchases() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(mActive.keySet()));
    }

    /**
     * Stops a purchase; a declared order is withdrawn at the order service. force also stops a
     * running upload at once.
     */
    public void cancel(String purchaseId, boolean force) {
        Purchase p = purchaseId != null ? mActive.get(purchaseId) : null;
        if (p == null) {
            return;
        }
        synchronized (p) {
            p.mCancelled = true;
            p.mDelayFinish = false;
            p.notifyAll();
        }
        if (force && p.mThread != null) {
            p.mThread.interrupt();
        }
    }

    /**
     * While enabled, the purchase waits before confirming the order (e.g. while the user decides
     * on cancelling).
     */
    public void setDelayOrderFinishOf(String purchaseId, boolean enabled) {
        Purchase p = purchaseId != null ? mActive.get(purchaseId) : null;
        if (p == null) {
            return;
        }
        synchronized (p) {
            p.mDelayFinish = enabled;
            p.notifyAll();
        }
    }

    private void start(Purchase p) {
        mActive.put(p.mId, p);
        p.mThread = new Thread(() -> run(p), "purchase-" + p.mId);
        p.mThread.start();
    }

    private XTCIFulfillmentFrontendService frontend() {
        XTCIFulfillmentFrontendService f = mFrontend;
        if (f == null) {
            throw new IllegalStateException("no fulfillment frontend");
        }
        return f;
    }

    private void progress(FulfillmentProgress progress) {
        XTCIFulfillmentFrontendService f = mFrontend;
        if (f == null) {
            return;
        }
        if (progress instanceof AreaProducerProgress) {
            f.notifyProducedArea((AreaProducerProgress) progress);
        } else if (progress instanceof ProducerProgress) {
            f.notifyProduced((ProducerProgress) progress);
        }
        f.onProgress(progress);
    }

    /**
     * A step of a purchase.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * Runs a step until it succeeds, as long as the frontend wants it tried again.
     */
    private void retrying(Purchase p, Step step) throws Exception {
        while (true) {
            p.checkCancelled();
            try {
                step.run();
                return;
            } catch (FulfillmentCancellationException | InterruptedException e) {
                throw e;
            } catch (Exception e) {
                if (p.mCancelled) {
                    throw new FulfillmentCancellationException("purchase " + p.mId + " cancelled");
                }
                LoggerFactory.getLogger(XTCIFulfillmentProcessor.class).warn("purchase step failed", e);
                if (!frontend().retryAgain(e)) {
                    throw e;
                }
            }
        }
    }

    private void run(Purchase p) {
        try {
            PurchaseProgressStage stage = PurchaseProgressStage.valueOf(p.mState.getString("stage"));
            if (stage == PurchaseProgressStage.PREPARE) {
                retrying(p, () -> produce(p));
                setStage(p, PurchaseProgressStage.DECLARE);
            }
            if (!p.mState.has("orderId")) {
                declare(p);
            }
            if (stage.compareTo(PurchaseProgressStage.UPLOAD) < 0) {
                pay(p);
                setStage(p, PurchaseProgressStage.UPLOAD);
            }
            if (stage.compareTo(PurchaseProgressStage.CONFIRM) < 0) {
                retrying(p, () -> upload(p));
                setStage(p, PurchaseProgressStage.CONFIRM);
            }
            retrying(p, () -> confirm(p));
        } catch (Throwable t) {
            cancelled(p, t);
            return;
        }
        complete(p);
    }

    private void setStage(Purchase p, PurchaseProgressStage stage) throws IOException {
        p.mState.put("stage", stage.name());
        p.saveState();
    }

    /**
     * Produces the files of every order of the cart into a directory of its own and keeps the
     * order positions with their files in the state.
     */
    private void produce(Purchase p) throws Exception {
        Map<String, TxTObject> cache = new ConcurrentHashMap<>();
        JSONArray positions = new JSONArray();
        List<Order> orders = p.mCart.getOrders();
        for (int i = 0; i < orders.size(); i++) {
            p.checkCancelled();
            Order order = orders.get(i);
            Result<CWProject, DSErr> loaded = mWorkspace.load(order.getContentId());
            if (loaded.hasErr()) {
                throw new IOException("cannot load project " + order.getContentId() + ": " + loaded.getErr());
            }
            CWProject<?> project = loaded.get();
            ProducerContext ctx = new ProducerContext(project, new File(p.mDir, i + "_" + order.getId()), cache,
                    new ProducerContext.Listener() {
                        @Override
                        public void notifyProgress(FulfillmentProgress progress) {
                            progress(progress);
                        }

                        @Override
                        public boolean isInterrupted() {
                            return p.mCancelled;
                        }
                    },
                    Scalar.UnitDensity.density(300, Scalar.UnitDensity.DotsPerInch), HtmlProductionType.TEXT_DIRECTLY_TO_PDF);
            List<File> files;
            try {
                files = project.createXTCIProducer().produce(ctx, order.getCount());
                XTCIPostprocessor post = project.createXTCIPostprocessor();
                if (post != null) {
                    files = post.postprocess(ctx, files);
                }
            } catch (ProductionException e) {
                e.setProjectId(order.getContentId());
                throw e;
            }
            JSONObject position = project.createXTCIConverter().convert(project, order.getCount());
            position.put("projectId", order.getContentId());
            JSONArray names = new JSONArray();
            String base = p.mDir.getAbsolutePath() + File.separator;
            for (File f : files) {
                names.put(f.getAbsolutePath().substring(base.length()));
            }
            position.put("files", names);
            positions.put(position);
            progress(new FulfillmentProgress().setCurrentStage(PurchaseProgressStage.PREPARE).setProgress((i + 1f) / orders.size()));
        }
        p.mState.put("positions", positions);
        p.saveState();
    }

    /**
     * The order as the order service declares it: positions and the cart's checkout choices.
     */
    private String orderJSON(Purchase p) {
        CEWECartProperties props = new CEWECartProperties(p.mCart.getProperties());
        JSONObject order = new JSONObject();
        order.put("positions", p.mState.getJSONArray("positions"));
        putIfSet(order, "billingAddress", props.getBillingAddress());
        putIfSet(order, "shippingAddress", props.getShippingAddress());
        putIfSet(order, "deliveryType", props.getDeliveryType() != null ? props.getDeliveryType().name() : null);
        putIfSet(order, "pointOfSalesLocationId", props.getPointOfSalesLocationId());
        putIfSet(order, "paymentMethod", props.getPaymentMethod() != null ? props.getPaymentMethod().name() : null);
        putIfSet(order, "creditCard", props.getCreditCardType() != null ? props.getCreditCardType().name() : null);
        putIfSet(order, "onlineTransferMethod", props.getOnlineTransferMethod());
        putIfSet(order, "currency", props.getCurrency());
        return order.toString();
    }

    private static void putIfSet(JSONObject o, String key, Object value) {
        if (value != null) {
            o.put(key, value);
        }
    }

    private void declare(Purchase p) throws Exception {
        progress(new FulfillmentProgress().setCurrentStage(PurchaseProgressStage.DECLARE));
        retrying(p, () -> {
            boolean checkDuplicates = p.mState.optBoolean("checkDuplicates", true);
            OrderDeclarationResponse r;
            try {
                r = p.mService.declareOrder(orderJSON(p), checkDuplicates);
            } catch (XTCIException e) {
                if (e.getErrorcode() != 10 || !checkDuplicates) {
                    throw e;
                }
                // an equal earlier order: the user decides whether to order again
                if (!frontend().disableDuplicateCheck(e)) {
                    throw new FulfillmentCancellationException("duplicate order not wanted");
                }
                p.mState.put("checkDuplicates", false);
                r = p.mService.declareOrder(orderJSON(p), false);
            }
            p.mState.put("orderId", r.getContent().getOrderId().getValue());
            p.mState.put("uploadToken", r.getContent().getUploadToken() != null ? r.getContent().getUploadToken().getValue() : "");
            p.mState.put("billSum", r.getContent().getBillSum());
            putIfSet(p.mState, "currency", r.getContent().getCurrency());
            p.mState.put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
            p.saveState();
        });
        frontend().notifyOrders(Collections.singletonList(p.mState.getString("orderId")));
    }

    private List<String> projectIds(Purchase p) {
        List<String> ids = new ArrayList<>();
        for (Order o : p.mCart.getOrders()) {
            ids.add(o.getContentId());
        }
        return ids;
    }

    /**
     * Lets the user pay on the payment page when the payment method needs it. A payment the
     * provider has not yet confirmed is taken as a late payment.
     */
    private void pay(Purchase p) throws Exception {
        PaymentMethod method = new CEWECartProperties(p.mCart.getProperties()).getPaymentMethod();
        if (method == null || !FORM_PAYMENTS.contains(method)) {
            return;
        }
        String orderId = p.mState.getString("orderId");
        progress(new FulfillmentProgress().setCurrentStage(PurchaseProgressStage.PAYMENT));
        retrying(p, () -> {
            String state = p.mService.getPaymentState(orderId);
            if ("paid".equals(state)) {
                return;
            }
            PaymentForm form = p.mService.getPaymentForm(orderId);
            String currency = p.mState.optString("currency", new CEWECartProperties(p.mCart.getProperties()).getCurrency());
            Money money = currency != null ? Money.moneyOf(currency, p.mState.optLong("billSum", 0)) : null;
            ProviderResponse response = frontend().executeFormbasedPayment(
                    new PurchaseFormPaymentContext(form, money, projectIds(p), 0, 1, orderId));
            if (response == null) {
                throw new FulfillmentCancellationException("payment cancelled");
            }
            if (!response.isSuccess()) {
                throw new PaymentFailedException("payment of " + orderId + " failed");
            }
            state = p.mService.getPaymentState(orderId);
            if ("failed".equals(state)) {
                throw new PaymentFailedException("payment of " + orderId + " refused");
            }
            if (!"paid".equals(state)) {
                p.mState.put("latePayment", true);
                p.saveState();
            }
        });
    }

    /**
     * Uploads every file of every position that is not yet uploaded; the names are the files'
     * paths in the purchase directory.
     */
    private void upload(Purchase p) throws Exception {
        String orderId = p.mState.getString("orderId");
        String token = p.mState.optString("uploadToken", "");
        JSONArray positions = p.mState.getJSONArray("positions");
        JSONArray uploaded = p.mState.optJSONArray("uploaded");
        Set<String> done = new LinkedHashSet<>();
        for (int i = 0; uploaded != null && i < uploaded.length(); i++) {
            done.add(uploaded.getString(i));
        }
        List<String> names = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < positions.length(); i++) {
            JSONArray files = positions.getJSONObject(i).getJSONArray("files");
            for (int j = 0; j < files.length(); j++) {
                names.add(files.getString(j));
                total += new File(p.mDir, files.getString(j)).length();
            }
        }
        long sent = 0;
        for (String name : names) {
            File f = new File(p.mDir, name);
            if (!done.contains(name)) {
                p.checkCancelled();
                p.mService.uploadOrderFile(orderId, token, name, f);
                done.add(name);
                JSONArray a = new JSONArray();
                for (String d : done) {
                    a.put(d);
                }
                p.mState.put("uploaded", a);
                p.saveState();
            }
            sent += f.length();
            progress(new FulfillmentProgress().setCurrentStage(PurchaseProgressStage.UPLOAD)
                    .setProgress(total > 0 ? (float) sent / total : 1f));
        }
    }

    private void confirm(Purchase p) throws Exception {
        synchronized (p) {
            while (p.mDelayFinish && !p.mCancelled) {
                p.wait();
            }
        }
        p.checkCancelled();
        frontend().signalCancellationNoLongerPossible();
        progress(new FulfillmentProgress().setCurrentStage(PurchaseProgressStage.CONFIRM));
        String orderId = p.mState.getString("orderId");
        if (p.mState.optBoolean("latePayment", false) && "failed".equals(p.mService.getPaymentState(orderId))) {
            throw new LatePaymentFailedException("late payment of " + orderId + " failed");
        }
        p.mService.confirmOrder(orderId);
        progress(new FulfillmentProgress().setCurrentStage(PurchaseProgressStage.CONFIRM).setProgress(1f));
    }

    private void complete(Purchase p) {
        String orderId = p.mState.getString("orderId");
        mActive.remove(p.mId);
        PurchaseResult result = new PurchaseResult(Collections.singletonList(new XTCIPurchase(orderId,
                p.mState.optString("currency", new CEWECartProperties(p.mCart.getProperties()).getCurrency()),
                p.mState.optLong("billSum", 0))), p.mState.optBoolean("latePayment", false));
        HashMap<DTOrderInformation.CWOrderInfomation, Set<String>> info = new HashMap<>();
        info.put(new DTOrderInformation.CWOrderInfomation(orderId, p.mState.optString("timestamp", "")),
                new LinkedHashSet<>(projectIds(p)));
        deleteRecursively(p.mDir);
        writeOrderInformation(mWorkspace, info);
        frontend().onPurchaseComplete(result, info, p.mId);
    }

    /**
     * Notes each order in the projects it was made of (the project index then tells the projects
     * that were ordered, and when); a project that can no longer be loaded or saved is left out.
     */
    public static void writeOrderInformation(CWWorkspace workspace, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds) {
        for (Map.Entry<DTOrderInformation.CWOrderInfomation, Set<String>> order : orderInformationToProjectIds.entrySet()) {
            for (String projectId : order.getValue()) {
                Result<CWProject, DSErr> loaded = workspace.load(projectId);
                Result<None, DSErr> saved;
                if (loaded.hasErr()) {
                    saved = Result.err(loaded.getErr());
                } else {
                    CWProject<?> project = loaded.get();
                    saved = project.save(CWProject.SafeKind.Auto, tx -> CWProjectIndex.addOrderInformation(tx, order.getKey()));
                }
                if (saved.hasErr()) {
                    LoggerFactory.getLogger(XTCIFulfillmentProcessor.class).warn("order {} not noted in project {}: {}", order.getKey(), projectId, saved.getErr());
                }
            }
        }
    }

    /**
     * Ends a purchase without order: a declared order is withdrawn and the session ended with the
     * user's reason when the user cancelled.
     */
    private void cancelled(Purchase p, Throwable cause) {
        mActive.remove(p.mId);
        boolean byUser = p.mCancelled || cause instanceof FulfillmentCancellationException || cause instanceof InterruptedException;
        LoggerFactory.getLogger(XTCIFulfillmentProcessor.class).info("purchase {} ended without order", p.mId, cause);
        String orderId = p.mState.has("orderId") ? p.mState.getString("orderId") : null;
        try {
            if (orderId != null) {
                p.mService.cancelOrder(orderId);
            }
            if (byUser && mFrontend != null) {
                p.mService.disconnect(null, SessionEndMode.ABORTED, mFrontend.getSessionEndReason());
            }
        } catch (CodeException | RuntimeException e) {
            LoggerFactory.getLogger(XTCIFulfillmentProcessor.class).warn("could not withdraw order " + orderId, e);
        }
        deleteRecursively(p.mDir);
        XTCIFulfillmentFrontendService f = mFrontend;
        if (f != null) {
            f.onPurchaseCanceled(p.mId, byUser, byUser && !(cause instanceof FulfillmentCancellationException)
                    ? new FulfillmentCancellationException("purchase " + p.mId + " cancelled") : cause);
        }
    }

    private static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursively(c);
            }
        }
        f.delete();
    }
}
