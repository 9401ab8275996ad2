package de.brilaro.cewe.applib_book.views.sliderbar;

/**
 * A bar on which one of the steps of an adapter is chosen by sliding.
 */
public interface ISliderBar {

    /**
     * Told about the user's sliding.
     */
    interface ISliderBarListener {
        void onSliderStopTrackingTouch(ISliderBar view);

        void onSliderStartTrackingTouch(ISliderBar view);

        /**
         * @param roundIntoSteady whether the slider rests on the step (the user let go, or the
         *                        position was set), not only passing over it
         */
        void onSliderChanged(ISliderBar view, int oldPosition, int newPosition, boolean roundIntoSteady);
    }

    void setListener(ISliderBarListener listener);

    /**
     * Moves the slider to the step without telling the listener.
     */
    void setPosition(int position);

    int getPosition();
}
