/*
 * Marker type for image loaders; it declares no methods, only the type parameter T.
 */
package app.image;

public interface ImageLoader<T> {

}
