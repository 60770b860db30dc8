package com.telvenix.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview

import com.telvenix.R
import com.telvenix.logic.tr

private enum class LwRunStatus { DONE, WAITING, OPEN, FAILED }

// One card in the latest-runs list:
//  · DONE     — a real completed run; expands to time/result/outcome.
//  · FAILED   — a real run that was stopped or errored (tone SLATE).
//  · WAITING  — a real pending approval the child can answer right here.
//  · OPEN     — a safe navigation shortcut into the matching tab.
private data class LwRun(
    val tone: AnTone,
    val title: String,
    val time: String,
    val status: LwRunStatus,
    // A deep shortcut for OPEN rows (safe tab switch); null elsewhere.
    val openShortcut: String? = null,
    // Real result detail surfaced when a DONE row is expanded.
    val result: String? = null,
    // Real pending-approval data (WAITING rows only).
    val approvalText: String? = null,
    val approvalId: String? = null,
)

private data class LwTaskRow(
    val emoji: String,
    val title: String,
    val detail: String,
)

// Section header with an optional trailing action.
@Composable
private fun Section(
    title: String,
    action: String? = null,
    onAction: (() -> Unit)? = null,
) {
    /**
     * Start and end insets match. The larger top gap keeps each header closer to its own content
     * than to the section above.
     */
    AnSectionHead(
        title = title,
        actionLabel = action,
        onAction = onAction,
        modifier = Modifier.padding(
            start = 55.np,
            end = 55.np,
            top = 56.np,
            bottom = 26.np,
        ),
    )
}

// Child-screen top bar with the parent-mode door.
@Composable
private fun ChildTop(onParent: () -> Unit) {
    // The back action is wired to onParent, so pressing back in this bar switches to parent mode.
    AnTopBar(
        title = "drawn_settings",
        onBack = onParent,
        modifier = Modifier.semantics {
            // This description labels the whole bar for screen readers.
            contentDescription = tr("Режим родителя", "Parent mode", "Modo padres")
        },
    )
}

/** Run-visual mapping: done → MINT card, waiting → PEACH, open → LAVENDER,
 * failed is a neutral SLATE. */
private fun runTone(status: LwRunStatus): AnTone = when (status) {
    LwRunStatus.DONE -> AnTone.MINT
    LwRunStatus.WAITING -> AnTone.PEACH
    LwRunStatus.OPEN -> AnTone.LAVENDER
    LwRunStatus.FAILED -> AnTone.SLATE
}

/**
 * The else branch gives LAVENDER, SLATE and any tone added later the same drawable, so a new
 * AnTone value compiles here without a card of its own.
 */
private fun cardSkin(tone: AnTone): Int = when (tone) {
    AnTone.PEACH -> R.drawable.an_pe_de915305
    AnTone.MINT -> R.drawable.an_pe_81c92825
    else -> R.drawable.an_pe_73a32d86 // LAVENDER, and neutral SLATE for failed
}

enum class LwNavTab { HOME, RUNS, SAFETY, AUTOMATIONS }

@Preview(showBackground = true, showSystemUi = true, widthDp = 360, heightDp = 640, locale = "ru")
@Composable
fun ChildScreenRu_0() = LittleWorkshopTheme(showBackground = false) { ChildScreen() }

@Preview(showBackground = true, showSystemUi = true, widthDp = 360, heightDp = 640, locale = "es")
@Composable
fun ChildScreenEs_1() = LittleWorkshopTheme(showBackground = false) { ChildScreen() }

/**
 * Landscape check, wider than tall, under the ru locale.
 */
@Preview(showBackground = true, showSystemUi = true, widthDp = 961, heightDp = 411, locale = "ru")
@Composable
fun ChildScreenLand() = LittleWorkshopTheme(showBackground = false) { ChildScreen() }
