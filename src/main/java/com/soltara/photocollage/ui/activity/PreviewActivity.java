/*
 * Reads the picture's path from the intent and has Glide load it into a PhotoView, which provides
 * pinch zoom and panning.
 */
package com.soltara.photocollage.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.glitchphoto.collagemaker.pipcamera.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen, zoomable view of the saved picture at KEY_PHOTO_PATH.
 */
public class PreviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        PhotoView photoView = findViewById(R.id.img_photo);
        Glide.with(this).load(getIntent().getStringExtra("KEY_PHOTO_PATH")).into(photoView);
    }
}
