/*
 * Shows and edits the signed-in user's account. It reads the phone number, nickname and icon URL
 * from the USER_DATA preferences, displays them, and routes row taps to the name, password and
 * pay-password screens. Each time the screen resumes it asks the server for the Alipay binding
 * state; the reply fills the Alipay text, decides which pay-password screen the third row opens,
 * and only then makes rows 3 and 4 clickable. A new avatar comes back as an image path through
 * onActivityResult, which shows it and uploads it in changeIcon; on success the server's new icon
 * path is stored back in preferences. Leaving returns iconPath to the caller with result code 273.
 */
package com.prirara.application.lazytask.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseActivity;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.ui.photoCrop.CropImageMainAvtivity;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.util.internet.MyJsonHandler;
import com.prirara.application.lazytask.util.photoCropper.CropParams;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineManageActivity extends BaseActivity {
	@InjectView(R.id.manage_alipay_txt)
	TextView aliTextView;
	@InjectView(R.id.manage_phone_txt)
	TextView phoneTextView;
	@InjectView(R.id.manage_header)
	BezelImageView iconImageView;
	@InjectView(R.id.manage_name_txt)
	TextView nameTextView;
	/**
	 * All three are read from USER_DATA in onCreate. iconPath starts as the server-relative icon
	 * URL and becomes a local file path after a crop or photo result.
	 */
	String phoneNum, name, iconPath;
	/**
	 * Request codes for the photo flow: PHOTO_GRAPH is camera capture, PHOTO_ZOOM is gallery pick,
	 * and PHOTO_RESOULT is the crop output.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2;// 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int NONE = 0;
	/**
	 * Set by myPhotoDialog.
	 */
	AlertDialog alertDialog;
	/**
	 * Stays -1 until checkHasBind gets a reply. Value 1 makes the third row open
	 * ChangePaypsdActivity, value 2 opens SetPaypsdActivity, and any other value opens nothing.
	 */
	int bindState = -1;
	CropParams mCropParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneNum = SPUtils.getString(mContext, "USER_DATA", "my_phone_num");
		name = SPUtils.getString(mContext, "USER_DATA", "my_nickname");
		iconPath = SPUtils.getString(mContext, "USER_DATA", "my_icon_url");
		// The readType setting picks the dark or the light theme. It is applied before the layout
		// is inflated so the inflated views take it.
		if(SPUtils.getBoolean(this, "setting", "readType")) {
			mContext.setTheme(R.style.AppThemeDark);
		} else {
			mContext.setTheme(R.style.AppThemeLight);
		}
			view = LayoutInflater.from(this).inflate(
					R.layout.activity_mine_manage, null);
			setContentView(view);
			// Injection must follow setContentView, because the injector finds ids in the
			// activity's content. init then relies on the bound fields.
			ButterKnife.inject(this);
			mCropParams = new CropParams(this);
			init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a binding changed in a pay-password screen is
		// picked up.
		checkHasBind();
	}

	private void init() {
		((TextView)findViewById(R.id.txt_title)).setText("账号管理");
		// The stored icon URL is relative, so the server base address and a slash are put in
		// front. For example, a stored "img/a.png" becomes SERVERS_ADD + "/img/a.png".
		ImageLoader.getInstance().displayImage(
				MyHttp.SERVERS_ADD + "/"
						+ SPUtils.getString(mContext, "USER_DATA",
								"my_icon_url"), iconImageView,
				BaseApplication.displayImageOptions);
		nameTextView.setText(SPUtils.getString(mContext, "USER_DATA",
				"my_nickname"));
		phoneTextView.setText(phoneNum);
		// Rows 3 and 4 are not wired here; checkHasBind attaches their listeners once the server
		// replies.
		findViewById(R.id.manage_header).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.manage_rela_1).setOnClickListener(this);
		findViewById(R.id.manage_rela_2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// Hands the current iconPath back with code 273 so the caller can show the new avatar.
			setResult(273, new Intent().putExtra("icon",
					iconPath));
			finish();
			break;
		case R.id.manage_header:
			Intent intent = new Intent(this, CropImageMainAvtivity.class);
			// The crop screen's path comes back in the cropImagePath extra and is handled at the
			// top of onActivityResult.
			startActivityForResult(intent, 0x5555);
			break;
		case R.id.manage_rela_1:
			// Whatever result this returns, onActivityResult rereads the nickname from
			// preferences.
			startActivityForResult(new Intent(this, ChangeNameActivity.class),
					273);
			break;
		case R.id.manage_rela_2:
			startActivity(new Intent(this, ChangePsdActivity.class));
			break;
		case R.id.manage_rela_3:
			// Depends on bindState, which is filled by the server reply in checkHasBind.
			if (bindState == 1) {
				startActivity(new Intent(mContext, ChangePaypsdActivity.class));
			} else if (bindState == 2) {
				startActivity(new Intent(mContext, SetPaypsdActivity.class));
			}
			break;
		case R.id.manage_rela_4:
			startActivity(new Intent(mContext, SettingPsdActivity.class));
			break;
		}
	}

	/**
	 * 查询支付宝绑定
	 */
	private void checkHasBind() {
		// The progress dialog is dismissed in both callbacks, so it never stays up after a reply.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("token",
				SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
		MyHttp.newInstance(mContext).post(
				MyHttp.CHECK_HASBIND, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {
							// Row 4 becomes clickable on any successful reply, before any JSON
							// field is read.
							findViewById(R.id.manage_rela_4)
									.setOnClickListener(MineManageActivity.this);
							// When object is 1 and object3 is present, only the text before the
							// first comma is shown. For example, "a,b" shows "a".
							if (response.getInt("object") == 1) {
								if (response.has("object3")) {
									aliTextView.setText(response.getString(
											"object3").split(",")[0]);
								}
							}
							// If object2 is missing, getInt throws JSONException, which leaves
							// bindState unchanged and row 3 without a listener.
							bindState = response.getInt("object2");
							if (bindState != -1) {
								findViewById(R.id.manage_rela_3)
										.setOnClickListener(
												MineManageActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * 修改头像
	 */
	private void changeIcon() {
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("token",
				SPUtils.getString(mContext, "USER_DATA", "my_user_id"));
		try {
			// The file is sent under a parameter named after the current time in milliseconds. If
			// the file is missing, the error is only logged and the request still goes out with
			// just the token.
			params.put(System.currentTimeMillis() + "", new File(iconPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MyHttp.newInstance(this).post(
				MyHttp.CHANGE_ICON, params,
				new MyJsonHandler(mContext) {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {
							// Only statusCode 100 counts as success. The object value is the new
							// relative icon URL, and it is saved under my_icon_url so that later
							// reads build the URL from it. Any other code just closes the dialog.
							if (response.getInt("statusCode") == 100) {
								Toast.makeText(mContext, "修改成功!",
										Toast.LENGTH_SHORT).show();
								getSharedPreferences("USER_DATA",
										MODE_PRIVATE).edit().putString("my_icon_url", response.getString("object")).commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						progressDialog.dismiss();
						MyLog.e("statusCode: " + statusCode);
						Toast.makeText(mContext, "修改失败!", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the same result, code 273 with iconPath, as the finish button does.
		setResult(273, new Intent().putExtra("icon",
				iconPath));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, so a nickname changed in ChangeNameActivity shows at once.
		nameTextView.setText(SPUtils.getString(mContext, "USER_DATA", "my_nickname"));
			// Any OK result that carries data is read for cropImagePath, shown, and uploaded,
			// before the switch on requestCode runs.
			if (resultCode == RESULT_OK && data != null) {
				iconPath = data.getExtras().getString("cropImagePath");
				iconImageView.setImageURI(Uri.parse(iconPath));
				changeIcon();
			}
		switch (requestCode) {
		case PHOTO_GRAPH: // 当选择拍照时调用
			if (resultCode == RESULT_OK) {
				// The camera writes to lazytask/image/temp.jpg on external storage, the path
				// getImageFromCamera passed as EXTRA_OUTPUT, so cropping starts from that file.
				File picture = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/lazytask/image/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			break;

		case PHOTO_ZOOM: // 当选择图库时调用
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;

		case PHOTO_RESOULT:// 返回的结果
			// startPhotoZoom asks for return-data, so the crop's bitmap arrives in the data extra.
			// It is saved as a JPEG, then its path is shown and uploaded.
			Bundle extras = data != null ? data.getExtras() : null;
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				iconPath =  savePictureToSdcard(photo);
				System.out.println("iconpath===" + iconPath);
				iconImageView.setImageURI(Uri.parse(iconPath));
				changeIcon();
			}

			break;
		default:
			break;
		}
	}

	protected void getImageFromCamera() {
		// 判断SD卡是否被挂载
		String state = Environment.getExternalStorageState();
		// Without mounted external storage no capture starts, and the toast asks the user to
		// insert a card.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/lazytask/image");
			// The folder must exist before the camera can write temp.jpg into it.
			if(!file.exists()) {
				file.mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/lazytask/image", "temp.jpg")));
			startActivityForResult(intent, PHOTO_GRAPH);// 用户点击了从照相机获取
		} else {
			Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册中取图片
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		// The picked image's URI comes back under PHOTO_ZOOM and is handed to startPhotoZoom.
		startActivityForResult(intent, PHOTO_ZOOM);
	}

	/**
	 * 裁剪
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop activity for a square crop (aspect 1:1) scaled to 400 by 400 and
		// returned inline as a bitmap. The result comes back under PHOTO_RESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_RESOULT);
	}

	@SuppressLint("SimpleDateFormat")
	private String savePictureToSdcard(Bitmap bitmap) {
		File file = null;
		// 判断sdcard是否挂载
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 照片的命名，目标文件夹下，以时间+".JPEG"为图片名
			String dirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			dirPath = dirPath + "/lazytask/image/";
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// The file is named with the current time in milliseconds plus a .JPEG suffix; for
			// example, a time of 123456 gives 123456.JPEG.
			String filename = System.currentTimeMillis() + "";
			dirPath = dirPath + filename + ".JPEG";
			file = new File(dirPath);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				// Compresses at quality 90 out of 100. Write errors are only logged, and the path
				// is returned either way.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "没有可用的卡", Toast.LENGTH_SHORT).show();
		}
		return file.getPath();
	}

	/**
	 * Alert dialog for capture or gallery upload
	 */
	private void myPhotoDialog() {
		alertDialog = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show, so it replaces the content
		// AlertDialog puts in place when shown. Both buttons report to this activity's onClick.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.photocrop_dialog_layout);
		window.findViewById(R.id.pc_dialog_gallery).setOnClickListener(this);
		window.findViewById(R.id.pc_dialog_camera).setOnClickListener(this);
	}
}
