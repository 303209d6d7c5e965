/*
 * Sets up app-wide components when the process starts, and keeps a static reference to the
 * Application for getInstance. onCreate stores that reference first, then initInMainProcess runs
 * the setup only when the current process id belongs to the process named after the package. That
 * setup configures the app manager, the image loader, push notifications with a custom layout, and
 * the share platform keys. It starts IM only if the stored login flag is true. The static
 * displayImageOptions is filled by initImageLoader, so other code can read it only after that
 * setup has run.
 */
package com.prirara.application.lazytask.base;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.push.Utils;
import com.prirara.application.lazytask.util.FileUtils;
import com.prirara.application.lazytask.util.IM.IMInitHelper;
import com.prirara.application.lazytask.util.MyLog;
import com.prirara.application.lazytask.util.SPUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.PlatformConfig;

/**
 * @Description: application的基础类——初始化一些数据
 * 
 */
public class BaseApplication extends Application {

	/**
	 * Remains null in any process where initInMainProcess skips setup.
	 */
	public static DisplayImageOptions displayImageOptions;
	/**
	 * Built once when the class loads from the external storage path. The loader configured below
	 * takes its disk folder from FileUtils instead.
	 */
	public static final String CacheDir = Environment
			.getExternalStorageDirectory() + "/lazyTask/imageCache/";
	/**
	 * Assigned at the start of onCreate; before that, getInstance logs a warning and returns null.
	 */
	private static BaseApplication mInstance; // 应用程序上下文
	ImageLoaderConfiguration configuration;
	
	private static final String PUSH_API_KEY = "YOUR_PUSH_API_KEY";

	/**--------------------------------系统----------------------------------*/
	
	public static BaseApplication getInstance() {
		if (null == mInstance) {
			MyLog.w("mInstance is null!");
		}
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mInstance = this;
		// This method runs all component setup, but only in the process named
		// after the package. Other processes of the app, such as one started for push, skip it.
		initInMainProcess(mInstance);
	}

	// 仅在主进程中初始化各组件
	private void initInMainProcess(Context context) {
		// Each running process entry is compared by pid and by name. Only an entry matching both
		// triggers setup, and the pid can match one entry at most.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid
					&& appProcess.processName
							.equals("com.prirara.application.lazytask")) {
				MyLog.out("application oncreat");

				MyAPPManager.setContext(this);// 初始化app管理工具
				initImageLoader();
				initPush();
				initShare();
				// IM is set up only when "my_islogin" in the "USER_DATA" preferences is true;
				// otherwise this startup does not initialize it.
				if(SPUtils.getBoolean(context, "USER_DATA", "my_islogin"))
				{
					IMInitHelper.init(this);
				}
			}
		}
	}

	/**--------------------------------第三方----------------------------------*/
	
	/**
	 * 初始化友盟第三方
	 */
	private void initShare() {
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		// 微信 appid appsecret
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY",
				"YOUR_SINA_APP_SECRET");
		// 新浪微博 appkey appsecret
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}
	
	/**
	 * 初始化百度推送
	 */
	public void initPush()
	{
		// Layout, view id and drawable ids are looked up by name at runtime. getIdentifier returns
		// 0 when a name does not exist in the package.
		Resources resource = this.getResources(); 
		String pkgName = getPackageName();
		
		// 初始化push
        PushManager.startWork(getApplicationContext(),
                            0,
                            Utils.getMetaValue(this, "api_key"));
        
        // Push: 设置自定义的通知样式
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                                                                                   //layout : R.layout.notification_custom_builder must in xml
                                                                                   resource.getIdentifier("notification_custom_builder", "layout", pkgName),
                                                                                   //aciton_icon : R.id.notification_icon must in xml 
                                                                                   resource.getIdentifier("notification_icon", "id", pkgName),
                                                                                   //action_title: R.id.notification_title must in xml
                                                                                   resource.getIdentifier("notification_title", "id", pkgName),
                                                                                   //action_text: R.id.notification_text must in xml
                                                                                   resource.getIdentifier("notification_text", "id", pkgName));
        // The notification clears itself when tapped.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL); 
        // Uses the system default vibration for each push notification.
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE); 
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon); 
        cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));
        // The sound is given as a string URI for the row with id 6 in the internal audio media
        // table.
        cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString()); 
        
        // 推送高级设置，通知栏样式设置为下面的ID 
        PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	@Override
	public void onTerminate() {

		// 程序终止时解除绑定
		super.onTerminate();
		unBindForApp();
	}

	/**
	 * 解除推送绑定 com.baidu.android.pushservice.PushManager.stopWork()
	 */
	private void unBindForApp() {

		// Stops push work when the application terminates.
		PushManager.stopWork(getApplicationContext());

	}

	public void initImageLoader() {
		// Thread priority is NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO loads the newest request
		// first, and cached decodes are capped at 720 by 1080.
		configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 设置线程的优先级
				.denyCacheImageMultipleSizesInMemory()
				// 防止缓存多套尺寸的图片
				.discCache(
						new UnlimitedDiscCache(FileUtils.getInstance(
								getApplicationContext()).getImageCacheDir()))
				// 设置磁盘缓存文件夹
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 设置加载显示图片队列进程
				.memoryCacheExtraOptions(720, 1080)
				// 即保存的每个缓存文件的最大长宽
				.diskCacheExtraOptions(720, 1080, null).build(); // 设置缓存的详细信息
		// ImageLoader is a process-wide singleton and must be initialized before any display call,
		// which is why this runs during startup.
		ImageLoader.getInstance().init(configuration);// 初始化ImageLoader
		// 设置显示中的图片
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_home_logo_er)
				.showImageOnFail(R.drawable.ic_home_logo_er).cacheInMemory(true)
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

}
