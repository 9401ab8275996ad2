/*
 * Builds photo books from an InfoAssistent selection and renders small preview images of them.
 * Both public entry points submit work to Globals.UIExecutor and return a progress future with
 * progress from 0 to 1. generatePreview trims the selection to five pages, runs
 * autoGenerateProject with complete set to false, waits for the hidden book, renders it to a
 * bitmap, and removes the book again. autoGenerateProject creates a workspace book, loads the
 * design style and its downloads, optionally prefetches photo previews in parallel chunks, builds
 * wizard items, may ask the user about photos that could not be placed, and lays out the book. On
 * any failure, user abort or empty selection, the partly built book is removed from the workspace.
 */
package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.core.Globals;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.book.BookAssistent;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.book.cluster.model.WizardImageItem;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.app.UtilSystem;
import de.brilaro.core.concurrent.FutureProgressCallback;
import de.brilaro.core.concurrent.ListenableFutureTask;
import de.brilaro.core.concurrent.ListenableProgressFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.ProgressCallable;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.ExecutorService;
import std.concurrent.Task;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Stateless holder of static entry points; the only shared state is the BookAssistent generator
 * config set by autoGenerateProject.
 */
public class Autogenerator {

   /*
    * generates a small hidden book from a subset of the selected photos and renders its preview to a bitmap
    */
   public static ListenableProgressFuture<Float, Bitmap> generatePreview(final UIController uiController,
                                                                         InfoAssistent info, final int inPx, final int inPy) {

      // Trimming and page changes below act on this new InfoAssistent built from info, so
      // setSelectedPhotos and setNumTotalPages leave the caller's object unchanged.
      final InfoAssistent assistent = new InfoAssistent(info);


      // Progress is split: book generation reports into 0 to 0.7, rendering into 0.7 to 1.0, and
      // 1.0 is sent once the bitmap is done.
      return Globals.UIExecutor.submit(new ProgressCallable<Float, Bitmap>() {
         @Override
         public Bitmap call() throws Exception {
            // Stays null if rendering never creates a bitmap, in which case the result is null.
            AndroidBitmap bitmap = null;

            // heuristic to choose a subset of the selected photos

            // average number of photos per page, at least one
            float avgRedundancy = Math.max(1.0f, assistent.getSelectedPhotos().size() * 1.0f / (assistent.getNumTotalPages()));

            // enough photos for the five preview pages
            int uniquePhotosToUse = Math.min((int) (1.0f + Math.min(assistent.getMaxPhotosPerPage(), avgRedundancy) * 5.0f), assistent.getSelectedPhotos().size());

            // choose the new subset
            List<Id> selectedPhotos = new ArrayList<Id>(uniquePhotosToUse);
            // Takes the first photos in selection order. Example: 40 photos, 20 pages and at most
            // 4 per page give avgRedundancy 2.0, so 1 + 2 * 5 = 11 photos; 10 photos on 20 pages
            // clamp to 1.0 and give 6.
            for (int i = 0; i < uniquePhotosToUse; i++) {
               selectedPhotos.add(assistent.getSelectedPhotos().get(i));
            }
            // Five pages keep the preview book small; the photo count above was sized for this
            // page count.
            assistent.setSelectedPhotos(selectedPhotos);
            assistent.setNumTotalPages(5);

            // An interrupt before generation starts ends the callable with a null bitmap and no
            // book is created.
            if (Thread.currentThread().isInterrupted()) {
               return null;
            }

            ListenableProgressFuture<Float, CWProjectBook> future = null;
            CWProjectBook book;
            try {
               // Maps the sub-future's 0 to 1 progress into the first 70 percent of this
               // callable's progress.
               final ProgressCallback<Float> prog = ComposedProgress.interval(this, 0.0f, 0.7f);
               // generate the book
               future = autoGenerateProject(uiController, assistent, false);
               // Progress forwarding is only possible when the returned future is a
               // ListenableFutureTask; otherwise this callable reports no progress until
               // rendering.
               if (future instanceof ListenableFutureTask) {
                  ((ListenableFutureTask<Float, CWProjectBook>) future).addCallbackProgress(new FutureProgressCallback<Float, CWProjectBook>() {
                     @Override
                     public void onProgressUpdate(Float progress) {
                        prog.notifyProgress(progress);
                     }

                     @Override
                     public void onFailure(Throwable t) {
                        // processed in step below
                     }

                     @Override
                     public void onSuccess(CWProjectBook result) {
                        // processed in step below
                     }
                  });
               }
               // wait for completion
               book = future.get();
            } catch (Throwable t) {
               // Waiting failed, for example through an interrupt of this thread; the generation
               // may still be running and may still create a book.
               if (future != null) {
                  // The callback is registered before cancelling so that a book that finishes or
                  // is cancelled afterwards is still removed from the workspace.
                  future.addCallback(new PostFutureCallback<CWProjectBook>() {
                     @Override
                     protected void onCompleted(CWProjectBook object) {
                        super.onCompleted(object);
                        // cleanup if successful
                        uiController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().remove(object.getId());
                     }

                     @Override
                     protected void onCancelled(CWProjectBook object) {
                        super.onCancelled(object);
                        if (object != null) {
                           uiController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().remove(object.getId());
                        }
                     }
                  });
                  // cancel the generation as waiting for it failed
                  future.cancel(true);
               }
               // The original failure is rethrown so the preview future fails with it.
               throw t;
            }

            // autoGenerateProject returns null when no photos were selected, after removing its
            // book itself.
            if (book == null) {
               return null;
            }

            Log.d(Autogenerator.class, "Rendering preview");

            // render the preview to bitmap
            // then clean up the book in any case
            try {
               // Preview engine for the finished book; the null argument is passed as is.
               IProductPreviewEngine productPreviewEngine = ProjectSpecifics.createProductPreviewEngine(
                     uiController, null, book);

               // Bitmap has exactly the requested size inPx by inPy.
               bitmap = AndroidBitmap.create(inPx, inPy);
               AndroidGraphics androidGraphics = AndroidGraphics.getInstance();

               productPreviewEngine.render(androidGraphics.createCanvas(bitmap), inPx, inPy, ComposedProgress.interval(this, 0.7f, 1.0f));
            } finally {
               // delete the book as we don't need it any longer
               uiController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().remove(book.getId());
            }

            // The book is already removed at this point, so an interrupt here only drops the
            // rendered bitmap.
            if (Thread.currentThread().isInterrupted()) {
               return null;
            }
            notifyProgress(1.0f);

            // Unwraps to the platform Bitmap handed to the future's listeners.
            return bitmap != null ? bitmap.unwrap() : null;
         }
      });
   }

