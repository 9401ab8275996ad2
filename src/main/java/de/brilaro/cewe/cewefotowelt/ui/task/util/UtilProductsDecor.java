/*
 * Builds the optional logo decoration on a product choice page. getDecorLogo loads the service
 * provider's menubar key-account logo, rejects images of one pixel or less, scales the logo to the
 * start-screen list header height, and returns an Android Bitmap, turning any failure into
 * LogoEmptyException. addDecorViewToPageLayout checks two boolean resources, gets that logo,
 * inflates the decor layout and posts adding it. Layouts that have a customer care line also get a
 * click handler and a forked lookup that fills in a hotline phone number or email.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.bitmap.StandardBitmapLoader;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic.HotlineDynamic;
import de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic.HotlineEmailDynamic;
import de.brilaro.cewe.applib.core.ui.task.info.hotlinedynamic.HotlinePhoneDynamic;
import de.brilaro.cewe.applib.core.utils.Runnables;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewChoicePageLayout;
import de.brilaro.cewe.resources.ServiceProvider;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class UtilProductsDecor {

    /**
     * Holds views looked up by id; a field stays null when the inflated layout variant lacks that
     * id, which is how the logo-only variant is detected.
     */
    static class DecorViewBinding{
        ImageView image;
        TextView customer_care_headline;
        TextView customer_care_second_line;
        ViewGroup client_area;

        public DecorViewBinding(View view){
            image = view.findViewById(R.id.image);
            customer_care_headline = view.findViewById(R.id.customer_care_first_line);
            customer_care_second_line = view.findViewById(R.id.customer_care_second_line);
            client_area = view.findViewById(R.id.client_area);
        }
    }

    public static Bitmap getDecorLogo(ViewContext pViewContext) throws LogoEmptyException{
        Context context = pViewContext.getContext();
        //if isn't empty: create logo bitmap scaled to the list header height
        try {
            AbsApplicationCewe app = AbsApplicationCewe.getInstance(context);
            //noinspection ConstantConditions
            Id logoId = pViewContext.getResources().getServiceProvider().getKeyaccountLogo(ServiceProvider.LogoType.Menubar);
            // Only the rotated size is read here, to validate it and compute the target size
            // before the bitmap itself is loaded.
            Dimension originalDimension = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), app.getVFSPool(),
                    logoId, VFS.getCache(), false).get();
            if(isLogoEmpty(originalDimension.getWidth(), originalDimension.getHeight())) {
                // This exception is also caught by the catch below, where it is logged and wrapped
                // in a new LogoEmptyException.
                throw new LogoEmptyException("Height or width of logo <=1!");
            }
            int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.startscreen_list_header_height);
            final Dimension scaledDimension = Scale.scaleToMatchHeight(rowHeight).apply(originalDimension);

            Object scaledLogo = BitmapLookAndFeelFactory.fitInside(AndroidGraphics.getInstance(), scaledDimension.getWidth(), scaledDimension.getHeight())
                    .execute(app.getVFSPool(), logoId, StandardBitmapLoader.EXACT)
                    .getBitmap().get();

            return ((AndroidBitmap)scaledLogo).unwrap();
        }catch (Throwable t){
            // log every failure and report it as an empty logo
            Log.e(UtilProductsDecor.class, t);
            throw new LogoEmptyException(t);
        }
    }

    public static boolean addDecorViewToPageLayout(ViewContext pViewContext, ViewChoicePageLayout pChoicePageLayout, final Runnable clickedRunnable){
        // The decor shows only when the logo-on-teaser flag is true and the fixed brand flag is
        // false; true and true, for example, returns false without loading anything.
        boolean showDecor = pViewContext.getContext().getResources().getBoolean(R.bool.startscreen_show_logo_on_teaser)
                && !pViewContext.getContext().getResources().getBoolean(R.bool.startscreen_show_fixed_cewe_brand_flag);
        if (!showDecor) {
            return false;
        }
        Context context = pViewContext.getContext();
        final Bitmap scaledLogo;
        try {
            scaledLogo = getDecorLogo(pViewContext);
        } catch (LogoEmptyException e) {
           // An empty or unloadable logo means no decor at all, reported as false.
           return false;
        }
        // Inflated against the outer content frame only to get matching layout params;
        // attachToRoot is false, so nothing is added yet.
        View inflateView =
                LayoutInflater.from(context).inflate(R.layout.startscreen_choice_products_decor, pChoicePageLayout.getOuterContentFrame(), false);
        final DecorViewBinding inflateViewHolder = new DecorViewBinding(inflateView);

        // Without a customer care headline, only the logo is added as a decor view, reusing the
        // params from inflation, which must be RelativeLayout params for the cast to hold.
        if (inflateViewHolder.customer_care_headline == null){
            main.runLater(new Runnable() {
                @Override
                public void run() {
                    inflateViewHolder.image.setImageBitmap(scaledLogo);
                    pChoicePageLayout.addDecorView(inflateView, (RelativeLayout.LayoutParams)inflateView.getLayoutParams());
                }
            });
        }else{
            main.runLater(new Runnable() {
                @Override
                public void run() {
                    // Runnables.runIfNotNull lets clickedRunnable be null, so the click then does
                    // nothing.
                    inflateViewHolder.client_area.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View pView) {
                            Runnables.runIfNotNull(clickedRunnable);
                        }
                    });
                    inflateViewHolder.image.setImageBitmap(scaledLogo);
                    pChoicePageLayout.getContent().addView(inflateView);
                }
            });
            {
                // The hotline lookup is forked into the caller's thread group, so this method
                // returns true without waiting for it; the result is posted back through
                // main.runLater.
                Forked.forkInto(Thread.currentThread().getThreadGroup(), () -> {
                        UIController uiController = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(pViewContext.getContext());
                        HotlineDynamic hotline = new HotlineDynamic(uiController);
                        // Picks the first non-blank phone number, so numbers " " and "X" give "X";
                        // when none qualifies, customerCareContact is null.
                        final String customerCareContact = Collections.first(Collections.map(hotline.getPhones(), HotlinePhoneDynamic::getNumber),
                                UtilText::isNotBlank);
                        final boolean customerCareIsPhoneNumber = customerCareContact != null;
                        final String customerCareContactNull;
                        // Emails are consulted only when no phone number qualifies, so a phone
                        // number always wins over an email.
                        if (customerCareContact == null) {
                            customerCareContactNull = Collections.first(Collections.map(hotline.getEmails(), HotlineEmailDynamic::getAddress),
                                    UtilText::isNotBlank);
                        } else {
                            customerCareContactNull = customerCareContact;
                        }

                        main.runLater(new Runnable() {
                            @Override
                            public void run() {
                                if ( customerCareContactNull != null) {
                                    inflateViewHolder.customer_care_second_line.setText(customerCareContactNull);
                                    if (customerCareIsPhoneNumber) {
                                        // Only phone contacts get the 10 dip phone icon at the
                                        // start of the line; an email is shown as plain text.
                                        Drawable startDrawable = UtilDrawable.getSizedDrawable(context, R.drawable.ic_phone_white_48dp,
                                                UIProperties.dipToPix(10f));
                                        inflateViewHolder.customer_care_second_line.setCompoundDrawables(startDrawable, null, null, null);
                                    }
                                } else {
                                    // INVISIBLE rather than GONE, so the empty client area keeps
                                    // its space in the layout.
                                    inflateViewHolder.client_area.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                });
            }
        }
     // True means the decor was accepted and posted, not that it is on screen yet.
     return true;
    }

    /**
     * A side of 1 or less counts as empty: 1x300 is empty, while 2x2 is not.
     */
    private static boolean isLogoEmpty(int width, int height) {
        return (width<=1) || (height<=1);
    }

}
