/*
 * Dependency component: its builder collects modules, checks the required ones and defaults the
 * rest, and the constructor wires one provider per dependency. Each provider is wrapped in
 * DoubleCheck, so its object is created lazily on the first get and the same instance is returned
 * afterwards. A provider that depends on another receives that provider rather than the object, so
 * asking for the downloader first builds the OkHttp client.
 */
package app;

import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.network.download.Downloader;
import com.bravitec.frame.imageloader.glide.GlideRequestsHolder;
import com.bravitec.frame.imageloader.glide.GlideRequestsHolderFactory;
import com.bravitec.frame.net.download.DownloaderModule;
import com.bravitec.frame.net.download.DownloaderModuleFactory;

import java.io.File;

import javax.inject.Provider;

import app.image.ImageLoader;
import app.image.ImageLoaderFactory;
import app.image.ImageManager;
import app.image.ImageManagerFactory;
import app.image.ImageModule;
import app.network.OkHttpClientFactory;
import app.network.OkHttpModule;
import app.network.inject.HttpClientModule;
import app.network.inject.HttpClientProvider;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<CSRxAsyncHttpClient> httpClientProvider;
    private Provider<Downloader> downloaderProvider;
    private Provider<GlideRequestsHolder> glideProvider;
    private Provider<ImageLoader> imageLoaderProvider;
    private Provider<ImageManager> imageManagerProvider;
    private Provider<File> cacheDirProvider;

    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The order is needed: okHttpClientProvider must exist before the downloader provider that
     * takes it, and glideProvider before imageLoaderProvider, which imageManagerProvider takes in
     * turn.
     */
    private void initialize(final Builder builder) {
        this.okHttpClientProvider = dagger.internal.DoubleCheck.provider(
                OkHttpClientFactory.create(builder.okHttpModule));
        // No Builder setter assigns apiModule, so this always uses the default HttpClientModule
        // that build creates.
        this.httpClientProvider = dagger.internal.DoubleCheck.provider(
                HttpClientProvider.create(builder.apiModule));
        this.downloaderProvider = dagger.internal.DoubleCheck.provider(
                DownloaderModuleFactory.create(builder.downloaderModule ,this.okHttpClientProvider));
        // Uses the factory returned by GlideRequestsHolderFactory.getInstance rather than one
        // built from a module; DoubleCheck caches its result for this component.
        this.glideProvider = dagger.internal.DoubleCheck.provider(GlideRequestsHolderFactory.getInstance());
        this.imageLoaderProvider = dagger.internal.DoubleCheck.provider(ImageLoaderFactory.create(builder.imageModule,
                this.glideProvider));
        this.imageManagerProvider = dagger.internal.DoubleCheck.provider(
                ImageManagerFactory.create(this.imageLoaderProvider));

        this.cacheDirProvider = dagger.internal.DoubleCheck.provider(
                CacheDirFactory.create(builder.cacheModule));
    }

    @Override
    public void inject(BaseApplication component) {
    }

    @Override
    public CSRxAsyncHttpClient provideHttpClient() {
        return httpClientProvider.get();
    }

    @Override
    public File provideCacheDir() {
        return cacheDirProvider.get();
    }

    /**
     * Collects modules for build; each setter rejects null with a NullPointerException from
     * checkNotNull and returns this for chaining.
     */
    public static final class Builder {
        private OkHttpModule okHttpModule;

        private HttpClientModule apiModule;

        private DownloaderModule downloaderModule;

        private ImageModule imageModule;

        private CacheModule cacheModule;

        private Builder() {
        }

        /**
         * The OkHttp, downloader and cache modules are required, and a missing one throws
         * IllegalStateException naming its class. The HTTP client and image modules are optional
         * and get default instances. The checks run in source order, so when several modules are
         * missing the OkHttp module is reported first.
         */
        public AppComponent build() {
            if (this.okHttpModule == null) {
                throw new IllegalStateException(OkHttpModule.class.getCanonicalName() + " must be set");
            }
            if (this.apiModule == null) {
                this.apiModule = new HttpClientModule();
            }
            if (this.downloaderModule == null) {
                throw new IllegalStateException(DownloaderModule.class.getCanonicalName() + " must be set");
            }
            if (this.imageModule == null) {
                this.imageModule = new ImageModule();
            }
            if (this.cacheModule == null) {
                throw new IllegalStateException(CacheModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        public Builder setOkHttpModule(OkHttpModule okHttpModule) {
            this.okHttpModule = dagger.internal.Preconditions.checkNotNull(okHttpModule);
            return this;
        }

        public Builder setDownloaderModule(DownloaderModule downloaderModule) {
            this.downloaderModule = dagger.internal.Preconditions.checkNotNull(downloaderModule);
            return this;
        }

        public Builder setImageModule(ImageModule imageModule) {
            this.imageModule = dagger.internal.Preconditions.checkNotNull(imageModule);
            return this;
        }

        public Builder setCacheModule(CacheModule cacheModule) {
            this.cacheModule = dagger.internal.Preconditions.checkNotNull(cacheModule);
            return this;
        }
    }
}
