// Stand-in for reactive.stream.ResultStream (no public artifact): the result type of the SMS code
// requests (com.draralor.sms.SmsCodeApi), used by its callers as an RxJava 2 Observable. It is one:
// an Observable that passes on the items of the request's Observable.
package reactive.stream;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

public final class ResultStream<T> extends Observable<T> {

    private final ObservableSource<T> source;

    private ResultStream(ObservableSource<T> source) {
        this.source = source;
    }

    public static <T> ResultStream<T> from(ObservableSource<T> source) {
        return new ResultStream<>(source);
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }
}
