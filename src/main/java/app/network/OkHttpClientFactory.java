/*
 * Provider that asks OkHttpModule for a new client on each get and throws a NullPointerException
 * if it returns null; the component wraps it so only one client is built.
 */
package app.network;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Provider<OkHttpClient> {
  private final OkHttpModule module;

  public OkHttpClientFactory(OkHttpModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return dagger.internal.Preconditions.checkNotNull(
        module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OkHttpClientFactory create(OkHttpModule module) {
    return new OkHttpClientFactory(module);
  }
}
