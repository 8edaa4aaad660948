/*
 * Lets the user pick a gallery picture or take a photo, crop it to a square, and upload it, either
 * as the avatar or, when started with isRenZheng, as a certification photo with a goodAt text.
 * Request 0 (gallery) and request 1 (camera) both lead to crop(), whose request 2 returns the
 * bitmap that is shown and saved through Utils.SaveBitmap under Utils.uploadImageName. The upload
 * button later reads that saved file from Utils.uploadImagePath, and a missing file stops the
 * upload with a failure toast. The post runs in an AsyncJsonLoader whose before() reports "true"
 * or "false" to after().
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.AsyncJsonLoader;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfoUploadImage extends Activity {

	ImageView imageView = null;
	Button localButton = null;
	Button takePhotoButton = null;
	Button uploadButton = null;

	File tempFile = null;
	EditText goodatediText = null;
	/**
	 * Set only in certification mode, from the "rmid" extra. The avatar flow ignores that extra.
	 */
	String rmidString = null;
	boolean isRenZheng = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "上传头像", R.layout.personal_center_info_upload_image_activity);
		// This flag decides the button label, the multipart field name, the endpoint, whether the
		// goodAt editor is shown, and the toasts.
		isRenZheng = getIntent().getBooleanExtra("isRenZheng", false);
		if (isRenZheng) {
			rmidString = (String) getIntent().getExtras().get("rmid");
		}
		localButton = (Button) findViewById(R.id.personal_center_info_upload_image_activity_local_photo_btn);
		takePhotoButton = (Button) findViewById(R.id.personal_center_info_upload_image_activity_take_photo_btn);
		uploadButton = (Button) findViewById(R.id.frame_bottom_btn);
		uploadButton.setVisibility(View.VISIBLE);
		if (!isRenZheng) {
			uploadButton.setText("上传");
		} else {
			uploadButton.setText("认证");
		}
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Map<String, File> fileMap = new HashMap<>();
				final File file = new File(Utils.uploadImagePath + Utils.uploadImageName);
				// The file exists only after a crop result has been saved, or when an earlier save
				// has not yet been deleted.
				if (!file.exists()) {
					Toast.makeText(PersonalInfoUploadImage.this, "上传头像失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!isRenZheng) {
					fileMap.put("avatar", file);
				} else {
					fileMap.put("cerPhoto", file);
				}
				AsyncJsonLoader asyncJsonLoader = new AsyncJsonLoader();
				asyncJsonLoader.loadJson(new AsyncJsonLoader.JsonLoadCallback() {
					@Override
					public String before() {
						// after() calls equals on this value, so it must stay non-null. Any failed
						// post leaves it as "false".
						String result = "false";
						if (!isRenZheng) {
							if (HttpUtils.sendPostMsgMultipart(null, null, null, fileMap,
									"/mobile/update/profile/avatar/" + UserParser.UID + "?token=" + UserParser.TOKEN)) {
								result = "true";
							}
						} else {
							// goodatediText is found only in certification mode. That happens
							// after this listener is registered but before any click can reach it.
							Map<String, String> params = new HashMap<>();
							params.put("goodAt", goodatediText.getText().toString());
							if (HttpUtils.sendPostMsgMultipart(params, fileMap, null, null, "/mobile/certify/repairman/"
									+ rmidString + "?token=" + UserParser.TOKEN)) {
								result = "true";
								// the status the server now gives is the one the order lists check
								UserParser.WORKER_STATUS = HttpUtils.getJsonValue(UserParser.getWorkerInfoWithUID(UserParser.UID), "status");
							}
						}
						return result;
					}

					@Override
					public void after(String result) {
						// On success the screen closes and the upload path is handed to
						// Utils.delete. On failure the screen stays open for another try.
						if (!isRenZheng) {
							if (result.equals("true")) {
								Toast.makeText(PersonalInfoUploadImage.this, "发送成功", Toast.LENGTH_SHORT).show();
								PersonalInfoUploadImage.this.finish();
								Utils.delete(new File(Utils.uploadImagePath));
							} else {
								Toast.makeText(PersonalInfoUploadImage.this, "发送失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (result.equals("true")) {
								Toast.makeText(PersonalInfoUploadImage.this, "上传头像成功", Toast.LENGTH_SHORT).show();
								PersonalInfoUploadImage.this.finish();
								Utils.delete(new File(Utils.uploadImagePath));
							} else {
								Toast.makeText(PersonalInfoUploadImage.this, "上传头像失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		});
		// The goodAt row is shown and prefilled from the "goodAt" extra only in certification
		// mode. Because isRenZheng came from the extras, getExtras() is non-null here.
		if (isRenZheng) {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.personal_center_info_upload_image_activity_goodat_linear_layout);
			linearLayout.setVisibility(View.VISIBLE);
			goodatediText = (EditText) findViewById(R.id.personal_center_info_upload_image_activity_goodat);
			goodatediText.setText(getIntent().getExtras().getString("goodAt"));
		}
		imageView = (ImageView) findViewById(R.id.personal_center_info_upload_image_activity_image_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		localButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 0);
			}
		});
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full picture to "tempPhoto" at the external storage root,
				// and request 1 reads the same path back.
				tempFile = new File(Environment.getExternalStorageDirectory(), "tempPhoto");
				Uri u = Uri.fromFile(tempFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, photo or crop leaves the screen as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
			break;
		case 1:
			// The picture is read from the file the camera was given as EXTRA_OUTPUT instead of
			// returning data; tempFile is unset again if the screen was recreated meanwhile.
			crop(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tempPhoto")));
			break;
		case 2:
			if (data != null) {
				// The crop was requested with return-data, so the 300x300 bitmap arrives as the
				// "data" extra. It is shown and then saved for the upload button.
				Bitmap mBitmap = data.getParcelableExtra("data");
				imageView.setImageBitmap(mBitmap);
				Utils.SaveBitmap(mBitmap, Utils.uploadImageName);
			}
			break;
		}
	}

	/**
	 * Asks a crop activity for a 1:1 square scaled to 300 by 300 pixels, without face detection,
	 * returned inline as request 2.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
}
