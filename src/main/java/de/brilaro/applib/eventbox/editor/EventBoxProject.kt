package de.brilaro.applib.eventbox.editor

import android.content.Context
import androidx.annotation.DrawableRes
import com.brilaro.wdg.Dimension
import com.brilaro.wdg.UtilBitmap
import de.brilaro.android.sourcemanager.SM
import de.brilaro.applib.eventbox.editor.enginetask.render.PPE_EventBox
import de.brilaro.applib.eventbox.styles.EventBoxStyle
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.applib.eventbox.R
import de.brilaro.cewe.event_box.CWProjectEventBox
import de.brilaro.cewe.event_box.EventBoxEditor
import de.brilaro.cewe.event_box.ProjectDocumentEventBox
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.CWResourcesFactory
import de.brilaro.cewe.svg_designs.Design
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.ImgDimProvider
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM
import de.brilaro.wdg.android.AndroidGraphics
import std.datasource.DataSource
import std.datasource.VFS
import std.datasource.abstractions.dao.Id
import java.io.IOException

/**
 * Makes and saves the documents of event boxes: the outer and inner cover of the lid, each with a
 * photo, and on the outer cover the chosen design.
 */
object EventBoxProject {

    private const val PREVIEW_SIZE = 400

    /**
     * The slip case the box comes in, by its article's occasion.
     */
    enum class SlipCase(@DrawableRes val drawableResId: Int) {
        DEFAULT(R.drawable.eventbox_slipcase),
        EASTER(R.drawable.eventbox_slipcase_easter),
        VALENTINE(R.drawable.eventbox_slipcase_valentine)
    }

    /**
     * Makes the document of a new box of the article.
     *
     * @param designId the design of the outer cover, null for none
     * @param data the project's data, which keeps the design's graphics
     * @param outerPhoto the photo of the outer cover, cropped to its centre; null leaves it empty
     * @param innerPhoto the photo of the inner cover, the same way
     */
    @JvmStatic
    @Throws(Exception::class)
    fun createEmptyProject(context: Context, articleId: Int, designId: String?, data: DataSource,
                           outerPhoto: Id?, innerPhoto: Id?): ProjectDocumentEventBox {
        val resources = AbsApplicationCewe.getCeweResources(context)
        val document = ProjectDocumentEventBox()
        EventBoxEditor.setupDocument(document, resources, articleId)
        EventBoxEditor.setupImageAreas(document)
        if (designId != null) {
            val definition = EventBoxStyle.getDesign(resources.dlcManager, designId)
            Design(resources, definition).applyToPPM(resources, document, arrayOf(GroupId.OuterCover), data)
            document.design = designId
        }
        val editor = EventBoxEditor(document)
        setPhoto(editor.getImageArea(GroupId.OuterCover).getAbstraction(AreaImage::class.java), outerPhoto)
        setPhoto(editor.getImageArea(GroupId.InnerCover).getAbstraction(AreaImage::class.java), innerPhoto)
        return document
    }

    /**
     * Makes the document of a new box with the same photo on both covers, as the previews of the
     * designs show it.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun createEmptyProject(context: Context, articleId: Int, designId: String?, data: DataSource, photo: Id?): ProjectDocumentEventBox =
            createEmptyProject(context, articleId, designId, data, photo, photo)

    private fun setPhoto(area: AreaImage, photo: Id?) {
        if (photo == null) {
            return
        }
        area.setImage(photo)
        UtilWDYPPM.resetMatrixSafely(area, object : ImgDimProvider {
            override fun getRotImageSize(id: Id): Dimension {
                val size = UtilBitmap.getRotatedDimension(AndroidGraphics.getInstance(), SM.getDSP(), id, VFS.getCache(), false)
                if (size.hasErr()) {
                    throw IOException("can't read the size of $id: ${size.err}")
                }
                return size.get()
            }
        })
    }

    /**
     * Saves the project as the user asked to, then its preview: the teaser that the cart and the
     * project list show.
     *
     * @throws IOException if it can't be saved
     */
    @JvmStatic
    fun saveProject(context: Context, project: CWProjectEventBox) {
        val result = project.save(CWProject.SafeKind.User)
        if (result.hasErr()) {
            throw IOException("can't save project ${project.id}", result.err.asException())
        }
        UtilProject.savePreview(PPE_EventBox(context, project), project, PREVIEW_SIZE, PREVIEW_SIZE)
    }

    /**
     * @return the slip case of the article's box: that of Easter or Valentine's Day for their
     * boxes, else the plain one
     */
    @JvmStatic
    fun getSlipCaseRes(resources: CWResourcesFactory, articleId: Int): SlipCase {
        val categories = resources.articleProvider.getArticleCategories(articleId)
        return when {
            categories.contains(ArticleCategory.EventBoxValentinesDay) -> SlipCase.VALENTINE
            categories.contains(ArticleCategory.EventBoxEaster) -> SlipCase.EASTER
            else -> SlipCase.DEFAULT
        }
    }
}
