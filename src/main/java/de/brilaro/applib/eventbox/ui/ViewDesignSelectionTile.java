/*
 * Shows a tile with a rendered preview of one event box design, plus a checkbox, a warning icon
 * and a test marker. The layout is inflated through UIController.asyncViewInit, and mLoaded is
 * signaled once that finishes. Every setter queues its work with mLoaded.then, so the work runs
 * only after the child views exist. setup starts a background worker that builds a temporary
 * project and renders its outer cover through createDesignPreview, wrapped in CachedRenderable.
 * The worker hands the bitmap to setImage, which swaps the loading view for the content. All tiles
 * share one render semaphore with two permits.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.applib.eventbox.editor.EventBoxProject;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.CachedRenderable;
import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader;
import de.brilaro.cewe.grendelppm.PreviewPPM;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes.ConstructionManualEventBox;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.GlobalErrorQueue;

import java.io.File;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.VFSSubPath;

public class ViewDesignSelectionTile extends LoadingFrame
{

   /**
    * Shared by every tile instance and passed into each CachedRenderable, so two permits cover all
    * tiles together.
    */
   static java.util.concurrent.Semaphore sRenderSemaphore = new java.util.concurrent.Semaphore(2);
   private AppCompatImageView mImage;
   private AppCompatCheckBox mCheckBox;
   private AppCompatImageView mWarning;
   /**
    * Gates all access to the inflated child views: work passed to then waits until signal is
    * called at the end of inflation. It is constructed with main::runLater.
    */
   private TriggerCondition mLoaded;
   private View mContent;
   private View mTest;
   /**
    * Worker of the latest setup call; each new call hands it to ThreadUtils.switchThread along
    * with the new task.
    */
   private Thread mThread = null;

   public ViewDesignSelectionTile(Context context)
   {
      this(context, null, 0);
   }

   public ViewDesignSelectionTile(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      mLoaded = new TriggerCondition(main::runLater);
      init();
   }

   private void init()
   {
      // Width to height of 8 to 6, about 1.33.
      setAspectRatio((8f / 6f));
      setFixedAxis(1);

      // The child fields stay null until this block has run, which is why every other method goes
      // through mLoaded.
      UIController.asyncViewInit(() -> {

         // Not attached here; the content becomes visible only when setImage calls switchToView.
         View view = LayoutInflater.from(getContext()).inflate(R.layout.design_selection_view, this, false);
         mContent = view;
         mImage = view.findViewById(R.id.design_selection_image);
         mCheckBox = view.findViewById(R.id.design_selection_checkbox);

         mWarning = view.findViewById(R.id.design_selection_nonlive_warning);
         mWarning.setOnClickListener(clickView -> {
            DialogMessage dlg = Dlg.showMessage(getContext(), "Non whitelist").show();
         });

         mTest = view.findViewById(R.id.design_selection_test_warning);
         mTest.setOnClickListener(v -> {
            DialogMessage dlg = Dlg.showMessage(getContext(), "Feature: Test").show();
         });

         // Must stay last, because it releases queued callbacks that dereference the fields
         // assigned above.
         mLoaded.signal();
      });
   }

   @Override
   public void setSelected(boolean selected)
   {
      // A call made before inflation is not lost; it is applied once mLoaded is signaled.
      mLoaded.then(() -> {
         mCheckBox.setChecked(selected);
         invalidate();
      });
   }

   @Override
   public boolean isSelected()
   {
      // Before inflation this reports false instead of reading the still-null checkbox. The lock
      // on mLoaded keeps the signal check and the read together.
      synchronized (mLoaded)
      {
         return mLoaded.isSignaled() ? mCheckBox.isChecked() : false;
      }
   }

   public void setTest(final boolean visible)
   {
      // GONE removes the marker from layout entirely.
      mLoaded.then(() -> mTest.setVisibility(visible ? View.VISIBLE : View.GONE));
   }

   public void setWarning(final boolean enabled){

      // INVISIBLE keeps the warning's space reserved, unlike setTest, which uses GONE.
      mLoaded.then(() -> mWarning.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE));
   }

   public void setImage(final Bitmap bitmap)
   {

      mLoaded.then(() -> {
         mImage.setImageBitmap(bitmap);
         // Replaces the loading view shown by setup with the inflated content.
         switchToView(mContent, null);
         requestLayout();

      });

   }

   /**
    * Synchronized so that two setup calls on one tile replace mThread one after another.
    */
   public synchronized void setup(final int articleId, EventBoxStyleDownloader.DesignElement designElement, final Id projectId,
                                  final Runnable onError)
   {
      mThread = ThreadUtils.switchThread(mThread, () -> {
         switchToLoadingView();
         // retries as long as the global error queue handles the error
         while (true)
         {
            try
            {
               // Throws once this worker is interrupted; the catch below turns such errors into a
               // quiet exit.
               Interrupt.check();

               final int stampId;
               if (designElement != null)
               {
                  // Cache key part: the design id hash times 1137, or a fixed 1131 when there is
                  // no design. For example, hash 10 gives 11370, and the project hash is then
                  // added (int arithmetic wraps on overflow).
                  stampId = designElement.designElementId.hashCode() * 1137;
               } else
               {
                  stampId = 1131;
               }
               CachedRenderable cachedRenderable = new CachedRenderable(getContext(), sRenderSemaphore, stampId + projectId.hashCode(),
                       () -> createDesignPreview(articleId, designElement != null ? designElement.designElementId : null, projectId));
               // setImage only queues the bitmap on mLoaded, so the worker can finish even if
               // inflation has not.
               setImage(cachedRenderable.render());
               return;
            } catch (Throwable e)
            {
               // An interruption ends the worker without retry and without calling onError.
               if (Interrupt.traceContainsInterrupt(e))
               {
                  return;
               }

               try
               {
                  // If the queue handles the error, the loop runs again; if it throws, the failure
                  // goes to onError.
                  GlobalErrorQueue.handleErrorOrThrow(getContext(), e);
               } catch (Throwable t)
               {
                  Log.e(ViewDesignSelectionTile.class, t);
                  // Without onError, the failure is rethrown on the worker thread, wrapped in a
                  // RuntimeException.
                  if (onError != null)
                  {
                     onError.run();
                     return;
                  } else
                  {
                     throw new RuntimeException(t);
                  }
               }
            }
         }

      });

   }


   /**
    * Renders the outer cover of a fresh empty project for the article and background. The result
    * is 600 px high, with the width taken from the outer page ratio: a page 300 wide and 200 high
    * gives 1.5, so 900 by 600. backgroundId is null when setup had no design.
    */
   private Bitmap createDesignPreview(final int articleId, final String backgroundId, final Id projectId)
   {
      try
      {
         // Deleting the temp file and then calling mkdirs reuses its unique name as a directory.
         File tmpfile = File.createTempFile("boxDesign", "");
         tmpfile.delete();

         tmpfile.mkdirs();
         File artworks = new File(tmpfile, "artwork");
         artworks.mkdirs();

         try
         {
            VFS vfs = VFS.getDefault();
            VFSSubPath projectDirectory = new VFSSubPath("tmpX", vfs, Path.parse(tmpfile.getAbsolutePath()).get());

            ProjectDocument projectDocument = EventBoxProject.createEmptyProject(getContext(), articleId, backgroundId, projectDirectory, projectId);
            ConstructionManualEventBox eventBoxManual = AbsApplicationCewe.getCeweResources(getContext()).getConstructionManualsProvider().getConstructionManualEventBox(articleId);

            // Multiplying by 1f forces float division; int by int would truncate 1.5 to 1.
            float aspectRatio = eventBoxManual.getOuterPage().getWidth() * 1f / eventBoxManual.getOuterPage().getHeight();
            DataSourcePool dsp = DataSourcePool.create(projectDirectory);
            // Merges the SourceManager pool with one over the temporary directory, so the renderer
            // can read both.
            return PreviewPPM.renderGroup(getContext(), DataSourcePool.merge(SourceManager.getDSP(), dsp),
                    projectDocument.getGroup(GroupId.OuterCover), (int) (aspectRatio * 600), 600, false, R.style.renderThemeEventBoxPreview);
         } catch (Exception e)
         {
            throw new RuntimeException("Somethings wrong", e);
         } finally
         {
            // Removes the temporary directory whether rendering succeeds or throws.
            UtilFile.deleteRecursive(tmpfile);
         }
      } catch (Exception e)
      {
         // Catches the IOException from createTempFile as well as the inner rethrow, and wraps
         // both again.
         throw new RuntimeException(e);
      }

   }
}
