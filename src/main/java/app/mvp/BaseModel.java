/*
 * Base model that holds the async HTTP client for subclasses; onDestroy does nothing unless
 * overridden.
 */
package app.mvp;

import com.draralor.network.CSRxAsyncHttpClient;

public class BaseModel implements ModelLifecycle{
    protected CSRxAsyncHttpClient httpClient;

    public BaseModel(CSRxAsyncHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public void onDestroy() {

    }
}
