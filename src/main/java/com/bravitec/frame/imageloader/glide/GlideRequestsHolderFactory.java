/*
 * Provider for GlideRequestsHolder shared through one static INSTANCE; each get() constructs a new
 * holder rather than reusing one.
 */
package com.bravitec.frame.imageloader.glide;

import javax.inject.Provider;

public final class GlideRequestsHolderFactory implements Provider {

    private static final GlideRequestsHolderFactory INSTANCE = new GlideRequestsHolderFactory();

    public static GlideRequestsHolderFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public GlideRequestsHolder get() {
        return new GlideRequestsHolder();
    }
}
