/*
 * Adds nothing to the list fragment; subclasses get its refresh and load-more wiring.
 */
package com.torrilix.app.ui.base

abstract class BaseListTwoLineFragment : BaseListFragment()
