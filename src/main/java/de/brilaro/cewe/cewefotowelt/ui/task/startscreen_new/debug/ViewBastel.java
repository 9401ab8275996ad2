/*
 * Builds a scrollable debug screen: a vertical column of buttons that open editors, dialogs and
 * test routines. The constructor creates the column, init() fills it and wires the self-contained
 * actions, and the column is then wrapped in a ScrollView. Many buttons do nothing until the host
 * calls the matching setAction method with a Runnable. A second group of buttons is only kept in a
 * list and is inserted into the column when the reveal button is tapped. Long-running work, the
 * index benchmark and the data-source filler, runs off the UI thread.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.brilaro.datasource.androidresource.DataSourceAndroidRes;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.applib.eventbox.styles.EventBoxStyle;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.MapActivity;
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignTest;
import de.brilaro.cewe.applib.core.analytics.firebaseremote.UtilFirebaseRemoteConfig;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ActivityNewFilePicker;
import de.brilaro.cewe.applib.core.utils.DSIOBinding;
import de.brilaro.cewe.applib.core.utils.Season;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cases.CWProjectCase;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.shinyfilepicker.ShinyFilepickerState;
import de.brilaro.cewe.event_box.CWProjectEventBox;
import de.brilaro.cewe.event_box.EventBoxEditor;
import de.brilaro.cewe.event_box.ProjectDocumentEventBox;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader;
import de.brilaro.cewe.fatlib.Callback;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.provider.designsprovider.DesignsProvider;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ImgDimProvider;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.uni_image.UniImage;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class ViewBastel extends FrameLayout {

    /**
     * Together with the next three fields, holds a button that init() both adds to the column and
     * wires with its own click action.
     */
    private Button mChristianDemSeinButton;
    private Button mFredsKnopf;
    private Button mCrashButton;
    private Button mNewViews;

    /**
     * The vertical column that holds every visible child; the constructor places it inside a
     * ScrollView, so all later additions scroll.
     */
    private LinearLayout mMainLl;
    /**
     * Supplies the context, the workspace for the benchmark, the resources module for the
     * data-source filler, and the state switch used by the new file-picker button.
     */
    private UIController mController;
    private Button mBtnStartScreen;
    private Button mBtnOldStartScreen;
    private Button mBtnEditorPostcard;
    private Button mBtnEditorBook;
    private Button mBtnPrintCreative;
    private Button mBtnPoster;
    private Button mBtnWallDeco;
    private Button mBtnPriceList;
    private Button mBtnLicenses;
    private Button mBtnServiceDialog;
    private Button mBtnPhotoscreen;
    private Button mBtnWorkspaceManager;
    private Button mBtnAssistentManager;
    private Button mBtnLocFinder;
    private Button mBtnByEric;
    private Button mBtnCart;
    private Button mBtnNewPostcardFPC52;
    private Button mBtnNewPostcardFPC53;
    private Button mBtnNewBook;
    private Button mBtnNewCalendar;
    private Button mGeoButton;
    private Button mBtnDrawSettings;
    private Button mBtnCrashFuture;
    private Button mBtnLeakDetection;
    private Button mBtnCardDesignChooser;
    private Button mBtnOrderInfo;
    private Button mBtnNewCard;
    private Button mBtnOrderInfoIntentTest;
    private Button mBtnOrderInfoIntentTest2;
    private int i;
    private Button mBtnHandyHuelle;
    private Button mBtnExpressCheckout;
    private Button mBtnNewAdventCalendar;
    private Button mBtnTestInternetDialog;
    /**
     * Buttons that exist but are not in the column yet. The reveal button later inserts each one
     * at column index 2. createButton adds its entries at the front of this list, and the others
     * are appended, which fixes the order in which they appear.
     */
    private ArrayList<View> mBtnsEricsButtons;
    /**
     * Static, so the count covers every instance created in the process, not just this one; init()
     * uses it to colour only the first instance.
     */
    private static int mViewCount;
    private Button mBtnTestLocalChannelErrorDialog;

    /**
     * Callback implementation whose doStuff logs a fixed message at error level through SLF4J.
     */
    private class InterfaceTest implements Callback {
        public InterfaceTest() {
        }

        @Override
        public void doStuff() {
            LoggerFactory.getLogger(InterfaceTest.class).error("Cool!");
        }
    }

    /**
     * Order matters here: the column must exist before init() adds children to it, and it is
     * wrapped in the ScrollView only after it is filled. The view's context is taken from the
     * controller.
     */
    public ViewBastel(UIController uiController) {
        super(uiController.getContext());
        // Logs the controller's activity and context at error level each time the screen is built.
        LoggerFactory.getLogger(ViewBastel.class).error("######### {} {}", uiController.getActivity(), uiController.getContext());
        mController = uiController;

        mMainLl = new LinearLayout(uiController.getContext());
        mMainLl.setOrientation(LinearLayout.VERTICAL);

        init();


        ScrollView scrollView = new ScrollView(getContext());
        addView(scrollView);
        scrollView.addView(mMainLl);

    }

    // prints the largest size each MeasureSpec mode can hold without corruption
    private void testMeasureSpecRange() {
        // The three MeasureSpec modes to probe, each in its own pass of the outer loop.
        int[] viewps = new int[]{View.MeasureSpec.AT_MOST, View.MeasureSpec.EXACTLY, View.MeasureSpec.UNSPECIFIED};
        for (int modeindex = 0; modeindex < viewps.length; modeindex++) {
            int mode = viewps[modeindex];
            // MeasureSpec keeps the mode in the top two bits and the size in the lower 30. A size
            // first fails to round-trip at i = 1 << 30 = 1073741824, so each pass prints "still
            // ok: 1073741823" after about a billion iterations.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                int s = View.MeasureSpec.makeMeasureSpec(i, mode);
                int size = View.MeasureSpec.getSize(s);
                if (size != i) {
                    System.out.println("mode: " + mode);
                    System.out.println("still ok: " + (i - 1));
                    System.out.println("to large: " + i + "\n");
                    break;

                }
                // Catches size bits spilling into the two mode bits. The pass stops at the first
                // such value, independently of the size check above.
                int m = View.MeasureSpec.getMode(s);
                if (m != mode) {
                    System.out.println("mode corruption: " + i);
                    break;
                }
            }
        }
    }

    private void init() {
        // Post-increment compares the old count with zero. The first instance in the process sees
        // 0 and gets the green background; every later one sees 1 or more and keeps the default.
        if (mViewCount++ == 0) {
            setBackgroundColor(0xff2a8e26);
        }
        TextView textView = new TextView(getContext());
        textView.setText("BastelStartScreen");
        mMainLl.addView(textView);

        // Must be created before any button is added to it below, including the one added through
        // createButton.
        mBtnsEricsButtons = new ArrayList<View>();

        mBtnStartScreen = new Button(getContext());
        mBtnStartScreen.setText("Startscreen");
        mMainLl.addView(mBtnStartScreen);

        mBtnOldStartScreen = new Button(getContext());
        mBtnOldStartScreen.setText("Old Startscreen");
        mMainLl.addView(mBtnOldStartScreen);

        mChristianDemSeinButton = new Button(getContext());
        mChristianDemSeinButton.setText("Max dem sein Button");
        mMainLl.addView(mChristianDemSeinButton);

        mFredsKnopf = new Button(getContext());
        mFredsKnopf.setText("Otto sein Knopf");
        mMainLl.addView(mFredsKnopf);

        mCrashButton = new Button(getContext());
        mCrashButton.setText("Crash");
        mMainLl.addView(mCrashButton);

        mBtnHandyHuelle = new Button(getContext());
        mBtnHandyHuelle.setText("Handyhülle");
        mMainLl.addView(mBtnHandyHuelle);

        mBtnExpressCheckout = new Button(getContext());
        mBtnExpressCheckout.setText("Express Checkout");
        mMainLl.addView(mBtnExpressCheckout);

        mBtnEditorPostcard = new Button(getContext());
        mBtnEditorPostcard.setText("Editor Postcard");
        // 10 dp converted to pixels for the current display. Only the postcard and book editor
        // buttons get this bottom margin.
        LinearLayout.LayoutParams lp;
        int margin = UIProperties.dipToPix(10);
        // Full width and content height, plus the bottom margin. A fresh params object is made for
        // each button so that the margin setting for one does not affect the other.
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = margin;
        mMainLl.addView(mBtnEditorPostcard, lp);

        mBtnEditorBook = new Button(getContext());
        mBtnEditorBook.setText("Editor Book");

        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = margin;
        mMainLl.addView(mBtnEditorBook, lp);

        mBtnPrintCreative = new Button(getContext());
        mBtnPrintCreative.setText("Create Creative Print");
        mMainLl.addView(mBtnPrintCreative);

        mBtnPoster = new Button(getContext());
        mBtnPoster.setText("Create Poster 30x90PPP");
        mMainLl.addView(mBtnPoster);

        mBtnWallDeco = new Button(getContext());
        mBtnWallDeco.setText("Create WallDeco 30x90AGP");
        mMainLl.addView(mBtnWallDeco);

        mBtnPriceList = new Button(getContext());
        mBtnPriceList.setText("price list");
        // These params match what a vertical LinearLayout generates by default, full width and
        // content height, so these two buttons are laid out like their neighbours without a
        // margin.
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMainLl.addView(mBtnPriceList, lp);

        mBtnLicenses = new Button(getContext());
        mBtnLicenses.setText("show licenses");
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMainLl.addView(mBtnLicenses, lp);

        mBtnServiceDialog = new Button(getContext());
        mBtnServiceDialog.setText("Show Management CONSOLE");
        mMainLl.addView(mBtnServiceDialog);

        mBtnWorkspaceManager = new Button(getContext());
        mBtnWorkspaceManager.setText("Show Workspace Manager");
        mMainLl.addView(mBtnWorkspaceManager);

        mBtnAssistentManager = new Button(getContext());
        mBtnAssistentManager.setText("Show Assistent Manager - Calendar");
        mMainLl.addView(mBtnAssistentManager);

        mBtnPhotoscreen = new Button(getContext());
        mBtnPhotoscreen.setText("New Photoscreen");
        mMainLl.addView(mBtnPhotoscreen);

        mBtnLocFinder = new Button(getContext());
        mBtnLocFinder.setText("Location Finder");
        mMainLl.addView(mBtnLocFinder);

        mBtnCart = new Button(getContext());
        mBtnCart.setText("Cart");
        mMainLl.addView(mBtnCart);

        mBtnNewPostcardFPC52 = new Button(getContext());
        mBtnNewPostcardFPC52.setText("New Postcard FPC52");
        mMainLl.addView(mBtnNewPostcardFPC52);

        mBtnNewPostcardFPC53 = new Button(getContext());
        mBtnNewPostcardFPC53.setText("New Postcard FPC53");
        mMainLl.addView(mBtnNewPostcardFPC53);

        mBtnNewBook = new Button(getContext());
        mBtnNewBook.setText("New Book");
        mMainLl.addView(mBtnNewBook);

        mBtnNewCalendar = new Button(getContext());
        mBtnNewCalendar.setText("Kalendar");
        mMainLl.addView(mBtnNewCalendar);
        mBtnNewCalendar.setVisibility(VISIBLE);

        mBtnDrawSettings = new Button(getContext());
        mBtnDrawSettings.setText("Drawing Settings");
        mMainLl.addView(mBtnDrawSettings);
        mBtnDrawSettings.setVisibility(VISIBLE);

        mBtnCrashFuture = new Button(getContext());
        mBtnCrashFuture.setText("Crash in Future");
        mMainLl.addView(mBtnCrashFuture);
        mBtnCrashFuture.setVisibility(VISIBLE);

        mBtnLeakDetection = new Button(getContext());
        mBtnLeakDetection.setText("detect leaks");
        mMainLl.addView(mBtnLeakDetection);

        mBtnNewCard = new Button(getContext());
        mBtnNewCard.setText("Create new greeting card");
        mMainLl.addView(mBtnNewCard);

        mBtnCardDesignChooser = new Button(getContext());
        mBtnCardDesignChooser.setText("Go to card design chooser");
        mMainLl.addView(mBtnCardDesignChooser);

        mBtnNewAdventCalendar = new Button(getContext());
        mBtnNewAdventCalendar.setText("Create new advent calendar");
        mMainLl.addView(mBtnNewAdventCalendar);

        // Unlike the buttons above, this one and the next two only go into the deferred list, so
        // they stay off screen until the reveal button is tapped.
        mBtnOrderInfo = new Button(getContext());
        mBtnOrderInfo.setText("GoTo Order Info");
        mBtnsEricsButtons.add(mBtnOrderInfo);


        mBtnOrderInfoIntentTest = new Button(getContext());
        mBtnOrderInfoIntentTest.setText("Order-Info-Intent-Test");
        mBtnsEricsButtons.add(mBtnOrderInfoIntentTest);


        mBtnOrderInfoIntentTest2 = new Button(getContext());
        mBtnOrderInfoIntentTest2.setText("Order-Info-Intent-Test 2");
        mBtnsEricsButtons.add(mBtnOrderInfoIntentTest2);

        mGeoButton = new Button(getContext());
        mGeoButton.setText("Karte testen");
        mMainLl.addView(mGeoButton);

        // Opens the map screen through MapActivity.start. The bundle holds both keys, each with an
        // explicit null value.
        mGeoButton.setOnClickListener(view -> {
            MapActivity m = new MapActivity();
            Bundle bundle = new Bundle();
            bundle.putString("Address", null);
            bundle.putParcelable("LatLng", null);
            m.start(getContext(), bundle);
        });

        Button remoteconfigBT = new Button(getContext());
        remoteconfigBT.setText("Fetch Remote Config");
        // Triggers a Firebase Remote Config fetch for this context. The button itself is deferred,
        // so it appears only after the reveal.
        remoteconfigBT.setOnClickListener(view -> {
            UtilFirebaseRemoteConfig.fetchRemoteConfig(getContext());
        });
        mBtnsEricsButtons.add(remoteconfigBT);

        // Placed at the front of the deferred list, ahead of the order-info buttons added earlier.
        createButton("test new sourceview", view -> {
            ActivityNewFilePicker.startNewFilePicker(getContext());
        });

        mBtnByEric = new Button(getContext());
        mBtnByEric.setText("Unleash the buttons");
        // Inserted at column index 5. At this point the column holds the title and four buttons
        // before the Crash button, so this lands directly above Crash.
        mMainLl.addView(mBtnByEric, 5);
        mBtnByEric.setVisibility(VISIBLE);
        mBtnByEric.setOnClickListener(view -> {
            // hide this button once the extra buttons are shown
            if (mBtnByEric.getVisibility() == View.VISIBLE) {
                // INVISIBLE, not GONE: the button stops drawing but still keeps its slot in the
                // column.
                mBtnByEric.setVisibility(View.INVISIBLE);
            }
            // Each deferred view goes in at index 2, so each one pushes the ones added before it
            // further down. The list order is source view, three order-info buttons, remote
            // config, create project. It therefore shows, starting at index 2, as create project,
            // remote config, the order-info buttons in reverse order, then source view, followed
            // by the former index-2 button.
            for (View v : this.mBtnsEricsButtons) {
                mMainLl.addView(v, 2);
                v.setVisibility(View.VISIBLE);
            }
        });

        mChristianDemSeinButton.setOnClickListener(view -> CampaignTest.test(getContext()));
        mFredsKnopf.setOnClickListener(view -> OrderSuccessActivity.launch(getContext(), null, null, null));
        // Crashlytics.logException records a non-fatal report with this message; the app keeps
        // running.
        mCrashButton.setOnClickListener(view -> Crashlytics.logException(new Exception("My custom error message")));

        Button createProjectButton = new Button(getContext());
        createProjectButton.setText("CreateProject");
        // The generated name is computed once and passed both to the editor launch and to the
        // empty-project initialiser, so both use the same name.
        createProjectButton.setOnClickListener(view -> {
            String projectName = UtilProject.getProjectName(getContext());
            UtilProject.goToEditor(CWProjectCase.class, getContext(), projectName,
                    impl -> impl.initEmpty(7324, projectName, "iPhone X", null, null, null, null, null, null));
        });
        mBtnsEricsButtons.add(createProjectButton);


        {

            // Tapping this replaces the whole column with a single image view. After
            // removeAllViews no other button of this screen remains until the view is rebuilt.
            mNewViews = new Button(getContext());
            mNewViews.setText("Mein Button");
            mMainLl.addView(mNewViews);
            List<String> projectIds = new LinkedList<>();
            mNewViews.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UniImage img = new UniImage(getContext());
                    // The red background shows in the 500-pixel-tall slot wherever the image does
                    // not cover it.
                    img.setBackgroundColor(0xffff0000);
                    img.setIOBinding(new DSIOBinding());
                    // Builds a resource Id inside the default VFS from an absolute file path;
                    // get() unwraps the parse result.
                    Id id = Id.create(VFS.getDefault().getId(), Path.parse("/sdcard/tst2.png").get());
                    img.setImageURI(id.toString());
                    mMainLl.removeAllViews();
                    mMainLl.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));

                }


                // Creates an event-box project named "test" in the workspace, builds its document
                // and image areas, tries to apply a downloaded style to the outer cover, puts one
                // drawable into both covers, then saves the project and adds it to the cart.
                private void createTestProject() {
                    try {
                        CWProject projectImpl = AbsApplicationCewe.getWorkspace(getContext())
                                .create(CWProjectEventBox.class, "test",
                                        DTProjectStatus.ProjectStatus.Normal).get();
                        ProjectDocumentEventBox model = new ProjectDocumentEventBox();
                        EventBoxEditor.setupDocument(model, AbsApplicationCewe.getCeweResources(getContext()), 7996);
                        EventBoxEditor.setupImageAreas(model);
                        try {

                            CWResourcesFactory factory = AbsApplicationCewe.getCeweResources(getContext());
                            CWClient cwClient = DLCManagerFactory.createCWClient(getContext().getApplicationContext());
                            // Fetches the style list for the "EVT1" key through a client built on
                            // the application context, not the activity context.
                            EventBoxStyleDownloader.DesignElement[] designElements = EventBoxStyle.getList(getContext(), cwClient, "EVT1", null);
                            // Uses the first style only. An empty array throws
                            // ArrayIndexOutOfBoundsException, which the generic catch below
                            // prints, so the project continues without a design.
                            DesignsProvider.DesignDefinition design = EventBoxStyle.getDesign(factory.getDlcManager(), designElements[0].designElementId);

                            Design seasonalDesign = new Design(factory.getResources(),design.getDesignPath(), design.getDesignId());
                            seasonalDesign.applyToPPM(factory, model, new GroupId[]{GroupId.OuterCover}, projectImpl.getData());
                        } catch (Design.LoadException e) {
                            throw new RuntimeException(e);
                        } catch (Design.DesignException e) {
                            throw new RuntimeException(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The model is set whether or not the design step succeeded, so the
                        // project always carries the prepared document.
                        projectImpl.setModel(model);

                        // ok, now the model is set
                        EventBoxEditor editor = new EventBoxEditor(model);
                        Id resId = DataSourceAndroidRes.createResId(R.drawable.class, R.drawable.cal_style_495_cal11_sf);
                        // The same drawable goes into both the outer and the inner cover area.
                        GroupId[] ids = new GroupId[]{GroupId.OuterCover, GroupId.InnerCover};
                        for (int a = 0; a < ids.length; a++) {
                            Area area = editor.getImageArea(ids[a]);

                            AreaImage abstraction = area.getAbstraction(AreaImage.class);
                            abstraction.setImage(resId);
                            // The dimension provider measures resId whatever id it is passed; that
                            // matches here because the area's image was set to resId just above.
                            UtilWDYPPM.resetMatrixSafely(area.getAbstraction(AreaImage.class), new ImgDimProvider() {
                                @Override
                                public Dimension getRotImageSize(Id id) throws IOException {

                                    return UtilBitmap.getRotatedDimension(AndroidGraphics.getInstance(),
                                            SM.getDSP(),
                                            resId,
                                            VFS.getCache(),
                                            false).get();
                                }
                            });
                        }
                        // The project is saved with the User save kind first, and only then is its
                        // id added to the cart.
                        projectImpl.save(CWProject.SafeKind.User);

                        AbsApplicationCewe.getMCart(getContext()).addProject(projectImpl.getId());
                    } catch (InterruptedException e) {
                        // interrupted: give up silently
                    }
                }
            });
        }
        // Neither image view gets a drawable here. With content-height params and no drawable,
        // both measure to zero height.
        ImageView iv = new ImageView(getContext());
        mMainLl.addView(iv);

        ImageView iv2 = new ImageView(getContext());
        mMainLl.addView(iv2);

        Button testDS = new Button(getContext());
        testDS.setText("benchmark the Wiz");
        mMainLl.addView(testDS);
        testDS.setOnClickListener(view -> {
            // The benchmark runs on the background executor so the index and project loads do not
            // block the UI thread. The task returns an empty result.
            Task.create(Exec.inBackground(), () -> {
                runBenchmark(mController.getWorkspace());
                return Result.none();
            });
        });

        mBtnTestInternetDialog = new Button(getContext());
        mBtnTestInternetDialog.setText("Test Internet-Dialog");
        mMainLl.addView(mBtnTestInternetDialog);

        mBtnTestLocalChannelErrorDialog = new Button(getContext());
        mBtnTestLocalChannelErrorDialog.setText("Test local channel error dialog");
        mMainLl.addView(mBtnTestLocalChannelErrorDialog);


        Button testResDS = new Button(getContext());
        testResDS.setText("Fill wiz with trash");
        testResDS.setOnClickListener(view -> {
            // Picks the first WIZDataSource among the resource data sources. If there is none,
            // ifPresent skips the call and the tap does nothing.
            mController.getCEWE().getModule(CWMResources.class).getFactory().getResources().getDataSources().stream()
                    .filter(WIZDataSource.class::isInstance).findFirst().ifPresent(ds -> fillWizResourcesWithTrash((WIZDataSource) ds));
        });
        mMainLl.addView(testResDS);


        Button seasonButton = new Button(getContext());
        seasonButton.setText("Change Season");
        seasonButton.setOnClickListener(view -> {
            // Cycles the debug override null → WINTER → SUMMER → null. Any other value set
            // elsewhere matches no branch and stays unchanged.
            Season cur = Season.DEBUG_SEASON;
            if (cur == null) {
                Season.DEBUG_SEASON = Season.WINTER;
            } else if (cur == Season.WINTER) {
                Season.DEBUG_SEASON = Season.SUMMER;
            } else if (Season.DEBUG_SEASON == Season.SUMMER) {
                Season.DEBUG_SEASON = null;
            }
            // Shows the override when one is set. Otherwise it shows the computed current season
            // followed by "(default)"; for example, after the third tap the override is null and
            // the text reads "Season is now <current> (default)".
            Toast.makeText(getContext(), "Season is now " + ((Season.DEBUG_SEASON != null ? Season.DEBUG_SEASON : (Season.getCurrentSeason() + " (default)"))), Toast.LENGTH_SHORT).show();
        });

        mMainLl.addView(seasonButton);

        Button displayNewDesign = new Button(getContext());
        displayNewDesign.setText("New filepicker design");
        displayNewDesign.setOnClickListener(view -> {
            // Hands the controller a supplier, so the new file-picker state is only constructed
            // when the controller moves forward.
            mController.setGoingForward(()->new ShinyFilepickerState(mController));
        });
        mMainLl.addView(displayNewDesign);

    }

    /**
     * Starts a fresh plain thread for each call. Any Throwable from the simulator, errors
     * included, is printed and ends only that thread.
     */
    private void fillWizResourcesWithTrash(WIZDataSource wizResourcesWizDataSource) {
        new Thread() {
            public void run() {
                try {
                    WizTrashSimulator wizTrashSimulator = new WizTrashSimulator(wizResourcesWizDataSource);
                    wizTrashSimulator.simulateDLCManager();

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Times three phases and logs each one: loading the workspace index, listing the DTOs under
     * the index's empty root Id, and loading each listed project by the last segment of its id.
     * Must run off the UI thread because await blocks.
     */
    private void runBenchmark(CWWorkspace cwWorkspace) {
        Logger logger = LoggerFactory.getLogger(ViewBastel.class);

        logger.info("benchmarking wiz start");
        long millis = System.currentTimeMillis();

        // Blocks until the index loads, then unwraps the result with get().
        DataSource index = cwWorkspace.getIndexAsync().await().get();
        logger.info("duration to load index {}", (System.currentTimeMillis() - millis));
        millis = System.currentTimeMillis();
        List<DTO> startList = DS.list(index, Id.createEmpty(index.getId())).get();
        logger.info("duration to load dto index {}", (System.currentTimeMillis() - millis));

        millis = System.currentTimeMillis();

        for (DTO dto : startList) {
            Id id = dto.get(DTId.class, null);
            // Each project is loaded one after another, and the result's assertOk is called before
            // the next load.
            cwWorkspace.load(id.getLastSegment()).assertOk();
        }
        // The average is total milliseconds divided by the count with integer division, e.g. 5
        // projects in 1003 ms log 200. With no projects the divisor becomes 1, so the raw elapsed
        // time is logged instead of failing on division by zero.
        logger.info("duration to load {} projects took {} in avg", startList.size(), (System.currentTimeMillis() - millis) / Math.max(1, startList.size()));
        logger.info("benchmarking wiz end");

    }

    /**
     * Like every setAction method below, this replaces the button's previous listener. It needs
     * init() to have created the button, which the constructor guarantees. Until it is called, a
     * tap on the button does nothing.
     */
    public void setActionLeakDetection(Runnable runnable) {
        mBtnLeakDetection.setOnClickListener(view -> {
            runnable.run();
        });
    }

    /**
     * The Runnable runs on the UI thread when the management-console button is tapped.
     */
    public void setActionShowServiceDialog(Runnable r) {
        mBtnServiceDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    /**
     * Wires the workspace-manager button; a later call replaces the earlier Runnable.
     */
    public void setActionWorkspace(Runnable r) {
        mBtnWorkspaceManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });

    }

    /**
     * Wires the calendar assistant-manager button.
     */
    public void setActionAssistent(Runnable r) {
        mBtnAssistentManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });

    }

    public void setActionLocFinder(Runnable r) {
        mBtnLocFinder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });

    }

    public void setActionCart(Runnable r) {
        mBtnCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });

    }

    /**
     * Wires the postcard editor button, one of the two with the extra bottom margin.
     */
    public void setActionEditorPostcard(Runnable r) {
        mBtnEditorPostcard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionEditorBook(Runnable r) {
        mBtnEditorBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    /**
     * Wires the first button under the title.
     */
    public void setActionStartScreen(Runnable r) {
        mBtnStartScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionOldStartScreen(Runnable r) {
        mBtnOldStartScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    /**
     * The FPC52 and FPC53 postcard buttons each have their own setter, so each can be given a
     * different action.
     */
    public void setActionNewPostcard52(Runnable r) {
        mBtnNewPostcardFPC52.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionNewPostcard53(Runnable r) {
        mBtnNewPostcardFPC53.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionNewBook(Runnable r) {
        mBtnNewBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionNewCalendar(Runnable r) {
        mBtnNewCalendar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionPriceList(Runnable r) {
        mBtnPriceList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionLicenses(Runnable r) {
        mBtnLicenses.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionExpressCheckout(Runnable r) {
        mBtnExpressCheckout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    /**
     * Only wires the button. What "crash in future" does depends entirely on the Runnable
     * supplied.
     */
    public void setActionCrashFuture(Runnable r) {
        mBtnCrashFuture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionPoster(Runnable r) {
        mBtnPoster.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionWallDeco(Runnable r) {
        mBtnWallDeco.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionPrintCreative(Runnable r) {
        mBtnPrintCreative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionNewPhotoscreen(Runnable r) {
        mBtnPhotoscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionDrawingSettings(Runnable r) {
        mBtnDrawSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionGoToCardDesignChooser(Runnable r) {
        mBtnCardDesignChooser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionNewCard(Runnable r) {
        mBtnNewCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionNewAdventCalendar(Runnable r) {
        mBtnNewAdventCalendar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    /**
     * Wires the internet-dialog test button, which init() adds to the column directly.
     */
    public void setActionTestInternetDialog(Runnable r) {
        mBtnTestInternetDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    public void setActionTestLocalChannelErrorDialog(Runnable r) {
        mBtnTestLocalChannelErrorDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                r.run();
            }
        });
    }

    /**
     * Builds a labelled button with the given listener. It does not add it to the column; it puts
     * it at the front of the deferred list, so after the reveal it shows last among the deferred
     * buttons.
     */
    private void createButton(String label, OnClickListener onClickListener) {
        Button btn = new Button(getContext());
        btn.setText(label);
        btn.setOnClickListener(onClickListener);
        this.mBtnsEricsButtons.add(0, btn);
    }
}
