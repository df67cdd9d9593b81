package app.network.inject;

import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.three.sdk.DraraLorBase;

import javax.inject.Singleton;

public class HttpClientModule {
    /**
     * Reuses the client already held by the DraraLorBase instance instead of building a new one.
     */
    @Singleton
    CSRxAsyncHttpClient provideHttpClient(){
        return DraraLorBase.getInstance().mRxAsyncHttpClient;
    }
}
