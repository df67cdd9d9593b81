/*
 * Injectable singleton that names GlideRequests as the ImageLoader request type; it declares no
 * members of its own.
 */
package com.bravitec.frame.imageloader.glide;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.image.ImageLoader;

@Singleton
public class GlideRequestsHolder implements ImageLoader<GlideRequests> {

    @Inject
    public GlideRequestsHolder() {
    }

}
