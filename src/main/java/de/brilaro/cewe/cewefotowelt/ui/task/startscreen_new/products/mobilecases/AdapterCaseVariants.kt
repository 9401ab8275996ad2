/*
 * Shows the variants of one mobile case category as tiles in a RecyclerView. Each bind sets the
 * tile margin from the position. It then builds project creation arguments from the category and
 * variant and loads the price, title and subtitle in a background task. It switches back to the
 * main thread to fill the tile. A variant with an image id shows that image unpadded. Otherwise
 * the tile shows a padded png from a product data URL of the WCI instance created once per
 * adapter. Tapping a tile moves forward to photo selection with the creation arguments in a
 * bundle.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.brilaro.android.core.concurrent.main
import de.brilaro.applib_mobilecase.WCIFactory
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory
import de.brilaro.applib_mobilecase.model.state.CaseStateProjectCreateArgs
import de.brilaro.applib_mobilecase.photo_selection.UIS_MobileCasePhotoselection
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.cewefotowelt.R
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle
import de.brilaro.cewe.wci.WCI

open class AdapterCaseVariants internal constructor(
		internal var mContext: Context,
		internal var mStateCategory: CaseStateCategory) : RecyclerView.Adapter<AdapterCaseVariants.ViewHolder>() {

	private var mWci: WCI

	init {
		mWci = WCIFactory.createWCI(mContext)
	}


	override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): AdapterCaseVariants.ViewHolder {
		val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_mobilecase_variant, viewGroup, false)
		return AdapterCaseVariants.ViewHolder(view)
	}

	override fun onBindViewHolder(viewHolder: AdapterCaseVariants.ViewHolder, i: Int) {
		val view = viewHolder.itemView as ViewTileArticle
		// Even positions (0, 2, ...) pass true and odd ones pass false, so alternating tiles get
		// different margins.
		AdapterCaseCategories.setTileMargin(view, (i % 2) == 0)
		view.threads.setInterruptOnDetach(false)

		view.set { // do not block ui thread while loading the price and the texts
			// The variant is looked up by position only when the background task runs, so this
			// assumes the category's variant list has not changed by then.
			val variant = mStateCategory.variants[i]
			val combinedCategoryVariantTitle = CaseStateProjectCreateArgs(mStateCategory.deviceMarketingName, mStateCategory.articleId,
					variant.productCode, variant.typeName, variant.version, mStateCategory.model, mStateCategory.supplier)
			val price = combinedCategoryVariantTitle.getPrice(mContext)
			val subtitle = combinedCategoryVariantTitle.getForDeviceSubtitle(mContext)
			val title = combinedCategoryVariantTitle.getCombinedCategoryVariantTitle(mContext)
			view.isLoaded()

			main.runNow {
				// back in ui thread
				var imageId = variant.imageId
				if (imageId != null) {
					view.setImagePadding(0, 0, 0, 0)
					view.setImage(imageId)
				} else {
					val context = view.context
					val padding = context.resources.getDimensionPixelSize(R.dimen.defaultPadding)
					view.setImagePadding(padding, padding, padding, padding)
					val url = mWci.getProductDataUrl(variant.productCode, "png")
					// Image loading errors go to onError, whose default does nothing and which
					// subclasses may override.
					view.setImage(url) { th -> onError(th) }
				}
				view.setPrice("<b>" + price + "</b>")
				view.setTitle(title)
				view.setSubtitle(subtitle)

				val finalBundle = Bundle()
				finalBundle.putParcelable("casestate", combinedCategoryVariantTitle)

				view.setOnClickListener {
					val uiController = UIController.getInstance(mContext)
					uiController.setGoingForward { UIS_MobileCasePhotoselection(uiController, finalBundle) }
				}
			}
		}
	}

	override fun getItemCount(): Int {
		return mStateCategory.variants.size
	}

	protected open fun onError(th: Throwable) {
	}

	class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

	}

}
