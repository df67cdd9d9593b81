/*
 * Base presenter that links a model and a view, holding the view only weakly so the presenter does
 * not keep it alive. Both constructors register with the default EventBus when needsEventBus
 * allows. destroy undoes this: it disposes requests, tells the model to clean up, drops the view
 * and unregisters.
 */
package app.mvp;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BasePresenter<M extends ModelLifecycle,V extends BaseView> {
    protected final String tag = getClass().getSimpleName();

    protected WeakReference<V> viewRef;

    protected M model;
    protected io.reactivex.disposables.CompositeDisposable disposable;

    public BasePresenter(M model, V view) {
        this.model = model;
        this.viewRef = new WeakReference<>(view);

        registerEventBus();
    }

    public BasePresenter() {
        registerEventBus();
    }

    public void destroy() {
        disposeRequests();
        if (model != null) {
            model.onDestroy();
            model = null;
        }
        if (viewRef != null) {
            viewRef.clear();
        }
        if (needsEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void registerEventBus() {
        if (needsEventBus()) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Called from the constructors before subclass fields are initialised, so an override must not
     * depend on subclass state.
     */
    protected boolean needsEventBus() {
        return true;
    }

    @Subscribe
    public void onEvent(String event) {

    }

    protected void disposeRequests() {
        // disposable stays null unless a subclass assigns it, in which case nothing is disposed.
        if (disposable != null) {
            disposable.dispose();
        }
    }

}
