/*
 * Prices photobook articles from a base price plus page and refinement add-ons, fetches the
 * downloads a design style needs, and runs a developer test of design styles. The test path starts
 * in stylesTest, which parses a console command and, inside a waiting dialog, either tests one
 * style id against the fixed test articles or calls testAllStyles, which gathers style ids from
 * online-asset categories and tests each one. testDesignStyles builds a hidden temporary book for
 * every article and style pair. It checks downloads, fonts, text rules and layouts for 1 to 9
 * images per plane, collects every finding in one list and writes it to a file in external
 * storage. setupManagementConsole installs stylesTest as the management console's styles-test
 * procedure.
 */
package de.brilaro.cewe.applib_book.utils

import android.content.Context
import android.os.Environment
import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.android.sourcemanager.ISourceManager
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.modules.CWMResources
import de.brilaro.cewe.applib.core.modules.CWMWorkspace
import de.brilaro.cewe.applib.core.modules.ServicePrefetchDLC
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole
import de.brilaro.cewe.applib.core.utils.DesignCategory
import de.brilaro.cewe.applib.core.utils.UtilDesignCategories
import de.brilaro.cewe.applib_book.ui.task.assistent.UtilDesignPreviews
import de.brilaro.cewe.book.BookEditor
import de.brilaro.cewe.book.CWProjectBook
import de.brilaro.cewe.book.DesignStyleV2.PageProperties
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException
import de.brilaro.cewe.book.ProjectDocumentBook
import de.brilaro.cewe.resources.AddonCategory
import de.brilaro.cewe.resources.ArticleProvider
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload
import de.brilaro.cewe.resources.dlp.DLCManager
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.core.i18n.Money
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets
import de.brilaro.projectmanager.meta.DTProjectStatus
import std.Optional
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.DTTags
import std.datasource.abstractions.dao.Id
import std.services.Services
import org.slf4j.LoggerFactory
import java.io.File
import java.util.UUID

object UtilPhotobook {

    /**
     * Article ids that testDesignStyles uses when it gets no article list; testAllStyles walks
     * them too, and stylesTest passes them for a numeric style id.
     */
    private val sDesignStyleTestBooks =
        intArrayOf(8581, 9221, 9141)
    /* planes that are checked for text rules and layouts */
    private val sTestPlanes = arrayOf(PlaneType.LeftPageBleed, PlaneType.RightPageBleed)

    /**
     * [refinementAddonId] id of the refinement add-on or null if no refinement is chosen.
     * [pages] number of pages or null if no page count is known.
     */
    @JvmStatic
    @Throws(InterruptedException::class, EntityNotFoundException::class)
    fun computeArticlePrice(
        context: Context,
        artId: Int,
        refinementAddonId: Int? = null,
        pages: Int? = null
    ): Money {
        // Takes the article provider from the application's resources and delegates to the
        // provider overload, so both overloads price the same way.
        val resources = AbsApplicationCewe.getCeweResources(context)
        return computeArticlePrice(resources.articleProvider, artId, refinementAddonId, pages)
    }

