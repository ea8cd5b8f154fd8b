/*
 * Receives the outcome of one asynchronous request: a parsed model, or failure.
 */
package cc.pelretra.android.service;

import cc.pelretra.android.models.JSONModel;

public interface JSONCallback {
    void onSuccess(JSONModel result);

    void onFail();
}
