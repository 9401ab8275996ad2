/*
 * Names the issue kinds that can be reported: shown exceptions and reports, network failures by
 * cause or service, missing files, SSL cases, prints page cancels and switches, and emoji use.
 */
package de.brilaro.cewe.applib.core.analytics.actions;

public enum IssueAction {
    SHOW_EXCEPTION,
    SEND_REPORT,
    NETWORK_FLIGHTMODE,
    NETWORK_NONETWORK,
    NETWORK_NOINTERNET,
    NETWORK_DROPBOX,
    NETWORK_PICASA,
    NETWORK_CMP,
    NETWORK_AMAZON,
    NETWORK_NOISSUE,
	NETWORK_UNKNOWNSERVICE,
    FILENOTFOUND,
    NETWORK_SSL4,
    NETWORK_SSL5PLUS,
    PRINTS_STARTPAGE_CANCEL,
    PRINTS_STARTPAGE_SWITCH,
    PRINTS_PROJECTS_CANCEL,
    PRINTS_PROJECTS_SWITCH,
    EMOJI_EDITOR,
    EMOJI_ORDER
}
