/*
 * Composes a topic for the group whose id arrives as the "groupid" extra: a title, a body and up
 * to three square pictures, posted in one multipart request. A template spinner prefills the title
 * tag and the body lines. Tapping one of three image slots sets imageFlag, which decides where the
 * next cropped picture is shown and which of uploadImageName0–2 it is saved under. A gallery pick
 * (request 0) or a camera shot (request 1) both feed crop (request 2). Submit reads those files
 * back from disk, sends each one that exists as a "pic" part, and deletes them after the reply.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CreateTopic extends Activity{
	
	/**
	 * Fixed camera output path, shared by the photo button and the request 1 handling.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),"tempPhoto");
	
	private ArrayAdapter adapter;

	/**
	 * Three slots. Their indexes 0–2 are the only values imageFlag takes, and the switch in
	 * onActivityResult maps each index to its own file name.
	 */
	private ImageView[] imageView = new ImageView[3];
	
	/**
	 * 当前选中的图片位置
	 */
	private int imageFlag = 0;

	Button createButton = null;

	Button takePhotoButton = null;
	Button localButton = null;
	
	boolean isSubmiting = false;

	EditText topicTitle = null;
	EditText topicContent = null;
	
	Spinner spinner = null;
	
	/**
	 * Group id from the launching Intent; it is sent twice below, as communityId and as groupid.
	 */
	String groupCid = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		// getExtras() must be non-null, so the starting Intent has to carry extras. A missing
		// "groupid" just leaves groupCid null.
		groupCid = this.getIntent().getExtras().getString("groupid");
		Utils.initFrame(this, "创建话题", R.layout.create_topic_activity);
		// Images cropped on an earlier, abandoned screen are not this topic's.
		Utils.delete(new File(Utils.uploadImagePath + Utils.uploadImageName0));
		Utils.delete(new File(Utils.uploadImagePath + Utils.uploadImageName1));
		Utils.delete(new File(Utils.uploadImagePath + Utils.uploadImageName2));
		
		topicTitle = (EditText) findViewById(R.id.create_topic_activity_title_edit);
		topicContent = (EditText) findViewById(R.id.create_topic_activity_content_edit);

		
		createButton = (Button) findViewById(R.id.frame_bottom_btn);
		createButton.setVisibility(View.VISIBLE);
		createButton.setText("创建");
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An offline check runs first here. When offline, nothing is locked, so the user
				// can tap again after reconnecting.
				if(!Utils.isNetworkConnected(CreateTopic.this)) {
					Toast.makeText(CreateTopic.this, "亲，小微很无奈的通知您：您断网了，请退出应用，重新连接网络后再重试。", Toast.LENGTH_LONG).show();
				}
				else{
					// Single-shot submit: the flag is never cleared, because the screen finishes
					// after the reply.
					if (!isSubmiting) {
						createButton.setText("正在提交中");
						createButton.setClickable(false);
						isSubmiting = true;
						
						// 数据
						final Map<String,String> data = new HashMap<String,String>();

						data.put("authorId", UserParser.UID);
						data.put("title", topicTitle.getText().toString());
						data.put("body", topicContent.getText().toString());
						data.put("communityId", groupCid);
						data.put("groupid", groupCid);
						
						// Each slot gets its own map, so the upload helper receives up to three
						// "pic" parts. A slot with no saved image passes an empty map.
						final Map<String,File> files0 = new HashMap<String,File>();
						final File file0 = new File(Utils.uploadImagePath + Utils.uploadImageName0);
						final Map<String,File> files1 = new HashMap<String,File>();
						final File file1 = new File(Utils.uploadImagePath + Utils.uploadImageName1);
						final Map<String,File> files2 = new HashMap<String,File>();
						final File file2 = new File(Utils.uploadImagePath + Utils.uploadImageName2);
						
						if (file0.exists()) {
							files0.put("pic", file0);
						}
						if(file1.exists()){
							files1.put("pic", file1);
						}
						if(file2.exists()){
							files2.put("pic", file2);
						}
						
						new Thread() {
							public void run() {
								// Blocking upload on the worker thread. The token travels in the
								// query string, and the boolean result is handed to the UI thread.
								final boolean created = HttpUtils.sendPostMsgMultipart(data, files0, files1, files2, "/mobile/create/topic?token=" + UserParser.TOKEN);
								runOnUiThread(new Runnable() {
									public void run() {
										if(created){
										    	Toast.makeText(CreateTopic.this, "创建话题成功", Toast.LENGTH_SHORT).show();
										}
										else
										{
											Toast.makeText(CreateTopic.this, "创建话题失败", Toast.LENGTH_SHORT).show();
										}
										
										// Saved images are removed after success and failure
										// alike, so nothing carries over to the next topic.
										if (file0.exists()) {
											Utils.delete(file0);
										}
										
										if(file1.exists()){
											Utils.delete(file1);
										}
										
										if(file2.exists()){
											Utils.delete(file2);
										}
										
										Intent intent = new Intent(CreateTopic.this, GroupDetail.class);
										intent.putExtra("title", CreateTopic.this.getIntent().getExtras().getString("title"));
										finish();
									}
								});
							}
						}.start();
					}
				}
			}
		});

		imageView[0] = (ImageView) findViewById(R.id.create_topic_activity_imageview_0);
		// Only slot 0 starts highlighted, which matches imageFlag's initial value of 0.
		imageView[0].setBackgroundResource(R.drawable.icon_right_blank);
		// Each slot's click highlights that slot, clears the other two backgrounds and sets
		// imageFlag. The choice only matters for the next crop result.
		imageView[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageView[0].setBackgroundResource(R.drawable.icon_right_blank);
				imageView[1].setBackgroundResource(0);
				imageView[2].setBackgroundResource(0);
				imageFlag = 0;
			}
		});

		imageView[1] = (ImageView) findViewById(R.id.create_topic_activity_imageview_1);
		imageView[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageFlag = 1;
				imageView[1].setBackgroundResource(R.drawable.icon_right_blank);
				imageView[0].setBackgroundResource(0);
				imageView[2].setBackgroundResource(0);
			}
		});		
		
		imageView[2] = (ImageView) findViewById(R.id.create_topic_activity_imageview_2);
		imageView[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageFlag = 2;
				imageView[2].setBackgroundResource(R.drawable.icon_right_blank);
				imageView[0].setBackgroundResource(0);
				imageView[1].setBackgroundResource(0);
			}
		});
			
		localButton = (Button) findViewById(R.id.create_topic_activity_local_btn);
		localButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setAction(Intent.ACTION_PICK); 
				// The result comes back as request 0, with the picked image's Uri in
				// data.getData().
				intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				/* 取得相片后返回本画面 */
				startActivityForResult( intent , 0);
			}
		});
		
		takePhotoButton = (Button) findViewById(R.id.create_topic_activity_take_photo_btn);
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 调用系统的拍照功能
				 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				  
				// 指定调用相机拍照后照片的储存路径 
				// Environment.getExternalStorageDirectory() 得到的是 sdcard 的根目录
				tempFile = new File(Environment.getExternalStorageDirectory(),"tempPhoto");
				Uri uri = Uri.fromFile(tempFile);
				// The camera writes the full photo to tempFile rather than returning it, so
				// request 1 crops from that file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1);
			}
		});
		
		spinner = (Spinner) findViewById(R.id.create_topic_activity_template_spinner);  
		// Entries come from the topic_templete array, and their order must match positions 0–5 in
		// SpinnerXMLSelectedListener.
		adapter = ArrayAdapter.createFromResource(this, R.array.topic_templete,  
		android.R.layout.simple_spinner_item);
		// 设置下拉列表的风格    
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   
		// 将adapter 添加到spinner中   
		spinner.setAdapter(adapter);   
		// 添加事件Spinner事件监听    
		spinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		 // Request 0 is cropped whenever an Intent comes back; resultCode is not checked.
		 if(requestCode == 0){
			 Log.e("", "requestCode == 0");
			 if(data != null){
				 // 取得来源Uri
				 Uri uri = data.getData();
				 crop(uri);
			}
		} 
		else if (requestCode == 1 && resultCode == RESULT_OK) {
			Log.e("", "requestCode == 1");
			// Only a RESULT_OK shot is cropped; otherwise tempFile could still hold an earlier
			// photo.
			crop(Uri.fromFile(tempFile));
		} 
		else if (requestCode == 2) {
			Log.e("", "requestCode == 2");
			if (data != null) {
				Bitmap bmp = data.getParcelableExtra("data");
				// The cropped bitmap goes to the slot chosen last, and the switch saves it under
				// that slot's name. Cropping into the same slot again overwrites the file: two
				// crops with imageFlag 1 leave one file, uploadImageName1, holding the second
				// image.
				imageView[imageFlag].setImageBitmap(bmp);
				switch(imageFlag){
					case 0:
						Utils.SaveBitmap(bmp,
								Utils.uploadImageName0);
						break;
					case 1:
						Utils.SaveBitmap(bmp,
								Utils.uploadImageName1);
						break;
					case 2:
						Utils.SaveBitmap(bmp,
								Utils.uploadImageName2);
						break;
				}
			}
		}
	}
	/**
	 * Asks the system cropper for a 1:1 crop scaled to 300×300, returned inline as the "data"
	 * extra; the result arrives as request 2.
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
		Log.e("", "startActivityForResult(intent, 2)");
		startActivityForResult(intent, 2);
	}
	/**
	 * Applies a default Configuration each time resources are fetched, which sets fontScale to 1,
	 * so the system font-size setting does not affect this screen.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}
	
	/**
	 * Fills the title with a bracketed tag and the body with a one-field-per-line template for the
	 * chosen position, replacing whatever the user typed. The Spinner also reports its initial
	 * selection, so position 0's template appears when the screen opens.
	 */
	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> arg0, View arg1, int  position, long arg3) {  
			String newText = null;
			switch(position){
				case 0:
					newText = "类别: \n型号: \n厂家: \n年份: \n租金/月: \n数量: ";
					topicTitle.setText("[出租]");
					break;
				case 1:
					newText = "类别: \n型号: \n厂家: \n年份: \n数量: ";
					topicTitle.setText("[求租]");
					break;
				case 2:
					newText = "类别: \n型号: \n厂家: \n年份: \n单价: \n数量: ";
					topicTitle.setText("[出售]");
					break;
				case 3:
					newText = "类别: \n型号: \n厂家: \n年份: \n数量: ";
					topicTitle.setText("[求售]");
					break;
				case 4:
					newText = "起始时间: \n终止时间: \n起点: \n终点: \n车数: \n车型: ";
					topicTitle.setText("[运输]");
					break;
				case 5:
					newText = "起始时间: \n终止时间: \n地点: \n项目内容: ";
					topicTitle.setText("[汽车吊]");
					break;
			}
			// A position outside 0–5 leaves newText null and the title unchanged.
			topicContent.setText(newText);
		}
		/**
		 * Nothing happens when the selection clears, so the last template stays.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {         
			
		}         
	}   
}
