/*
 * Signs a user in through a chain of four requests and then loads the profile. What each step
 * returns is kept in instance fields that later steps read. login returns an RxJava Observable
 * whose stages run in this order: account login, relation list, school identity login, app login,
 * then storing the endpoints and school token in HttpRequests before fetching user info.
 * saveAccount finally records everything through UserAccountManager. Any failed stage ends the
 * chain with an error. fetchRegions is a separate static helper that merges the built-in regions
 * with regions served remotely. Work runs on the io scheduler, and results arrive on the Android
 * main thread.
 */
package cn.brarerix.utils;

import android.app.Activity;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;

import cn.seldevex.smart.k12cloud.commonmodule.callback.ApiCallback;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig;
import cn.seldevex.smart.k12cloud.commonmodule.response.BaseModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.RegionListModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.RegionModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.RelationModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserInfoModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.RegionManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.SpUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Saved with the account as it is. Nothing in this class fills it.
     */
    public RelationModel relationModel = new RelationModel();
    private String phone;
    private String email;
    private String kid;
    private String token;  //总的用户的token
    private String userId;
    /**
     * Taken from the first relation's school_token and only stored with the account.
     */
    private String relationToken;
    private RelationModel.RelationListEntity relationListEntity;
    private String fileUrl;
    private String previewUrl;
    private String fileUpUrl;
    private String webViewHost;
    private String schoolCode;
    /**
     * Filled by the identity login stage. From the app login stage onward it is sent as the
     * k12token header.
     */
    private String schoolToken;
    /**
     * Held weakly so a pending login does not keep the activity alive. Every request and
     * preference write reads it through get().
     */
    private WeakReference<Activity> activityRef;
    private UserInfoModel userInfoModel;
    private String schoolName;
    /**
     * Written only by create, which replaces it on each call.
     */
    private static volatile LoginManager instance = null;

    public LoginManager(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Builds a fresh manager for the activity and makes it the static instance, replacing any
     * earlier one.
     */
    public static LoginManager create(Activity activity) {
        instance = new LoginManager(activity);
        return instance;
    }

    /**
     * Nothing runs until the returned Observable is subscribed. Each stage emits one tag string
     * that the next stage ignores, and only the final USER_INFO tag reaches doOnNext and the
     * subscriber. The stages are joined with flatMap, so a stage starts only after the previous
     * one emits. That is what guarantees kid, token, userId, schoolCode and schoolToken are set
     * before they are read.
     */
    public Observable<String> login(final String username,final String password) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // First stage: the cloud account login, with username and password sent as form
                // parameters.
                HttpRequests.post(activityRef.get(), "cloud/member/login_app")
                        .addParams("username", username)
                        .addParams("password", password)
                        .addHeader("k12code", "cloud")
                        .build()
                        .execute(new ApiCallback<BaseModel<UserModel>>() {
                            @Override
                            public void onSuccess(BaseModel<UserModel> response) {
                                handleLoginResponse(response);
                            }

                            // A failure at any stage ends the whole login chain, using the
                            // server's message as the error text.
                            @Override
                            public void onFail(ws_ret tips) {
                                emitter.onError(new RuntimeException(tips.getMsg()));
                            }

                            // Copies the account identity and the service endpoints out of the
                            // response. token is then sent as the k12token header in the next two
                            // stages.
                            public void handleLoginResponse(BaseModel<UserModel> datamodel) {
                                phone = datamodel.getData().getMobile();
                                email = datamodel.getData().getEmail();
                                kid = datamodel.getData().getKid();
                                token = datamodel.getData().getToken();
                                fileUrl = datamodel.getData().getFile();
                                previewUrl = datamodel.getData().getPreview_url();
                                fileUpUrl = datamodel.getData().getFile_up();
                                webViewHost = datamodel.getData().getTod_domain();
                                // Emitting the tag completes this stage and lets flatMap start the
                                // relation request.
                                emitter.onNext("LOGIN");
                                emitter.onComplete();
                            }
                        });
            }
        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(String result) {
                return fetchRelations(result);
            }

            // Second stage: lists the account's relations with user_type 0, using the kid and
            // token from the first stage.
            public ObservableSource<String> fetchRelations(final String result) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        HttpRequests.get(activityRef.get(), "cloud/index_relation_list")
                                .tag(this)
                                .addParams("kid", kid)
                                .addParams("user_type", "0")
                                .addHeader("k12token", token)
                                .addHeader("k12code", "cloud")
                                .build()
                                .execute(new ApiCallback<BaseModel<RelationModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<RelationModel> response) {
                                        handleRelations(response);
                                    }

                                    @Override
                                    public void onAfter() {
                                        super.onAfter();
                                    }

                                    @Override
                                    public void onFail(ws_ret tips) {
                                        emitter.onError(new RuntimeException(tips.getMsg()));
                                    }

                                    public void handleRelations(BaseModel<RelationModel> dataModel) {
                                        Logger.logDebug("response = " + dataModel.getData().toString());
                                        // Removes every entry whose user_type is not 0, stepping i
                                        // back after each removal so the element shifted into slot
                                        // i is checked too. For types [1, 0, 2]: at i=0 the 1 is
                                        // removed and i returns to 0, the 0 is kept, then at i=1
                                        // the 2 is removed, leaving [0].
                                        for (int i = 0; i < dataModel.getData().getList().size(); i++) {
                                            if (dataModel.getData().getList().get(i).getUser_type() != 0) {
                                                dataModel.getData().getList().remove(i);
                                                i--;
                                            }
                                        }
                                        // If no entry with user_type 0 remains, there is no
                                        // identity to log into, so the chain errors here.
                                        if (dataModel.getData().getList().isEmpty()) {
                                            emitter.onError(new RuntimeException("该账号下没有学生身份"));
                                            return;
                                        }
                                        // The first remaining relation supplies the user id,
                                        // school code, school name and entry used by later stages
                                        // and by saveAccount.
                                        userId = dataModel.getData().getList().get(0).getUser_id();
                                        relationToken = dataModel.getData().getList().get(0).getSchool_token();
                                        schoolCode = dataModel.getData().getList().get(0).getSchool_code();
                                        schoolName = dataModel.getData().getList().get(0).getSchool_name();
                                        relationListEntity = dataModel.getData().getList().get(0);
                                        //默认取第一个
                                        SpUtils.putString2(activityRef.get(), "school_code", schoolCode);

                                        emitter.onNext("REALTION");
                                        emitter.onComplete();
                                    }

                                    // A reply with no data is also treated as a failure, after the
                                    // base callback's own handling.
                                    @Override
                                    public void onNoData(ws_ret tips) {
                                        super.onNoData(tips);
                                        emitter.onError(new RuntimeException(tips.getMsg()));
                                    }
                                });
                    }
                });

            }

        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@io.reactivex.annotations.NonNull String result) {
                return loginIdentity(result);
            }

            // Third stage: exchanges the cloud token, user id and school code for a school token.
            public ObservableSource<String> loginIdentity(String result) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        HttpRequests.post(activityRef.get(), "school/identity/login")
                                .tag(this)
                                .addHeader("k12token", token)
                                .addHeader("k12code", "cloud")
                                .addParams("user_id", userId)
                                .addParams("school_code", schoolCode)
                                .addParams("type", "1")
                                .build()
                                .execute(new ApiCallback<BaseModel<Object>>() {
                                    @Override
                                    public void onSuccess(BaseModel<Object> response) {
                                        handleIdentity(response);
                                    }

                                    @Override
                                    public void onFail(ws_ret tips) {
                                        emitter.onError(new RuntimeException(tips.getMsg()));
                                    }

                                    public void handleIdentity(BaseModel<Object> bean) {
                                        try {
                                            // The data payload is parsed from its string form. A
                                            // missing school_token key or malformed text throws
                                            // JSONException, which becomes an error for the chain.
                                            JSONObject jsonObject = new JSONObject(bean.getData().toString());
                                            schoolToken = jsonObject.getString("school_token");
                                            // The school token is written to preferences, next to
                                            // the school code saved in the previous stage.
                                            SpUtils.putString2(activityRef.get(), "school_token", schoolToken);
                                            emitter.onNext("USER_LOGIN");
                                            emitter.onComplete();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            emitter.onError(e);
                                        }
                                    }
                                });
                    }
                });

            }

        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@io.reactivex.annotations.NonNull String result) {
                return loginApp(result);
            }

            // Fourth stage: the app login, authenticated by the school token and school code
            // rather than the cloud token.
            public ObservableSource<String> loginApp(String result) {
                return Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                        HttpRequests.get(activityRef.get(), "user/login")
                                .addHeader("k12token", schoolToken)
                                .addHeader("k12code", schoolCode)
                                .addHeader("k12app", "d")
                                .build()
                                .execute(new ApiCallback<BaseModel<Object>>() {
                                    @Override
                                    public void onSuccess(BaseModel<Object> response) {
                                        handleUserLogin(response);
                                    }



                                    @Override
                                    public void onFail(ws_ret tips) {
                                        emitter.onError(new RuntimeException(tips.getMsg()));
                                    }

                                    // The response body is not read. Reaching onSuccess is enough
                                    // to move on.
                                    public void handleUserLogin(BaseModel<Object> bean) {
                                        Logger.logDebug("LOGIN_APP success ");
                                        emitter.onNext("LOGIN_APP");
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onNoData(ws_ret tips) {
                                        super.onNoData(tips);
                                        emitter.onError(new RuntimeException(tips.getMsg()));
                                    }
                                });
                    }
                });

            }

        }).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@io.reactivex.annotations.NonNull String result) {
                return storeConfig(result);
            }

            // Stores the endpoints and school credentials in HttpRequests before fetchUserInfo is
            // created. The user/info request in that stage adds no headers of its own.
            public ObservableSource<String> storeConfig(String result) {
                HttpRequests.setSchoolCode(activityRef.get(), schoolCode);
                HttpRequests.setToken(activityRef.get(), schoolToken);
                HttpRequests.setFileUrl(activityRef.get(), fileUrl);
                HttpRequests.setPreviewUrl(activityRef.get(), previewUrl);
                HttpRequests.setFileUploadUrl(activityRef.get(), fileUpUrl);
                HttpRequests.setWebviewHost(activityRef.get(), webViewHost);
                return fetchUserInfo();
            }

        }).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                onLoginComplete(result);
            }

            // Runs for the USER_INFO tag after userInfoModel has been set, so the saved account
            // includes the profile.
            public void onLoginComplete(String resutl) {
                saveAccount();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Bundles the fields gathered across the chain into one UserAccountModel and hands it to
     * UserAccountManager. The region name comes from the region currently selected in
     * RegionManager. The login id is always stored as an empty string.
     */
    private void saveAccount() {
        UserAccountModel userInterAccount = new UserAccountModel();
        userInterAccount.setKid(kid);//个人kid
        userInterAccount.setLogin_time(System.currentTimeMillis());
        userInterAccount.setEmail(email);
        userInterAccount.setSchoolToken(schoolToken);
        userInterAccount.setPhone(phone);
        userInterAccount.setSchool_code(schoolCode);
        userInterAccount.setRegoinName(RegionManager.getInstance().getSelectedRegion(activityRef.get()).getRegionName());
        userInterAccount.setLoginId("");
        userInterAccount.setRelationToken(relationToken);
        UserAccountModel.CommonInfoModel commonInfoModel = new UserAccountModel.CommonInfoModel();
        commonInfoModel.setFileUpUrl(fileUpUrl);
        commonInfoModel.setFileUrl(fileUrl);
        commonInfoModel.setPreviewUrl(previewUrl);
        commonInfoModel.setWebViewHost(webViewHost);
        userInterAccount.setCommonInfoModel(commonInfoModel);
        userInterAccount.setRelationModel(relationModel);
        userInterAccount.setUserInfoModel(userInfoModel);
        userInterAccount.setRelationListEntity(relationListEntity);
        userInterAccount.setSchoolName(schoolName);
        UserAccountManager.getInstance().addAccount(activityRef.get(), userInterAccount);
    }

    /**
     * Last stage: loads the user profile into userInfoModel. A response without data becomes an
     * error with an empty message, and onNoData is handled the same way as a failure.
     */
    private Observable<String> fetchUserInfo() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                HttpRequests.authorizedRequest(activityRef.get(), "user/info")
                        .execute(new ApiCallback<BaseModel<UserInfoModel>>() {
                            @Override
                            public void onSuccess(BaseModel<UserInfoModel> response) {
                                handleUserInfo(response);
                            }

                            @Override
                            public void onFail(ws_ret tips) {
                                emitter.onError(new Throwable(tips.getMsg()));
                            }

                            public void handleUserInfo(BaseModel<UserInfoModel> dataModel) {
                                if (dataModel.getData() != null) {
                                    userInfoModel = dataModel.getData();
                                    emitter.onNext("USER_INFO");
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Throwable(""));
                                }
                            }

                            @Override
                            public void onNoData(ws_ret tips) {
                                onFail(tips);
                            }
                        });
            }
        });
    }

    /**
     * Independent of any instance: fetches the remote region list and returns it merged with the
     * built-in regions. Without a network connection it errors at once. A failed request emits an
     * empty list, so only the built-in regions come through.
     */
    public static Observable<List<RegionModel>> fetchRegions() {
        return Observable.create(new ObservableOnSubscribe<List<RegionListModel.ListEntity>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<RegionListModel.ListEntity>> emitter) throws InterruptedException {
                if (!AppUtils.isNetworkAvailable()) {
                    emitter.onError(new Throwable("not network"));
                } else {
                    new OkHttpRequest.Builder().url(AppConfig.cloudUrl("https://approute.edu-platform.example/route.json")).
                            get(new ApiCallback<BaseModel<RegionListModel>>() {
                                @Override
                                public void onSuccess(BaseModel<RegionListModel> response) {
                                    handleRegions(response);
                                }

                                @Override
                                public void onFail(ws_ret tips) {
                                    //接口调失败时发出空列表,仍使用本地的地区
                                    emitter.onNext(new ArrayList<RegionListModel.ListEntity>());
                                }

                                public void handleRegions(BaseModel<RegionListModel> datamodel) {
                                    // A response with no data, no list or an empty list is an
                                    // error rather than an empty result.
                                    if (datamodel.getData() != null && datamodel.getData().getList() != null && datamodel.getData().getList().size() > 0) {
                                        emitter.onNext(datamodel.getData().getList());
                                    } else {
                                        emitter.onError(new Throwable("暂无地区数据"));
                                    }
                                }

                                @Override
                                public void onNoData(ws_ret tips) {
                                    onFail(tips);
                                }
                            });
                }
            }
        })
                .map(new Function<List<RegionListModel.ListEntity>, List<RegionModel>>() {
                    @Override
                    public List<RegionModel> apply(@io.reactivex.annotations.NonNull List<RegionListModel.ListEntity> response) {
                        return filterRegions(response);
                    }

                    // Built-in regions go first unless AppConfig.hideDefaultRegions is set. Then
                    // each remote entry with a non-zero status is added with an empty third field
                    // and false. For remote statuses [1, 0, 1], the first and third entries are
                    // appended. For an empty list, the result is only the built-in regions, or
                    // nothing if they are hidden.
                    public List<RegionModel> filterRegions(List<RegionListModel.ListEntity> response) {
                        List<RegionModel> result = new ArrayList<>();
                        List<RegionModel> models = new ArrayList<>();
                        if (!AppConfig.hideDefaultRegions) {
                            models.addAll(RegionManager.defaultRegions());
                        }
                        if (!response.isEmpty()) {
                            for (int i = 0; i < response.size(); i++) {
                                RegionListModel.ListEntity region = response.get(i);
                                if (region.getStatus() != 0) {
                                    models.add(new RegionModel(region.getName(), region.getUrl(), "", false));
                                }
                            }
                        }
                        result.clear();
                        result.addAll(models);
                        return result;
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
