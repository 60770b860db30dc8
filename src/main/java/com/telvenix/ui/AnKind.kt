/*
 * Three variants, with no data or behaviour of their own.
 */
package com.telvenix.ui

enum class AnKind {
    PRIMARY,
    SECONDARY,
    DANGER,
}
