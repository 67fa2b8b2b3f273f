/*
 * Builds a vehicle report from a license plate, an address, a description, the capture time and up
 * to one photo per slot in the image container, then uploads it. Photos come from the camera, from
 * ChooseImageActivity or back from DeleteImageActivity through onActivityResult, and are kept as
 * file paths in imagePaths; updateImageViews binds them to the slots and hides the add button once
 * full. Submitting needs a login, all fields and at least one photo, plus a plate matching the
 * pattern, and then sends an AddViolationRequest with the submitting flag guarding against
 * repeats. Field text, paths, the camera file and the time are saved and restored across
 * recreation.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.utils.IntentUtils;
import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.AddViolationRequest;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.model.PropertyComplaint;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.shequ.image.DeleteImageActivity;
import com.tq.shequ.util.CameraFileUtil;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.EditTextUtil;
import com.tq.shequ.util.RegexUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.shequ.view.CameraGalleryDialog;

import java.io.File;
import java.util.ArrayList;

public class CreateReportActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView titleText;
    private Button submitButton;

    private EditText carNumInput;
    private EditText addrInput;
    private EditText contentInput;
    private TextView timeText;
    private View addImageButton;
    HorizontalScrollView scroller;
    private LinearLayout imageContainer;

    int imageWidth;
    /**
     * Number of photo slots, taken from the container's child count in updateImageViews.
     */
    int maxImages;
    ArrayList imagePaths;
    /**
     * Target file of the running camera capture; saved in the instance state because the result
     * may arrive in a recreated activity.
     */
    private File cameraFile;
    private CameraGalleryDialog photoPopup;
    /**
     * Set when a request is sent so further submit taps do nothing.
     */
    boolean submitting;
    Handler handler = new ReportScrollHandler(this);

    // 数据
    private String address = "";
    private String content = "";
    private String carNum = "";
    /**
     * Capture time in milliseconds, set to the current time when the screen opens and restored
     * from saved state.
     */
    private Long photoTime = 0l;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request codes: 1 is the camera, 2 and 3 add chosen images, 4 comes from the
                // delete screen, whose returned list replaces the current one.
                case 1:
                    // The camera result carries no path, so the file chosen before the capture is
                    // used.
                    addImage(cameraFile.getAbsolutePath());
                    break;
                case 2:
                case 3:
                    addImages(data
                            .getStringArrayListExtra("result_datas"));
                    break;
                case 4:
                    imagePaths.clear();
                    addImages(data
                            .getStringArrayListExtra("result_datas"));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_right:
                // Without a login the user is sent to Login and nothing is submitted.
                if (UserSession.isLoggedIn()) {
                    address = addrInput.getText().toString().trim();
                    content = contentInput.getText().toString().trim();
                    carNum = carNumInput.getText().toString().trim();

                    if (TextUtils.isEmpty(address)
                            || TextUtils.isEmpty(content)
                            || TextUtils.isEmpty(carNum)
                            || CollectionUtil.isEmpty(imagePaths)) {
                        showToast(R.string.errcode_data_complete);
                    } else if (!RegexUtil.matchesRegex(carNum,
                            "^[\u4e00-\u9fa5|WJwj]{1}[A-Za-z]{1}[A-Z0-9a-z]{5}$")) {
                        showToast(R.string.error_car_num);
                    } else {
                        PropertyComplaint complaint = new PropertyComplaint();
                        complaint.setAddr(address);
                        complaint.setContent(content);
                        complaint.setLicensePlate(carNum);
                        complaint.setPhotoDate(photoTime);
                        complaint.setImages(imagePaths);
                        submitReport(complaint);// 往服务器发送请求
                    }
                } else {
                    startActivity(new Intent(this, Login.class));
                }

                break;
            case R.id.image_add:
                if (photoPopup == null) {
                    photoPopup = new CameraGalleryDialog(this, this);
                }

                photoPopup.show();
                break;
            case R.id.camera:
                cameraFile = null;
                // Each capture writes to a new file from CameraFileUtil.
                cameraFile = CameraFileUtil.createCameraFile();
                Intent intent = IntentUtils.createCaptureIntent(cameraFile);
                startActivityForResult(intent, 1);
                break;
            case R.id.gallery:
                // Only the free slots may be chosen: with 4 slots and 1 photo, 3 more.
                ChooseImageActivity.start2(this, maxImages - imagePaths.size());
                break;
            case R.id.image:
                // The tag is the slot index set in updateImageViews.
                int index = (Integer) v.getTag();
                DeleteImageActivity.start(this, imagePaths, index);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_report);

        Resources r = getResources();
        imageWidth = r.getDimensionPixelSize(R.dimen.layout_image_width);
        findViewById(R.id.action_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.action_title);
        submitButton = (Button) findViewById(R.id.action_right);

        titleText.setText(R.string.report_create);
        submitButton.setText(R.string.save);
        submitButton.setOnClickListener(this);

        carNumInput = (EditText) findViewById(R.id.edt_car_num);
        addrInput = (EditText) findViewById(R.id.edt_report_addr);
        contentInput = (EditText) findViewById(R.id.edt_report_content);
        timeText = (TextView) findViewById(R.id.tv_report_time);
        imageContainer = (LinearLayout) findViewById(R.id.container);
        scroller = (HorizontalScrollView) findViewById(R.id.scroller);
        addImageButton = findViewById(R.id.image_add);
        addImageButton.setOnClickListener(this);
        // The time is fixed when the form opens, not when it is submitted.
        photoTime = System.currentTimeMillis();
        timeText.setText(DateFormatUtil.formatDateTime(photoTime));// 获取当前的时间

        if (savedInstanceState != null) {
            // Restored values override the fresh time and fill the inputs; imagePaths stays null
            // when nothing was saved and is created just below.
            imagePaths = savedInstanceState
                    .getStringArrayList("datas");
            cameraFile = (File) savedInstanceState.getSerializable("file");
            address = savedInstanceState.getString("addr");
            content = savedInstanceState.getString("content");
            carNum = savedInstanceState.getString("carnum");
            photoTime = savedInstanceState.getLong("photo_time");
            timeText.setText(DateFormatUtil.formatDateTime(photoTime));

            carNumInput.setText(carNum);
            contentInput.setText(content);
            addrInput.setText(address);
        }
        if (imagePaths == null) {
            imagePaths = new ArrayList();
        }
        // 将光标移到车牌号末尾
        EditTextUtil.moveCursorToEnd(carNumInput.getText());
        updateImageViews();
    }

    private void updateImageViews() {
        int childCount = imageContainer.getChildCount();
        // 最后一个子视图是添加按钮
        maxImages = childCount - 1;
        for (int i = 0; i < maxImages; i++) {
            View view = imageContainer.getChildAt(i);
            if (i < imagePaths.size()) {
                DisplayImageOptions avatarOptions = ShequApplication
                        .getInstance().getAvatarOptions();
                ReportImageHolder holder;
                view.setVisibility(View.VISIBLE);
                // A view that already has a tag reuses its holder instead of creating a new one.
                if (view.getTag() == null) {
                    holder = ReportImageHolder.create(view);
                } else {
                    holder = (ReportImageHolder) view.getTag();
                }
                // The index tag lets a click open the delete screen at this photo.
                holder.image.setTag(i);
                ImageLoader.getInstance()
                        .displayImage(UrlUtils.toFileUrl((String) imagePaths
                                .get(i)), holder.image, avatarOptions);
                holder.image.setOnClickListener(this);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        // The add button is shown only while a slot is free.
        if (imagePaths.size() < maxImages) {
            addImageButton.setVisibility(View.VISIBLE);
        } else {
            addImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * 添加一张图片并刷新图片列表
     */
    private void addImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            imagePaths.add(path);
            updateImageViews();
            // The message is sent after the views are updated, so the handler acts on the new
            // layout.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Appends without checking for duplicates, then refreshes the slots.
     */
    private void addImages(ArrayList paths) {
        imagePaths.addAll(paths);
        updateImageViews();
        handler.sendEmptyMessage(0);
    }

    private void submitReport(PropertyComplaint complaint) {
        if (submitting) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The photo time is sent in the compact date format along with the app's current
            // garden id and the complaint's image URLs.
            AddViolationRequest request = new AddViolationRequest(
                    complaint.getLicensePlate(), complaint.getAddr(),
                    complaint.getContent(), ShequApplication
                    .getInstance().getGardenId(), DateFormatUtil.formatCompactDateTime(complaint
                    .getPhotoDate()), complaint.getImageUrls());
            new ApiResponseHandler(request, new ReportResultCallback(this));

            // Set before sending so a second tap during the upload returns early.
            submitting = true;
            showLoadingResource(R.string.loading_upload_report);

            ApiClient.send(request);
        } else {
            showToast(R.string.errcode_network_unavailable);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is written before calling super; text is saved trimmed, so leading and trailing
        // spaces are not restored.
        outState.putStringArrayList("datas", imagePaths);
        outState.putSerializable("file", cameraFile);
        outState.putString("carnum", carNumInput.getText().toString().trim());
        outState.putString("addr", addrInput.getText().toString().trim());
        outState.putString("content", contentInput.getText().toString().trim());
        outState.putLong("photo_time", photoTime);
        super.onSaveInstanceState(outState);
    }
}
