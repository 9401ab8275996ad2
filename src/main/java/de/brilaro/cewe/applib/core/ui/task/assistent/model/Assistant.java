package de.brilaro.cewe.applib.core.ui.task.assistent.model;

import de.brilaro.xml.serializer.reflection.Root;

/**
 * The root of the bundled assistant configuration (raw resource cewe_assistent), read by
 * UIController.decodeMPSAssistentConfiguration.
 */
@Root(name = "assistant")
public class Assistant {
}
