/*
 * Sets up the photobook editor's drag-and-drop tool bars: selection filters per tool, page drop
 * targets for layouts and backgrounds, the text-style bar, the refinements bar and the backgrounds
 * adapter. The constructor builds two page-target views and a group listener, while setBookEditor
 * later supplies the book editor and releases any worker blocked in isConstructed. Background
 * threads started by setTextBarAdapter and createAdapterBackground wait on that signal, read the
 * design style and group, then hand their results to the UI thread. Each new request for these
 * adapters replaces the previous worker, which is passed to Interrupt.killThread. Group changes
 * from setProjectGroupId refresh the text adapter and re-bind the refinement views to the new
 * group.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.dndbars.photobook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brilaro.wdg.RectF;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.views.UtilViewgroup;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterRefinements;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterTextboxes;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewRefinementbar;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerLayouts;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.ViewBarDnD;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterArea;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterPlane;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.DropTargetBg;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets.DropSection;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets.Section;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewRefinement;
import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.adapter.AdapterPhotobookDesignStyleTexts;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.adapter.AdapterPhotobookTextboxes;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import std.datasource.abstractions.dao.Id;

/**
 * Photobook specialisation of AbsBarController; several members read mBookEditor, so they depend
 * on setBookEditor having been called.
 */
