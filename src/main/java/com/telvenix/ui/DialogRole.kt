/*
 * Lists three dialog roles, and NONE comes first with ordinal 0.
 */
package com.telvenix.ui

enum class DialogRole {
    NONE,
    DISMISS,
    CONFIRM,
}