   /**
    * Download error handler that reports only missing sources, recognised by a 404 in any message
    * along the cause chain.
    */
   public static class ErrorCallback implements UtilDownload.ErrorCallback {

      /**
       * Context used to show the message dialog; held for the lifetime of this callback.
       */
      Context context;

      public ErrorCallback(Context context) {
         this.context = context;
      }

      @Override
      public void onError(final String resourceType, final String identifier, Throwable t) {
         // last stops the walk when a throwable returns itself as its cause, which would otherwise
         // loop forever.
         Throwable last = null;
         // Example: a wrapper exception whose cause's message contains 404 is matched on the
         // second pass; a chain with no such message ends silently and shows nothing.
         while (t != null && t != last) {
            if (t.getMessage() != null && t.getMessage().contains("404")) {
               // source was not available
               // not a big issue, signal to user
               Handler h = new Handler(Looper.getMainLooper());
               // Dialogs must be shown on the main thread, while this callback may run on a
               // download thread.
               h.post(new Runnable() {
                  @Override
                  public void run() {
                     Dlg.showMessage(context, String.format("Missing %s %s", resourceType, identifier));
                  }
               });
               // Only the first 404 in a chain produces a message.
               return;
            }

            last = t;
            t = t.getCause();
         }
      }
   }

   /**
    * Full generation: the book is created with Normal status, previews are prefetched and the user
    * is asked about photos that could not be placed.
    */
   public static ListenableProgressFuture<Float, CWProjectBook> autoGenerateProject(final UIController uiController,
                                                                                    final InfoAssistent info) throws EntityNotFoundException {
      return autoGenerateProject(uiController, info, true);

   }

