/*
 * Lets the user enter a new group's name, description and privacy flag, attach an optional square
 * logo, and post them to the server. A logo comes from the gallery (request 0) or the camera
 * (request 1, written to tempFile). Both go through crop (request 2), whose returned bitmap is
 * shown and saved under Utils.uploadImageName. The submit handler later looks for that file under
 * Utils.uploadImagePath, so the two steps share the logo through the file system rather than a
 * field. Submission runs on a worker thread, and the activity finishes after the result toast.
 */
package com.wx.group;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CreateGroup extends Activity {

	Button createButton = null;

	Button takePhotoButton = null;
	Button localButton = null;

	EditText nameEditText = null;
	EditText introduceEditText = null;
	EditText tagEditText = null;

	RadioGroup isPrivateRadioGroup = null;
	/**
	 * Mirrors the radio group. It starts false, only the listener below changes it, and submit
	 * sends it as the text "true" or "false".
	 */
	boolean isPrivate = false;
	RadioButton create_group_activity_radio_yes = null;
	RadioButton create_group_activity_radio_no = null;

	ImageView imageView = null;

	/**
	 * Camera output target. The take-photo handler reassigns it to the same path, and request 1
	 * crops from it.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			"tempPhoto");

	/**
	 * Blocks a second submit. It is never reset, because the activity finishes once the server
	 * replies.
	 */
	boolean isSubmiting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "创建圈子", R.layout.create_group_activity);
		// A logo cropped on an earlier, abandoned screen is not this group's.
		Utils.delete(new File(Utils.uploadImagePath + Utils.uploadImageName));

		createButton = (Button) findViewById(R.id.frame_bottom_btn);
		createButton.setVisibility(View.VISIBLE);
		createButton.setText("确定");

		nameEditText = (EditText) findViewById(R.id.create_group_activity_name_edit);

		introduceEditText = (EditText) findViewById(R.id.create_group_activity_introduce_edit);
		tagEditText = (EditText) findViewById(R.id.create_group_activity_tag_edit);

		isPrivateRadioGroup = (RadioGroup) findViewById(R.id.create_group_activity_radiogroup);
		create_group_activity_radio_yes = (RadioButton) findViewById(R.id.create_group_activity_radio_yes);
		create_group_activity_radio_no = (RadioButton) findViewById(R.id.create_group_activity_radio_no);
		// 默认是"否"
		isPrivate = false;
		create_group_activity_radio_no.setChecked(true);
		isPrivateRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == create_group_activity_radio_yes
								.getId()) {
							isPrivate = true;
						}
						if (checkedId == create_group_activity_radio_no.getId()) {
							isPrivate = false;
						}
					}
				});

		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first tap goes through. The label change and setClickable(false) show
				// this, and the flag also stops any later onClick that still arrives.
				if (!isSubmiting) {
					createButton.setText("正在提交中");
					createButton.setClickable(false);
					isSubmiting = true;

					// 数据
					final Map<String, String> data = new HashMap<String, String>();

					data.put("name", nameEditText.getText().toString());
					data.put("desc", introduceEditText.getText().toString());
					data.put("isPrivate", isPrivate ? "true" : "false");
					// The creator id here and the token in the URL below are both read from
					// UserParser's static fields at tap time.
					data.put("creatorId", UserParser.UID);
					data.put("businessCat", "");
					data.put("location", "");
					data.put("projectCat", "");

					final Map<String, File> files = new HashMap<String, File>();
					// Only an image cropped on this screen exists here (onCreate removes one left
					// by an earlier screen); without one, no "logo" part is sent.
					final File file = new File(Utils.uploadImagePath
							+ Utils.uploadImageName);
					if (file.exists()) {
						files.put("logo", file);
					}

					// The upload runs off the UI thread; the returned boolean decides which toast
					// is shown once it is back.
					new Thread() {
						public void run() {
							// Blocking network call. The result is captured as a final boolean so
							// the UI runnable can read it.
							final boolean created = HttpUtils.sendPostMsgMultipart(data, files, null, null,
									"/mobile/create/community?token=" + UserParser.TOKEN);
							runOnUiThread(new Runnable() {
								public void run() {
									if (created) {
										Toast.makeText(CreateGroup.this, "创建圈子成功",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(CreateGroup.this, "创建圈子失败",
												Toast.LENGTH_SHORT).show();
									}
									// The saved logo is removed whether or not creation succeeded,
									// so the next attempt must pick an image again.
									Utils.delete(file);
									finish();
								}
							});
						}
					}.start();
				}
			}
		});

		imageView = (ImageView) findViewById(R.id.create_group_activity_avatar_imageview);
		// Tapping the logo preview does nothing; pictures come only from the two buttons below.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		localButton = (Button) findViewById(R.id.create_group_activity_local_photo_btn);
		localButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setAction(Intent.ACTION_PICK);
				// Picking from the external images provider returns the chosen image's Uri in
				// data.getData(), which is handled as request 0.
				intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, 0);
			}
		});
		takePhotoButton = (Button) findViewById(R.id.create_group_activity_take_photo_btn);
		takePhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用系统的拍照功能
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Environment.getExternalStorageDirectory() 得到的是 sdcard 的根目录
				tempFile = new File(
						Environment.getExternalStorageDirectory(),
						"tempPhoto");
				Uri uri = Uri.fromFile(tempFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// EXTRA_OUTPUT makes the camera write the full photo to tempFile instead of
				// returning it, so request 1 reads the file, not the Intent.
				startActivityForResult(intent, 1);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 does not check resultCode; a pick that returns no Intent is skipped by the
		// null test.
		if (requestCode == 0) {
			if (data != null) {
				// 取得来源Uri
				Uri uri = data.getData();

				crop(uri);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// Only a RESULT_OK shot is cropped; otherwise an earlier photo still at tempFile would
			// be cropped again.
			crop(Uri.fromFile(tempFile));

		} else if (requestCode == 2) {
			if (data != null) {
				// With return-data set, the cropper hands back the 300×300 bitmap as the "data"
				// extra. It is shown at once and saved to disk for the upload.
				Bitmap bmp = data.getParcelableExtra("data");
				imageView.setImageBitmap(bmp);
				Utils.SaveBitmap(bmp, Utils.uploadImageName);
			}
		}
	}

	/**
	 * Starts the system crop activity for a 1:1 image scaled to 300×300 pixels and returned inline
	 * rather than written to a file; its result arrives as request 2.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 设置宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true);
		// 设置是否返回数据
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Applies a default Configuration on every call, which sets fontScale to 1, so this screen's
	 * text ignores the system font-size setting.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
