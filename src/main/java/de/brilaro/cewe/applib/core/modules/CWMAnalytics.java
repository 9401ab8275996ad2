/*
 * Sends the app's analytics events to a set of targets chosen when the module is created: a logger
 * and the order service's analytics always, and the analytics service only in a release build
 * whose configuration file does not switch it off. Callers get one dispatcher from getAnalytics,
 * and each of its methods runs the same call on every current target in list order, logging and
 * skipping a target that throws a runtime exception. Creating the module fills the target list and
 * registers a reset with the cache observer. Destroying it unregisters the reset and empties the
 * list.
 */
package de.brilaro.cewe.applib.core.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.analytics.AnalyticsFireBase;
import de.brilaro.cewe.applib.core.analytics.AnalyticsLogger;
import de.brilaro.cewe.applib.core.analytics.AnalyticsXTCI;
import de.brilaro.cewe.applib.core.analytics.PartnerSelectionType;
import de.brilaro.cewe.applib.core.analytics.actions.IssueAction;
import de.brilaro.cewe.applib.core.analytics.actions.OrderAction;
import de.brilaro.cewe.applib.core.analytics.actions.PaintAction;
import de.brilaro.cewe.applib.core.analytics.actions.ProjectAction;
import de.brilaro.cewe.applib.core.analytics.actions.PushStateAction;
import de.brilaro.cewe.applib.core.analytics.actions.ShoppingCartAction;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.collections.TypedMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

import std.Procedure;

/**
 * Module of the app's analytics: it sets up the targets and hands each event to all of them. The
 * log and the order service are always told; the analytics service only in release builds, and
 * not when the user switched analytics off in the configuration ({@link #KEY_ENABLED}).
 */
public class CWMAnalytics extends CWModule {

    public static final String ID = CWMAnalytics.class.getName();

    /** Configuration entry: false when the user does not want to be tracked. */
    public static final String KEY_ENABLED = "analytics.enabled";

    /** The build type that reports to the analytics service. */
    public static final String BUILD_RELEASE = "release";

    private final ServiceCacheObserver mCaches;
    private final String mBuild;
    private final Application mApplication;
    private final File mConfigFile;
    /**
     * Copy-on-write, so an event handed out while create or destroy changes the list loops over
     * the list as it was when the loop began, without a concurrent modification error.
     */
    private final List<AbsAnalyticsCewe> mTargets = new CopyOnWriteArrayList<>();
    /**
     * Handed out by getAnalytics from construction on. It holds no targets itself and reads
     * mTargets on each call, so events sent before create or after destroy reach no target.
     */
    private final AbsAnalyticsCewe mAnalytics = new Dispatcher();
    /**
     * Kept in a field so that unregister gets the very object that register got; a lambda written
     * again in destroy would be a different object. When run, it resets every target through the
     * dispatcher.
     */
    private final Runnable mReset = () -> mAnalytics.reset();

    /**
     * @param build      the build type, e.g. "release" or "debug"
     * @param configFile the app's configuration file, read for the user's analytics choice
     */
    public CWMAnalytics(ServiceCacheObserver caches, String build, Context context, File configFile,
                        ModuleDependency... dependencies) {
        super(ID, dependencies);
        mCaches = caches;
        mBuild = build;
        // Cast because the targets' onCreate takes an Application; a context whose application
        // context is not an Application fails here with a ClassCastException.
        mApplication = (Application) context.getApplicationContext();
        mConfigFile = configFile;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        // Targets are built and created in a local list and published only afterwards, so no event
        // reaches a target before its onCreate has run. If an onCreate throws, the exception
        // leaves this method and mTargets keeps what it held.
        final List<AbsAnalyticsCewe> targets = new ArrayList<>();
        targets.add(new AnalyticsLogger());
        targets.add(new AnalyticsXTCI());
        final TypedMap.Entry enabled = TypedMap.loadOrCreate(mConfigFile).getEntry(KEY_ENABLED);
        // An unset entry counts as enabled. For example, build "release" with no entry gives three
        // targets, while "release" with false, or "debug" with any value, gives only the logger
        // and the order service's analytics.
        if (BUILD_RELEASE.equals(mBuild) && (!enabled.isSet() || enabled.getBoolean())) {
            targets.add(new AnalyticsFireBase());
        }
        for (AbsAnalyticsCewe target : targets) {
            target.onCreate(mApplication);
        }
        // Cleared first, so creating the module again does not keep the targets of an earlier run
        // next to the new ones.
        mTargets.clear();
        mTargets.addAll(targets);
        mCaches.register(mReset);
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        // Undoes both steps of create; the dispatcher still answers afterwards but has no target
        // to call.
        mCaches.unregister(mReset);
        mTargets.clear();
    }