   /**
    * With complete false the book is Hidden, preview prefetching and both user dialogs are
    * skipped; generatePreview uses this mode.
    */
   public static ListenableProgressFuture<Float, CWProjectBook> autoGenerateProject(final UIController uiController,
                                                                                    final InfoAssistent assistent, final boolean complete) throws EntityNotFoundException {
      // Face detection is turned off through a static setter, so the setting applies to every
      // later BookAssistent generation, not just this call.
      BookAssistent.AutoGeneratorConfig config = new BookAssistent.AutoGeneratorConfig();
      config.bUseFaceDetection = false;
      BookAssistent.setAutoGeneratorConfig(config);

      // These counts are read on the calling thread for the log only; the callable re-reads them
      // later.
      int numphotos = assistent.getSelectedPhotos().size();
      int numTotalPages = assistent.getNumTotalPages();
      int numPhotosPerPage = assistent.getMaxPhotosPerPage();
      Log.d(Autogenerator.class, "Generating book: " + numphotos + "/" + numTotalPages + " <" + numPhotosPerPage);

      // Runs the whole generation on the UI executor; the returned future yields the book, or null
      // on user abort or empty selection.
      return Globals.UIExecutor.submit(new ProgressCallable<Float, CWProjectBook>() {
         @Override
         public CWProjectBook call() throws Exception {
            CWProjectBook book = null;
            // make sure that the number of selected photos does not exceed the number of pages * photos per page
            int totalSlotsAvailable = assistent.getMaxPhotosPerPage() * assistent.getNumTotalPages();
            // Removes photos from the end of the list returned by getSelectedPhotos. Example: 3
            // photos per page and 10 pages give 30 slots, so of 35 photos the last 5 are dropped.
            while (assistent.getSelectedPhotos().size() > totalSlotsAvailable) {
               assistent.getSelectedPhotos().remove(assistent.getSelectedPhotos().size() - 1);
            }

            // The design style is resolved by the id stored in the assistent and is passed on to
            // the wizard items and the layout.
            DLCManager dlcManager = uiController.getCEWE().getModule(CWMResources.class).getFactory()
                  .getDlcManager();
            DesignStyleV2 designStyle = dlcManager.getDesignStyle(assistent.getStyle());

            // failing to ensure the previews is only logged
            try {
               // Failing to ensure the previews is only logged, and generation goes on without
               // them. An interrupt is logged and passed on.
               dlcManager.ensureDesignStylePreviews(assistent.getStyle());
            } catch (DLCManager.DLCManagerException e) {
               LoggerFactory.getLogger(Autogenerator.class).error("Could not ensure previews", e);
            } catch (InterruptedException e) {
               LoggerFactory.getLogger(Autogenerator.class).error("Could not ensure previews", e);
               throw e;
            }

            // Style dependency download errors go to ErrorCallback, which only shows a message for
            // missing sources.
            UtilDownload.downloadStyleDependencies(dlcManager, designStyle, 4, false, new ErrorCallback(uiController.getContext()));

            // Sets both the prefetch thread count and the number of chunks.
            final int simultaneousNetworkRequests = UtilSystem.getMaxSimultaneousNetworkRequests();

            try {
               try { // to not litter the workspace with half done books -> clean up
                  final TreeMap<String, BookAssistent.PhotoEntry> metaMap = new TreeMap<String, BookAssistent.PhotoEntry>();

                  // get blocks until the workspace has created the book; its status depends on
                  // complete.
                  book = uiController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().create(CWProjectBook.class,
                        assistent.getTitle(), complete ? DTProjectStatus.ProjectStatus.Normal : DTProjectStatus.ProjectStatus.Hidden).get();

                  // Checked right after creation so the catch below removes the new book.
                  if (Thread.currentThread().isInterrupted()) {
                     throw new InterruptedException();
                  }

                  // 70 % of the progress are by wizard item generation, the rest by layout generation
                  List<WizardImageItem> wizardImageItems;

                  // Start of the wizard-item progress range: 0.7 after prefetching, 0 without it.
                  final float startProgress;
                  if (complete) {
                     // Prefetching reports into the first 70 percent.
                     final ProgressCallback<Float> prog = ComposedProgress.interval(this, 0.0f, .7f);

                     // Pool threads are named book-autogenerator and grouped under autogen,
                     // beneath the main looper thread's group.
                     ExecutorService executorService = Exec.newFixedThreadPool(simultaneousNetworkRequests, new ThreadFactory() {
                        ThreadGroup group = new ThreadGroup(Looper.getMainLooper().getThread().getThreadGroup(), "autogen");

                        @Override
                        public Thread newThread(Runnable r) {
                           return new Thread(group, r, "book-autogenerator");
                        }
                     });
                     // Previews are stored in the book's own data under the path previews.
                     final ImagePreviews imagePreviews = ImagePreviews.create(book.getData(), Path.create("previews"));

                     // Captured so the chunk tasks on pool threads can see an interrupt of this
                     // generating thread.
                     final Thread currentThread = Thread.currentThread();
                     final CWProjectBook currentBook = book;
                     final int totalToProcess = assistent.getSelectedPhotos().size();

                     // Ceiling division spreads photos over the threads, capped at 50 per chunk.
                     // Example: 23 photos and 4 requests give (23 + 3) / 4 = 6, so ranges 0–6,
                     // 6–12, 12–18 and 18–23; 1000 photos give 250, capped to 50.
                     final int chunkSize = Math.min(50, (totalToProcess + (simultaneousNetworkRequests - 1)) / simultaneousNetworkRequests);
                     ArrayList<Task<Object>> tasks = new ArrayList<Task<Object>>(128);
                     // Shared across all chunk tasks to count finished photos for progress.
                     final AtomicInteger completed = new AtomicInteger(0);
                     // Set when waiting fails so chunks still running stop at their next photo.
                     final AtomicBoolean cancelled = new AtomicBoolean(false);
                     for (int i = 0, n = assistent.getSelectedPhotos().size(); i < n; i += chunkSize) {
                        final int start = i;
                        final int end = Math.min(i + chunkSize, assistent.getSelectedPhotos().size());

                        // Each chunk task handles its index range start to end inside one
                        // transaction on the preview source.
                        tasks.add(Task.create(executorService, () -> {
                           imagePreviews.getPreviewSource().execute(DataSource.IsolationLevel.Default, transaction -> {
                              for (int j = start; j < end; j++) {
                                 // Stops the chunk early without error; photos left out of
                                 // prefetching are not retried here.
                                 if (currentThread.isInterrupted() || cancelled.get()) {
                                    return Result.none();
                                 }

                                 imagePreviews.addOrUpdatePreviewOf(transaction, currentBook.getDSPool(), assistent.getSelectedPhotos().get(j));
                                 // Holding the lock keeps increment and notify together, so
                                 // progress values reach prog in increasing order. Example: the
                                 // 12th of 24 photos reports 0.5.
                                 synchronized (completed) {
                                    prog.notifyProgress(completed.incrementAndGet() * 1.0f / assistent.getSelectedPhotos().size());
                                 }
                              }
                              return Result.none();
                           });
                           return Result.none();
                        }));
                     }
                     // An already finished task keeps the array non-empty, for example when no
                     // photos are selected and the loop adds no chunks.
                     tasks.add(Task.create(Result.none()));
                     try {
                        // Waits for all chunks; only an Interrupted error is turned into an
                        // exception, other task errors are ignored because prefetching is
                        // optional.
                        Result<Object, AsyncErr> result = Task.withAll(Exec.inBackground(), pres -> {
                           // we don't care about the results
                           return Result.none();
                        }, tasks.toArray(new Task[tasks.size()])).await();
                        // Turns an interrupted wait into an exception so the book is removed
                        // below.
                        if (result.hasErr() && result.getErr().getType() == AsyncErr.AsyncErrType.Interrupted) {
                           throw new InterruptedException();
                        }
                     } catch (Throwable t) {
                        // signal all to abort
                        cancelled.set(true);
                        // Interrupting every task, plus the cancelled flag, stops the remaining
                        // chunks before the failure is rethrown.
                        for (Task task : tasks) {
                           task.interrupt();
                        }
                        throw t;
                     } finally {
                        // the pool's threads end once the chunks are done
                        executorService.shutdown();
                     }
                     // ignore times, and results, we just doing prefetching
                     startProgress = .7f;
                  } else {
                     // Without prefetching, wizard items use the range 0 to 0.7.
                     startProgress = 0;
                  }

                  if (Thread.currentThread().isInterrupted()) {
                     throw new InterruptedException();
                  }

                  // Counts photos that got no wizard item, despite its name.
                  final int handledPhotos;
                  {
                     Log.d(Autogenerator.class, "Generating wizard items");

                     // With complete the range is 0.7 to 0.7, so this step holds the bar at 0.7;
                     // without it the step fills 0 to 0.7.
                     ProgressCallback<Float> prog = ComposedProgress.interval(this, startProgress, .7f);
                     prog.notifyProgress(0.0f);

                     final long pc_items = PerfCtr.startMeasure();
                     try {
                        // Metadata of the photos is collected into metaMap, which is passed again
                        // to the layout step.
                        wizardImageItems = book.getWizardItems(
                              assistent.getIdArticle(),
                              assistent.getTitle(),
                              assistent.getNumTotalPages(),
                              designStyle,
                              uiController.getGlobalVFSPool(),
                              assistent.getSelectedPhotos(),
                              assistent.getNumTotalPages(),
                              assistent.getMaxPhotosPerPage(),
                              prog,
                              metaMap
                        );
                     } finally {
                        PerfCtr.stopMeasure("pc_items", pc_items);
                     }

                     if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                     }

                     // check how many could not be added for whatever reason
                     handledPhotos = assistent.getSelectedPhotos().size() - wizardImageItems.size();
                     // Example: 30 selected photos and 27 wizard items give 3 photos reported to
                     // the user.
                     if (complete && handledPhotos > 0) {
                        // we have images which could not be added
                        // ask user if he wants to continue or abort

                        Log.d(Autogenerator.class, "User choice for " + handledPhotos + " missing items");

                        // Carries the user's choice from the UI thread back to this worker thread.
                        final RefBoolean returnVal = new RefBoolean(false);

                        // Posting while holding the lock means the button handlers, which need the
                        // same lock, cannot call notify before this thread is in wait.
                        synchronized (returnVal) {
                           // The dialog is not cancelable, so only the two buttons can release the
                           // waiting thread.
                           uiController.post(new Runnable() {
                              @Override
                              public void run() {
                                 String s = String.format(uiController.getContext().getString(R.string.book_x_images_failed), handledPhotos);
                                 Dlg.buildMessage(uiController.getContext()).setMessage(TextRes.from(s)).addButtonOk((Dialog dialog) -> {
                                    synchronized (returnVal) {
                                       returnVal.set(true);
                                       returnVal.notify();
                                       dialog.dismiss();
                                    }
                                 }).addButtonCancel((Dialog dialog) -> {
                                    synchronized (returnVal) {
                                       returnVal.set(false);
                                       returnVal.notify();
                                       dialog.dismiss();
                                    }
                                 }).setCancelable(false).create().show();
                              }
                           });
                           // Releases the lock and blocks the generation until a button is
                           // pressed.
                           returnVal.wait();
                        }

                        // Cancel removes the book and ends with a null result instead of an
                        // exception.
                        if (!returnVal.get()) {
                           Log.d(Autogenerator.class, "Aborting due to user choice");
                           uiController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().remove(book.getId());
                           return null;
                        }
                     }
                  }

                  if (Thread.currentThread().isInterrupted()) {
                     throw new InterruptedException();
                  }

                  // no user photos? -> inform the user and abort
                  if (assistent.getSelectedPhotos().size() >= 1) {
                     Log.d(Autogenerator.class, "Layouting book");
                     // Layout reports into the last 30 percent of progress.
                     ProgressCallback<Float> prog = ComposedProgress.interval(this, .7f, 1.0f);
                     // Selected and cover photos are copied into new lists; null cover photos stay
                     // null.
                     CWProjectBook.AutoGeneratorParams params = new CWProjectBook.AutoGeneratorParams()
                           .setTitle(assistent.getTitle())
                           .setName(assistent.getName())
                           .setCategory(assistent.getMetaGroup())
                           .setIdArticle(assistent.getIdArticle())
                           .setMaxPhotosPerPage(assistent.getMaxPhotosPerPage())
                           .setPageClaim(assistent.getNumTotalPages())
                           .setSinglePages(assistent.getNumTotalPages())
                           .setUsersPhotos(new ArrayList<Id>(assistent.getSelectedPhotos()))
                           .setPotentialCoverPhotos(
                                 assistent.getCoverPhotos() != null ?
                                       new ArrayList<Id>(assistent.getCoverPhotos()) : null
                           )
                           .setMetaMap(metaMap)
                           .setWizardImageItems(wizardImageItems)
                           .setProgress(prog)
                           .setDesignStyle(designStyle)
                           .setRefinementType(assistent.getRefinementType())
                           .setRefinementId(assistent.getRefinementId());

                     // Lays out the whole book from the wizard items and settings on the book
                     // created above.
                     book.autoGenerateProduct(params);
                  } else {
                     // The empty-selection message is only shown in complete mode; the preview
                     // path just gets null.
                     if (complete) main.run(new Runnable() {
                        @Override
                        public void run() {
                           Dlg.buildMessage(uiController.getContext()).setMessage(R.string.check_empty_project).create().show();
                        }
                     });
                     // The empty book is removed here, since the return bypasses the catch below.
                     uiController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().remove(book.getId());
                     return null;
                  }

                  if (Thread.currentThread().isInterrupted()) {
                     throw new InterruptedException();
                  }
                  Log.d(Autogenerator.class, "Generated book");

               } catch (Throwable t) {
                  // book is still null when creation itself failed, and then nothing needs
                  // removing.
                  if (book != null) {
                     // delete temporary book
                     uiController.getCEWE().getModule(CWMWorkspace.class).getWorkspace().remove(book.getId());
                  }
                  throw t;
               }
            } catch (Throwable t) {
               // Every failure, including interrupts and errors from the inner cleanup, is logged
               // here before being rethrown.
               Log.e(Autogenerator.class, "Caught " + t);
               // Sets the interrupt flag on this executor thread before the failure reaches the
               // future.
               Thread.currentThread().interrupt();
               t.printStackTrace();
               throw t;
            }
            // The book stays in the workspace; a caller such as generatePreview is responsible for
            // removing it.
            return book;
         }

      });
   }

}
