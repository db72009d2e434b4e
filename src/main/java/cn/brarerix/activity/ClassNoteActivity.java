/*
 * Shows the handwritten notes stored in the local database, newest first and ten per page, with
 * pull-to-refresh, load-more, tap to open and long-press to delete. Each database or file task
 * runs as an RxJava Single on the io scheduler and delivers its result on the main thread. Every
 * subscription's Disposable is added to disposables, and cancelSubscriptions disposes them on
 * pause, on destroy and after some successes. noteList is the shared state that the adapter reads
 * directly, while page and hasMore track paging. Opening a note starts a viewer for result, and a
 * returned rename updates the title and reloads; a note-changed EventBus message resets everything
 * to page 0.
 */
package cn.brarerix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.widget.DragFloatActionButton;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseRecyclerAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.CommonViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.hand_write.HandWriteModel;
import cn.seldevex.smart.k12cloud.commonmodule.db.hand_write.HandWriteModelDao;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 随堂记录活动
 */
public class ClassNoteActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private DragFloatActionButton addButton;
    private View emptyLayout;
    /**
     * Backs the adapter directly, which reads its size and rows on every bind. Any change here
     * must be followed by adapter.refresh or refreshNoteViews before the list shows it.
     */
    private List<HandWriteModel> noteList = new ArrayList<>();
    /**
     * Zero-based page index. queryNotes turns it into a row offset of page times 10.
     */
    private int page = 0;
    /**
     * Cleared when a load-more page returns fewer than 10 rows. It is set back to true whenever
     * loading restarts from page 0.
     */
    private boolean hasMore = true;
    private boolean isModified = false;
    /**
     * Index in noteList of the note last opened. onActivityResult uses it to decide which title to
     * replace.
     */
    private int modifyPosition;
    private String newName;
    private String localPath;
    /**
     * Grows with every subscription until cancelSubscriptions disposes and clears it.
     */
    private List<Disposable> disposables = new ArrayList<>();
    private List<String> pictures = new ArrayList<>();
    private List<String> jsonFiles = new ArrayList<>();

    @Override
    public void initView() {
        backButton = (ImageView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        recyclerView = (RecyclerView) findView(R.id.rv_total);
        refreshLayout = (MaterialRefreshLayout) findView(R.id.refresh);
        addButton = (DragFloatActionButton) findView(R.id.id_float_action_bar);
        emptyLayout = findView(R.id.empty_layout);
        titleView.setText("随堂笔记");
        super.initView();
    }

    @Override
    public void initListeners() {
        // Registration is undone in onDestroy. Without that, EventBus would keep a reference to
        // this activity and keep delivering to receiverEventBus.
        EventBus.getDefault().register(this);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // A view holds a single click listener, so this anonymous one replaces the activity
        // listener set two lines above.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The first page loaded here is not added to noteList. This call only updates the
        // empty-state views and creates the adapter.
        queryNotes(page).subscribe(new SingleObserver<List<HandWriteModel>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onSuccess(List<HandWriteModel> list) {
                refreshNoteViews();
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                // Restarts paging from scratch: more rows are expected, the page index goes back
                // to 0, and the old rows are cleared and shown as cleared before the reload.
                hasMore = true;
                page = 0;
                noteList.clear();
                if (adapter != null) {
                    adapter.refresh();
                }
                queryNotes(page).subscribe(new SingleObserver<List<HandWriteModel>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(List<HandWriteModel> list) {

                        noteList.addAll(list);
                        refreshNoteViews();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
                // The query is asynchronous, so the spinner is closed as soon as the request
                // starts, not when the rows arrive.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                if (hasMore) {
                    page++;
                    queryNotes(page).subscribe(new SingleObserver<List<HandWriteModel>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onSuccess(List<HandWriteModel> data) {
                            noteList.addAll(data);
                            refreshNoteViews();
                            // A full page of 10 rows means another page may follow. For example, a
                            // page of 7 rows ends paging and later load-more pulls only show the
                            // toast.
                            if (data.size() == 10) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            refreshLayout.finishRefreshLoadMore();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                            // Steps the index back after a failure so that the next pull asks for
                            // the same page again.
                            page--;
                            refreshLayout.finishRefreshLoadMore();
                        }
                    });
                } else {
                    showToast("没有可加载数据");
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });
    }

    /**
     * Disposing stops any pending callbacks. Clearing the list lets it start empty for the next
     * batch of subscriptions.
     */
    private void cancelSubscriptions() {
        for (Disposable disposable : disposables) {
            if (disposable != null) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    /**
     * Returns rows page*10 through page*10+9, ordered by create_time descending. For example, page
     * 2 skips 20 rows and returns at most the next 10. The subscription is disposed when the
     * activity reaches STOP.
     */
    private synchronized Single<List<HandWriteModel>> queryNotes(final int page) {
        return Single.create(new SingleOnSubscribe<List<HandWriteModel>>() {
            @Override
            public void subscribe(SingleEmitter<List<HandWriteModel>> emitter) throws Exception {
                try {
                    // Locking on the class object means no two queries, from this or any other
                    // instance, can touch the database builder at once.
                    synchronized (ClassNoteActivity.class) {
                        List<HandWriteModel> data = DbUtil.getHandWriteService().queryBuilder().offset(page * 10).orderDesc(HandWriteModelDao.Properties.Create_time).limit(10).build().list();
                        emitter.onSuccess(data);
                    }

                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).compose(bindUntilEvent(ActivityEvent.STOP));
    }

    /**
     * Switches between the empty layout and the list, depending on whether noteList has rows. It
     * builds the adapter and attaches it on the first call only; every later call just refreshes
     * the existing adapter.
     */
    private void refreshNoteViews() {
        if (noteList != null && !noteList.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.refresh();
        } else {
            adapter = new BaseRecyclerAdapter() {

                @Override
                public int getDataCount() {
                    return noteList.size();
                }

                @Override
                public void convert(CommonViewHolder holder, int position) {
                    // create_time is stored as text and parsed as a long, so a non-numeric value
                    // throws NumberFormatException while the row is being bound.
                    String recordTime = AppUtils.formatDate(Long.parseLong(noteList.get(position).getCreate_time()), new SimpleDateFormat(
                            "HH:mm"));
                    String currentTime = AppUtils.formatDate(Long.parseLong(noteList.get(position).getCreate_time()), new SimpleDateFormat(
                            "yyyy-MM-dd"));
                    String lastTime = "";

                    // Row 0 has no previous row, so lastTime stays empty and never equals
                    // currentTime. The date header therefore always shows on the first row.
                    if (position == 0) {
                        holder.setVisibility(R.id.tv_date, View.VISIBLE);
                    } else {
                        lastTime = AppUtils.formatDate(Long.parseLong(noteList.get(position - 1).getCreate_time()), new SimpleDateFormat(
                                "yyyy-MM-dd"));
                    }

                    holder.setText(R.id.tv_notetitle, noteList.get(position).getTitle());
                    holder.setText(R.id.tv_date, AppUtils.formatRelativeDate(noteList.get(position).getCreate_time(),"M月d日","  星期"));
                    holder.setText(R.id.tv_recordtime, AppUtils.formatRelativeDate(noteList.get(position).getCreate_time(),"M月d日","") + recordTime);
                    holder.setText(R.id.tv_number, noteList.get(position).getReserve_1() + "张");
                    // 同一天的笔记只在第一条上显示日期
                    if (currentTime.equals(lastTime)) {
                        holder.setVisibility(R.id.tv_date, View.GONE);
                    } else {
                        holder.setVisibility(R.id.tv_date, View.VISIBLE);
                    }
                }

                @Override
                public void onItemClick(View view, final int position) {
                    openNote(position);

                }

                @Override
                public int getItemLayoutId(int position) {
                    return R.layout.item_list_part;
                }

                @Override
                public void onItemLongClick(View view, final int position) {
                    // Taken from the list at long-press time and held by the listeners below.
                    final HandWriteModel longPressedNote = noteList.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ClassNoteActivity.this);
                    final View layout = LayoutInflater.from(ClassNoteActivity.this).inflate(R.layout.app_teach_dialog_share, null);
                    final TextView tv_cancle = (TextView) layout.findViewById(R.id.tv_cancle);
                    final TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
                    TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
                    TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
                    tv_content.setText("确认要删除该文件吗？");
                    tv_content.setTextSize(16);
                    tv_cancle.setTextSize(16);
                    tv_ok.setTextSize(16);
                    tv_ok.setTextColor(ContextCompat.getColor(ClassNoteActivity.this, R.color._40C873));
                    tv_ok.setText("确认删除");
                    ImageView image_share = (ImageView) layout.findViewById(R.id.image_share);
                    image_share.setVisibility(View.GONE);
                    tv_title.setVisibility(View.GONE);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // The custom layout is set on the window only after show(), so the dialog's
                    // own layout, installed while it is created, does not cover it.
                    dialog.getWindow().setContentView(layout);
                    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    Display display = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    // Sizes the confirm dialog to 20% of the display height and 30% of its width.
                    // On a 1920 by 1200 display this gives 384 by 360 pixels.
                    lp.height = (int) (display.getHeight() * 0.2);
                    lp.width = (int) (display.getWidth() * 0.3);
                    dialog.getWindow().setAttributes(lp);
                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    tv_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The note is looked up when the row was long-pressed, not when
                            // confirm is clicked.
                            deleteNote(longPressedNote).subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                    disposables.add(d);
                                }

                                @Override
                                public void onSuccess(String s) {
                                    showToast("删除成功");
                                    // Starts a refresh so that rows reload from page 0 without the
                                    // deleted note.
                                    refreshLayout.autoRefresh();
                                    dialog.dismiss();
                                    refreshNoteViews();
                                }

                                @Override
                                public void onError(Throwable e) {

                                    dialog.dismiss();
                                    showToast("删除失败");
                                    e.printStackTrace();
                                }
                            });
                        }
                    });
                    super.onItemLongClick(view, position);
                }

                @Override
                public boolean isLongClickEnabled() {
                    return true;
                }
            };
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    /**
     * Records which note is open, then sorts its files off the main thread. On success it launches
     * NoteShowActivity with the sorted picture and data lists and request code 1.
     */
    private void openNote(final int position) {
        showLoading();
        modifyPosition = position;
        localPath = noteList.get(position).getLocal_path();
        final String title = noteList.get(position).getTitle();
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {
                    pictures = new ArrayList<>();
                    jsonFiles = new ArrayList<>();
                    // 本地路径以逗号分隔，.png 为图片，其余为笔迹数据
                    String[] files = localPath.split(",");
                    for (int i = 0; i < files.length; i++) {
                        // Any path containing ".png" counts as a picture. For example,
                        // "a.png,b.json,c.png" yields pictures [a.png, c.png] and jsonFiles
                        // [b.json], both of which are then sorted by AppUtils.sortList.
                        if (files[i].contains(".png")) {

                            pictures.add(files[i]);
                        } else {

                            jsonFiles.add(files[i]);
                        }
                    }
                    pictures = AppUtils.sortList(pictures);
                    jsonFiles = AppUtils.sortList(jsonFiles);

                    emitter.onSuccess("");
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).compose(bindUntilEvent(ActivityEvent.STOP)).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onSuccess(String s) {
                // Disposes every tracked subscription, this one included, before the viewer
                // starts.
                cancelSubscriptions();
                hideLoading();
                Intent intent = new Intent(ClassNoteActivity.this, NoteShowActivity.class);
                intent.putStringArrayListExtra("picture", (ArrayList<String>) pictures);
                intent.putStringArrayListExtra("json",(ArrayList<String>) jsonFiles);
                intent.putExtra("title", title);
                startActivityForResult(intent,1);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                hideLoading();
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is also used by the add button when it starts PenWriteActivity, so a
        // result of 1 from either screen reaches this branch.
        if (requestCode == 1 && resultCode == 1) {//修改
            newName = data.getStringExtra("newname");
            isModified = data.getBooleanExtra("isModify", false);
            if (isModified) {
                // Renames the note at the position recorded by openNote, writes the whole list
                // back through saveOrUpdate, and then re-queries the current page.
                noteList.get(modifyPosition).setTitle(newName);
                DbUtil.getHandWriteService().saveOrUpdate(noteList);
                queryNotes(page).subscribe(new SingleObserver<List<HandWriteModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(List<HandWriteModel> handWriteModels) {
                        refreshNoteViews();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        }
        if (id == R.id.id_float_action_bar) {
            // The extra asks the writing screen to store the new note in the database.
            startActivityForResult(createIntent(PenWriteActivity.class).putExtra("isNeedSaveToDb", true), 1);
        }
    }

    /**
     * Deletes the note's files first and its database row second. If a file deletion throws, the
     * row is kept and onError runs. Unlike queryNotes, this Single is not bound to the activity
     * lifecycle, so only cancelSubscriptions can stop it.
     */
    private Single deleteNote(final HandWriteModel handWriteModel) {

        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    // local_path lists the note's files, comma-separated.
                    for (String filePath : handWriteModel.getLocal_path().split(",")) {
                        FileHelper.getInstance().deleteRecursively(filePath);
                    }
                    DbUtil.getHandWriteService().delete(handWriteModel);
                    e.onSuccess("success");
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_class_note;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only requests a refresh from the layout; views are null here if initView has not run
        // yet.
        if(refreshLayout != null){
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposes all pending queries, deletions and file sorting when the screen loses the
        // foreground.
        cancelSubscriptions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelSubscriptions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage messageEvent) {
        // Other codes are ignored. A note-changed message resets paging and reloads the first page
        // into the now-empty noteList.
        if (messageEvent.getCode() == RequestCodes.getInstance().noteChangedCode) {
            hasMore = true;
            page = 0;
            noteList.clear();
            if (adapter != null) {
                adapter.refresh();
            }
            queryNotes(page).subscribe(new SingleObserver<List<HandWriteModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(List<HandWriteModel> handWriteModels) {
                    noteList.addAll(handWriteModels);
                    refreshNoteViews();
                    // Disposes every tracked subscription on success, including any other load
                    // still in flight.
                    cancelSubscriptions();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