    /**
     * @return the analytics that hands each event to every target
     */
    public AbsAnalyticsCewe getAnalytics() {
        // The same object on every call, so callers may keep it across re-creation of the module;
        // each event goes to the targets current at that moment.
        return mAnalytics;
    }

    /**
     * Runs the event on each target in list order: logger, order service, then the analytics
     * service if present. Only RuntimeException is caught, and anything else thrown stops the loop
     * and leaves this method.
     */
    private void each(Procedure<AbsAnalyticsCewe> event) {
        for (AbsAnalyticsCewe target : mTargets) {
            try {
                event.apply(target);
            } catch (RuntimeException e) {
                // one failing target does not keep the event from the others
                LoggerFactory.getLogger(CWMAnalytics.class).error("analytics target failed: " + target, e);
            }
        }
    }

    /**
     * Hands every event on to all targets.
     */
    private final class Dispatcher extends AbsAnalyticsCewe {
        /**
         * Forwards to the current targets. The module creates its targets directly in
         * cwModuleCreate, not through here, so a call here runs onCreate on targets that were
         * created already.
         */
        @Override
        public void onCreate(Application app) {
            each(t -> t.onCreate(app));
        }

        /**
         * Reached from mReset when the cache observer runs it, as well as from any caller of the
         * dispatcher.
         */
        @Override
        public void reset() {
            each(AbsAnalyticsCewe::reset);
        }

        @Override
        public void eventActivityResume(Activity activity) {
            each(t -> t.eventActivityResume(activity));
        }

        @Override
        public void eventActivityPause(Activity activity) {
            each(t -> t.eventActivityPause(activity));
        }

        /**
         * A null result is passed on as it is; the dispatcher checks no argument, and each target
         * decides.
         */
        @Override
        public void eventXTCIOrderSuccess(XTCIFulfillmentProcessor.PurchaseResult purchases) {
            each(t -> t.eventXTCIOrderSuccess(purchases));
        }

        @Override
        public void eventVisitedSuccessPage() {
            each(AbsAnalyticsCewe::eventVisitedSuccessPage);
        }

        @Override
        public void eventClickedRateApp() {
            each(AbsAnalyticsCewe::eventClickedRateApp);
        }

        @Override
        public void setUserProperty(String propertyName, String property) {
            each(t -> t.setUserProperty(propertyName, property));
        }

        @Override
        public void setActiveScreen(String screenName, Activity activity) {
            each(t -> t.setActiveScreen(screenName, activity));
        }

        @Override
        public void eventCampaign(String id) {
            each(t -> t.eventCampaign(id));
        }

        @Override
        public void eventCampaignStarted(String id, String keyAccount, String country, String cref) {
            each(t -> t.eventCampaignStarted(id, keyAccount, country, cref));
        }

        @Override
        public void eventCampaignWelcome() {
            each(AbsAnalyticsCewe::eventCampaignWelcome);
        }

        @Override
        public void eventCampaignShowProduct() {
            each(AbsAnalyticsCewe::eventCampaignShowProduct);
        }

