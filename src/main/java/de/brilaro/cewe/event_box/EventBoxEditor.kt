package de.brilaro.cewe.event_box

import com.brilaro.wdg.RectF

import de.brilaro.cewe.ModelEditor
import de.brilaro.cewe.resources.CWResources
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes.ConstructionManualEventBox
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.event_boxes.Page
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork
import de.brilaro.cewe.wdyppm.v1.AreaType
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.Plane
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.cewe.wdyppm.v1.SubGroupId

/**
 * Editor for a ProjectDocumentEventBox. Every instance method synchronizes on the document.
 */
open class EventBoxEditor(document: ProjectDocumentEventBox) : ModelEditor<ProjectDocumentEventBox> {
    private lateinit var mDocument: ProjectDocumentEventBox

    /**
     * Sets the mDocument object reference to the given ProjectDocumentEventBox
     *
     * @param document the ProjectDocumentEventBox to be set as the mDocument reference
     */
    init {
        mDocument = document
    }

    /**
     * Sets a different document.
     * Note, that the editor synchronizes on the document itself, so external locking
     * shall use the document as the lock.
     *
     * @param document the document to operate on
     */
    override fun setModel(document: ProjectDocumentEventBox) {
        mDocument = document
    }

    val model: ProjectDocumentEventBox
        /**
         * Retrieves the ProjectDocumentEventBox.
         *
         * @return The ProjectDocumentEventBox.
         */
        get() = mDocument

    /**
     * Retrieves the image area from the given group id.
     *
     * @param group The group id.
     * @return The image area.
     * @throws EventBoxEditorException If no image area is found for the given group id.
     */
    fun getImageArea(group: GroupId): Area {
        // Locks the document instance held at call time. External code must lock that same
        // document.
        synchronized(mDocument) {
            val documentGroup: Group = mDocument.getGroup(group)
            // Takes the first area in sorted order that has an image abstraction. It throws when
            // none exists, for example if setupImageAreas was never called.
            return documentGroup.getSortedAreas().firstOrNull { a -> a.hasAbstraction(AreaImage::class.java) }
                    ?: throw EventBoxEditorException(
                            "no image area found for groupid " + "\"" + group.name + "\". project initialized?"
                    )
        }
    }

    /**
     * Get the mask area associated with the specified group ID. If the mask area does not exist for the group, create a
     * new mask area with the name "<groupId>Mask" using [de.brilaro.cewe.wdyppm.v1.SubGroupId.NOUSER_8] and abstraction type
     * [de.brilaro.cewe.wdyppm.v1.AreaType.SVGArtwork]. The newly created mask area's dimension is obtained via [de.brilaro.cewe.wdyppm.v1.ProjectDocument.getPlaneBounds] with
     * [de.brilaro.cewe.wdyppm.v1.PlaneType.SinglePageCut].
     *
     * @param groupId The ID of the group for which to get the mask area.
     * @return The mask area associated with the specified group ID.
     */
    fun getMaskArea(groupId: GroupId): AreaSVGArtwork {
        synchronized(mDocument) {
            val area: Area = try {
                // Only a ValidationException from this lookup creates the mask; any other
                // exception propagates.
                mDocument.getArea(groupId.name + "Mask")
            } catch (e: ProjectDocument.ValidationException) {
                val newArea = mDocument.addArea(groupId, SubGroupId.NOUSER_8, groupId.name + "Mask", AreaType.SVGArtwork)
                // The mask takes the SinglePageCut plane bounds, so setupGroupPlanes must already
                // have run for this group.
                newArea.set(
                        mDocument.getPlaneBounds(
                                groupId,
                                PlaneType.SinglePageCut
                        )
                )
                newArea
            }
            return area.getAbstraction(AreaSVGArtwork::class.java)
        }
    }

