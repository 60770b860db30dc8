package com.telvenix.remote

/** Приложение на удалённом устройстве: пакет, название и цвет. */
data class RemoteApp(val pkg: String, val label: String, val color: Long)
