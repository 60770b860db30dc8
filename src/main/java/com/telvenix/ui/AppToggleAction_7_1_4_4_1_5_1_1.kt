/*
 * Packs one installed-app entry, the tab index and three package-set states into a no-argument
 * callback that calls toggle.
 */
package com.telvenix.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telvenix.data.ControlSettings
import com.telvenix.data.InstalledApps

/** Toggles the entry's package in the list of the current tab. */
private class AppToggleAction_7_1_4_4_1_5_1_1(
    private val entry: InstalledApps.Entry,
    private val prefs: ControlSettings,
    private val tab: MutableIntState,
    private val blocked: MutableState<Set<String>>,
    private val allowed: MutableState<Set<String>>,
    private val school: MutableState<Set<String>>,
) : () -> Unit {
    /**
     * Holders are handed over rather than their values, so toggle reads the tab and sets current
     * at invoke time.
     */
    override fun invoke() { toggle(prefs, tab, blocked, allowed, school, entry.pkg) }
}