    /**
     * [refinementAddonId] id of the refinement add-on or null if no refinement is chosen.
     * [pages] number of pages or null if no page count is known.
     */
    @JvmStatic
    @Throws(InterruptedException::class, EntityNotFoundException::class)
    fun computeArticlePrice(
        provider: ArticleProvider,
        artId: Int,
        refinementAddonId: Int? = null,
        pages: Int? = null
    ): Money {
        val articleProvider = provider
        // Base price, the article (for minPages and pageStep) and the article's add-ons are all
        // read up front; a missing article surfaces as EntityNotFoundException.
        val articleBasePrice = articleProvider.getArticleBasePrice(artId)
        val article = articleProvider.getArticleById(artId)
        val addOnByArticle = articleProvider.getAddOnByArticle(artId)

        // Counts the page steps above the minimum with integer division, e.g. minPages 26,
        // pageStep 2, pages 32 gives (32-26)/2 = 3; pages 27 gives 0, so no page add-on is
        // charged.
        val numAddons = if (pages != null)
            (pages - article.minPages) / article.pageStep
        else
            null // pages might be null if no page count is known

        var result = articleBasePrice

        // Null (unknown page count) and zero both leave the base price untouched here.
        if (numAddons != null && numAddons != 0) {
            // AddOn for additional pages
            val addonPagesForPageStep = AddonCategory.getAddonPagesForPageStep(article.pageStep)
            // Picks the first add-on whose categories include the category for this page step;
            // first throws NoSuchElementException if no add-on matches.
            val addOn = addOnByArticle.first { addOn ->
                articleProvider.getAddonCategories(addOn.id).contains(addonPagesForPageStep)
            }

            // find price to be added
            val sortedPrices = addOn.basePrices.prices.filter { it.quantity <= numAddons }
            // At least one tier must lie at or below numAddons, otherwise this throws a
            // NullPointerException.
            val priceForAdditionalPage = sortedPrices.maxByOrNull { it.quantity }!!
            // The chosen tier is the one with the largest quantity not above numAddons, e.g. tiers
            // at quantities 1 and 5 with numAddons 3 pick the quantity-1 tier, whose unit price is
            // then multiplied by 3 below.
            val price =
                Money.moneyOf(
                    articleProvider.currency,
                    priceForAdditionalPage.price.toLong()
                )
            // add to base price
            result = result.add(price.mul(numAddons))
        }

        // A refinement id of 0 is treated like null; any other id must be among the article's
        // add-ons or first throws NoSuchElementException.
        if (refinementAddonId != null && refinementAddonId != 0) {
            // Find addOn by Id
            val addOn = addOnByArticle.first { addOn ->
                addOn.id == refinementAddonId
            }
            // get refinement addon price
            val refinementPrices = addOn.basePrices.prices

            // Only the first price entry of the refinement add-on is used, and it is added once
            // regardless of page count.
            result = result.add(
                Money.moneyOf(
                    articleProvider.currency,
                    refinementPrices[0].price.toLong()
                )
            )
        }

        // Sum of base price, page add-ons and refinement, all in the provider's currency.
        return result
    }

    @JvmStatic
    @Throws(InterruptedException::class, DLCManager.DLCManagerException::class)
    fun downloadRequirements(ctrl: UIController<*>, designStyleId: String) {
        val cewe = ctrl.cewe
        // The resource factory comes from the CWMResources module of the controller's application
        // object.
        val resources = cewe.getModule(CWMResources::class.java).factory
        // The style is fetched before the previews, so a failure here propagates and nothing is
        // downloaded.
        val designStyle = resources.dlcManager.getDesignStyle(designStyleId)
        // A failure to fetch previews is only logged and the style dependencies below are still
        // downloaded. An interrupt is logged and then passed on.
        try {
            resources.dlcManager.ensureDesignStylePreviews(designStyleId)
        } catch (e: DLCManager.DLCManagerException) {
            // Logging goes through the logger named after ServicePrefetchDLC, not this class.
            val log = LoggerFactory.getLogger(ServicePrefetchDLC::class.java)
            log.error("Could not ensure previews", e)
        } catch (e: InterruptedException) {
            val log = LoggerFactory.getLogger(ServicePrefetchDLC::class.java)
            log.error("Could not ensure previews", e)
            throw e
        }
        // Runs only after the preview step finished or failed with a logged DLCManagerException.
        UtilDownload.downloadStyleDependencies(resources.dlcManager, designStyle, 4)
    }

