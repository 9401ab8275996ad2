package de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.core.math.Vec2i;

/**
 * The checkout step that chooses how the order comes to the user among the ways the trading
 * partner offers (by mail, picked up in a store...).
 */
public final class DialogDelivery {

    private DialogDelivery() {
    }

    /**
     * The size of the checkout's step dialogs: the whole space they are given, with room for a
     * form of at least 300 x 200 dp.
     */
    public static class DialogDeliverySizeSpec implements DialogBuilderContent.SizeSpec {
        @Override
        public Vec2i getSpec(Context ctx, int difX, int difY) {
            return new Vec2i(difX, difY);
        }

        @Override
        public Integer getContentMinWidth() {
            return UIProperties.dipToPix(300);
        }

        @Override
        public Integer getContentMinHeight() {
            return UIProperties.dipToPix(200);
        }
    }

    /**
     * Shows the choice; the one chosen is written to the cart when the dialog is confirmed, and
     * then onChanged runs (unless the choice stayed the same).
     */
    public static void show(UIController<?> controller, List<DeliveryType> offered, DeliveryType current, Runnable onChanged) {
        Context context = controller.getContext();
        CWResources resources = controller.getCEWE().getModule(CWMResources.class).getFactory();
        RadioGroup group = new RadioGroup(context);
        int padding = UIProperties.GetPadding();
        group.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        for (DeliveryType type : offered) {
            RadioButton button = new RadioButton(context);
            button.setId(type.getId());
            button.setText(Formatter.formatDeliveryType(context, resources, type));
            group.addView(button);
            if (type == current) {
                button.setChecked(true);
            }
        }

        FullscreenDialogBuilder builder = UtilDialog.createOptionalFullscreenWrapped(controller, group,
                context.getString(R.string.checkout_delivery_title), 0.8f, new DialogDeliverySizeSpec());
        builder.setNextButtonListener(dialog -> {
            DeliveryType chosen = DeliveryType.fromId(group.getCheckedRadioButtonId());
            if (chosen != null && chosen != current) {
                new CartChanges(controller.getCEWE().getModule(CWMCart.class)).setDeliveryType(chosen).commit();
                onChanged.run();
            }
        });
        builder.create().show();
    }
}
