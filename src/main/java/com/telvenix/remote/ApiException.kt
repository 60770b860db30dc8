package com.telvenix.remote

import java.io.IOException

/** A failed API call; [code] is the HTTP status, or 0 when there was no connection. */
class ApiException(val code: Int, message: String) : IOException(message)