    @JvmStatic
    fun testDesignStyles(ctrl: UIController<*>, articleIds: IntArray?, vararg styleIds: String) {
        val cewe = ctrl.cewe
        val resources =
            cewe.getModule(CWMResources::class.java).factory
        val workspace =
            cewe.getModule(CWMWorkspace::class.java).workspace

        // Every finding is appended here and written out only in the finally block below, so a run
        // aborted by an interrupt still leaves its file.
        val log = mutableListOf<String?>()
        // Set from the matched style's meta info; with several styles or articles the file takes
        // the name from the last match found.
        var mainLogFileName: String? = null
        try {
            // Articles form the outer loop and styles the inner one, so each style is tested
            // against every article.
            for (articleId in articleIds ?: sDesignStyleTestBooks) {
                for (styleId in styleIds) {
                    log.add("----------------------------------------\n")
                    log.add("TEST style=" + styleId + " artId=" + articleId + "\n")
                    // Per-combination guard: an interrupt aborts the whole run, while any other
                    // failure is logged and the next combination proceeds.
                    try {
                        val designStyle = resources.dlcManager.getDesignStyle(styleId)
                        val allLocallyPresentDesignStyles =
                            resources.dlcManager.allLocallyPresentDesignStyles
                        // Only a locally present style with the same design element id labels the
                        // log and file name; without a match no DisplayName line is written.
                        for (designStyleMetaInfo in allLocallyPresentDesignStyles) {
                            if (designStyleMetaInfo.designElementId == designStyle.designElementId) {
                                val articleCats =
                                    resources.articleProvider.getArticleCategories(articleId)
                                // Takes the first orientation derivable from the article's
                                // categories; if none maps, first throws and the combination ends
                                // as an Unexpected error.
                                val displayName = articleCats
                                    .asSequence()
                                    .mapNotNull { OrientationEnum.fromArticleCategory(it) }
                                    .first()
                                log.add("DisplayName: ".plus(designStyleMetaInfo.getName()).plus(
                                    " / ").plus(displayName.name).plus("\n"))
                                mainLogFileName =
                                    "styles-test- ".plus(designStyleMetaInfo.name).plus(" - ").plus(displayName.name).plus(".txt")
                                // Stops at the first matching meta info.
                                break
                            }
                        }
                        try {
                            // Download errors are reported through the callback and logged instead
                            // of stopping the test; a DLCManagerException thrown by the call
                            // itself is logged as DL/x.
                            UtilDownload.downloadStyleDependencies(
                                resources.dlcManager, designStyle, 4, true, object : UtilDownload.ErrorCallback {
                                    override fun onError(cat: String, id: String, throwable: Throwable) {
                                        // Failures whose cause chain mentions 404 are logged as
                                        // DL/fail with that cause, all others as DL/otherFail with
                                        // the whole throwable.
                                        val fail404 = get404(throwable)
                                        if (fail404 != null) {
                                            log.add("DL/fail art=$articleId style=$styleId $cat $id  ($fail404)\n")
                                        } else {
                                            log.add("DL/otherFail art=$articleId style=$styleId $cat $id  ($throwable)\n")
                                        }
                                    }

                                    // walks the cause chain and returns the first throwable whose message mentions 404
                                    private fun get404(e: Throwable?): Throwable? {
                                        // Null messages count as empty, and a throwable that is
                                        // its own cause ends the walk, so the loop stops on
                                        // self-referencing chains.
                                        var current: Throwable? = e
                                        while (true) {
                                            val msg = current?.message ?: ""
                                            val cause = current?.cause
                                            val nextCause = if (cause != current) cause else null
                                            if (msg.contains("404")) {
                                                return current
                                            }
                                            if (nextCause == null) {
                                                return null
                                            }
                                            current = nextCause
                                        }
                                    }
                                })
                        } catch (e: DLCManager.DLCManagerException) {
                            log.add("DL/x art=$articleId style=$styleId ($e)\n")
                        }
                        // Each required font is checked on its own: a lookup error is logged as
                        // font/err, a different download name as font/fwd, and any thrown error as
                        // font/X, without stopping the loop.
                        val requiredFonts = designStyle.gatherRequiredFonts()
                        for (font in requiredFonts) {
                            try {
                                val downloadFontName = resources.dlcManager.getFontNameForDownload(font)
                                if (downloadFontName.hasErr()) {
                                    val err = downloadFontName.err as DSErr
                                    log.add("font/err art=$articleId style=$styleId font=$font $err\n")
                                    continue
                                }
                                if (downloadFontName.get() != font) {
                                    log.add("font/fwd art=$articleId style=" + styleId + " font=" + font + "->" + downloadFontName.get() + "\n")
                                }
                            } catch (e: Throwable) {
                                log.add("font/X art=$articleId style=$styleId font=$font $e\n")
                            }
                        }
                        try {
                            // Creates a hidden project named styleTest in the workspace to host
                            // the test book.
                            val res = workspace.create(
                                CWProjectBook::class.java,
                                "styleTest",
                                DTProjectStatus.ProjectStatus.Hidden
                            )
                            val book = res.get() as CWProjectBook
                            // The finally block removes the temporary project even when editor
                            // setup or the checks throw.
                            try {
                                // Design style and article id are set on the model before the
                                // editor is built from it.
                                val model = ProjectDocumentBook()
                                model.setDesignStyle(styleId)
                                model.setArticleId(articleId.toString())
                                book.setModel(model)
                                // A missing construction manual or article is wrapped in a
                                // RuntimeException, which the outer Throwable handler logs as an
                                // Unexpected error.
                                val editor = try {
                                    BookEditor(
                                        resources,
                                        model,
                                        resources.constructionManualsProvider.getConstructionManualPhotobook(articleId),
                                        book,
                                        resources.articleProvider.getArticleCategories(articleId)
                                    )
                                } catch (e: EntityNotFoundException) {
                                    throw RuntimeException("Error in init", e)
                                }
                                try {
                                    // Adds the cover group, then thirteen double pages (0 through
                                    // 12 inclusive); failures here are logged and the plane checks
                                    // still run.
                                    val group = (book.model.get() as ProjectDocumentBook).addGroup(GroupId.Cover)
                                    for (page in 0..12) {
                                        model.addGroup(GroupId.getDoublePage(page))
                                    }
                                    editor.updatePlanes(26, group, true)
                                } catch (e: Exception) {
                                    log.add("Exception art=$articleId style=$styleId $e\n")
                                }
                                // Plane checks run over the groups the editor reports, not over
                                // the ones added above.
                                val groupIDs = editor.groupIDs
                                for (id in groupIDs) {
                                    for (type in sTestPlanes) {
                                        // Outer pages have no neighbour plane, so the left plane
                                        // of DoublePage0 and the right plane of the editor's last
                                        // group are not checked.
                                        if (id == GroupId.DoublePage0 && type == PlaneType.LeftPageBleed || id == groupIDs[groupIDs.size - 1] && type == PlaneType.RightPageBleed) {
                                            // skip the left plane of the first and the right plane of the last double page
                                        } else {
                                            try {
                                                // Finds the orientation of the style that matches
                                                // this group and plane; an ApplicationException is
                                                // logged and the plane is skipped.
                                                val orientation =
                                                    PageProperties.findMatchingOrientation(
                                                        designStyle,
                                                        book.model.get() as ProjectDocumentBook,
                                                        resources,
                                                        id,
                                                        type
                                                    )
                                                val stylesRuleset: Ruleset = orientation.effectiveRuleset
                                                // A missing texts block, missing list or empty list
                                                // are all reported as missing text rules.
                                                if (stylesRuleset.texts == null || stylesRuleset.texts!!.texts == null || stylesRuleset.texts!!.texts.isEmpty()
                                                ) {
                                                    log.add("Issue art=$articleId style=$styleId $id $type %(No textrules for that plane)\n")
                                                }
                                                // The cover is checked only for text rules, never
                                                // for layouts.
                                                if (id != GroupId.Cover) {
                                                    // Minimum and maximum are both imageCount, so each pass asks
                                                    // for layouts holding exactly 1 to 9 images.
                                                    for (imageCount in 1..9) {
                                                        try {
                                                            val templateIds =
                                                                PageProperties.findMatchingTemplateIds(
                                                                    PageProperties.PagePropertiesRuntimeData(),
                                                                    designStyle,
                                                                    book.model.get() as ProjectDocumentBook,
                                                                    id,
                                                                    type,
                                                                    resources,
                                                                    imageCount,
                                                                    imageCount,
                                                                    9999,
                                                                    null
                                                                )
                                                            // An empty result is treated like
                                                            // MissingLayoutsException so both cases produce the
                                                            // same Layouts log line.
                                                            if (templateIds.isEmpty()) {
                                                                throw PageProperties.MissingLayoutsException(imageCount, imageCount)
                                                            }
                                                        } catch (e: PageProperties.MissingLayoutsException) {
                                                            // The log names the orientation's layout collections
                                                            // joined with '+' to show where layouts were sought.
                                                            val layoutCollections =
                                                                orientation.layoutCollectionsDesignElementIds
                                                                    .joinToString("+")
                                                            log.add("Layouts art=$articleId style=$styleId $id $type missing for $imageCount images layoutCollections=$layoutCollections\n")
                                                        } catch (e: ApplicationException) {
                                                            log.add("Exception art=$articleId style=$styleId $id, $type $e\n")
                                                        }
                                                    }
                                                }
                                            } catch (e: ApplicationException) {
                                                log.add("Exception art=" + articleId + " style=" + styleId + " " + id + " " + type + " " + e + "\n")
                                            }
                                        }
                                    }
                                }
                            } finally {
                                // Removes the temporary project by id once its checks are done.
                                workspace.remove(book.id)
                            }
                        } catch (e: BookEditor.BookEditorException) {
                            // Editor-related failures from this block are logged per article and
                            // style.
                            log.add("Exception art=$articleId style=$styleId $e\n")
                        }
                    } catch (e: InterruptedException) {
                        // Printed and rethrown to stop the whole run; the outer finally still
                        // writes the log.
                        e.printStackTrace()
                        throw e
                    } catch (e: DLCManager.DLCManagerException) {
                        log.add("Exception art=$articleId style=$styleId $e\n")
                    } catch (e: Throwable) {
                        log.add("Unexpected error art=$articleId style=$styleId $e\n")
                    }
                }
            }
        } finally {
            // Without a matched style name the file gets a random UUID so runs do not overwrite
            // each other.
            val filename = mainLogFileName ?: "styles-test-" +
                    UUID.randomUUID().toString() + ".txt"
            // The file is placed directly in the external storage root.
            val file = File(Environment.getExternalStorageDirectory(), filename)
            // The path line is added before writing, so it appears at the end of the file itself.
            log.add("Results saved as " + file.absolutePath + "\n")
            val stringBuilder = java.lang.StringBuilder()
            for (s in log) {
                stringBuilder.append(s)
            }
            // A failed write is swallowed; the findings are then lost without an error.
            runCatching {
                file.writeText(stringBuilder.toString())
            }
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun testAllStyles(uiController: UIController<*>, testLive: Boolean, testNew: Boolean) {
        val resources =
            uiController.cewe.getModule(CWMResources::class.java).factory
        // Each test article is handled on its own; a missing article is printed and the next one
        // is tried.
        for (id in sDesignStyleTestBooks) {
            try {
                val article = resources.articleProvider.getArticleById(id)
                val articleType = article.type
                // Fetches the design categories for this article; the result is cast to a list of
                // DesignCategory without an error check.
                val res = UtilDesignCategories.getDesignCategories(uiController, id)
                val allStyles: MutableList<String> = ArrayList()
                val categories = res.get() as List<DesignCategory>

                // Style entries are listed from the data source of the source registered as
                // SourceOnlineAssets.
                val source = SM.get().getSourceBySourceId("SourceOnlineAssets").get() as ISourceManager.ISource
                val dataSource = source.dataSource

                for (cat in categories) {
                    // Lists entries by an id built from the data source id, the category id and
                    // the article type.
                    val dto =
                        DS.list(
                            dataSource, Id.create(
                                dataSource.id, cat.id, articleType.toString()
                            )
                        )
                    // A listing error is shown in a dialog and only that category is skipped.
                    if (dto.hasErr()) {
                        Dlg.fixShowError(uiController.context, dto.err, Optional.none())
                        continue
                    }
                    // Since && binds tighter than ||, testLive keeps every entry; otherwise an
                    // entry is kept only when testNew is set and its tags contain the test status;
                    // with both false nothing is kept.
                    val selected = dto.get().filter { entry ->
                        testLive || testNew && (entry.get(DTTags::class.java).get() as List<*>).contains(
                            FeaturesOnlineAssets.TEST_STATUS.value
                        )
                    }
                    // The last segment of each entry's id is used as the style id.
                    allStyles.addAll(selected.map {
                        (it.get(DTId::class.java).get() as Id).lastSegment
                    })
                }
                // Each style gets its own testDesignStyles call with only this article, so each
                // call writes its own log file.
                for (style in allStyles) {
                    testDesignStyles(
                        uiController, intArrayOf(
                            id
                        ), style
                    )
                }
            } catch (e: EntityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun stylesTest(controller: UIController<*>, cheat: String) {
        // Keeps the text after styles.test, e.g. styles.testlive gives live and styles.test42
        // gives 42; without the marker the whole trimmed text is kept.
        val allParam: String = cheat.trim { it <= ' ' }.substringAfter("styles.test")
        val testLive = "live" == allParam
        val testNew = "new" == allParam
        val id = allParam.toIntOrNull()
        // The test runs inside a waiting dialog rather than on the caller's thread.
        WaitingDialog.forRunnable(controller.context, true, null) {
            // Downloadable resources are cleared before every test run.
            UtilDesignPreviews.clearDownloadableResources(controller)
            try {
                // A numeric parameter is tested as one style id against all test articles; any
                // other text goes to testAllStyles, where words other than live or new select no
                // styles.
                if (id != null) {
                    testDesignStyles(controller, sDesignStyleTestBooks, id.toString())
                } else {
                    testAllStyles(controller, testLive, testNew)
                }
            } catch (ignore: InterruptedException) {
            } catch (e: Throwable) {
                if (!Interrupt.traceContainsInterrupt(e)) throw e
            }
        }
    }

    @JvmStatic
    fun setupManagementConsole() {
        // Installs a two-argument procedure that forwards the controller and command text to
        // stylesTest.
        ViewManagementConsole.sStylesTest = Services.Procedure2<UIController<*>, String> { controller, cheat ->
            stylesTest(
                controller,
                cheat
            )
        }
    }
}
