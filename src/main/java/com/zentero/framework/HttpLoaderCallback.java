package com.zentero.framework;

import org.json.JSONObject;

/**
 * Result of an {@link HttpLoader} request, delivered on the main thread. status: 1 a reply (json
 * is null when it is not a JSON object), 2 an I/O error, 3 a timeout, 4 a null pointer, 5 any
 * other exception.
 */
public interface HttpLoaderCallback {
	void callback(int status, JSONObject json);
}
