/*
 * Dependency graph contract: supplies the shared HTTP client and the cache directory, and injects
 * the application.
 */
package app;

import com.draralor.network.CSRxAsyncHttpClient;

import java.io.File;

import javax.inject.Singleton;

@Singleton
public interface AppComponent {
    CSRxAsyncHttpClient provideHttpClient();

    void inject(BaseApplication app);

    File provideCacheDir();

}
