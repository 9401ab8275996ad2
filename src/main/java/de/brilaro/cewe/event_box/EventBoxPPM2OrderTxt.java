/*
 * Converts one event box page group into an OrderTxT page by delegating to convertGenericPage with
 * the group's bleed inset, its cut inset passed twice, and the parent document's area count.
 */
package de.brilaro.cewe.event_box;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ppm.WDYPPM2OrderTxT;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.core.lang.RefInt;

class EventBoxPPM2OrderTxt extends WDYPPM2OrderTxT {

	public TxTPage convertEventBoxPage(ProducerContext context, Group group, int pageIdx) throws Exception {
		// Each call starts its own counter at zero; it is not shared between pages.
		RefInt areaCounter = new RefInt(0);
		return convertGenericPage(context, null, group, pageIdx, group.getPlane(PlaneType.SinglePageBleed)
																									.getInset()
																									.asRectF(),
						group.getPlane(PlaneType.SinglePageCut)
								.getInset()
								.asRectF(),
						group.getPlane(PlaneType.SinglePageCut)
								.getInset()
								.asRectF(), areaCounter, group.getParentDocument()
								.getAreaCount());
	}

}
