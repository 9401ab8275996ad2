package de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.CodeException;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponseContent;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer service contacts of the trading partner the app orders for, as the order service
 * gives them with the partner's ordering details:
 * {"hotline": {"phones": [{"number": "..."}], "emails": [{"address": "..."}]}}.
 * <p>
 * Built off the main thread: it may ask the order service. When the service can't be reached, the
 * ordering details saved in the resource database at the last start are read instead; without
 * either, or when the partner names no hotline, both lists are empty.
 */
public class HotlineDynamic {

    private final List<HotlinePhoneDynamic> mPhones = new ArrayList<>();
    private final List<HotlineEmailDynamic> mEmails = new ArrayList<>();

    public HotlineDynamic(UIController controller) {
        final OrderingDetailsResponseContent details = loadOrderingDetails(controller);
        final JSONObject hotline = details != null ? details.toJSON().optJSONObject("hotline") : null;
        if (hotline == null) {
            return;
        }
        JSONArray a = hotline.optJSONArray("phones");
        for (int i = 0; a != null && i < a.length(); i++) {
            final JSONObject phone = a.optJSONObject(i);
            if (phone != null) {
                mPhones.add(new HotlinePhoneDynamic(phone.optString("number", null)));
            }
        }
        a = hotline.optJSONArray("emails");
        for (int i = 0; a != null && i < a.length(); i++) {
            final JSONObject email = a.optJSONObject(i);
            if (email != null) {
                mEmails.add(new HotlineEmailDynamic(email.optString("address", null)));
            }
        }
    }

    private static OrderingDetailsResponseContent loadOrderingDetails(UIController controller) {
        try {
            return controller.getCEWE().getModule(CWMXTCIService.class).getXTCI().getOrderingDetails().getContent();
        } catch (CodeException e) {
            Log.w(HotlineDynamic.class, "ordering details not available from the order service, reading the saved ones", e);
        }
        try {
            final ImplArticleProvider articleProvider = (ImplArticleProvider) controller.getApplication().getCeweResources().getArticleProvider();
            return articleProvider.getOrderingDetailsResponse().getContent();
        } catch (EntityNotFoundException e) {
            Log.e(HotlineDynamic.class, "no saved ordering details", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * @return the partner's hotline numbers, in the order the partner lists them
     */
    public List<HotlinePhoneDynamic> getPhones() {
        return Collections.unmodifiableList(mPhones);
    }

    /**
     * @return the partner's service e-mail addresses, in the order the partner lists them
     */
    public List<HotlineEmailDynamic> getEmails() {
        return Collections.unmodifiableList(mEmails);
    }
}
