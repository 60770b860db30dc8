/*
 * Token-taking block that sends GET /family and returns the reply as a JSONObject.
 */
package com.telvenix.remote

import org.json.JSONObject

internal val refreshFamilyJson: suspend (String) -> JSONObject = { Api.get("/family", it) }
