/*
 * Sends a child's profile as a JSON body in a PUT to /children/{id}/profile, returning the reply.
 */
package com.telvenix.remote

import org.json.JSONObject

/**
 * birthYear is stored as a JSON number; all other fields as strings.
 */
fun profileJson(name: String, gender: String, avatar: String, birthYear: Int, birthDate: String): JSONObject =
    JSONObject().put("name", name).put("gender", gender).put("avatar", avatar)
        .put("birthYear", birthYear).put("birthDate", birthDate)

/** PUT /children/{id}/profile. */
suspend fun updateProfileBlock(childId: String, name: String, gender: String, avatar: String, birthYear: Int, birthDate: String, token: String): JSONObject =
    Api.put("/children/$childId/profile", token, profileJson(name, gender, avatar, birthYear, birthDate))
