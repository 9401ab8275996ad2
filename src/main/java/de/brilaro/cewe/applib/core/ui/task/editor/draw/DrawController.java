package de.brilaro.cewe.applib.core.ui.task.editor.draw;

import android.view.InputDevice;

/**
 * Drawing by hand onto a photo area of the editor: the user draws with a finger or a pen, so the
 * editor offers it only where the device has a touch screen.
 */
public final class DrawController {

    private DrawController() {
    }

    /**
     * @return true if an input device of the device is a touch screen (or a pen on one)
     */
    public static boolean isDrawingSupported() {
        for (int id : InputDevice.getDeviceIds()) {
            final InputDevice device = InputDevice.getDevice(id);
            if (device != null && (device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
                return true;
            }
        }
        return false;
    }
}
