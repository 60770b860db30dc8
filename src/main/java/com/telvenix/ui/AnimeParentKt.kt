/*
 * Private composable wrappers that pass their parameters unchanged, by position and in the same
 * order, to another composable, plus one plain helper that records a stats range selection. The
 * wrappers keep no state and add no layout, so what they draw is exactly what the called
 * composable emits.
 */
package com.telvenix.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.telvenix.remote.ChildDevice
import com.telvenix.remote.ChildState
import com.telvenix.remote.FamilyEvent
import com.telvenix.remote.FamilyRepository
import com.telvenix.remote.RemoteControlSettings

// Selects a stats range chip by writing the chosen index into the selection state.
private fun selectStatsRange(
    index: Int,
    selected: MutableIntState
) {
    // The state goes first and the index second, the reverse of this function's own parameter
    // order.
    setSelectedStatsRange(selected, index)
}

// The functions below re-invoke a composable with the same arguments when its scope restarts.

@Composable
private fun restartAnAlert(
    text: String,
    tone: AnTone,
    icon: String,
    onClick: () -> Unit
) {
    AnAlert(text, tone, icon, onClick)
}

@Composable
private fun restartAnBackBar(
    title: String,
    onBack: () -> Unit
) {
    AnBackBar(title, onBack)
}

@Composable
private fun restartAnFamilyPeopleAlt(
    scope: BoxScope,
    repo: FamilyRepository,
    children: List<ChildState>,
    height: Int
) {
    // AnFamilyPeople is a BoxScope extension, so the receiver comes in as an explicit parameter
    // and the call can be made outside a Box content lambda.
    scope.AnFamilyPeople(repo, children, height)
}

@Composable
private fun restartAnFamilyPeople(
    scope: BoxScope,
    repo: FamilyRepository,
    children: List<ChildState>,
    height: Int
) {
    // This body is the same as restartAnFamilyPeopleAlt's, and both forward the same arguments.
    scope.AnFamilyPeople(repo, children, height)
}

@Composable
private fun restartAnOffline(
    problem: String,
    onRetry: () -> Unit
) {
    AnOffline(problem, onRetry)
}

@Composable
private fun restartKidFace(
    repo: FamilyRepository,
    child: ChildState,
    size: Int
) {
    KidFace(repo, child, size)
}

@Composable
private fun restartAnimeChildRemote(
    repo: FamilyRepository,
    child: ChildState,
    settings: RemoteControlSettings,
    selectedTab: Int,
    premium: Boolean,
    onRefresh: () -> Unit,
    startScreenshot: () -> Unit,
    open: () -> Unit,
    onRing: () -> Unit,
    onLimit: (Int) -> Unit,
    onApps: () -> Unit,
    onDevices: () -> Unit,
    onPremium: () -> Unit,
    onBack: () -> Unit
) {
    // All arguments are positional, and eight of them are () -> Unit callbacks. If
    // AnimeChildRemote swapped any two of those parameters, the callbacks would reach the wrong
    // slots with no type error. onLimit is the only callback here that takes a value, an Int.
    AnimeChildRemote(
        repo,
        child,
        settings,
        selectedTab,
        premium,
        onRefresh,
        startScreenshot,
        open,
        onRing,
        onLimit,
        onApps,
        onDevices,
        onPremium,
        onBack
    )
}

@Composable
private fun restartAnimeDeviceCard(
    child: ChildState,
    device: ChildDevice,
    onDisconnect: () -> Unit
) {
    AnimeDeviceCard(child, device, onDisconnect)
}

@Composable
private fun restartAnimeEventsContent(
    repo: FamilyRepository,
    children: List<ChildState>,
    events: List<FamilyEvent>,
    onOpen: (String) -> Unit
) {
    AnimeEventsContent(repo, children, events, onOpen)
}

@Composable
private fun restartAnimeEventsContentAlt(
    repo: FamilyRepository,
    children: List<ChildState>,
    events: List<FamilyEvent>,
    onOpen: (String) -> Unit
) {
    // This body is the same as restartAnimeEventsContent's.
    AnimeEventsContent(repo, children, events, onOpen)
}

@Composable
private fun restartAnimeFamilyBody(
    repo: FamilyRepository,
    children: List<ChildState>,
    loading: Boolean,
    problem: String,
    events: List<FamilyEvent>,
    premium: Boolean,
    onOpen: (String) -> Unit,
    onAdd: () -> Unit,
    onRetry: () -> Unit,
    onPremium: () -> Unit,
    onEventAction: (String, String) -> Unit
) {
    // The callbacks are positional and onEventAction takes two Strings, so this order must stay in
    // step with AnimeFamilyBody's parameter list.
    AnimeFamilyBody(
        repo,
        children,
        loading,
        problem,
        events,
        premium,
        onOpen,
        onAdd,
        onRetry,
        onPremium,
        onEventAction
    )
}

@Composable
private fun restartAnimePairCode(code: String) {
    AnimePairCode(code)
}

@Composable
private fun restartAnimeStats(
    child: ChildState,
    labels: Map<String, String>,
    premium: Boolean,
    onPremium: () -> Unit
) {
    // labels is passed through as a String-to-String map and is not read here.
    AnimeStats(child, labels, premium, onPremium)
}

@Composable
private fun restartPSection(
    title: String,
    action: String,
    onAction: () -> Unit
) {
    PSection(title, action, onAction)
}