public class BarControllerPhotobook
      extends
      AbsBarController
{

   /**
    * Serves as both the "book editor is set" flag and the monitor that isConstructed waits on; it
    * starts false.
    */
   private volatile AtomicBoolean                          mConstructorFinished = new AtomicBoolean();

   private AdapterRefinements                              mAdapterRefinements;

   private LayoutProvider.LayoutFilterRef                  mLayoutFilterCache;

   private AdapterPhotobookDesignStyleTexts                mFontsAdapter;

   private BookEditor                                      mBookEditor;

   private ViewDragTargets                                 mViewDragTargetsLayouts;

   private ViewDragTargets                                 mViewDragTargetsBackgrounds;

   /**
    * Most recent worker started by createAdapterBackground; kept so the next call can hand it to
    * Interrupt.killThread.
    */
   Thread                                                  mBackgroundAdapterInit;

   public BarControllerPhotobook(UIS_Editor editor,
         DnDViewLayer dndLayer,
         ViewBarTools toolsBar,
         DnDContext dndContext,
         EditorSettings settings)
   {
      // The superclass receives the editor, but the field is assigned again here before anything
      // below reads mEditor.
      super(editor, dndLayer, toolsBar, dndContext,settings);

      mEditor = editor;

      // Initial sections are left, all and right; MyDragTargetsListener.onShow replaces them
      // whenever the view is shown.
      mViewDragTargetsLayouts = new ViewDragTargets(mEditor.getContext(), new Section(
            DropSection.APPLY_TO_LEFT_PAGE, createDrawableLeftPage(mEditor.getContext())), new Section(
            DropSection.APPLY_TO_ALL_PAGES, createDrawableAllPages(mEditor.getContext())), new Section(
            DropSection.APPLY_TO_RIGHT_PAGE, createDrawableRightPage(mEditor.getContext())));
      // Starts hidden and is added to the editor as an extra view, so it only appears while a drag
      // makes it visible.
      mViewDragTargetsLayouts.setVisibility(View.INVISIBLE);
      mViewDragTargetsLayouts.setListener(new MyDragTargetsListener(mViewDragTargetsLayouts));
      editor.addExtraView(mViewDragTargetsLayouts);

      // Second, independent target view for backgrounds, built the same way so each drag kind
      // keeps its own listener and sections.
      mViewDragTargetsBackgrounds = new ViewDragTargets(mEditor.getContext(), new Section(
            DropSection.APPLY_TO_LEFT_PAGE, createDrawableLeftPage(mEditor.getContext())), new Section(
            DropSection.APPLY_TO_ALL_PAGES, createDrawableAllPages(mEditor.getContext())), new Section(
            DropSection.APPLY_TO_RIGHT_PAGE, createDrawableRightPage(mEditor.getContext())));
      mViewDragTargetsBackgrounds.setVisibility(View.INVISIBLE);
      mViewDragTargetsBackgrounds.setListener(new MyDragTargetsListener(mViewDragTargetsBackgrounds));
      editor.addExtraView(mViewDragTargetsBackgrounds);

      // The refinements tool is only offered on the cover; on any other group its menu item is
      // hidden.
      editor.addGroupIdChangeListener((GroupId groupId) -> {
         boolean isCover = (groupId == GroupId.Cover);

         mViewBarTools.setMenuItemHidden(AbsBarController.TT_Refinements.class, !isCover);

         // Leaving the cover closes the bar if refinements is the last opened or opening bar, so
         // it does not stay open after its menu item is hidden.
         if (! isCover)
         {
            if (getLastOpenedOrOpeningBarType() == TT_Refinements.class)
            {
               close();
            }
         }
      });
   }

   /**
    * Sets the book editor and wakes every thread blocked in isConstructed. The field is assigned
    * before the flag under the same monitor, so a woken waiter sees the new value.
    */
   public void setBookEditor(BookEditor bookEditor)
   {
      this.mBookEditor = bookEditor;
      synchronized (mConstructorFinished)
      {
         mConstructorFinished.set(true);
         mConstructorFinished.notifyAll();
      }
   }

   @Override
   protected AdapterTextboxes createAdapterTextboxes()
   {
      // Text boxes are built from the design style of the project's book model; the cast assumes
      // that model is a ProjectDocumentBook.
      return new AdapterPhotobookTextboxes(mEditor,
            ((ProjectDocumentBook) mEditor.getProject().getModel().get()).getDesignStyle());
   }

   /**
    * Chooses what a tool may select in the current group; a tool type not matched below throws
    * UnsupportedOperationException.
    */
   @Override
   protected ISelectionFilter getSelectionFilter(Class<? extends ViewBarTools.ToolType> toolType,
         GroupId groupId,
         Transferable transferable)
   {
      if (toolType == TT_FilePicker.class)
      {
         return new SelectionFilterArea(AreaType.Image);
      }
      else
         if (toolType == TT_Layouts.class)
         {
            // Layouts only target CUT planes that are also LEFT or RIGHT, i.e. single pages, never
            // a full spread.
            return new SelectionFilterPlane(getData().getGroup(groupId).filterPlaneTypes(type -> {
               return (type.is(PlaneCategory.CUT) && type.is(PlaneCategory.LEFT))
                     || (type.is(PlaneCategory.CUT) && type.is(PlaneCategory.RIGHT));
            }).toArray(new PlaneType[0]));
         }
         else
            if (toolType == TT_Backgrounds.class)
            {
               // On the cover, backgrounds target the CUT FULL plane; on other groups they use the
               // same left or right CUT planes as layouts.
               if (groupId == GroupId.Cover)
               {
                  return new SelectionFilterPlane(getData().getGroup(groupId).filterPlaneTypes(type -> {
                     return (type.is(PlaneCategory.CUT) && type.is(PlaneCategory.FULL));

                  }).toArray(new PlaneType[0]));
               }
               else
               {
                  return new SelectionFilterPlane(getData().getGroup(groupId).filterPlaneTypes(type -> {
                     return (type.is(PlaneCategory.CUT) && type.is(PlaneCategory.LEFT))
                           || (type.is(PlaneCategory.CUT) && type.is(PlaneCategory.RIGHT));
                  }).toArray(new PlaneType[0]));
               }
            }
            else
               if (toolType == TT_Texts.class)
               {
                  return new SelectionFilterArea(AreaType.Html);
               }
               else
                  if (toolType == TT_Effects.class)
                  {
                     // Effects apply to image areas but skip empty placeholders.
                     return new SelectionFilterArea(AreaType.Image)
                           .setIsEmptyPlaceholderAllowed(false);
                  }
                  else
                     if (toolType == TT_Refinements.class)
                     {

                        // Refinements match HTML areas, further narrowed to those
                        // AreaHelper.canBeRefined accepts.
                        return new SelectionFilterArea(AreaType.Html)
                        {
                           @Override
                           public boolean appliesTo(Area pArea)
                           {
                              return super.appliesTo(pArea) && AreaHelper.canBeRefined(pArea);
                           }
                        };

                     }

      throw new UnsupportedOperationException();
   }

   /**
    * Tests only the horizontal centre of the area against the inset, using strict bounds. Example:
    * left 100, width 200 gives centre 200; an inset from 0 to 200 does not contain it, because 200
    * < 200 is false.
    */
   public boolean isAreaInPlane(Area pArea, RectF pPlaneInset)
   {
      float centerX = pArea.getLeft() + (pArea.getWidth() / 2.0F);
      return pPlaneInset.left < centerX && centerX < pPlaneInset.right;
   }

   /**
    * Counts image areas of the user subgroup per page, judged by each area's horizontal centre. It
    * returns one count for the first or last double page and two counts (left, right) otherwise;
    * when no images are found it falls back to the superclass result.
    */
   @Override
   public List<Integer> getCountAreaImage(GroupId pGroupId)
   {
      List<Area> areas = getProject().getModel().get().getGroup(pGroupId).getSubGroup(SubGroupId.USER())
            .getSortedAreas();

      if (areas != null)
      {
         int countLeftPlane = 0;
         int countRightPlane = 0;

         // DoublePage0 only counts images centred inside the right page bleed inset, returned as a
         // single-element list.
         if (pGroupId.equals(GroupId.DoublePage0))
         {
            Plane leftPagePlane = getProject().getModel().get().getGroup(pGroupId)
                  .getPlane(PlaneType.RightPageBleed);
            for (Area area : areas)
            {
               if (area.hasAbstraction(AreaImage.class)
                     && isAreaInPlane(area, leftPagePlane.getInset().asRectF()))
               {
                  countRightPlane++;
               }
            }

            if (countRightPlane > 0)
            {
               List<Integer> counts = new ArrayList<>();
               counts.add(countRightPlane);
               return counts;
            }
         }
         else
            if (pGroupId.equals(mBookEditor.getLastDoublePage()))
            {
               Plane leftPagePlane = getProject().getModel().get().getGroup(pGroupId)
                     .getPlane(PlaneType.LeftPageBleed);
               for (Area area : areas)
               {
                  if (area.hasAbstraction(AreaImage.class)
                        && isAreaInPlane(area, leftPagePlane.getInset().asRectF()))
                  {
                     countLeftPlane++;
                  }
               }

               if (countLeftPlane > 0)
               {
                  List<Integer> counts = new ArrayList<>();
                  counts.add(countLeftPlane);
                  return counts;
               }

            }
            else
            {
               // For other spreads, every image not centred in the left page is counted as right.
               // Example: centres at 100 and 900 with a left inset from 0 to 500 give [1, 1].
               Plane leftPagePlane = getProject().getModel().get().getGroup(pGroupId)
                     .getPlane(PlaneType.LeftPageBleed);

               for (Area area : areas)
               {
                  if (area.hasAbstraction(AreaImage.class))
                  {
                     if (isAreaInPlane(area, leftPagePlane.getInset().asRectF()))
                     {
                        countLeftPlane++;
                     }
                     else
                     {
                        countRightPlane++;
                     }
                  }
               }

               if (countLeftPlane + countRightPlane > 0)
               {
                  List<Integer> counts = new ArrayList<>();
                  counts.add(countLeftPlane);
                  counts.add(countRightPlane);
                  return counts;
               }
            }
      }

      return super.getCountAreaImage(pGroupId);
   }

   @Override
   protected void setupDnD(View pView)
   {
      // Default DnD wiring comes first; layout import and background targets are added on top.
      setupDefaultDnd(pView);

      // init layouts
      DnDIHandlerLayouts layoutDndInitHandler = new DnDIHandlerLayouts(mEditor.getPrjEngineCtrl());
      // Layout drops are only imported while the layouts bar is the last opened or opening bar.
      initDnDImport(pView, layoutDndInitHandler, () -> {
         return getLastOpenedOrOpeningBarType() == TT_Layouts.class;
      });

      DnDIHandlerBackgrounds backgroundDndInitHandler = new DnDIHandlerBackgrounds(mEditor.getPrjEngineCtrl());
      // The same backgrounds handler object is passed in both handler slots of the background
      // target view.
      mViewDragTargetsBackgrounds.initDnD(mDnDContext, backgroundDndInitHandler, backgroundDndInitHandler);
   }

   @Override
   public void hideToolInfos()
   {
      super.hideToolInfos();
   }

   String getRString(int pResId)
   {
      // Resolves strings through the controller's context rather than the one passed to the
      // drawable helpers.
      return mEditor.getController().getContext().getString(pResId);
   }

   CWProject<? extends ProjectDocument> getProject()
   {
      return mEditor.getProject();
   }

   private Drawable createDrawableLeftPage(Context pContext)
   {
      // Each target drawable has an empty inner text and a localized label as its outer text.
      DropTargetBg result = new DropTargetBg(pContext, R.drawable.uis_editor_left_page);
      result.setInnerText("");
      result.setOuterText(getRString(R.string.uiseditorbook_left_page));

      return result;
   }

   private Drawable createDrawableRightPage(Context pContext)
   {
      DropTargetBg result = new DropTargetBg(pContext, R.drawable.uis_editor_right_page);
      result.setInnerText("");
      result.setOuterText(getRString(R.string.uiseditorbook_right_page));

      return result;
   }

   private Drawable createDrawableAllPages(Context pContext)
   {
      DropTargetBg result = new DropTargetBg(pContext,
            R.drawable.uis_editor_calendar_color_scheme_all);
      result.setInnerText("");
      result.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_allpages));

      return result;
   }

   private Drawable createDrawableCoverPage(Context pContext)
   {
      DropTargetBg result = new DropTargetBg(pContext, R.drawable.uis_editor_calendar_color_scheme_current);
      result.setInnerText("");
      result.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_thispage));

      return result;
   }

   private Drawable createDrawableThisPage(Context pContext)
   {
      DropTargetBg result = new DropTargetBg(pContext,
            R.drawable.uis_editor_photobook_color_scheme_double_page);
      result.setInnerText("");
      result.setOuterText(getRString(R.string.uiseditorcalendar_colorscheme_doublepage));

      return result;
   }

   /**
    * Loads the design style for the given layout collection id from the DLC manager and builds a
    * filter option limited to the collections for the current page. A DLCManagerException is
    * logged and null is returned.
    */
   FilterOptionPhotobook getFilterOptionForCurrentPage(String pLayoutCollectionId) throws InterruptedException
   {
      try
      {
         final DesignStyleV2 currentDesignStyle = mEditor.getCEWE()
               .getModule(CWMResources.class).getFactory().getDlcManager().getDesignStyle(pLayoutCollectionId);
         final FilterOptionPhotobook fo = new FilterOptionPhotobook(this, currentDesignStyle.getDisplayName(),
               pLayoutCollectionId, null);
         fo.setLayoutCollections(fo.getLayoutCollectionsForCurrentPage(pLayoutCollectionId));
         return fo;
      }
      catch (DLCManager.DLCManagerException e)
      {
         Log.e(BarControllerPhotobook.class, e);
      }

      return null;

   }

   /**
    * Blocks the calling thread until setBookEditor has set the flag; wait() releases the monitor,
    * and the loop guards against spurious wake-ups. An interrupt ends the wait with
    * InterruptedException.
    */
   protected void isConstructed() throws InterruptedException
   {
      while (mConstructorFinished == null)
      {

         Thread.sleep(1);
      }
      synchronized (mConstructorFinished)
      {
         while (! mConstructorFinished.get())
         {
            mConstructorFinished.wait();
         }
      }
   }

   @Override
   public LayoutFilterDataProviderPhotobook createLayoutFilterDataProvider()
   {
      return new LayoutFilterDataProviderPhotobook(this);
   }

   @Override
   public UIS_Editor getEditor()
   {
      return mEditor;
   }

   public BookEditor getBookEditor()
   {
      return mBookEditor;
   }

   /**
    * Offers the back press first to the background targets, then to the layout targets, and stops
    * at the first view that consumes it.
    */
   @Override
   public boolean onBackButtonPress()
   {
      if (mViewDragTargetsBackgrounds.onBackButtonPress())
      {
         return true;
      }

      if (mViewDragTargetsLayouts.onBackButtonPress())
      {
         return true;
      }

      return super.onBackButtonPress();
   }

   /**
    * Most recent text-adapter worker; read and replaced inside the synchronized setTextBarAdapter
    * so two callers cannot both keep the same old thread.
    */
   Thread adapterInit;

   /**
    * Rebuilds the text-style adapter on a worker thread for the current group, merging the text
    * styles of the left and right page orientations.
    */
   protected synchronized void setTextBarAdapter()
   {
      final Thread old = adapterInit;
      adapterInit = Forked.forkInto(mThreads, () -> {
         try
         {
            // The superseded worker is handed to Interrupt.killThread before this one does any
            // work.
            Interrupt.killThread(old);

            // Both waits below need state that arrives later: the book editor from setBookEditor
            // and the project group id.
            isConstructed();

            while (getPrjGrpId() == null)
            {
               Thread.sleep(1);
            }

            final List<Text> textList = new ArrayList<>();

            Orientation leftPageOrientation = PageProperties.findMatchingOrientation(
                  getBookEditor().getDesignStyle(), getBookEditor().getDocument(),
                  mEditor.getCEWE().getModule(CWMResources.class).getFactory(), getPrjGrpId(),
                  PlaneType.LeftPageBleed);

            // Either page may have no matching orientation or no texts; that page then simply adds
            // nothing.
            if (leftPageOrientation != null && leftPageOrientation.getEffectiveRuleset().getTexts() != null)
            {
               textList.addAll(leftPageOrientation.getEffectiveRuleset().getTexts().getTexts());
            }

            Orientation rightPageOrientation = PageProperties.findMatchingOrientation(
                  getBookEditor().getDesignStyle(), getBookEditor().getDocument(),
                  mEditor.getCEWE().getModule(CWMResources.class).getFactory(), getPrjGrpId(),
                  PlaneType.RightPageBleed);

            if (rightPageOrientation != null && rightPageOrientation.getEffectiveRuleset().getTexts() != null)
            {
               // add the right page texts that were not already collected from the left page
               for (Text text : rightPageOrientation.getEffectiveRuleset().getTexts()
                     .getTexts())
               {
                  boolean add = true;
                  for (Text collected : textList)
                  {
                     // A right-page text is treated as a duplicate if it is the same object or its
                     // XML has the same hash code as one already collected.
                     if (collected == text || collected.getXml().hashCode() == text.getXml().hashCode())
                     {
                        add = false;
                        break;
                     }
                  }

                  if (add)
                  {
                     textList.add(text);
                  }
               }
            }

            // ascending by font size
            Collections.sort(textList, new Comparator<Text>()
            {
               @Override
               public int compare(Text lhs, Text rhs)
               {
                  // Compares the sign of the float difference instead of casting it; for sizes
                  // 11.5 and 12 the difference is -0.5, which an int cast would turn into 0
                  // (equal).
                  float difference = lhs.getFontSizeDp() - rhs.getFontSizeDp();

                  if (difference < 0)
                  {
                     return -1;
                  }
                  else
                     if (difference > 0)
                     {
                        return 1;
                     }

                  return 0;
               }
            });

            final AdapterPhotobookDesignStyleTexts adapter = new AdapterPhotobookDesignStyleTexts(
                  mEditor.getController(), textList);
            // isInited is called here on the worker, before the adapter is posted to the UI
            // thread.
            adapter.isInited();

            // The adapter is attached through the controller's post, since the bar is a view.
            mEditor.getController().post(() -> {
               mBarTextboxes.setAdapter(adapter);
            });

         }
         catch (InterruptedException e)
         {
         }
         catch (ApplicationException e)
         {
            Log.e(BarControllerPhotobook.class, e);
         }
      });
   }

   @Override
   protected void setupTextBar(Context pContext)
   {
      // Opening the text bar rebuilds its adapter; the close callback does nothing.
      mBarTextboxes = initBar(new ViewBarDnD(pContext, AbsBarController.TT_Texts.class, false,
            R.string.pb_button_text_boxes), (d) -> {
               setTextBarAdapter();
            }, () -> {
            });

      // Also built once at setup, so the adapter does not wait for the bar to be opened.
      setTextBarAdapter();

      // DnD Export Text
      initDnDExport(TT_Texts.class, mBarTextboxes.getDraggableView(), mBarTextboxes,
            new DnDEHandlerDesignStyleText(mEditor.getContext(), mBarTextboxes));
   }

   /**
    * A group change refreshes the text styles; refinements are only re-bound if their adapter has
    * already been created lazily.
    */
   @Override
   public void setProjectGroupId(GroupId pProjectGroupId)
   {
      super.setProjectGroupId(pProjectGroupId);

      setTextBarAdapter();
      if (mAdapterRefinements != null)
      {
         mAdapterRefinements.setGroup(getData().getGroup(pProjectGroupId));
         updateRefinementBar();
      }
   }

   /**
    * Walks every descendant of the refinements bar and re-binds each ViewRefinement to its own
    * refinement and the current group. It does nothing while the bar has not been created.
    */
   public void updateRefinementBar()
   {
      if (mBarRefinements != null)
      {
         UtilViewgroup.visitAll(mBarRefinements, v -> {
            if (v instanceof ViewRefinement)
            {
               ViewRefinement myView = (ViewRefinement) v;
               myView.setData(myView.getRefinement(), getData().getGroup(getPrjGrpId()));
            }
            return true;
         });
      }
   }

   @Override
   protected void initRefinementsDnDBar(Context pContext, UIS_Editor<?, ?, ? extends ProjectDocument, ?> pEditor)
   {
      // The availability check runs off the UI thread; if the first article id has no refinements,
      // no bar is created and mBarRefinements stays null.
      Forked.forkRun(() -> {
         if (UtilProductInfo.getAvailableRefinements(pContext,
               (Integer) mEditor.getProject().getArticleIds().get(0)).isEmpty())
         {
            return;
         }

         // Bar creation and registration are done on the main thread.
         main.runLater(() -> {
            Class<TT_Refinements> tooltype = TT_Refinements.class;

            ViewBarDnD bar = initBar(new ViewBarDnD(pContext, AbsBarController.TT_Refinements.class, false,
                  getResIdTitleRefinements()), d -> {
                     // The adapter is created lazily the first time the bar is opened without one.
                     if (d.getAdapter() == null)
                     {
                        initAdapterRefinements();
                     }
                  }, () -> {
                  });

            // The extra callback re-binds the refinement views.
            initDnDExport(tooltype, bar.getDraggableView(), bar, new DnDEHandlerViewRefinementbar(bar),
                  () -> updateRefinementBar());

            mBarRefinements = bar;
            pEditor.addDndBar(bar);
         });
      });
   }

   /**
    * Creates the refinements adapter on the main thread for the book's article and the current
    * group, but only if the bar exists.
    */
   private void initAdapterRefinements()
   {
      main.runLater(() -> {
         if (mBarRefinements != null)
         {
            mAdapterRefinements = new AdapterRefinements(getContext(),
                  mBookEditor.getDocument().getArticleIdAsInt(), getData().getGroup(getPrjGrpId()));
            mBarRefinements.setAdapter(mAdapterRefinements);
         }
      });
   }

   @Override
   protected AbsAdapterBackgrounds createAdapterBackground()
   {
      // The adapter is returned at once; the worker below fills in mandatory backgrounds and the
      // filter button later.
      final AdapterBackgrounds adapter = (AdapterBackgrounds) super.createAdapterBackground();

      final Thread old = mBackgroundAdapterInit;
      mBackgroundAdapterInit = Forked.forkInto(mThreads, () -> {
         try
         {
            Interrupt.killThread(old);

            isConstructed();
            // get required backgrounds from the design style
            String[] mandatoryBackgrounds = getBookEditor().getDesignStyle().gatherRequiredBackgrounds();

            // Each required background tag becomes an id in the "cw"/"backgrounds" namespace.
            final List<Id> mandatoryBackgroundIds = new ArrayList<>(mandatoryBackgrounds.length);

            for (String tag : mandatoryBackgrounds)
            {
               mandatoryBackgroundIds.add(Id.create("cw", "backgrounds", tag));
            }

            // Both filter icons are loaded on the worker so the UI-thread block only assigns them.
            final Drawable faStar = getContext().getResources()
                  .getDrawable(R.drawable.ic_action_filter_bright_crossed);

            final Drawable faThumbsUp = getContext().getResources().getDrawable(
                  R.drawable.ic_action_filter_bright);

            main.ran(() -> {
               // Optional backgrounds start visible only when at most one background is required:
               // 0 or 1 mandatory shows them, 3 hides them.
               adapter.showOptionalBackgrounds(mandatoryBackgroundIds.size() <= 1);
               adapter.insertMandatoryBackgrounds(mandatoryBackgroundIds);

               mBarBackgrounds.setAdapter(adapter);

               // The filter button is only shown and wired when the adapter is not in
               // reduced-backgrounds mode.
               if (! adapter.isReducedBackgrounds())
               {
                  mBarBackgrounds.showFilterButtonIfPresent();

                  // The icon tracks the state: the bright icon when optional backgrounds are
                  // shown, the crossed one when they are hidden.
                  if (adapter.isShowingOptionalBackgrounds())
                  {
                     mBarBackgrounds.setFilterButtonRes(faThumbsUp);
                  }
                  else
                  {
                     mBarBackgrounds.setFilterButtonRes(faStar);
                  }

                  mBarBackgrounds.setListenerBtnFilter(new View.OnClickListener()
                  {
                     @Override
                     public void onClick(View pV)
                     {
                        // Each click toggles optional backgrounds and swaps the icon to match the
                        // new state.
                        boolean isShown = adapter.isShowingOptionalBackgrounds();
                        if (! isShown)
                        {
                           adapter.showOptionalBackgrounds(true);
                           mBarBackgrounds.setFilterButtonRes(faThumbsUp);
                        }
                        else
                        {
                           adapter.showOptionalBackgrounds(false);
                           mBarBackgrounds.setFilterButtonRes(faStar);
                        }
                     }
                  });
               }

            });

         }
         catch (InterruptedException e)
         {
         }
      });

      return adapter;
   }

   @Override
   public void updateBars()
   {
      // Only the refinement bar needs refreshing in this subclass.
      updateRefinementBar();
   }

   /**
    * Rebuilds the sections of one drop-target view each time it is shown and toggles the editor's
    * plane marks while it is visible.
    */
   protected class MyDragTargetsListener implements ViewDragTargets.ListenerViewDragTargets
   {
      ViewDragTargets myView;

      public MyDragTargetsListener(ViewDragTargets pMyView)
      {
         myView = pMyView;
      }

      @Override
      public void onHide()
      {
         // Plane marks are hidden while targets are shown and restored when they hide.
         mEditor.getPrjEngineCtrl().showPlaneMarks(true);
      }

      @Override
      public void onShow(DnDEvent pEvent)
      {
         mEditor.getPrjEngineCtrl().showPlaneMarks(false);

         // page targets are only offered for pages that are not empty
         final boolean isLeftPage = ! mBookEditor.isLeftPageEmpty(mEditor.getPrjEngineCtrl()
               .getCurrentPrjGrpId());
         final boolean isRightPage = ! mBookEditor.isRightPageEmpty(mEditor.getPrjEngineCtrl()
               .getCurrentPrjGrpId());

         List<Section> sections = new ArrayList<>(3);

         // The cover gets a single target, the right-page section drawn with the cover drawable.
         if (mEditor.getPrjEngineCtrl().getCurrentPrjGrpId().equals(GroupId.Cover))
         {
            sections.add(new Section(DropSection.APPLY_TO_RIGHT_PAGE, createDrawableCoverPage(mEditor
                  .getContext())));
         }
         else
         {
            // Order is left, current spread, all, right. Example: empty left page and filled right
            // page give [ALL, RIGHT]; both filled give all four.
            if (isLeftPage)
            {
               sections.add(new Section(DropSection.APPLY_TO_LEFT_PAGE, createDrawableLeftPage(mEditor
                     .getContext())));
            }

            if (isLeftPage && isRightPage)
            {
               // The whole-spread target only appears when both pages have content.
               sections.add(new Section(DropSection.APPLY_TO_CURRENT_PAGE, createDrawableThisPage(mEditor
                     .getContext())));
            }

            // Applying to all pages is always offered off the cover.
            sections.add(new Section(DropSection.APPLY_TO_ALL_PAGES, createDrawableAllPages(mEditor
                  .getContext())));

            if (isRightPage)
            {
               sections.add(new Section(DropSection.APPLY_TO_RIGHT_PAGE, createDrawableRightPage(mEditor
                     .getContext())));
            }

         }

         myView.setSections(sections);
         myView.requestLayout();
         // After the sections change, the editor's view order is reset, along with the layout
         // request above.
         mEditor.resetOrderOfViews();
      }
   }
}