        @Override
        public void eventCampaignEditor() {
            each(AbsAnalyticsCewe::eventCampaignEditor);
        }

        @Override
        public void eventCampaignIntoCart() {
            each(AbsAnalyticsCewe::eventCampaignIntoCart);
        }

        @Override
        public void eventCampaignOrderBegin() {
            each(AbsAnalyticsCewe::eventCampaignOrderBegin);
        }

        @Override
        public void eventCampaignOrderDone() {
            each(AbsAnalyticsCewe::eventCampaignOrderDone);
        }

        @Override
        public void eventCampaignLogin(boolean memberStatus) {
            each(t -> t.eventCampaignLogin(memberStatus));
        }

        @Override
        public void eventCampaignPurchaseCompleted() {
            each(AbsAnalyticsCewe::eventCampaignPurchaseCompleted);
        }

        @Override
        public void eventCampaignFinished() {
            each(AbsAnalyticsCewe::eventCampaignFinished);
        }

        @Override
        public void eventCampaignCustomTesting(String name, String message) {
            each(t -> t.eventCampaignCustomTesting(name, message));
        }

        @Override
        public void eventOnStartPageEntered() {
            each(AbsAnalyticsCewe::eventOnStartPageEntered);
        }

        @Override
        public void eventOnBuyButtonPressed() {
            each(AbsAnalyticsCewe::eventOnBuyButtonPressed);
        }

        @Override
        public void eventOnShoppingCartEntered() {
            each(AbsAnalyticsCewe::eventOnShoppingCartEntered);
        }

        @Override
        public void eventPartnerSelection(int partnerId, PartnerSelectionType type) {
            each(t -> t.eventPartnerSelection(partnerId, type));
        }

        /**
         * The throwable is handed on, not thrown. A target that throws a runtime exception here is
         * logged and skipped like any other failure.
         */
        @Override
        public void eventNetworkProblem(Throwable th) {
            each(t -> t.eventNetworkProblem(th));
        }

        @Override
        public void eventDFMSuccess(int engine) {
            each(t -> t.eventDFMSuccess(engine));
        }

        @Override
        public void eventH264VideoOrdered() {
            each(AbsAnalyticsCewe::eventH264VideoOrdered);
        }

        @Override
        public void eventOrder(OrderAction action) {
            each(t -> t.eventOrder(action));
        }

        @Override
        public void eventIssue(IssueAction action) {
            each(t -> t.eventIssue(action));
        }

        @Override
        public void eventPaint(PaintAction action) {
            each(t -> t.eventPaint(action));
        }

        @Override
        public void eventShoppingCart(ShoppingCartAction action) {
            each(t -> t.eventShoppingCart(action));
        }

        @Override
        public void eventProject(ProjectAction action) {
            each(t -> t.eventProject(action));
        }

        @Override
        public void eventPushState(PushStateAction action) {
            each(t -> t.eventPushState(action));
        }

        @Override
        public void eventCreateProject(CWResources factory, CWProject project) {
            each(t -> t.eventCreateProject(factory, project));
        }

        /**
         * The same list object goes to every target in turn, so a target that changes it changes
         * what the later targets see.
         */
        @Override
        public void eventOrderProject(CWResourcesFactory factory, List<CWProject> projects) {
            each(t -> t.eventOrderProject(factory, projects));
        }

        @Override
        public void eventUsedAssistent(boolean assistant) {
            each(t -> t.eventUsedAssistent(assistant));
        }

        @Override
        public void eventCalendarStartMonthChange(String startMonth) {
            each(t -> t.eventCalendarStartMonthChange(startMonth));
        }

        /**
         * Last of the forwards; an event added to AbsAnalyticsCewe reaches the targets only
         * through a forward here like these.
         */
        @Override
        public void eventLinkClicked(String url) {
            each(t -> t.eventLinkClicked(url));
        }
    }
}
