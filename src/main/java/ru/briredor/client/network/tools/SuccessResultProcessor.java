/*
 * A callback that turns a successful JSON response and its headers into the caller's result type.
 */
package ru.briredor.client.network.tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SuccessResultProcessor<TResult> {
    public abstract TResult processResult(JSONObject jsonObject, List<PHeader> headers) throws JSONException;
}
