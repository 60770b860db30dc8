/*
 * Names eleven poses by string key; the six later poses point to one of the five base poses as
 * fallback.
 */
package com.telvenix.ui

/** Poses, each with an optional fallback pose. */
enum class NcPose(val key: String, val fallback: NcPose? = null) {
    HAPPY("happy"),
    NEUTRAL("neutral"),
    THOUGHTFUL("thoughtful"),
    PROFILE("profile"),
    SLEEPY("sleepy"),
    WAVE("wave", THOUGHTFUL),
    CHECKLIST("checklist", PROFILE),
    PHONE("phone", SLEEPY),
    THUMBSUP("thumbsup", NEUTRAL),
    CELEBRATE("celebrate", SLEEPY),
    BOOKS("books", PROFILE),
}
