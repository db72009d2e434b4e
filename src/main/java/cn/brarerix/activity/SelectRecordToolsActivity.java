/*
 * Offers three tools: taking a camera photo, picking a gallery image, or opening a write board.
 * createCameraIntent creates a file in the public Pictures directory, records its path in
 * currentPhotoPath and passes its URI as EXTRA_OUTPUT. Result 10001 then previews that path in
 * PhotoPreviewActivity. Result 10002 turns the picked URI into a file path through the media DATA
 * column and previews it. currentPhotoPath is saved and restored with the instance state so the
 * path survives the activity being recreated while the camera is open, and any OK result closes
 * this screen.
 */
package cn.brarerix.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectRecordToolsActivity extends BaseActivity {
    private IconTextView topBarBack;
    private TextView titleText;
    private ImageView photoButton, boardButton, cameraButton;
    /**
     * Set only by createImageFile and cleared to "" after a camera result.
     */
    private String currentPhotoPath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_recotd_layout;
    }

    @Override
    public void initViews() {
        topBarBack = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (TextView) findView(R.id.normal_topbar_title);
        photoButton = (ImageView) findView(R.id.tool_photo);
        boardButton = (ImageView) findView(R.id.tool_board);
        cameraButton = (ImageView) findView(R.id.tool_camera);
    }

    @Override
    public void initData() {
        titleText.setTextColor(getResources().getColor(R.color._333333));
        titleText.setText("正在演示");
        titleText.setTextSize(17);
        topBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Failing to create the image file is caught and printed, and no camera opens.
                    startActivityForResult(createCameraIntent(), 10001);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from external images; the result arrives under request code 10002.
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(i, 10002);
            }
        });
        boardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(WriteBoardActivity.class);
                // Closes this screen after opening the board, so it isn't left beneath it.
                onBackPressed();
            }
        });
    }

    public Intent createCameraIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {

                if (Build.VERSION.SDK_INT > 23) {
                    // The provider authority is the application package name followed by
                    // ".provider".
                    Uri photoURI = FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    Uri photoURI = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }

            }
        }
        return takePictureIntent;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // mkdir creates only the last directory level. A failure throws IOException, which the
        // camera click handler catches.
        if (!storageDir.exists()) {
            if (!storageDir.mkdir()) {
                Log.e("TAG", "Throwing Errors....");
                throw new IOException();
            }
        }
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // The path is recorded before the camera runs, because the capture result is read only
        // from this field.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo path if the activity is recreated while the camera app is in
        // front.
        outState.putString("camera_path", currentPhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentPhotoPath = savedInstanceState.getString("camera_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    // An empty path means no file was prepared, so nothing is previewed.
                    if (!TextUtils.isEmpty(currentPhotoPath)) {
                        Intent intent = new Intent(this, PhotoPreviewActivity.class);
                        intent.putExtra("picPath", currentPhotoPath);
                        startIntent(intent);
                    }
                    currentPhotoPath = "";
                    break;
                case 10002:
                    try {
                        // Any failure here, such as missing data or a failed cursor, is caught and
                        // printed, and no preview opens.
                        Uri originalUri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor actualimagecursor = getContentResolver().query(originalUri, proj, null, null, null);
                        String img_path;
                        try {
                            int actual_image_column_index = actualimagecursor.getColumnIndex(proj[0]);
                            // The path is taken from the DATA column of the first row.
                            actualimagecursor.moveToFirst();
                            img_path = actualimagecursor.getString(actual_image_column_index);
                        } finally {
                            // The cursor is closed even if reading the path fails.
                            actualimagecursor.close();
                        }
                        Intent selectIntent = new Intent(this, PhotoPreviewActivity.class);
                        selectIntent.putExtra("picPath", img_path);
                        startIntent(selectIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Runs for any OK result, even an unknown request code; a cancelled result keeps this
            // screen open.
            onBackPressed();
        }
    }

}
