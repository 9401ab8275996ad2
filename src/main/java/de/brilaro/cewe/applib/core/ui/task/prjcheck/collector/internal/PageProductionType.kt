package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

/**
 * How the check treats a page of a product (see ProjectCheckPPM.getPageProductionType).
 */
enum class PageProductionType {
    /** An empty page is produced empty: a warning. */
    PageIsEmptyWarning,

    /** The page is a product of its own (a print, a card): empty, it is critical. */
    PageIsAProductCritical,

    /** The page carries a design of its own: it has content even without photos. */
    PageContainsCustomDesign
}
