package com.telvenix.ui

import com.telvenix.data.ControlSettings
import com.telvenix.remote.TasksState
import kotlinx.coroutines.flow.StateFlow

/**
 * Everything the cabinet screen needs to run a child's cabinet as a preview.
 */
internal class CabinetPreview(
    val kid: Kid,
    val settings: ControlSettings,
    val state: StateFlow<TasksState?>,
    val refresh: suspend () -> Unit,
    val onClose: () -> Unit,
)
