/*
 * Lists three kinds of disclosure: usage, location and school place.
 */
package com.telvenix.ui

enum class Disclosure { USAGE, LOCATION, SCHOOL_PLACE }
