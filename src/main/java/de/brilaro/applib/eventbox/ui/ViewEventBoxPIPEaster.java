/*
 * Product info page for the Easter event box, article 7997, filling the ViewNewPIP template with
 * texts, price, slideshow and keypoints. The next action moves forward to the photo selection
 * state, with a bundle built from the article id. The keypoints end in a clickable label that
 * opens a dialog holding a nutrition table loaded from NutritionalDataEaster. init builds that
 * dialog once and enables link handling on mTextKeypoints so the label receives taps.
 */
package de.brilaro.applib.eventbox.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.ViewNewPIP;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.applib.eventbox.R;

public class ViewEventBoxPIPEaster extends ViewNewPIP
{

   /**
    * WebView with the nutrition table; it becomes the content of mNutritionDialog.
    */
   private ViewNutritionalInformation mNutritions;
   /**
    * Marks that the slideshow drawables have been loaded, so they are created only once.
    */
   private boolean mPicturesInited = false;
   private Drawable[] mSlideshowPictures;
   private DialogContent mNutritionDialog;

   public ViewEventBoxPIPEaster(final Context context)
   {
      super(context);
      // The lambda reads getArticleId when it runs, so the bundle always carries 7997.
      super.setNextAction(() -> {
         UIStates.setGoing(UIStates.UIDirection.Forward,
                 UIController.getInstance(context),
                 () -> new UIS_EventBoxAssistPhotoselection(UIController.getInstance(getContext()),
                         UIS_EventBoxAssistPhotoselection
                                 .createBundle(getArticleId())));
      });
      // Runs after the next action is set, building the nutrition view and its dialog.
      init();
   }

   @Override
   protected void init()
   {
      mNutritions = new ViewNutritionalInformation(getContext());
      mNutritions.load(new NutritionalDataEaster());
      // Without LinkMovementMethod, the ClickableSpan at the end of the keypoints would not react
      // to taps.
      mTextKeypoints.setMovementMethod(LinkMovementMethod.getInstance());

      DialogBuilderContent dialogBuilderContent = Dlg.buildContent(getContext());
      dialogBuilderContent.setContent(mNutritions);
      mNutritionDialog = dialogBuilderContent.create();
   }

   @Override
   protected CharSequence getNextButtonText()
   {
      return getContext().getText(R.string.pip_call_to_action_eventbox);
   }

   @Override
   protected CharSequence getNextButtonSubtext()
   {
      return getContext().getString(R.string.eventbox_pip_to_photoselection);
   }

   @Override
   protected CharSequence getHeadlineText()
   {
      return getContext().getResources().getString(R.string.pip_eventbox_title);
   }

   @Override
   protected CharSequence getSubtitleText()
   {
      return getContext().getString(R.string.pip_eventbox_size);
   }

   @Override
   protected CharSequence getInformationText()
   {
      return getContext().getString(R.string.pip_eventbox_easter_text);
   }

   @Override
   protected CharSequence getKeypointsText()
   {
      SpannableStringBuilder keypoints = new SpannableStringBuilder();

      // Each keypoint line starts with a bullet character and a space.
      String bullet = "\u2022 ";

      // Bullets one and four use the Easter string keys; two and three use the general event box
      // keys.
      keypoints.append(bullet).append(getContext().getString(R.string.pip_eventbox_easter_bullet_01)).append("\n");
      keypoints.append(bullet).append(getContext().getString(R.string.pip_eventbox_bullet_02)).append("\n");
      keypoints.append(bullet).append(getContext().getString(R.string.pip_eventbox_bullet_03)).append("\n");
      keypoints.append(bullet).append(getContext().getString(R.string.pip_eventbox_easter_bullet_04));

      // Leaves a blank line before the link. The trailing space falls outside the span because
      // startPos is taken after it.
      keypoints.append("\n\n ");
      ClickableSpan clickableSpan = new ClickableSpan()
      {
         @Override
         public void onClick(View widget)
         {
            mNutritionDialog.show();
         }

         @Override
         public void updateDrawState(TextPaint ds)
         {
            // Draws the link in the href colour with an underline.
            ds.setColor(getContext().getResources().getColor(R.color.href));
            ds.setUnderlineText(true);
         }
      };

      // The span covers exactly the appended label. EXCLUSIVE_EXCLUSIVE keeps text inserted at
      // either edge out of it.
      int startPos = keypoints.length();
      keypoints.append(getContext().getString(R.string.pip_eventbox_nutritional_info));
      keypoints.setSpan(clickableSpan, startPos, keypoints.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      return keypoints;
   }

   @Override
   protected String getPriceText(final Context context)
   {
      // Price for the same article id used for navigation.
      return UtilProductInfo
              .getPrice(getArticleId(), false, context, UtilArticles.getArticleProvider(context), true);
   }

   @Override
   protected Drawable[] getSlideshowPictures()
   {
      // Loads the four drawables on the first call and returns the same array afterwards.
      if (!mPicturesInited)
      {
         mSlideshowPictures = new Drawable[]{
                 getContext().getResources().getDrawable(R.drawable.prod_gifts_photobox_easter_01),
                 getContext().getResources().getDrawable(R.drawable.prod_gifts_photobox_easter_02),
                 getContext().getResources().getDrawable(R.drawable.prod_gifts_photobox_easter_03),
                 getContext().getResources().getDrawable(R.drawable.prod_gifts_photobox_easter_04)};
         mPicturesInited = true;
      }

      return mSlideshowPictures;
   }

   @Override
   protected int getArticleId()
   {
      // Used for both the price and the photo selection bundle.
      return 7997;
   }
}
