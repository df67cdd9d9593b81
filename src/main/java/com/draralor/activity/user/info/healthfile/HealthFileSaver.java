/*
 * Saves the health-file pages by turning each section into a request and running a save's requests
 * in a chain that reports once. The save methods build requests through json, which serialises a
 * bean with CSJSONParseUtil and adds the pid to the URL when one is given; saveGeneral also builds
 * its own form PUT. Every chain goes through run, which stops at the first reply that is null or
 * has a non-zero code. No fields are kept, so calls share no state.
 */
package com.draralor.activity.user.info.healthfile;

import com.draralor.R;
import com.draralor.bean.drug.DiseaseHistoryBean;
import com.draralor.bean.user.AssistCheckBean;
import com.draralor.bean.user.FamilyHistoryBean;
import com.draralor.bean.user.GeneralBean;
import com.draralor.bean.user.RelatedDiseaseBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends the health-file pages back to the server, the counterpart of the loaders: a section goes as
 * JSON to the endpoint its loader reads (general_check, family_disease) or to the related-disease
 * write (xiangguanjbs2), and the profile part of the general page as the user-info update the
 * profile form uses (updata_userinfo). The listener hears onSuccess once every request of a save
 * was answered with code 0, otherwise onError with the first failure (1006 for a non-zero code).
 */
public class HealthFileSaver {

    /** General page: the profile fields, the diet/exercise section and the smoking/drinking answers. */
    public void saveGeneral(CSUserInfo user, GeneralBean general, RelatedDiseaseBean related, CSBaseListener listener) {
        // Profile fields go as form parameters, not JSON; entries built with + "" are never null,
        // since concatenation writes a null object as the text "null".
        Map<String, String> params = new HashMap<>();
        params.put("firstname", user.getFirstname());
        params.put("surname", user.getSurname());
        params.put("sex", user.getSex() + "");
        params.put("birthdate", user.getBirthdate() + "");
        params.put("ssn", user.getSsn());
        params.put("location", user.getLocation());
        params.put("address", user.getAddress());
        params.put("job", user.getJob());
        params.put("height", user.getHeight() + "");
        params.put("weight", user.getWeight() + "");
        params.put("bust", user.getBust());
        params.put("nation", user.getNation());
        params.put("weakhand", user.getWeakhand() + "");
        // Drops the string getters that returned null, so those keys are left out of the request;
        // the concatenated entries always stay.
        params.values().removeIf(v -> v == null);
        Observable<CSBaseNetResponse> profile = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_PUT).setUrlId(R.string.updata_userinfo).setIsTimeout(true)
                .setUrlParams(new String[]{user.getPid() + ""}).setParam(params));
        // concat subscribes to each request only after the one before it completes, so the order
        // is profile, general_check (with pid), then the related answers (no pid), and a failed
        // profile update stops the other two.
        run(Observable.concat(profile, json(R.string.general_check, user.getPid(), general),
                json(R.string.xiangguanjbs2, null, related)), listener);
    }

    /**
     * Related-disease page: its answers, the check-up (a new record by upload_fuzhu_check, one the
     * server already holds, i.e. with an id, by upload_fuzhu_check_put), then the past and the related
     * disease lists (the ticked entries).
     */
    public void saveRelated(long pid, RelatedDiseaseBean related, AssistCheckBean assist, List<DiseaseHistoryBean> past,
                            List<DiseaseHistoryBean> current, CSBaseListener listener) {
        // A null assist adds nothing, as an empty Observable completes at once; without an id the
        // check-up is posted (type 2), with one it is put (type 3).
        Observable<CSBaseNetResponse> checkup = assist == null ? Observable.<CSBaseNetResponse>empty()
                : assist.getId() == null ? json(R.string.upload_fuzhu_check, null, assist)
                : json(R.string.upload_fuzhu_check_put, null, assist, 3);
        // For example, with an assist lacking an id and two of five past diseases ticked, the
        // chain is xiangguanjbs2, upload_fuzhu_check, the past list of those two, then the ticked
        // current list; a list with nothing ticked is still sent.
        run(Observable.concat(json(R.string.xiangguanjbs2, null, related), checkup,
                json(R.string.getOrModifyDiseaseHistoryList, pid, ticked(past)),
                json(R.string.getOrModifyRelatedDiseaseHistoryList, pid, ticked(current))), listener);
    }

    /**
     * Returns a new list of the selected entries in their original order; the input list is not
     * changed.
     */
    private static List<DiseaseHistoryBean> ticked(List<DiseaseHistoryBean> list) {
        List<DiseaseHistoryBean> out = new ArrayList<>();
        for (DiseaseHistoryBean bean : list) {
            if (bean.isSelect()) {
                out.add(bean);
            }
        }
        return out;
    }

    /** Family-history page. */
    public void saveFamily(long pid, FamilyHistoryBean family, CSBaseListener listener) {
        run(json(R.string.family_disease, pid, family), listener);
    }

    private Observable<CSBaseNetResponse> json(int urlId, Long pid, Object bean) {
        return json(urlId, pid, bean, 2);
    }

    /** requestType 2 posts the JSON, 3 puts it. */
    private Observable<CSBaseNetResponse> json(int urlId, Long pid, Object bean, int requestType) {
        CSRequest.RequestBuilder builder = new CSRequest.RequestBuilder().setRequestType(requestType).setUrlId(urlId)
                .setIsTimeout(true).setJson(CSJSONParseUtil.toJson(bean));
        // Only patient-keyed endpoints get the pid in the URL; the related-answer and check-up
        // calls pass null.
        if (pid != null) {
            builder.setUrlParams(new String[]{pid + ""});
        }
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(builder);
    }

    private void run(Observable<CSBaseNetResponse> requests, final CSBaseListener listener) {
        // Requests run on the io scheduler, and every listener call happens on the main thread.
        requests.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    private Disposable disposable;
                    // After the first failure neither a second onError nor onSuccess reaches the
                    // listener, even though onNext calls onError itself.
                    private boolean failed;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        // For example, if general_check answers code 3, nothing undoes the profile
                        // update already answered, and the listener gets type 1006.
                        if (response == null || response.getCode() != 0) {
                            disposable.dispose(); // the later sections are not sent
                            onError(new CSOkHttpError(1006, "", null));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (failed) {
                            return;
                        }
                        failed = true;
                        // The first argument is always 0; the second is the CSOkHttpError type, or
                        // -9999 for any other Throwable.
                        listener.onError(0, e instanceof CSOkHttpError ? ((CSOkHttpError) e).getType() : -9999, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (!failed) {
                            listener.onSuccess(0, "");
                        }
                    }
                });
    }
}
