package de.brilaro.cewe.wdyppm.v1;

/**
 * The settings that the editor's bars work with for a project document: the document they edit.
 * Each call of {@link ProjectDocument#getEditorSettings()} gives the settings of the document as it
 * is then.
 */
public class EditorSettings {

    private final ProjectDocument mDocument;

    EditorSettings(ProjectDocument document) {
        mDocument = document;
    }

    /**
     * @return the document the settings are of
     */
    public ProjectDocument getDocument() {
        return mDocument;
    }
}
