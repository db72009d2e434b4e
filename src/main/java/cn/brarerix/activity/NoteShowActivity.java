/*
 * Shows the page images of one handwritten note in a three-column grid and lets the user rename
 * it. initView binds the views and the back button, then initData reads the "picture", "json" and
 * "title" extras, builds the grid and wires the rename area. Tapping a thumbnail opens
 * PointImagesActivity with both path lists and the tapped index, so the two lists are expected to
 * line up by index. Confirming the rename dialog returns the new name to the caller with result
 * code 1 and closes the screen.
 */
package cn.brarerix.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.brarerix.ModifyNameAlertDialog;
import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseRecyclerAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.CommonViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.widget.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手写笔记图片展示，可修改名称
 */
public class NoteShowActivity extends BaseActivity {
    private ImageView backIv;
    private TextView titleTv;
    private RecyclerView recyclerView;
    private ImageView iv;
    private LinearLayout modifyLL;
    private List<String> paths = new ArrayList<>();
    private BaseRecyclerAdapter pictureAdapter;
    private List<String> picturePaths = new ArrayList<>();//手写记录对应的图集
    private List<String> jsonPaths = new ArrayList<>();//手迹文件地址
    private String newName;
    private String title;
    /**
     * Stays false until a rename is confirmed; it is sent back as the "isModify" extra.
     */
    private Boolean isModified = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_note_show;
    }

    @Override
    public void initView() {
        backIv = (ImageView) findView(R.id.normal_topbar_back);
        titleTv = (TextView) findView(R.id.normal_topbar_title);
        recyclerView = (RecyclerView) findView(R.id.rv_picture);
        iv = (ImageView) findView(R.id.iv_icon);
        modifyLL = (LinearLayout) findView(R.id.LL_modify);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });
        super.initView();
    }

    @Override
    public void initData() {
        picturePaths = getIntent().getStringArrayListExtra("picture");
        jsonPaths = getIntent().getStringArrayListExtra("json");
        title = getIntent().getStringExtra("title");
        titleTv.setText(title);
        // Must run after the lists are read, because the adapter reads picturePaths for its count
        // and bindings.
        initPictureGrid();
        modifyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ModifyNameAlertDialog nameDialog = new ModifyNameAlertDialog(NoteShowActivity.this);
                // The dialog opens with the current title filled in; cancel only dismisses it, so
                // the title and the activity result stay as they were.
                nameDialog.setDialogTitle("修改名称")
                        .setHint("文件名")
                        .setInitialText(title)
                        .setButtons("取消", new ModifyNameAlertDialog.CancelListener() {
                            @Override
                            public void onCancel(ModifyNameAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }, "确定", new ModifyNameAlertDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(ModifyNameAlertDialog dialog) {
                                // The entered text is taken as is, with no check for empty or
                                // unchanged input, and the title bar shows it before the screen
                                // closes.
                                newName = nameDialog.getInputText();
                                titleTv.setText(newName);
                                isModified = true;
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("newname",newName);
                                intent.putExtra("isModify",isModified);
                                // The caller gets result code 1 with "newname" and "isModify";
                                // finish() follows directly, so every confirm closes this screen.
                                setResult(1,intent);
                                finish();
                            }
                        });
                nameDialog.show();
                // The window is adjusted after show(), once it exists; clearing this flag lets the
                // soft keyboard work with the name field.
                nameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
                android.view.WindowManager.LayoutParams p = nameDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                // The size is a fixed fraction of the display: on a 1920x1200 display the height
                // is (int)(1200*0.433)=519 and the width is (int)(1920*0.4777)=917.
                p.height = (int) (d.getHeight() * 0.433);   //高度设置为屏幕的0.433
                p.width = (int) (d.getWidth() * 0.4777);    //宽度设置为屏幕的0.4777
                nameDialog.getWindow().setAttributes(p); //设置生效
            }
        });
    }

    private void initPictureGrid() {
        //判断是否有适配器，如有刷新列表
        if (pictureAdapter != null) {
            pictureAdapter.notifyDataSetChanged();
            return;
        }
        pictureAdapter = new BaseRecyclerAdapter() {
            @Override
            public int getItemCount() {
                // Read on every call, so the count follows whatever list picturePaths holds now.
                return picturePaths.size();
            }

            @Override
            public void onBindViewHolder(CommonViewHolder holder, int position) {
                ImageView picture = (ImageView) holder.getView(R.id.sdv_picture);
                // Entries are local file paths, turned into file URIs.
                picture.setImageURI(Uri.fromFile(new File(picturePaths.get(position))));
            }

            @Override
            public void onItemClick(View v, int position) {
                // The casts hold because both lists came from getStringArrayListExtra, which
                // yields ArrayList; the tapped index becomes the start page.
                openActivity(newIntent(PointImagesActivity.class).putStringArrayListExtra("images", (ArrayList<String>) picturePaths)
                .putStringArrayListExtra("point_filePath",(ArrayList<String>) jsonPaths)
                .putExtra("position", position));
            }

            @Override
            public int getItemLayoutId(int position) {
                return R.layout.item_note_show;
            }

            @Override
            public boolean enableItemClick() {
                return true;
            }
        };
        recyclerView.setAdapter(pictureAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Three columns, with the 19dp spacing converted to pixels for this screen.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DisplayUtil.dipToPx(this, 19.0F), false));

    }

}
