/*
 * Shows a calendar option on the start screen and opens the matching editor or assistant once no
 * further choice remains. initContent returns an article tile at once and lets a background job
 * fill in its image, texts, lowest price and info action from the option passed in. Detaching
 * interrupts that job. switchToNextChoice asks the selection state to advance. When it cannot, the
 * chosen categories must resolve to exactly one article, and the first category decides between
 * the advent calendar editor and the calendar assistant.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar;

import android.view.View;

import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.UIS_AssistentStyleCAL;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.List;

public class CalendarTile extends AbsViewSelStateTile<SelectionStateCalendar> {
    /**
     * Holds the thread that fills the tile; it is replaced through ThreadUtils.switchThread and
     * interrupted on detach.
     */
    Thread mInit;
    private final SelectionStateCalendar.Option mOption;

    public CalendarTile(ViewContext viewContext, SelectionStateCalendar selectionStateCalendar,
            ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNextState,
            SelectionStateCalendar.Option option) {
        super(viewContext, selectionStateCalendar, listenerSwitchToNextState);
        mOption = option;
    }


    @Override
    synchronized protected View initContent() {
        final ViewTileArticle content = new ViewTileArticle(getContext());
        // switchThread receives the previous handle and its result is stored, so the content
        // returned below may still be filling when the method returns.
        mInit = ThreadUtils.switchThread(mInit, () -> {
            try {
                // The texts, price and info action come from the option this tile was built for.
                final SelectionStateCalendar.Option opt = mOption;

                content.setImage(opt.image);
                // A resource id of 0 means the option has no such text, so the setter is skipped.
                if (opt.title != 0) {
                    content.setTitle(getContext().getResources().getString(opt.title));
                }
                if (opt.subtext != 0) {
                    content.setSubtitle(getContext().getResources().getString(opt.subtext));
                }
                if (opt.showPrice) {
                    ArticleProvider prov = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();
                    // The price shown is the lowest across all articles that match the categories
                    // chosen so far.
                    List<Integer> articleIds = prov.getArticlesByCategories(getState().mChoicesMade);
                    String lowestPrice = UtilProductInfo.getLowestPrice(articleIds, prov, getContext(), false);
                    content.setPrice(lowestPrice);
                }
                // The action is added when the option has info text or uses sub-product info. The
                // dialog reads the state at the time of the tap.
                if (opt.infoText != 0 || opt.useSubProductInfo) {
                    content.setInfoAction(() -> {
                        ViewProductInfoCalendar info = new ViewProductInfoCalendar(getContext());
                        info.setState(getState());
                        info.showAsDialog();
                    });
                }
            } catch (InterruptedException ignore) {
            }
        });

        return content;
    }

    @Override
    protected void onDetachedFromWindow() {
        // mInit is still null if initContent never ran.
        if (mInit != null) {
            mInit.interrupt();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void switchToNextChoice() {
        // A false result means no choice is left, and only then is a product opened.
        if (!UtilSelectionState.switchToNextChoice(getViewContext(), getState())) {
            //was done
            ArticleCategory[] categories = getState().mChoicesMade;
            List<Integer> articleIds = getViewContext().getArticleProvider().getArticlesByCategories(categories);
            // For example, zero or two matching articles throw here, so the choices made must
            // narrow down to a single article.
            if (articleIds.size() != 1) {
                throw new IllegalStateException("num of articles != 1");
            }
            final int articleId = articleIds.get(0);

            // Only the first chosen category is checked. AdventCalendar opens the editor, and any
            // other category goes to the calendar assistant.
            if (categories[0] == ArticleCategory.AdventCalendar) {
                final Class<CWProjectAdventCalendar> clazz = CWProjectAdventCalendar.class;
                final String projectName = UtilProject.getProjectName(getContext());

                // The project is set up empty with the single article id, a generated project name
                // and the default orientation.
                UtilProject.goToEditor(clazz, getContext(), projectName,
                        (it) -> it.initEmpty(
                                articleId,
                                projectName,
                                UtilWDYPPM.Orientation.DEFAULT));
            } else {
                //calendar
                final UIController controller = UIController.getInstance(getContext());

                // The assistant is passed as a factory to setGoingForward, so the controller
                // constructs it rather than this method.
                controller.setGoingForward(() -> new UIS_AssistentStyleCAL(controller, articleId));
            }
        }

    }
}
