/*
 * Shows the locally stored class records as a paged list, ten rows per page, newest commit time
 * first. If the "courseId" argument is 0, the list covers every course; otherwise it covers only
 * that course. Each page query appends its rows to records, and refreshAdapter either builds the
 * adapter on the first call or notifies it on later calls. A pull-down refresh clears the list and
 * reloads page 0, while load-more fetches the next page until a page comes back short. A tap opens
 * the record in a viewer, and a long press deletes the record's file and database row on the io
 * thread. After a delete, this fragment posts an EventBus message that it also receives, and that
 * message triggers a refresh. The fragment registers with EventBus in initData and unregisters in
 * onDestroy.
 */
package cn.brarerix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brarerix.R;
import cn.brarerix.activity.ClassRecordActivity;
import cn.brarerix.activity.PhotoPreviewActivity;
import cn.brarerix.activity.TouPiaoRecordActivity;
import cn.brarerix.pdf.PreviewPdfActivity;
import cn.seldevex.smart.k12cloud.commonmodule.BaseLazyFragment;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModelDao;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppInfoUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileIntentUtils;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.norrito.k12ijkplayer.VideoPlayer;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassRecordFragment extends BaseLazyFragment {


    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    /**
     * Rows from every page loaded so far, and the only list the adapter reads. It must be cleared
     * before page 0 is reloaded, or the same rows would appear twice.
     */
    private List<ClassRecordModel> records = new ArrayList<>();
    /**
     * Rows returned by the most recent single-page query. Load-more reads its size to set hasMore.
     * It stays null until loadRecords first runs.
     */
    private List<ClassRecordModel> pageRecords;
    /**
     * Zero-based page number. The query offset is pageIndex * 10, so page 2 skips the first 20
     * rows.
     */
    private int pageIndex = 0;
    /**
     * Read back from the arguments on every load. A value of 0 means no course filter is applied.
     */
    private int courseId;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Becomes false once a load-more page returns fewer than 10 rows, and is set back to true by
     * pull-down refresh. The initial load never changes it, so the first load-more always runs a
     * query.
     */
    private boolean hasMore = true;

    /**
     * loadRecords reads the "courseId" entry from this bundle on every load, so the fragment needs
     * these arguments to be set. Pass 0 to list the records of all courses.
     */
    public static ClassRecordFragment newInstance(int courseId) {
        ClassRecordFragment fragment = new ClassRecordFragment();
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_course_record_layout;
    }

    @Override
    public void initView(View view) {
        // onVisible checks refreshLayout for null, so it does not fail if it is called before this
        // lookup has run.
        recyclerView = (RecyclerView) findView(view, R.id.keTang_record_rv);
        refreshLayout = (MaterialRefreshLayout) findView(view, R.id.refresh);
    }

    @Override
    public void initData() {
        // Lets receiverEventBus get the message posted after a delete. onDestroy removes this
        // registration.
        EventBus.getDefault().register(this);
        // The first page is queried on the calling thread, and this call also creates the adapter
        // and attaches it to the RecyclerView.
        loadRecords(0);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Reset the paging state before reloading. Without records.clear(), page 0 would
                // be appended after the rows already shown.
                hasMore = true;
                pageIndex = 0;
                records.clear();
                // The query runs synchronously, so the new rows are already in records when
                // finishRefresh ends the spinner. The extra refreshAdapter call after it only
                // notifies the adapter again.
                loadRecords(pageIndex);
                refreshAdapter();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                if (hasMore) {
                    // pageIndex is advanced before the query, so it always names the page that was
                    // loaded last.
                    pageIndex++;
                    loadRecords(pageIndex);
                    refreshAdapter();
                    refreshLayout.finishRefreshLoadMore();
                    // A full page of 10 means more rows may exist. Example with 23 rows: pages 0
                    // and 1 return 10 each, page 2 returns 3 and sets hasMore to false, and the
                    // next pull only shows the toast. With exactly 20 rows, page 2 returns 0 rows,
                    // which also ends paging.
                    if (pageRecords.size() == 10) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // Tells the user there is no more data to load, and still ends the load-more
                    // spinner.
                    showToast("没有可加载数据");
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });
    }


    /**
     * The parameter hides the field of the same name. The callers pass the field's current value,
     * or 0 on the first load.
     */
    private void loadRecords(int pageIndex) {
        Bundle arguments = getArguments();
        courseId = arguments.getInt("courseId");
        // A courseId of 0 lists all courses. Otherwise Course_id is compared against the id's
        // string form, which is why courseId + "" is used.
        if (courseId == 0) {
            pageRecords = DbUtil.getClassRecordService().queryBuilder()
                    .offset(pageIndex * 10)
                    .orderDesc(ClassRecordModelDao.Properties.Commit_time)
                    .limit(10)
                    .build()
                    .list();
        } else {
            // Same page window as the unfiltered branch: skip pageIndex * 10 rows, sort descending
            // by Commit_time, take 10.
            pageRecords = DbUtil.getClassRecordService().queryBuilder()
                    .offset(pageIndex * 10)
                    .where(ClassRecordModelDao.Properties.Course_id.eq(courseId + ""))
                    .orderDesc(ClassRecordModelDao.Properties.Commit_time)
                    .limit(10)
                    .build()
                    .list();
        }
        // Adds the new page after the earlier pages rather than replacing them.
        for (ClassRecordModel pageRecord : pageRecords) {
            records.add(pageRecord);

        }

        // The first call builds and attaches the adapter. Later calls rebind every row.
        refreshAdapter();
    }

    /**
     * Builds the adapter only once and reuses it afterwards. The adapter reads records directly,
     * so every change to records must be followed by a call to this method.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    // The item count is the size of records, so appended pages show up only after
                    // a notify.
                    return records.size();
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public int resolveItemType(int position) {
                    // class_type 1 or 2 uses the answer-status layout, 3 and 4 share the score
                    // layout, and every other type (such as 5 for files and 6 for votes) uses the
                    // shared-resource layout. bindItem branches on the same values, so each view
                    // it looks up must exist in the matching layout.
                    int class_type = records.get(position).getClass_type();
                    if (class_type == 1 || class_type == 2) {
                        return R.layout.app_item_answer_status_layout;
                    } else if (class_type == 3) {
                        //课堂练习
                        return R.layout.app_item_answer_score_layout;
                    } else if (class_type == 4) {
                        //课堂测验
                        return R.layout.app_item_answer_score_layout;
                    } else {
                        return R.layout.app_item_share_resource_layout;
                    }

                }

                @Override
                public void bindItem(final BaseViewHolder holder, final int position) {
                    // position is captured as final and reused later by the click and long-click
                    // listeners bound in this call.
                    final int class_type = records.get(position).getClass_type();
                    // Commit_time holds epoch milliseconds as a string. Long.parseLong throws
                    // NumberFormatException on any non-numeric value, which would stop binding.
                    String time = AppUtils.formatDate(Long.parseLong(records.get(position).getCommit_time()),
                            new SimpleDateFormat("HH:mm"));
                    String cTime = AppUtils.formatDate(Long.parseLong(records.get(position).getCommit_time()),
                            new SimpleDateFormat("yyyy-MM-dd"));
                    // This stays empty for row 0, and an empty string never equals a formatted
                    // date, so the first row always shows its date header.
                    String lastCTime = "";
                    if (position == 0) {
                        holder.setVisibility2(R.id.record_date, View.VISIBLE);
                    } else {
                        lastCTime = AppUtils.formatDate(Long.parseLong(records.get(position - 1).getCommit_time()),
                                new SimpleDateFormat("yyyy-MM-dd"));
                    }
                    // Shows the time in HH:mm, four spaces, then the course name.
                    holder.setText2(R.id.record_time, time + "    " + records.get(position).getCourse_name());
                    holder.setText2(R.id.title_tv, records.get(position).getTitle());
                    // The header text comes from formatRelativeDate with a month-day pattern and a
                    // weekday suffix.
                    holder.setText2(R.id.record_date, AppUtils.formatRelativeDate(records.get(position).getCommit_time(),
                            "M月d日","  星期"));

                    // Rules for the "new" badge. If Reserve_2 is empty, no badge is shown. If it
                    // is "0", the record is unread and the badge shows only within 2700000 ms (45
                    // × 60 × 1000) of the commit. Any other value, such as the "1" written on tap,
                    // hides it. Example: committed 30 minutes ago gives 1800000 ms, so the badge
                    // shows; 50 minutes ago gives 3000000 ms, so it is hidden.
                    Long currentDate = System.currentTimeMillis();
                    Long commitTime = Long.parseLong(records.get(position).getCommit_time());
                    if (TextUtils.isEmpty(records.get(position).getReserve_2())) {
                        holder.setVisibility2(R.id.new_record, View.GONE);
                    } else {
                        if (records.get(position).getReserve_2().equals("0")) {
                            if (currentDate - commitTime > 2700000){
                                //超过45分钟
                                holder.setVisibility2(R.id.new_record, View.GONE);

                            }else {
                                holder.setVisibility2(R.id.new_record, View.VISIBLE);
                            }


                        } else {
                            holder.setVisibility2(R.id.new_record, View.GONE);
                        }
                    }
                    // The rows are sorted newest first, so a date header appears only where the
                    // day changes from the row above. The second of two rows from the same day
                    // finds an equal date and hides its header.
                    if (cTime.equals(lastCTime)) {
                        holder.setVisibility2(R.id.record_date, View.GONE);
                    } else {
                        holder.setVisibility2(R.id.record_date, View.VISIBLE);

                    }

                    TextView resultTv;
                    // single_correct codes: 1 shows "correct" in green, 0 shows "wrong" in red, 3
                    // shows "missed option" in red, and 2 shows "not answered" if the record is
                    // committed or "not submitted" if it is not. Any other code hides the badge.
                    // Row views are reused, so each branch sets visibility, text, color and
                    // background again.
                    if (class_type == 1 || class_type == 2) {
                        holder.setVisibility2(R.id.answer_status_tv, View.VISIBLE);
                        if (records.get(position).getSingle_correct() == 1) {
                            holder.setText2(R.id.answer_status_tv, "正确");
                            holder.setTextColor2(R.id.answer_status_tv, ContextCompat.getColor(getActivity(), R.color._289B3C));
                            holder.setBackground2(R.id.answer_status_tv, getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (records.get(position).getSingle_correct() == 0) {
                            holder.setText2(R.id.answer_status_tv, "错误");
                            holder.setTextColor2(R.id.answer_status_tv, ContextCompat.getColor(getActivity(), R.color._E2443C));
                            holder.setBackground2(R.id.answer_status_tv, getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        } else if (records.get(position).getSingle_correct() == 2) {
                            if (records.get(position).getIsCommited()) {
                                holder.setText2(R.id.answer_status_tv, "未答");
                            } else {
                                holder.setText2(R.id.answer_status_tv, "未提交");
                            }

                            holder.setTextColor2(R.id.answer_status_tv, ContextCompat.getColor(getActivity(), R.color._666666));
                            holder.setBackground2(R.id.answer_status_tv, getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                        } else if (records.get(position).getSingle_correct() == 3) {
                            holder.setText2(R.id.answer_status_tv, "漏选");
                            holder.setTextColor2(R.id.answer_status_tv, ContextCompat.getColor(getActivity(), R.color._E2443C));
                            holder.setBackground2(R.id.answer_status_tv, getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        } else {
                            holder.setVisibility2(R.id.answer_status_tv, View.GONE);

                        }
                    } else if (class_type == 3) {
                        ((ImageView) holder.findView(R.id.file_type_iv)).setImageResource(R.mipmap.file_ktlx);
                        // Classroom practice. If not committed, the "not submitted" badge shows in
                        // place of the result. If committed, the badge is hidden and the result
                        // line is shown.
                        if (!records.get(position).getIsCommited()) {
                            holder.setText2(R.id.answer_status_tv, "未提交");
                            holder.setVisibility2(R.id.answer_status_tv, View.VISIBLE);
                            holder.setVisibility2(R.id.result_tv, View.GONE);
                        } else {
                            holder.setVisibility2(R.id.answer_status_tv, View.GONE);
                            holder.setVisibility2(R.id.result_tv, View.VISIBLE);
                            resultTv = (TextView) holder.findView(R.id.result_tv);
                            SpannableString spannableString;
                            // If Reserve_4 is "1", only the total is shown. Any other value,
                            // including empty, shows both the right count and the total.
                            if (TextUtils.isEmpty(records.get(position).getReserve_4()) || !records.get(position).getReserve_4().equals("1")) {
                                // Span offsets assume "正确 " is 3 characters, so the right count R
                                // fills [3, 3+len). Example R="8", total "10": the text "正确 8
                                // 题/共10题" has 11 characters. The dark color covers [0,7), which is
                                // "正确 8 题/". The gray covers [7,11), which is "共10题". The bold and
                                // 50 px size apply to [3,4), which is just "8".
                                spannableString = new SpannableString("正确 " + records.get(position).getRight_number() + " 题/共" + records.get(position).getAll_number() + "题");
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._333333)),
                                        0, records.get(position).getRight_number().length() + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._888888)),
                                        records.get(position).getRight_number().length() + 6,
                                        spannableString.length(),
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                        3, records.get(position).getRight_number().length() + 3,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);//加粗
                                spannableString.setSpan(new AbsoluteSizeSpan(50),
                                        3, records.get(position).getRight_number().length() + 3,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);//字体变大
                            } else {
                                // The total-only text is "共" + total + "题", which has
                                // total.length() + 2 characters. That is why the gray span covers
                                // the whole string; for example, "共10题" is 4 characters.
                                spannableString = new SpannableString("共" + records.get(position).getAll_number() + "题");
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._888888)),
                                        0, records.get(position).getAll_number().length() + 2,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                            resultTv.setText(spannableString);
                        }

                    } else if (class_type == 4) {
                        ((ImageView) holder.findView(R.id.file_type_iv)).setImageResource(R.mipmap.file_ktcy);
                        // Classroom quiz. It follows the same rules as practice, but with score
                        // wording.
                        if (!records.get(position).getIsCommited()) {
                            holder.setText2(R.id.answer_status_tv, "未提交");
                            holder.setVisibility2(R.id.answer_status_tv, View.VISIBLE);
                            holder.setVisibility2(R.id.result_tv, View.GONE);
                        } else {
                            holder.setVisibility2(R.id.answer_status_tv, View.GONE);
                            holder.setVisibility2(R.id.result_tv, View.VISIBLE);
                            resultTv = (TextView) holder.findView(R.id.result_tv);
                            SpannableString spannableString;
                            if (TextUtils.isEmpty(records.get(position).getReserve_4()) || !records.get(position).getReserve_4().equals("1")) {
                                // "得分 " is also 3 characters and " 分/共" matches the length of "
                                // 题/共", so the same offsets as the practice branch work. Example
                                // R="85": dark covers [0,8), and bold plus large covers [3,5).
                                spannableString = new SpannableString("得分 " + records.get(position).getRight_number() + " 分/共" + records.get(position).getAll_number() + "分");
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._333333)),
                                        0, records.get(position).getRight_number().length() + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._888888)),
                                        records.get(position).getRight_number().length() + 6,
                                        spannableString.length(),
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                        3, records.get(position).getRight_number().length() + 3,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);//加粗
                                spannableString.setSpan(new AbsoluteSizeSpan(50),
                                        3, records.get(position).getRight_number().length() + 3,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);//字体变大
                            } else {
                                // Total-only score text. Its length is total.length() + 2, and the
                                // gray span covers all of it.
                                spannableString = new SpannableString("共" + records.get(position).getAll_number() + "分");
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._888888)),
                                        0, records.get(position).getAll_number().length() + 2,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                            resultTv.setText(spannableString);

                        }
                    } else if (class_type == 6) {
                        ((ImageView) holder.findView(R.id.file_type_iv)).setImageResource(R.mipmap.toupiao);
                        // Votes reuse the file layout, so the size text is cleared to stop a
                        // reused row from showing an earlier file size.
                        holder.setText2(R.id.file_size_tv, "");
                    } else {
                        // Any other class_type is treated as a shared file.
                        int file_type = records.get(position).getFile_type();
                        ImageView fileTypeImg = (ImageView) holder.findView(R.id.file_type_iv);
                        // Reserve_1 holds the file size. A numeric value is formatted by
                        // formatFileSize, a non-numeric one falls into the catch and is shown as
                        // raw text, and an empty one shows nothing.
                        if (TextUtils.isEmpty(records.get(position).getReserve_1())) {
                            holder.setText2(R.id.file_size_tv, "");
                        } else {
                            try {
                                holder.setText2(R.id.file_size_tv, AppUtils.formatFileSize(Long.parseLong(records.get(position).getReserve_1())));
                            } catch (Exception e) {
                                holder.setText2(R.id.file_size_tv, records.get(position).getReserve_1());
                            }
                        }
                        // Types 5, 10 and 13 share the image icon. Type 12 reads the icon out of
                        // the APK at the local path. Types not listed, such as 9, set no icon in
                        // this method.
                        switch (file_type) {
                            case 1:
                                fileTypeImg.setImageResource(R.mipmap.file_word);
                                break;
                            case 2:
                                fileTypeImg.setImageResource(R.mipmap.file_pdf);
                                break;
                            case 3:
                                fileTypeImg.setImageResource(R.mipmap.file_ppt);
                                break;
                            case 4:
                                fileTypeImg.setImageResource(R.mipmap.file_excel);
                                break;
                            case 5:
                                fileTypeImg.setImageResource(R.mipmap.file_jpg);
                                break;
                            case 6:
                                fileTypeImg.setImageResource(R.mipmap.file_video);
                                break;
                            case 7:
                                fileTypeImg.setImageResource(R.mipmap.file_music);
                                break;
                            case 8:
                                fileTypeImg.setImageResource(R.mipmap.file_flash);
                                break;
                            case 10:
                                fileTypeImg.setImageResource(R.mipmap.file_jpg);
                                break;
                            case 12:
                                fileTypeImg.setImageDrawable(AppInfoUtil.getApkIcon(getActivity(), records.get(position).getLocal_path()));
                                break;
                            case 13:
                                fileTypeImg.setImageResource(R.mipmap.file_jpg);
                                break;
                        }
                    }
                    // The whole card is the tap and long-press target. A new listener replaces the
                    // old one on each bind, so the listener always uses the current position.
                    final CardView cardView = (CardView) holder.findView(R.id.record_item_cv);
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mark an unread record as read before opening it. Writing "1" and
                            // saving it means the badge stays hidden after the list reloads.
                            if (!TextUtils.isEmpty(records.get(position).getReserve_2()) && records.get(position).getReserve_2().equals("0")) {
                                records.get(position).setReserve_2("1");
                                DbUtil.getClassRecordService().saveOrUpdate(records.get(position));
                                holder.setVisibility2(R.id.new_record, View.GONE);
                            }

                            int class_type = records.get(position).getClass_type();
                            // Files are dispatched by file_type. Types 1, 3, 4 and 8 go to an
                            // external app through FileIntentUtils. Type 2 opens the in-app PDF
                            // preview, 6 and 7 open the video player, and 5, 10 and 13 open the
                            // photo preview. Type 9 opens ClassRecordActivity keyed by priKey, and
                            // 12 is an APK. Any other type does nothing.
                            if (class_type == 5) {
                                //打开文件
                                switch (records.get(position).getFile_type()) {
                                    case 1:
                                    case 3:
                                    case 4:
                                    case 8:
                                        FileIntentUtils.openFile(getActivity(), new File(records.get(position).getLocal_path()));
                                        break;
                                    case 2:
                                        Intent intent_2 = new Intent(getActivity(), PreviewPdfActivity.class);
                                        intent_2.putExtra("pdf_name", records.get(position).getTitle());
                                        intent_2.putExtra("pdf_path", records.get(position).getLocal_path());
                                        startIntent(intent_2);
                                        break;
                                    case 6:
                                    case 7:
                                        VideoPlayer.with(getActivity()).setTitle(records.get(position).getTitle()).setPath(records.get(position).getLocal_path()).start();
                                        break;
                                    case 5:
                                    case 10:
                                    case 13:
                                        Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                                        intent.putExtra("picPath", records.get(position).getLocal_path());
                                        startIntent(intent);
                                        break;
                                    case 9:
                                        Intent intent_H5 = new Intent(getActivity(), ClassRecordActivity.class);
                                        intent_H5.putExtra("priKey", records.get(position).getPriKey());
                                        startIntent(intent_H5);
                                        break;
                                    case 12:
                                        // If the APK is this app's own package, it is opened only
                                        // when its versionCode is higher than the installed one;
                                        // an equal or lower code shows the "already the latest
                                        // version" toast instead. An APK for another package is
                                        // always opened.
                                        String packageName = AppInfoUtil.getApkPackageName(getActivity(), records.get(position).getLocal_path());
                                        if (packageName.equals(getActivity().getPackageName())) {
                                            int versionCode = AppInfoUtil.getVersionCode(getActivity());
                                            int archiveVersionCode = AppInfoUtil.getApkVersionCode(getActivity(), records.get(position).getLocal_path());
                                            if (versionCode < archiveVersionCode) {
                                                File mFile = new File(records.get(position).getLocal_path());
                                                openFile(mFile, getActivity());
                                            } else {
                                                showToast("当前已是最新版本");
                                            }
                                        } else {
                                            File mFile = new File(records.get(position).getLocal_path());
                                            openFile(mFile, getActivity());
                                        }
                                        break;
                                }
                            } else if (class_type == 6) {
                                //投票
                                Intent intent = new Intent(getActivity(), TouPiaoRecordActivity.class);
                                // Votes open their own record screen, keyed by the record's
                                // priKey.
                                intent.putExtra("priKey", records.get(position).getPriKey());
                                startIntent(intent);
                            } else {
                                //单选多选 课堂练习  课堂测验 打开该类
                                Intent intent = new Intent(getActivity(), ClassRecordActivity.class);
                                // Every class_type other than 5 and 6, including 1 to 4, opens
                                // ClassRecordActivity keyed by priKey.
                                intent.putExtra("priKey", records.get(position).getPriKey());
                                startIntent(intent);

                            }
                        }
                    });
                    // A long press asks for confirmation before deleting. The shared dialog layout
                    // is reused with its image and title hidden, and the OK button is changed to a
                    // red "confirm delete".
                    cardView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                            final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.app_teach_dialog_share, null);
                            TextView tvCancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
                            TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
                            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                            TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_content);
                            tvContent.setText("确认要删除该文件吗？");
                            tvContent.setTextSize(16);
                            tvCancle.setTextSize(16);
                            tvOk.setTextSize(16);
                            tvOk.setTextColor(Color.parseColor("#f8645c"));
                            tvOk.setText("确认删除");
                            ImageView image = (ImageView) dialogView.findViewById(R.id.image_share);
                            image.setVisibility(View.GONE);
                            tvTitle.setVisibility(View.GONE);
                            final AlertDialog dialog = dialogBuilder.create();

                            // The custom view is set on the window after show(). AlertDialog
                            // installs its own content when it is first shown and would replace a
                            // view set earlier.
                            dialog.show();
                            dialog.getWindow().setContentView(dialogView);
                            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            //获取屏幕的高宽
                            Display d = getActivity().getWindowManager().getDefaultDisplay();
                            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                            // The dialog is sized from the default display: 20% of its height and
                            // 30% of its width. On a 1920×1080 landscape screen, that is 216 px
                            // high and 576 px wide.
                            p.height = (int) (d.getHeight() * 0.2);
                            p.width = (int) (d.getWidth() * 0.3);
                            dialog.getWindow().setAttributes(p);
                            tvCancle.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            tvOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The delete runs through deleteRecord, and the Disposable is
                                    // not kept. The row is not removed from records here; instead,
                                    // the posted event triggers a refresh that rebuilds the list
                                    // from the database.
                                    deleteRecord(records.get(position)).subscribe(new SingleObserver<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            showToast("删除成功");
                                            // receiverEventBus in this same fragment receives this
                                            // code and starts a refresh. Any other registered
                                            // subscriber also receives it.
                                            EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().classRecordCode));
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The dialog is closed on both success and failure, so
                                            // it never stays open after the request ends.
                                            dialog.dismiss();
                                            showToast("删除失败");
                                            e.printStackTrace();
                                        }
                                    });

                                }
                            });
                            // Returning true consumes the long press, so the tap listener does not
                            // also fire.
                            return true;
                        }
                    });


                }
            };
            // The vertical layout manager and adapter are attached only once, when the adapter is
            // created.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // Every later call rebinds every row, since the appended or cleared range is not
            // tracked.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The work runs on the io scheduler, and the result is delivered on the main thread because
     * the observer shows toasts and dismisses a dialog. Any exception from the file or database
     * step goes to onError.
     */
    private Single deleteRecord(final ClassRecordModel recordModel) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {

                    String path = recordModel.getLocal_path();
                    // The local path is removed recursively before the database row is deleted. An
                    // error from the database step therefore reaches onError after the file is
                    // already gone.
                    FileHelper.getInstance().deleteRecursively(path);
                    DbUtil.getClassRecordService().delete(recordModel);
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Only the class-record code is handled; other event codes are ignored. The refresh layout is
     * asked to refresh, and the actual reload happens in the onRefresh listener set in initData.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        if (eventMessage.getCode() == (RequestCodes.getInstance().classRecordCode)) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * The list is refreshed each time the fragment becomes visible. The null check covers calls
     * made before initView has set refreshLayout.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }


    /**
     * NEW_TASK is added so the intent can start from a context that is not an Activity.
     */
    private void openFile(File file, Context mContext) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext()
                    .getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mContext.getContentResolver().getType(uri));
        } else {
            intent.setDataAndType(Uri.fromFile(file), FileIntentUtils.getMimeType(file));
        }

        // If no app can handle the type, the exception is caught and the user is told that no app
        // was found to open this kind of file.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDestroy() {
        // Removes the EventBus registration made in initData, so no more events are delivered to
        // this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
