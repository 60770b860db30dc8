package com.telvenix.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telvenix.remote.ChildSync

/** Pairs through [ChildSync] with [code]; returns the paired name. */
internal suspend fun pairChildSync(ctx: Context, code: MutableState<String>): Result<String> =
    runCatching { ChildSync.pair(ctx, code.value) }
