@file:JvmName("LangKt")

package com.telvenix.logic

/** Выбирает перевод по фактическому языку интерфейса. */
fun tr(ru: String, en: String, es: String): String = when (Lang.current) {
    "ru" -> ru
    "es" -> es
    else -> en
}
