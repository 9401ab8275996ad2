/*
 * Keeps the case-editing state for a project that is already stored, identified only by its
 * project id. Every query and edit reloads the project through getCWProject and reads or changes
 * the first page of its model through a CaseEditor. order runs a project check before the project
 * goes into the cart and the UI moves forward to the shopping cart. The state is parcelable and
 * compares by id alone.
 */
package de.brilaro.applib_mobilecase.model.state

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import de.brilaro.applib_mobilecase.model.CaseData
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.cases.CaseEditor
import de.brilaro.cewe.cases.ProjectDocumentCase
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState
import de.brilaro.cewe.applib.core.AbsActivityCewe
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart

import java.io.IOException

import std.datasource.abstractions.dao.Id

class CaseStateProjectExisting(private val projectId: String) : CaseStateProject() {

    /**
     * Sets the first image as user image of the first page, unless it already is the user image.
     */
    @Throws(IOException::class)
    override fun setImages(context: Context, images: List<Id>) {
        val caseEditor = getCaseEditor(context)
        val first = images.firstOrNull()
        // An empty list, or a first image that is already on Page0, gives a null id, so no crop
        // call is made. For example, with [A, B] and A already on Page0 nothing changes, and B is
        // never read.
        val id = first?.let {
            when (it) {
                caseEditor.getUserImageArea(GroupId.Page0).image -> null
                else -> first
            }
        }
        id?.let {
            caseEditor.setUserImageCropCenter(getCWProject(context).dsPool, GroupId.Page0, first)
        }
    }

    override fun getImages(context: Context): List<Id> =
            listOfNotNull(getCaseEditor(context).getUserImageArea(GroupId.Page0).image)

    /**
     * first() throws NoSuchElementException when the project has no article ids.
     */
    override fun getArticleId(context: Context): Int = getCWProject(context).articleIds.first()

    override fun getDeviceMarketingName(context: Context): String =
            getCWProject(context).model.get().deviceMarketingName.orEmpty()

    /**
     * valueOf throws IllegalArgumentException when the stored variant string matches no
     * VariantType constant.
     */
    override fun getVariantType(context: Context): CaseData.VariantType =
            CaseData.VariantType.valueOf(getCWProject(context).model.get().variant.variant)

    /**
     * The project already exists, so no other state or project is created.
     */
    override fun getOrCreateProject(context: Context): CaseStateProjectExisting = this

    internal fun getCaseEditor(context: Context): CaseEditor = CaseEditor.edit(getCWProject(context).model.get())

    @Throws(InterruptedException::class)
    fun order(context: Context, callback: ((List<Issue>) -> Unit)?) {
        val project = getCWProject(context)
        // The controller is fetched before the check so that the success Runnable can switch state
        // on it.
        val ui = UIController.getInstance(context)
        //We begin with a projectCheck
        UtilProject.runProjectCheck(context, project, callback, Runnable {
            //on successfully check
            //add project to cart and switch state
            UtilProject.addProjectToCart(context, project)
            ui.setGoingForward(object : AbsUserInterfaceState.OnSwitchState<UIController<*>, AbsActivityCewe<*>> {
                override fun switchState(): UIS_Shoppingcart<UIController<*>, AbsActivityCewe<*>> {
                    return UIS_Shoppingcart(ui)
                }
            })
        }, Runnable {  })
    }

    /**
     * The cast throws ClassCastException when the working project loaded for projectId is not a
     * CWProjectCase.
     */
    fun getCWProject(context: Context) = AbsApplicationCewe.getOrLoadWorkingProject(context, projectId) as CWProjectCase

    class Creator : Parcelable.Creator<CaseStateProjectExisting> {

        /**
         * Reads back the single string that writeToParcel wrote, and the !! requires it to be
         * non-null.
         */
        override fun createFromParcel(source: Parcel): CaseStateProjectExisting = CaseStateProjectExisting(source.readString()!!)

        override fun newArray(size: Int): Array<CaseStateProjectExisting?> = arrayOfNulls(size)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<*> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only projectId is stored, so a restored state rebuilds everything else by loading the
     * project again.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) =
            dest.writeString(projectId)

    /**
     * Equality and hashing both use only projectId, so two instances for the same project are
     * equal and hash alike.
     */
    override fun hashCode(): Int {
        return projectId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if(this === other) true else (other is CaseStateProjectExisting) && projectId == other.projectId
    }

    override fun toString(): String {
        return "CaseStateProjectExisting(projectId=$projectId)"
    }
}