    companion object {
        /**
         * Configures a document by setting up the necessary groups based on a ConstructionManualEventBox.
         *
         * @param box The document to be configured.
         * @param resources The CWResources object.
         * @param articleId The article ID to be set for the document.
         * @throws EventBoxEditorException If an exception occurs while configuring the document.
         */
        @JvmStatic
        fun setupDocument(box: ProjectDocumentEventBox, resources: CWResources, articleId: Int) {
            try {
                // The manual is fetched outside the lock. Any failure here or below is wrapped
                // with a null message.
                val constructionManual = resources.getConstructionManualsProvider().getConstructionManualEventBox(articleId)
                synchronized(box) {
                    makeGroups(box, constructionManual)
                    // The article id is stored as a decimal string and set only after makeGroups
                    // returns. If group setup fails, the id stays unchanged.
                    box.setArticleId(Integer.toString(articleId))
                }
            } catch (e: Exception) {
                throw EventBoxEditorException(null, e)
            }
        }

        /**
         * Set up the image areas for the document.
         * This is setting all image areas to a rectangle which is the size of the single page including
         * bleed.
         * Each image area has a [SubGroupId.USER_5].
         *
         * @param box The document to set up the image areas for.
         */
        @JvmStatic
        fun setupImageAreas(box: ProjectDocumentEventBox) {
            synchronized(box) {
                // These areas use SinglePageBleed bounds, so setupGroups must have put the planes
                // first.
                box.addArea(GroupId.OuterCover, SubGroupId.USER_5, AreaType.Image)
                        .set(box.getPlaneBounds(GroupId.OuterCover, PlaneType.SinglePageBleed))
                box.addArea(GroupId.InnerCover, SubGroupId.USER_5, AreaType.Image)
                        .set(box.getPlaneBounds(GroupId.InnerCover, PlaneType.SinglePageBleed))
            }
        }

        @JvmStatic
        fun makeGroups(box: ProjectDocumentEventBox, constructionManual: ConstructionManualEventBox) {
            // Nested synchronized on the same document is reentrant, so calling the locking
            // setupGroups cannot deadlock.
            synchronized(box) { setupGroups(box, constructionManual) }
        }

        /**
         * Set up the groups in the provided document with the information from the provided construction manual.
         *
         * @param box The document in which to set up the groups.
         * @param constructionManual The construction manual for event boxes.
         */
        @JvmStatic
        fun setupGroups(box: ProjectDocumentEventBox, constructionManual: ConstructionManualEventBox) {
            synchronized(box) {
                // Each group is added before its subgroups and planes are registered under it.
                box.addGroup(GroupId.OuterCover)
                setupSubGroups(box, GroupId.OuterCover)
                setupGroupPlanes(box, GroupId.OuterCover, constructionManual.getOuterPage())
                box.addGroup(GroupId.InnerCover)
                setupSubGroups(box, GroupId.InnerCover)
                setupGroupPlanes(box, GroupId.InnerCover, constructionManual.getInnerPage())
            }
        }

        @JvmStatic
        fun setupSubGroups(box: ProjectDocumentEventBox, groupId: GroupId) {
            synchronized(box) {
                // Registers every SubGroupId, so later addArea calls with USER_5 or NOUSER_8 find
                // their subgroup.
                for (id in SubGroupId.values()) {
                    box.addSubGroup(groupId, id)
                }
            }
        }

        /**
         * Configures the group planes for a given page in an event box document.
         *
         * @param box The event box document.
         * @param groupId The ID of the group to configure.
         * @param page The page providing the dimensions and margins of the planes.
         */
        @JvmStatic
        fun setupGroupPlanes(box: ProjectDocumentEventBox, groupId: GroupId, page: Page) {
            synchronized(box) {
                // page dimensions and margins are scaled by 10
                val scale: Float = 10f
                // Width 100 becomes 1000 here. The origin is 0,0, so the bleed plane starts at
                // negative coordinates.
                val rect: RectF = RectF(0f, 0f, page.getWidth() * scale, page.getHeight() * scale)

                // cut rect: the page bounds
                box.putPlane(groupId, PlaneType.SinglePageCut, Plane(rect))

                // bleed rect: the cut rect grown by the bleed margins
                val bleedRect = RectF(rect)
                // A negative inset grows the rect outward. With a width of 100 and a horizontal
                // bleed of 3, the cut spans 0..1000 and the bleed spans -30..1030.
                bleedRect.inset(page.getBleedMarginHorizontal() * -scale, page.getBleedMarginVertical() * -scale)
                box.putPlane(groupId, PlaneType.SinglePageBleed, Plane(bleedRect))

                // safe rect: the cut rect shrunk by the safe margins
                val safeRect = RectF(rect)
                // A positive inset shrinks the rect inward. With a width of 100 and a horizontal
                // safe margin of 5, the rect spans 50..950.
                safeRect.inset(page.getSafeMarginHorizontal() * scale, page.getSafeMarginVertical() * scale)
                box.putPlane(groupId, PlaneType.SinglePageSafe, Plane(safeRect))
            }
        }
    }
}
