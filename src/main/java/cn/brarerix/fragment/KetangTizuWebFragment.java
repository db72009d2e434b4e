/*
 * Shows a class's question set in an HTML5 web view and feeds it to the page in slices through a
 * JavaScript call. initData takes the class id from the arguments, looks up its questions in
 * QuestionTypeCache and registers callbacks on the web view. When the page reports a count through
 * onInput, the questions are grouped by bNumber, sorted, and flattened on a computation thread
 * into a TiMuAnswerModel. That model is stored in answerModel and its first slice is sent; later
 * onResult page requests send further slices of the same model. lastLoadedIndex and sortOrderFlag
 * are shared by the grouping, the callbacks and sendPageToWeb, and onDestroy cancels pending work
 * before tearing down the web view.
 */
package cn.brarerix.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.brarerix.R;
import cn.brarerix.model.QuestionTypeModel;
import cn.brarerix.utils.QuestionTypeCache;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.response.TiMuAnswerModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.widget.EmptyCallbacks;
import cn.seldevex.smart.k12cloud.commonmodule.widget.HTML5WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class KetangTizuWebFragment extends BaseFragment {

    private HTML5WebView webView;
    private String classUuid;
    private List<QuestionTypeModel> questionList;
    /**
     * Holds the full list built by the last successful onInput. sendPageToWeb only ever sends
     * subLists of it. It is replaced on each success and set to null in onDestroy.
     */
    private TiMuAnswerModel answerModel = new TiMuAnswerModel();//试题对象
    /**
     * Collects every answer-building subscription so onDestroy can cancel them before answerModel
     * and webView are cleared.
     */
    private final CompositeDisposable answerDisposables = new CompositeDisposable();
    /**
     * Start index of the last slice sent. A slice goes out only when its start is greater than
     * this, so repeated or earlier requests are ignored. The initial -1 lets a first slice
     * starting at index 0 through.
     */
    private int lastLoadedIndex = -1;
    /**
     * Set by buildQuestionGroups to "0" when the first cached question has bNumber "0", and to "1"
     * otherwise. It becomes the second argument of data_append.
     */
    private String sortOrderFlag;

    public static KetangTizuWebFragment newInstance(String homework) {
        Bundle args = new Bundle();
        KetangTizuWebFragment sectionListFragment = new KetangTizuWebFragment();
        args.putString("classuuid", homework);
        sectionListFragment.setArguments(args);
        return sectionListFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_ketang_tizu;
    }

    @Override
    public void initRootView(View rootView) {
        webView = findView(rootView, R.id.timu_webview);
    }

    @Override
    public void initData() {

        // Requires the arguments set by newInstance. questionList stays null when nothing is
        // cached, and onInput then reports an error instead of sending data.
        classUuid = getArguments().getString("classuuid");
        if (classUuid != null || !TextUtils.isEmpty(classUuid)) {
            questionList = QuestionTypeCache.get(classUuid);
        }

        bindJsCallback();
    }


    private void bindJsCallback() {
        webView.setJavaScriptCallBack(new EmptyCallbacks() {

            @Override
            public void onResult(String page, String pagesize) {
                Logger.logInfo("page:" + page + "   " + pagesize);

                // Converts a 1-based page into start and end indexes for subList. Page 2 with page
                // size 10 gives start 11 and end 21, which is items 11 to 20. Non-numeric input
                // throws here, before anything is posted.
                sendPageToWeb(true, "" + ((Integer.parseInt(page) - 1) * Integer.parseInt(pagesize) + 1), "" + (Integer.parseInt(page) * Integer.parseInt(pagesize) + 1));
            }

            @Override
            public void onInput(final String count) {
                Logger.logInfo("count" + count);
                // Each call rebuilds the whole model from questionList. The result arrives on the
                // main thread, where answerModel is replaced before the first slice is posted.
                buildAnswerObservable().subscribe(new SingleObserver<TiMuAnswerModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        answerDisposables.add(d);
                    }

                    @Override
                    public void onSuccess(TiMuAnswerModel model) {

                        answerModel = model;
                        // Sends from index 0 up to count+1, exclusive. With count 5 that is items
                        // 0 to 5, clipped to the list size.
                        sendPageToWeb(true, "" + "0", "" + (Integer.parseInt(count) + 1));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Also reached when there are no cached questions; that error is created
                        // without a message.
                        showToast(e.getMessage());
                    }
                });
            }

        });
    }


    /**
     * Builds the question groups and converts them to a TiMuAnswerModel on a computation thread,
     * then delivers the result on the Android main thread. Nothing runs until the Single is
     * subscribed.
     */
    private Single<TiMuAnswerModel> buildAnswerObservable() {
        return Single.create(new SingleOnSubscribe<List<List<QuestionTypeModel>>>() {
            @Override
            public void subscribe(SingleEmitter<List<List<QuestionTypeModel>>> emitter) throws Exception {
                try {
                    List<List<QuestionTypeModel>> answerList = buildQuestionGroups();
                    // buildQuestionGroups returns null for an empty or missing questionList. It
                    // also returns null when it fails before its group list is created.
                    if (answerList == null) {
                        emitter.onError(new Throwable());
                        return;
                    }
                    emitter.onSuccess(answerList);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).map(new Function<List<List<QuestionTypeModel>>, TiMuAnswerModel>() {
            @Override
            public TiMuAnswerModel apply(List<List<QuestionTypeModel>> list) {
                TiMuAnswerModel result = new TiMuAnswerModel();
                List<TiMuAnswerModel.ListBean> listBeans = new ArrayList<TiMuAnswerModel.ListBean>();
                JsonObject jsonObject = new JsonObject();
                // Running position across all groups, starting at 1. Groups of sizes 2 and 3
                // produce item_id_all {"1":[1,2],"2":[3,4,5]}, keyed by 1-based group index.
                int number = 1;
                for (int i = 0; i < list.size(); i++) {
                    JsonArray jsonArray = new JsonArray();
                    for (int j = 0; j < list.get(i).size(); j++) {
                        TiMuAnswerModel.ListBean listBean = new TiMuAnswerModel.ListBean();
                        // Group fields come from each group's first question. The zero check looks
                        // at the first group only: if that bNumber is "0", every bean gets 0.
                        // Otherwise each group's bNumber is parsed with
                        // AppUtils.parseChineseNumber.
                        listBean.setBNumber(list.get(0).get(0).getbNumber().equals("0") ? 0 : (int) AppUtils.parseChineseNumber(list.get(i).get(0).getbNumber()));
                        listBean.setType_id(list.get(i).get(0).getType());
                        listBean.setType_name(list.get(i).get(0).getbTitle());
                        jsonArray.add(number);
                        number++;
                        // Id and number both come from sNumber. A non-numeric value throws, which
                        // fails the Single and reaches onError.
                        listBean.setId(Integer.parseInt(list.get(i).get(j).getsNumber()));
                        listBean.setNumber(Integer.parseInt(list.get(i).get(j).getsNumber()));
                        listBean.setAccuracy("");
                        listBean.setAverage("");
                        listBean.setStatus(0);
                        // Keeps only the text before the 【答案】 marker, so the answer part of the
                        // body is not sent as the title.
                        if (list.get(i).get(j).getBody().contains("【答案】")) {
                            listBean.setTitle(list.get(i).get(j).getBody().substring(0, list.get(i).get(j).getBody().indexOf("【答案】")));
                        } else {
                            listBean.setTitle(list.get(i).get(j).getBody());
                        }
                        listBeans.add(listBean);
                    }
                    jsonObject.add((i + 1) + "", jsonArray);
                }
                result.setList(listBeans);
                result.setItem_id_all(jsonObject);
                return result;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Groups questionList by bNumber. Titles are collected in list order, deduplicated keeping the
     * first occurrence, and sorted by parsed value. Each group then gathers every question with an
     * equal bNumber, in original order. For bNumbers X, Y, X where X parses lower, the groups are
     * [q0, q2] and [q1].
     */
    public List<List<QuestionTypeModel>> buildQuestionGroups() {
        List<List<QuestionTypeModel>> dataGroup = null;
        try {
            if (questionList == null || questionList.size() <= 0) {
                return null;
            }
            List<String> dataTitle = new ArrayList<>();
            for (int i = 0; i < questionList.size(); i++) {
                dataTitle.add(questionList.get(i).getbNumber());
            }
            // Decided from the first question before sorting, so it reflects the cached order
            // rather than the sorted order.
            if (dataTitle.get(0).equals("0")) {
                sortOrderFlag = "0";
            } else {
                sortOrderFlag = "1";
            }

            removeDuplicates(dataTitle);

            if (dataTitle.size() > 0 && !dataTitle.get(0).equals("") && dataTitle.get(0) != null) {//简单排序规则
                // Sorts by parsed number. Titles that parse to the same value keep their
                // deduplicated order, because Collections.sort is stable.
                Collections.sort(dataTitle, new StringNumberComparator());
            }

            dataGroup = new ArrayList<>();

            for (int i = 0; i < dataTitle.size(); i++) {
                List<QuestionTypeModel> dataChild = new ArrayList<>();
                for (int j = 0; j < questionList.size(); j++) {
                    if (questionList.get(j).getbNumber().equals(dataTitle.get(i))) {
                        dataChild.add(questionList.get(j));
                    }
                }
                dataGroup.add(dataChild);
            }

            return dataGroup;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // groups built before a failure are still returned
        return dataGroup;
    }

    /**
     * Deduplicates in place through a LinkedHashSet, so first occurrences keep their relative
     * order. The argument list itself is changed and then returned.
     */
    public static List<String> removeDuplicates(List<String> al) {
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(al);
        al.clear();
        al.addAll(set);
        return al;
    }

    /**
     * Orders strings by AppUtils.parseChineseNumber; two strings with the same value give 0.
     */
    public static class StringNumberComparator implements Comparator {
        @Override
        public int compare(Object i, Object j) {
            // Casts both arguments to String, so any other element type throws ClassCastException.
            return Long.compare(AppUtils.parseChineseNumber((String) i), AppUtils.parseChineseNumber((String) j));
        }
    }

    /**
     * Runs on the UI thread through webView.post. The slice is clipped at the list end: start 11
     * and end 21 on a 15-item list sends items 11 to 14. Nothing is sent when the start is at or
     * past the list size, or not above lastLoadedIndex.
     */
    private void sendPageToWeb(final boolean canLoadNextPage, final String startIndex, final String endIndex) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Any exception, such as a non-numeric index, is only printed, and the page
                // receives nothing.
                try {
                    if (Integer.parseInt(startIndex) < answerModel.getList().size() && Integer.parseInt(startIndex) > lastLoadedIndex) {
                        lastLoadedIndex = Integer.parseInt(startIndex);
                        TiMuAnswerModel list = new TiMuAnswerModel();

                        if (Integer.parseInt(endIndex) > answerModel.getList().size()) {
                            list.setList(answerModel.getList().subList(Integer.parseInt(startIndex), answerModel.getList().size()));
                        } else {
                            list.setList(answerModel.getList().subList(Integer.parseInt(startIndex), Integer.parseInt(endIndex)));
                        }

                        // Every slice carries the full item_id_all map, not just the part that
                        // belongs to the slice.
                        list.setItem_id_all(answerModel.getItem_id_all());

                        StringBuffer jsonRusList = new StringBuffer(new Gson().toJson(list));
                        // Calls the page's data_append with the slice JSON, plus 1 when
                        // sortOrderFlag is "0" and 0 otherwise.
                        StringBuffer addList = new StringBuffer("data_append(" + jsonRusList + "," + (sortOrderFlag.equals("0") ? 1 : 0) + ")");

                        webView.executeJavascript(addList.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Disposing first stops a pending result from replacing answerModel after it is cleared on
        // the next line.
        answerDisposables.dispose();
        answerModel = null;

        // The web view is taken out of its parent before WebView.destroy, which expects the view
        // to be detached from the hierarchy.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }

        webView.executeJavascript("");

        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();

        webView = null;

        super.onDestroy();
    }

}
