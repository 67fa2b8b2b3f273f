/*
 * Shows one contact's name, phone, optional description and optional picture, and lets the user
 * dial the number after a confirmation dialog or open the picture full-screen. The contact is
 * passed as a serializable extra by start, and saved and restored across recreation. onCreate
 * sizes the picture from the screen width, then sets the panel, text and divider visibility from
 * which of the description and image exist.
 */
package com.tq.shequ.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tq.utils.IntentUtils;
import com.tq.shequ.PageTracker;
import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.StatusActivity;
import com.tq.shequ.model.Image;
import com.tq.shequ.model.Service;
import com.tq.shequ.view.ImageLayout;

import java.util.ArrayList;

public class ContactInfoActivity extends StatusActivity implements View.OnClickListener, DialogInterface.OnClickListener {
    private TextView nameText;
    private TextView phoneText;

    private View panelsLayout;
    private TextView introText;
    private View divider;
    private View pictureView;
    private ImageLayout imageLayout;

    /**
     * Side of the square picture in pixels, set once in onCreate.
     */
    private int imageSize;
    private Service contact;

    public static void start(Activity activity, Service contact) {
        Intent intent = new Intent(activity, ContactInfoActivity.class);
        intent.putExtra("contact_info", contact);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        setTitle(R.string.contact_info);

        Resources r = getResources();
        // Screen width less the icon, the spacing and the horizontal padding on both sides; for
        // 1080 px with a 96 px icon, 24 px spacing and 32 px padding that is 1080 - 96 - 24 - 64 =
        // 896.
        imageSize = r.getDisplayMetrics().widthPixels - r.getDimensionPixelSize(R.dimen.contact_icon_size) - r.getDimensionPixelSize(R.dimen.contact_spacing) - r.getDimensionPixelSize(R.dimen.contact_padding_horizontal) * 2;

        Intent intent = getIntent();
        // Must run before the views are filled, because every following step reads contact.
        loadContact(intent, savedInstanceState);

        nameText = (TextView) findViewById(R.id.contact_name);
        phoneText = (TextView) findViewById(R.id.contact_phone);

        nameText.setText(contact.getTitle());
        phoneText.setText(contact.getPhone());

        panelsLayout = findViewById(R.id.layout_panels2);
        introText = (TextView) findViewById(R.id.contact_introduction);
        divider = findViewById(R.id.divider);
        pictureView = findViewById(R.id.contact_picture);
        imageLayout = (ImageLayout) findViewById(R.id.image_content);

        String description = contact.getDescription();
        Image image = contact.getImage();
        // Nothing to show hides the whole second panel; otherwise the divider appears only when
        // both a description and a picture exist.
        if (TextUtils.isEmpty(description) && image == null) {
            panelsLayout.setVisibility(View.GONE);
        } else {
            panelsLayout.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(description)) {
                introText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                pictureView.setVisibility(View.VISIBLE);
            } else if (image == null) {
                introText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                pictureView.setVisibility(View.GONE);
            } else {
                introText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                pictureView.setVisibility(View.VISIBLE);
            }
        }

        // Set even when the text view is hidden, so an empty description leaves it blank.
        introText.setText(description);

        if (image != null) {
            ImageView imageView = new ImageView(this);
            // The image view is created here and handed to imageLayout with a square size of
            // imageSize; its clicks reach onClick's non-dial branch.
            imageLayout.loadImage(image, imageView, imageSize, imageSize, ShequApplication.getInstance().getPictureOptions());
            imageView.setOnClickListener(this);
        }

        findViewById(R.id.dial).setOnClickListener(this);
    }

    private void loadContact(Intent intent, Bundle savedInstanceState) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Saved state takes priority over the intent extras; with neither, contact keeps its
        // earlier value.
        if (savedInstanceState != null) {
            contact = (Service) savedInstanceState.getSerializable("contact_info");
        } else if (extras != null && extras.containsKey("contact_info")) {
            contact = (Service) extras.getSerializable("contact_info");
        }
    }

    @Override
    public void onClick(View v) {
        // Dialing always goes through a confirmation dialog whose text is built from the phone
        // number; any other clicked view is the picture.
        if (v.getId() == R.id.dial) {
            String message = String.format(getString(R.string.format_dial_confirm), contact.getPhone());
            showConfirmDialog(message, this);
        } else {
            ArrayList images = new ArrayList();
            Image image = contact.getImage();
            images.add(image);
            // The viewer gets a one-item list and starts at that image's path.
            PhotoViewActivity.start(this, images, ((Image) images.get(0)).getPath());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reached from the confirmation dialog; the button index is not examined.
        startActivity(IntentUtils.createCallIntent(contact.getPhone()));
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("ContactInfoActivity");
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("ContactInfoActivity");
        PageTracker.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the contact lets loadContact restore it after recreation without the intent.
        outState.putSerializable("contact_info", contact);
    }
}
