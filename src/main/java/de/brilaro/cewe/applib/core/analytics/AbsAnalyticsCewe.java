/*
 * Base of each analytics target: the app passes user actions to it as events. A target must
 * implement set-up, reset and five events itself. Each other event has a default that only writes
 * the event's name and arguments to the debug log through log, so a target overrides just the
 * events its service takes. onCreate comes first, before any event. The class keeps no state of
 * its own.
 */
package de.brilaro.cewe.applib.core.analytics;

import android.app.Activity;
import android.app.Application;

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

import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * An analytics target: it is told of what the user does in the app. Each target reports the
 * events it knows to its service; the events it leaves alone are only written to the debug log.
 */
public abstract class AbsAnalyticsCewe {

    /**
     * Sets the target up; called once before any event.
     */
    public abstract void onCreate(Application app);

    /**
     * Forgets what the target collected, e.g. after the trading partner changed.
     */
    public abstract void reset();

    /**
     * Like the four abstract events after it, this one has no logging default, so every target has
     * to handle it.
     */
    public abstract void eventActivityResume(Activity activity);

    public abstract void eventActivityPause(Activity activity);

    public abstract void eventXTCIOrderSuccess(XTCIFulfillmentProcessor.PurchaseResult purchases);

    public abstract void eventVisitedSuccessPage();

    public abstract void eventClickedRateApp();

    /**
     * Writes the event name, then the arguments as Arrays.toString renders them. For example,
     * eventDFMSuccess(3) gives "eventDFMSuccess [3]", and no arguments give "[]". The logger is
     * taken for the runtime class, so lines carry the subclass's name.
     */
    private void log(String event, Object... values) {
        LoggerFactory.getLogger(getClass()).debug("{} {}", event, java.util.Arrays.toString(values));
    }

    public void setUserProperty(String propertyName, String property) {
        log("setUserProperty", propertyName, property);
    }

    /**
     * The screen the user sees now.
     */
    public void setActiveScreen(String screenName, Activity activity) {
        // Only the screen name is logged; the activity is not.
        log("setActiveScreen", screenName);
    }

    public void eventCampaign(String id) {
        log("eventCampaign", id);
    }

    public void eventCampaignStarted(String id, String keyAccount, String country, String cref) {
        log("eventCampaignStarted", id, keyAccount, country, cref);
    }

    public void eventCampaignWelcome() {
        log("eventCampaignWelcome");
    }

    public void eventCampaignShowProduct() {
        log("eventCampaignShowProduct");
    }

    public void eventCampaignEditor() {
        log("eventCampaignEditor");
    }

    public void eventCampaignIntoCart() {
        log("eventCampaignIntoCart");
    }

    public void eventCampaignOrderBegin() {
        log("eventCampaignOrderBegin");
    }

    public void eventCampaignOrderDone() {
        log("eventCampaignOrderDone");
    }

    public void eventCampaignLogin(boolean memberStatus) {
        log("eventCampaignLogin", memberStatus);
    }

    public void eventCampaignPurchaseCompleted() {
        log("eventCampaignPurchaseCompleted");
    }

    public void eventCampaignFinished() {
        log("eventCampaignFinished");
    }

    public void eventCampaignCustomTesting(String name, String message) {
        log("eventCampaignCustomTesting", name, message);
    }

    /**
     * This event and the two after it log the short tags on_startpage, on_buy and on_cart rather
     * than their method names.
     */
    public void eventOnStartPageEntered() {
        log("on_startpage");
    }

    public void eventOnBuyButtonPressed() {
        log("on_buy");
    }

    public void eventOnShoppingCartEntered() {
        log("on_cart");
    }

    public void eventPartnerSelection(int partnerId, PartnerSelectionType type) {
        log("eventPartnerSelection", partnerId, type);
    }

    public void eventNetworkProblem(Throwable th) {
        // The throwable goes through Arrays.toString as one element of the message, so the line
        // shows its toString but no stack trace.
        log("eventNetworkProblem", th);
    }

    public void eventDFMSuccess(int engine) {
        log("eventDFMSuccess", engine);
    }

    public void eventH264VideoOrdered() {
        log("eventH264VideoOrdered");
    }

    public void eventOrder(OrderAction action) {
        log("eventOrder", action);
    }

    public void eventIssue(IssueAction action) {
        log("eventIssue", action);
    }

    public void eventPaint(PaintAction action) {
        log("eventPaint", action);
    }

    public void eventShoppingCart(ShoppingCartAction action) {
        log("eventShoppingCart", action);
    }

    public void eventProject(ProjectAction action) {
        log("eventProject", action);
    }

    public void eventPushState(PushStateAction action) {
        log("eventPushState", action);
    }

    /**
     * Only the project is logged; the resources are ignored.
     */
    public void eventCreateProject(CWResources factory, CWProject project) {
        log("eventCreateProject", project);
    }

    /**
     * Logs only the number of projects, e.g. "eventOrderProject [2]" for two. The list must not be
     * null, because its size is read.
     */
    public void eventOrderProject(CWResourcesFactory factory, List<CWProject> projects) {
        log("eventOrderProject", projects.size());
    }

    /**
     * @param assistant whether the project was made with the assistant or from scratch
     */
    public void eventUsedAssistent(boolean assistant) {
        log("eventUsedAssistent", assistant);
    }

    public void eventCalendarStartMonthChange(String startMonth) {
        log("eventCalendarStartMonthChange", startMonth);
    }

    /**
     * @param url the link the user tapped in a text, e.g. a hotline's tel: or mailto: link
     */
    public void eventLinkClicked(String url) {
        // The link is logged exactly as given.
        log("eventLinkClicked", url);
    }
}
