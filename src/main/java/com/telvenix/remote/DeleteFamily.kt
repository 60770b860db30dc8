/*
 * Token-taking block that sends DELETE /family and returns the server's JSON reply.
 */
package com.telvenix.remote

import org.json.JSONObject

internal val deleteFamily: suspend (String) -> JSONObject = { Api.delete("/family", it) }
