/*
 * Shows a stored class record's questions in a web view and scores each choice question against
 * the student's saved answers. initData loads the record by its key, decodes the saved answers and
 * registers the page's JavaScript callbacks. onInput runs createQuestionObservable, which loads
 * the questions, groups and sorts them by bNumber and builds a page model on a computation thread.
 * appendQuestionPage sends slices of that model to the page's data_append function, onResult sends
 * later slices, and onState opens the answer images. pageMode and htmlClassRecord are filled by
 * that pipeline, so onResult and onState expect onInput to have run first.
 */
package cn.brarerix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.brarerix.R;
import cn.brarerix.activity.ClassRecordActivity;
import cn.brarerix.activity.PhotoPreviewActivity;
import cn.brarerix.model.HtmlClassRecordModel;
import cn.brarerix.model.QuestionTypeModel;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.CollectAnswerModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.widget.AnalysisWebView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.EmptyCallbacks;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PackageFragment extends BaseFragment
{
    /**
     * Page model built by the latest createQuestionObservable run; appendQuestionPage slices its
     * question list and onState reads its answer images.
     */
    private HtmlClassRecordModel htmlClassRecord;
    private AnalysisWebView webView;
    /**
     * Record loaded in initData; its file type, local path, reserve_1 and answer JSON decide where
     * the questions and answers come from.
     */
    private ClassRecordModel classRecord;
    /**
     * 1 when the record's class_type is 4, otherwise 0; passed to data_append as its type
     * argument.
     */
    private int classType;
    /**
     * Copied from the record's isCommited flag on each pipeline run and sent with every appended
     * slice.
     */
    private boolean committed;
    /**
     * Student answers decoded from answer_json, or a blank model with an empty image list; when
     * answer_json is empty the pipeline fills its answer list with unanswered defaults.
     */
    private CollectAnswerModel collectAnswer;
    /**
     * "0" when the first question's bNumber is "0", otherwise "1"; set only in the grouping step,
     * so it is null until that step has run.
     */
    private String pageMode;
    /**
     * Taken from the host activity's displayMode and passed as the last data_append argument.
     */
    private int sourceMode;
    //答案解析隐藏
    private boolean analysisHidden;
    /**
     * Start index of the last slice sent to the page; -1 means nothing has been sent, and a slice
     * goes out only when its start is above this value.
     */
    private int lastLoadedIndex = -1;
    public boolean enableAnimation = true;
    public boolean enableCache = false;

    /**
     * Only the record key goes into the arguments; initData reads it back to query the database.
     */
    public static PackageFragment newInstance(String priKey)
    {
        PackageFragment packageFragment = new PackageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("priKey", priKey);
        packageFragment.setArguments(bundle);
        return packageFragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.app_package_fragment;
    }

    @Override
    public void initRootView(View view)
    {
        webView = (AnalysisWebView) findView(view, R.id.question_info_wv);
    }

    @Override
    public void initData()
    {
        // Requires the arguments set by newInstance; the key selects the record to show.
        String priKey = getArguments().getString("priKey");
        classRecord = DbUtil.getClassRecordService().query(priKey);
        // Example: class_type 4 gives 1, any other value gives 0.
        classType = classRecord.getClass_type() == 4 ? 1 : 0;
        // No saved answers yet: start from an empty model so the image list can be read; its
        // answer list is filled later in createQuestionObservable.
        if (TextUtils.isEmpty(classRecord.getAnswer_json()))
        {
            collectAnswer = new CollectAnswerModel();
            collectAnswer.setImgAdressList(new ArrayList<String>());
        } else
        {
            collectAnswer = AppUtils.getGson().fromJson(classRecord.getAnswer_json(), CollectAnswerModel.class);
        }
        // The cast requires the host to be ClassRecordActivity; its hasResources and displayMode
        // decide how questions are shown.
        ClassRecordActivity activity = (ClassRecordActivity) getActivity();
        analysisHidden = activity.hasResources;
        sourceMode = activity.displayMode;
        Logger.logInfo("stuclassmodel:" + AppUtils.getGson().toJson(classRecord));
        Logger.logInfo("stuanswer:" + collectAnswer);
        //javaScript调用Java方法
        webView.setJavaScriptCallBack(new EmptyCallbacks()
        {
            @Override
            public void onInput(final String index)
            {
                // Each input rebuilds the whole model from the stored questions; the result
                // arrives on the main thread.
                createQuestionObservable().subscribe(new SingleObserver()
                {

                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onSuccess(Object o)
                    {
                        HtmlClassRecordModel model = (HtmlClassRecordModel) o;
                        handleModel(model);
                    }

                    private void handleModel(HtmlClassRecordModel model)
                    {
                        // Replaces the shared model that onResult slices and onState reads.
                        htmlClassRecord = model;

                        // pageMode "1" maps to data_append mode 0 and "0" to mode 1. The first
                        // slice runs from 0 to index+1, e.g. index "4" sends subList(0, 5); after
                        // that, lastLoadedIndex stops any later slice that starts at 0.
                        if (pageMode.equals("1"))
                        {
                            appendQuestionPage(0, classType, "0", "" + (Integer.parseInt(index) + 1));
                        } else
                        {
                            appendQuestionPage(1, classType, "0", "" + (Integer.parseInt(index) + 1));
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Reached by a missing question file and by any other failure in the
                        // pipeline.
                        showToast("答题非正常结束,无法显示课堂记录!");
                    }
                });
            }

            @Override
            public void onResult(String page, String pageSize)
            {
                // Bounds come from the page number: start (page-1)*pageSize+1, end
                // page*pageSize+1, e.g. page 2 with pageSize 10 gives 11 and 21. Non-numeric
                // strings throw NumberFormatException, and pageMode must already be set by an
                // onInput run.
                if (pageMode.equals("1"))
                {
                    appendQuestionPage(0, classType, "" + ((Integer.parseInt(page) - 1) * Integer.parseInt(pageSize) + 1), "" + (Integer.parseInt(page) * Integer.parseInt(pageSize) + 1));
                } else
                {
                    appendQuestionPage(1, classType, "" + ((Integer.parseInt(page) - 1) * Integer.parseInt(pageSize) + 1), "" + (Integer.parseInt(page) * Integer.parseInt(pageSize) + 1));
                }
                Logger.logInfo("page:" + page + "   " + pageSize);
            }

            @Override
            public void onState(int indx)
            {
                // Joins the answer image paths into one comma-separated string with no trailing
                // comma, e.g. [a, b] becomes "a,b"; indx picks the image shown first.
                Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < htmlClassRecord.getAnswerImg().size(); i++)
                {
                    if (i == htmlClassRecord.getAnswerImg().size() - 1)
                    {
                        sb.append(htmlClassRecord.getAnswerImg().get(i));
                    } else
                    {
                        sb.append(htmlClassRecord.getAnswerImg().get(i) + ",");
                    }
                }
                intent.putExtra("picPath", sb.toString());
                intent.putExtra("position", indx);
                startIntent(intent);
            }
        });
    }

    /**
     * Builds a cold Single, so nothing is read until it is subscribed. Three steps run on a
     * computation thread: load the raw question list, group it by bNumber, then turn the groups
     * into the page model, which is delivered on the main thread.
     */
    public Single createQuestionObservable()
    {
        return Single.create(new SingleOnSubscribe<List<QuestionTypeModel>>()
        {
            @Override
            public void subscribe(SingleEmitter<List<QuestionTypeModel>> e) throws IOException
            {
                // File type 9 with a local path reads the question JSON from that file; any other
                // record keeps its question JSON in reserve_1.
                int fileType = classRecord.getFile_type();
                committed = classRecord.getIsCommited();
                if (fileType == 9 && !TextUtils.isEmpty(classRecord.getLocal_path()))
                {
                    try
                    {
                        Type typeToken = new TypeToken<List<QuestionTypeModel>>()
                        {
                        }.getType();
                        InputStream inputStream = new FileInputStream(new File(classRecord.getLocal_path()));
                        // Gson reads the list straight from the file stream.
                        JsonReader inputReader = new JsonReader(new InputStreamReader(inputStream));
                        List<QuestionTypeModel> model;
                        try
                        {
                            model = AppUtils.getGson().fromJson(inputReader, typeToken);
                        } finally
                        {
                            inputReader.close();
                        }
                        // Without saved answers, create one unanswered entry per question, keyed
                        // by uuid, with its score, an empty input and option, and right set to 2,
                        // so getSelectedOption finds an empty option for each.
                        if (TextUtils.isEmpty(classRecord.getAnswer_json()))
                        {
                            List<CollectAnswerModel.AnswerBean> list = new ArrayList<>();
                            for (int i = 0; i < model.size(); i++)
                            {
                                CollectAnswerModel.AnswerBean answerBean = new CollectAnswerModel.AnswerBean();
                                answerBean.setUuid(model.get(i).getUuid());
                                answerBean.setScore(model.get(i).getScore());
                                answerBean.setInput("");
                                answerBean.setRight(2);
                                answerBean.setOption("");
                                list.add(answerBean);
                            }
                            collectAnswer.setAnswer(list);
                        }
                        Logger.logInfo("models" + AppUtils.getGson().toJson(model).toString());
                        inputStream.close();
                        inputReader.close();
                        e.onSuccess(model);
                    } catch (FileNotFoundException fe)
                    {
                        fe.printStackTrace();
                        e.onError(fe);
                    }
                } else
                {
                    Type typeToken = new TypeToken<List<QuestionTypeModel>>()
                    {
                    }.getType();
                    List<QuestionTypeModel> model = AppUtils.getGson().fromJson(classRecord.getReserve_1(), typeToken);
                    // Same default-answer step as the file branch, applied to the questions parsed
                    // from reserve_1.
                    if (TextUtils.isEmpty(classRecord.getAnswer_json()))
                    {
                        List<CollectAnswerModel.AnswerBean> list = new ArrayList<>();
                        for (int i = 0; i < model.size(); i++)
                        {
                            CollectAnswerModel.AnswerBean answerBean = new CollectAnswerModel.AnswerBean();
                            answerBean.setUuid(model.get(i).getUuid());
                            answerBean.setScore(model.get(i).getScore());
                            answerBean.setInput("");
                            answerBean.setRight(2);
                            answerBean.setOption("");
                            list.add(answerBean);
                        }
                        collectAnswer.setAnswer(list);
                    }
                    Logger.logInfo("models" + AppUtils.getGson().toJson(model).toString());
                    e.onSuccess(model);
                }
            }
        }).map(new Function()
        {
            @Override
            public Object apply(Object o) throws Exception
            {
                // Groups questions by bNumber. Example: bNumbers [2, 1, 2] give the distinct list
                // [2, 1], sorted by value to [1, 2], then groups [[q2], [q1, q3]], keeping input
                // order inside each group. An empty source returns null.
                List<QuestionTypeModel> source = (List<QuestionTypeModel>) o;
                List<List<QuestionTypeModel>> t1List = null;
                if (source.size() > 0)
                {
                    List<String> numberList = new ArrayList<>();
                    for (int i = 0; i < source.size(); i++)
                    {
                        numberList.add(source.get(i).getbNumber());
                    }
                    // The mode follows only the first question's bNumber, taken before
                    // deduplication or sorting.
                    if (numberList.get(0).equals("0"))
                    {
                        pageMode = "0";
                    } else
                    {
                        pageMode = "1";
                    }
                    removeDuplicates(numberList);
                    // Sorting is skipped when the first distinct bNumber is empty, leaving
                    // first-seen order.
                    if (numberList.size() > 0 && !numberList.get(0).equals("") && numberList.get(0) != null)
                    {
                        NumericStringComparator numericStringComparator = new NumericStringComparator();
                        Collections.sort(numberList, numericStringComparator);
                    }
                    t1List = new ArrayList<List<QuestionTypeModel>>();
                    for (int j = 0; j < numberList.size(); j++)
                    {
                        List<QuestionTypeModel> t2 = new ArrayList<>();
                        for (int k = 0; k < source.size(); k++)
                        {
                            if (source.get(k).getbNumber().equals(numberList.get(j)))
                            {
                                t2.add(source.get(k));
                            }
                        }
                        t1List.add(t2);
                    }
                }
                return t1List;
            }
        }).map(new Function()
        {
            @Override
            public Object apply(Object o) throws Exception
            {
                // Flattens the groups into one question list. If the previous step returned null,
                // items.size() throws inside the try and the model is returned with answer images
                // but no question list.
                List<List<QuestionTypeModel>> items = (List<List<QuestionTypeModel>>) o;
                HtmlClassRecordModel model = new HtmlClassRecordModel();
                model.setAnswerImg(collectAnswer.getImgAdressList());
                List<HtmlClassRecordModel.QuestionEntity> result = new ArrayList<>();
                try
                {
                    for (int i = 0; i < items.size(); i++)
                    {
                        List<HtmlClassRecordModel.QuestionEntity> list = new ArrayList<>();
                        double totalScore = 0;
                        for (int j = 0; j < items.get(i).size(); j++)
                        {
                            HtmlClassRecordModel.QuestionEntity entity = new HtmlClassRecordModel.QuestionEntity();
                            // bNumber "0" numbers the group by its position, e.g. the third group
                            // gets 3; otherwise the number comes from parsing bNumber.
                            if (items.get(i).get(j).getbNumber().equals("0"))
                            {
                                entity.setBNumber(i + 1);
                            } else
                            {
                                entity.setBNumber((int) AppUtils.parseChineseNumber(items.get(i).get(j).getbNumber()));
                            }
                            // Every entity carries the size of its group.
                            entity.setItemNumber(items.get(i).size());
                            entity.setType(items.get(i).get(j).getType());
                            entity.setTypeName(items.get(i).get(j).getbTitle());
                            entity.setId(items.get(i).get(j).getUuid());
                            if (analysisHidden)
                            {
                                entity.setAnalysis("");
                            } else
                            {
                                entity.setAnalysis(items.get(i).get(j).getAnalysis());
                            }
                            // sNumber must parse as an integer; a failure ends the loop through
                            // the catch and leaves the question list unset.
                            entity.setNumber(Integer.parseInt(items.get(i).get(j).getsNumber()));
                            // An empty score counts as 0.
                            entity.setScore(TextUtils.isEmpty(items.get(i).get(j).getScore()) ? 0 : Double.parseDouble(items.get(i).get(j).getScore()));
                            totalScore += entity.getScore();
                            String title = items.get(i).get(j).getBody();
                            if (analysisHidden)
                            {
                                title = "";
                            }
                            entity.setTitle(title);
                            int isRight = 2;
                            double getScore = 0;
                            // Only types 1 and 2 are scored. With no selected option isRight stays
                            // 2, so the entity gets isRight 0, getScore 0 and isResponse 0.
                            if (entity.getType() == 1 || entity.getType() == 2)
                            {
                                entity.setSelectedOptions(getSelectedOption(items.get(i).get(j).getUuid()));
                                entity.setAnswer(items.get(i).get(j).getAnswer());
                                if (!TextUtils.isEmpty(entity.getSelectedOptions()))
                                {
                                    // matchLevel 0 gives isRight 1 and the full score; 1 gives
                                    // isRight 2 and missingScore (0 when empty); any other value
                                    // gives isRight 0 and no score.
                                    isRight = AppUtils.matchLevel(entity.getAnswer(), entity.getSelectedOptions());
                                }
                                if (isRight == 0)
                                {
                                    entity.setIsRight(1);
                                    getScore = entity.getScore();
                                } else if (isRight == 1)
                                {
                                    entity.setIsRight(2);
                                    getScore = TextUtils.isEmpty(items.get(i).get(j).getMissingScore()) ? 0 : Double.parseDouble(items.get(i).get(j).getMissingScore());
                                } else
                                {
                                    entity.setIsRight(0);
                                }
                                entity.setGetScore(getScore);
                                entity.setIsResponse(TextUtils.isEmpty(entity.getSelectedOptions()) ? 0 : 1);
                            } else
                            {
                                entity.setSelectedOptions("");
                                entity.setAnswer("");
                            }
                            list.add(entity);
                            // Rewritten after each entity, so after the loop the group's first
                            // entity holds the sum of its scores, e.g. scores 2, 3 and 5 leave 10
                            // on the first entity.
                            list.get(0).setTotalScore(totalScore);
                        }
                        result.addAll(list);
                    }
                    model.setQuestion(result);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                return model;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the option saved for the first answer with a matching uuid, or an empty string when
     * none matches. The answer list must be set, which the subscribe step does when answer_json is
     * empty.
     */
    private String getSelectedOption(String uuid)
    {
        String optionStr = "";
        for (int j = 0; j < collectAnswer.getAnswer().size(); j++)
        {
            if (collectAnswer.getAnswer().get(j).getUuid().equals(uuid))
            {
                optionStr = collectAnswer.getAnswer().get(j).getOption();
                return optionStr;
            }
        }
        return optionStr;
    }

    /**
     * Deduplicates in place: the LinkedHashSet keeps each value's first occurrence in order, e.g.
     * [3, 1, 3] becomes [3, 1], and the same list object is returned.
     */
    public static List<String> removeDuplicates(List<String> list)
    {
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * 比较类：按题号字符串对应的数值大小进行比较
     */
    public static class NumericStringComparator implements Comparator
    {

        /**
         * 两个对象都是题号字符串，按其数值比较。
         */
        @Override
        public int compare(Object obj1, Object obj2)
        {

            // Elements must be Strings; anything else throws ClassCastException.
            return compareByValue((String) obj1, (String) obj2);
        }

        /**
         * str1的数值大于str2时返回1，否则返回-1。
         */
        public int compareByValue(String str1, String str2)
        {
            // Uses the values from AppUtils.parseChineseNumber, the same parser that numbers the
            // groups in the page model.
            if (AppUtils.parseChineseNumber(str1) > AppUtils.parseChineseNumber(str2))
            {
                return 1;
            } else
            {
                return -1;
            }
        }
    }

    /**
     * Runs a script in the page that limits every img to the view width and keeps its aspect ratio
     * through auto height; it is called after each append so new images are covered.
     */
    private void scaleImagesToWidth()
    {
        String javascript = "javascript:(function(){"
                + "var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "var img = objs[i];    "
                + "img.style.maxWidth = '100%';img.style.height='auto';"
                + "}"
                + "})()";
        webView.loadUrl(javascript);
    }

    /**
     * 向页面追加start到end之间的题目，start、end：下标，从0开始
     */
    private void appendQuestionPage(final int pageMode, final int type, final String start, final String end)
    {
        // The work is posted to the UI thread through the web view, so start, end and the shared
        // fields are read when the Runnable runs, not when this method is called.
        try
        {
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Sends nothing when start is past the last question or not above
                        // lastLoadedIndex, so repeated or earlier slices are ignored.
                        if (Integer.parseInt(start) < htmlClassRecord.getQuestion().size() && Integer.parseInt(start) > lastLoadedIndex)
                        {
                            lastLoadedIndex = Integer.parseInt(start);
                            HtmlClassRecordModel model = new HtmlClassRecordModel();
                            model.setCommit(committed);
                            model.setAnswerImg(htmlClassRecord.getAnswerImg());
                            // end is exclusive. With 25 questions, start 11 and end 21 send
                            // indices 11 to 20 with hasMore true; start 21 and end 31 send 21 to
                            // 24 with hasMore false.
                            if (Integer.parseInt(end) >= htmlClassRecord.getQuestion().size())
                            {
                                model.setQuestion(htmlClassRecord.getQuestion().subList(Integer.parseInt(start), htmlClassRecord.getQuestion().size()));
                                model.setHasMore(false);
                            } else
                            {
                                model.setHasMore(true);
                                model.setQuestion(htmlClassRecord.getQuestion().subList(Integer.parseInt(start), Integer.parseInt(end)));
                            }
                            Logger.logInfo("get:" + new Gson().toJson(model.getQuestion()));
                            StringBuffer buffer = new StringBuffer(new Gson().toJson(model));
                            //调用JS中的方法
                            StringBuffer sb = new StringBuffer("data_append(" + buffer.toString() + "," + pageMode + "," + type + "," + sourceMode + ")");
                            webView.evaluateJs(sb.toString());
                            scaleImagesToWidth();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
