/*
 * Holds everything needed to build a new phone case project and builds it only when asked.
 * getOrCreateProject shows a waiting dialog while createCWProjectCase makes a workspace project
 * and initCWProjectCase fills it from WCI product data and the first stored image. It then makes
 * that project the working project and returns a CaseStateProjectExisting that carries only the
 * project id. If filling the project throws, the half-built project is removed from the workspace.
 * writeToParcel and Creator must keep the same field order.
 */
package de.brilaro.applib_mobilecase.model.state

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.applib_mobilecase.WCIFactory
import de.brilaro.applib_mobilecase.model.CaseData
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole
import de.brilaro.cewe.applib.core.utils.addArtworkResource
import de.brilaro.cewe.applib.core.utils.addArtworkResourceExtractSVGPath
import de.brilaro.cewe.applib.core.utils.handleErrorsOrInterrupt
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.cases.CaseEditor
import de.brilaro.cewe.cases.ProjectDocumentCase
import de.brilaro.cewe.wci.Product
import de.brilaro.cewe.wci.WCI
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.projectmanager.meta.DTProjectStatus

import std.concurrent.FlatLock
import std.datasource.abstractions.dao.Id

/**
 * [CaseStateProject] holding relevant parameters needed to creating a case
 */
data class CaseStateProjectCreateArgs(
        private val deviceMarketingName: String,
        private val articleId: Int,
        private val productCode: String,
        private val variantTypeName: String,
        private val version: String,
        private val model: String,
        private val supplier: String,
        private var images: List<Id> = listOf()
): CaseStateProject() {

    init {
        FlatLock()
    }

    /**
     * Only images[0] is used, by initCWProjectCase, so images must be set before
     * getOrCreateProject to have any effect.
     */
    override fun setImages(context: Context, ids: List<Id>) {
        images = ids
    }

    override fun getImages(context: Context): List<Id> = images

    override fun getArticleId(context: Context) = articleId

    override fun getDeviceMarketingName(context: Context) = deviceMarketingName

    /**
     * valueOf throws IllegalArgumentException if variantTypeName is not the exact name of a
     * VariantType constant.
     */
    override fun getVariantType(context: Context) = CaseData.VariantType.valueOf(variantTypeName)

    override fun getOrCreateProject(context: Context): CaseStateProjectExisting {
        val project = context.handleErrorsOrInterrupt {
            // The dialog is released in finally, so it closes whether creation returns or throws.
            val dlg = WaitingDialog(context, true, Thread.currentThread())
            try {
                createCWProjectCase(context)
            } finally {
                dlg.release()
            }
        }
        // The project is registered as the working project before the id-only state is returned.
        AbsApplicationCewe.setWorkingProject(context, project)
        return CaseStateProjectExisting(project.id)
    }

    /**
     * Creates CWProjectCase from arguments given as members of this [CaseStateProjectCreateArgs]
     *
     * @param appCtx The context required to get services needed to create the case properly.
     * @return The created project
     */
    private fun createCWProjectCase(appCtx: Context): CWProjectCase {
        val ws = AbsApplicationCewe.getWorkspace(appCtx)
        // The project starts with an empty name and Normal status, and get() waits for creation to
        // finish.
        val cwpc = ws.create(CWProjectCase::class.java, "", DTProjectStatus.ProjectStatus.Normal).get()
        try {
            initCWProjectCase(appCtx, cwpc)
            return cwpc
        } catch (e: Throwable) {
            ws.remove(cwpc.id)
            throw e
        }
    }

    private fun initCWProjectCase(appCtx: Context, cwpc: CWProjectCase) {

        val xtciService = AbsApplicationCewe.getXtciService(appCtx)
        val wci: WCI = WCIFactory.createWCI(appCtx)
        val cld = xtciService.clientData
        val keyaccountId = cld.keyaccountId
        // Product info is fetched only when the scale check is enabled; otherwise initEmpty
        // receives null.
        val pi = if (ViewManagementConsole.ENABLE_CHECK_CASES_SCALE) wci.getProductInfo(articleId, productCode, keyaccountId) else null
        // Create all the necessary content for a new case document
        val variantData = wci.getProductVariantData(productCode)
        // The description is category title, variant title and device subtitle joined by spaces.
        // It is passed both as the project name and as the last initEmpty argument.
        val projectName = getDescription(appCtx)
        try {
            cwpc.initEmpty(articleId, projectName, deviceMarketingName, variantData, pi, productVariant, model, supplier, projectName)
        } catch(e: CaseEditor.EditorException) {
            // With the scale check enabled, the editor error is shown as a toast on the main
            // thread. It is then turned into an InterruptedException, which makes
            // createCWProjectCase remove the project.
            if (ViewManagementConsole.ENABLE_CHECK_CASES_SCALE) {
                main.runNow { Toast.makeText(appCtx, e.cause?.message, Toast.LENGTH_LONG).show() }
                throw InterruptedException()
            } else throw e
        }

        val ce = CaseEditor.edit(cwpc.model.get() as ProjectDocumentCase)
        // With no images the user image step is skipped; otherwise only the first id is placed,
        // crop-centred, on Page0.
        if(images.isNotEmpty()){
            ce.setUserImageCropCenter(cwpc.dsPool, GroupId.Page0, images[0])
        }
        // Add the product SVG clip as case mask
        wci.getProductSVG(productCode).use { pivis ->
            val (crop, mask) = cwpc.data.addArtworkResourceExtractSVGPath(pivis)
            // Both crop and mask come from the path in the product SVG, and use closes that stream
            // after the mask is set.
            ce.setMask(GroupId.Page0, crop, mask)
        }
        // Add the product PNG clip as phone image
        wci.getProductPNG(productCode).use { pivis ->
            val id = cwpc.data.addArtworkResource(pivis, "png")
            ce.setPhoneImage(GroupId.Page0, id)
        }
    }

    /**
     * Builds a new Variant on each access from productCode, variantTypeName and version.
     */
    private val productVariant: Product.Variant
        get() {
            val v = Product.Variant()
            v.productCode = productCode
            v.variant = variantTypeName
            v.version = version
            return v
        }

    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceMarketingName)
        dest.writeInt(articleId)
        dest.writeString(productCode)
        dest.writeString(variantTypeName)
        dest.writeString(version)
        dest.writeString(model)
        dest.writeString(supplier)
        // The count is written first so createFromParcel knows how many serialized ids follow.
        dest.writeInt(images.size)
        for (id in images) {
            dest.writeSerializable(id)
        }
    }


    class Creator : Parcelable.Creator<CaseStateProjectCreateArgs> {
        override fun createFromParcel(source: Parcel): CaseStateProjectCreateArgs {
            // The !! checks hold because writeToParcel always writes these non-null String
            // properties.
            val deviceMarketingName = source.readString()!!
            val articleId = source.readInt()
            val productCode = source.readString()!!
            val variantTypeName = source.readString()!!
            val version = source.readString()!!
            val model = source.readString()!!
            val supplier = source.readString()!!
            val imageCount = source.readInt()
            val images = mutableListOf<Id>()
            repeat(imageCount) { images.add(source.readSerializable() as Id) }
            return CaseStateProjectCreateArgs(deviceMarketingName, articleId, productCode, variantTypeName, version, model, supplier, images)
        }

        override fun newArray(size: Int): Array<CaseStateProjectCreateArgs?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CaseStateProjectCreateArgs> = Creator()
    }
}
