/*
 * Closed set of four stateless sheet choices, so a `when` over them needs no else branch.
 */
package com.telvenix.ui

internal sealed interface FamilySheet {
    data object Settings : FamilySheet
    data object Events : FamilySheet
    data object AddChild : FamilySheet
    data object Premium : FamilySheet
}
