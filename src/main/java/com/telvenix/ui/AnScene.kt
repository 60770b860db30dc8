/*
 * Ties each scene to a lowercase string key that matches its constant name, for example HOME to
 * "home".
 */
package com.telvenix.ui

enum class AnScene(
    val key: String,
) {
    CONTROL("control"),
    HOME("home"),
    CHECKLIST("checklist"),
    STATISTICS("statistics"),
    TASKS("tasks"),
    PROFILE("profile"),
    REST("rest"),
    SUBMIT("submit"),
    BLOCKED("blocked"),
    CELEBRATE("celebrate"),
    SCHOOL("school"),
    SHOP("shop"),
    PROTECT("protect"),
}
