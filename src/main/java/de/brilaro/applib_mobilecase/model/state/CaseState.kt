package de.brilaro.applib_mobilecase.model.state

/**
 * What is chosen on the way to a phone case: a device ([CaseStateDevice]), a case category of a
 * device ([CaseStateCategory]) or the case project itself ([CaseStateProject]).
 */
interface CaseState
