/*
 * Static helpers that read facts about the running app and device through PackageManager,
 * ActivityManager and file APIs. Each method stands alone, and most failures are caught and turned
 * into an empty string, null or false.
 */
package dorralin.pro.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import dorralin.pro.Strings;

public class AppInfoUtil {
	//获取本应用的版本号
	public static String getVersionName(Context context){
		PackageManager packageManager=context.getPackageManager();
		PackageInfo packageInfo;
		// Stays empty if the package lookup fails.
		String version="";
		try{
			packageInfo=packageManager.getPackageInfo(context.getPackageName(),0);
			version=packageInfo.versionName;
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return version;
	}

	//获取安装包大小
	public static String getFileLength(Context context){
		String fileLength="";
		try {
			File file=new File(context.getPackageCodePath());
			FileInputStream is=new FileInputStream(file);
			// available() on a freshly opened local file reports the bytes readable, which is its
			// size; it is returned as decimal text.
			fileLength=String.valueOf(is.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileLength;
	}

	public static String getSignature(Context context, String algo ){
		try {
			PackageManager pm=context.getPackageManager();
			String pkname=context.getPackageName();
			int flags= PackageManager.GET_SIGNATURES;
			PackageInfo packageInfo=pm.getPackageInfo(pkname,flags);
			Signature[] signatures=packageInfo.signatures;
			// Only the first signing certificate is hashed.
			byte[] cert=signatures[0].toByteArray();
			MessageDigest md=MessageDigest.getInstance(algo);
			byte[] na=md.digest(cert);
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<na.length;i++){
				// Masking with 0xFF turns a signed byte such as -1 into 255, giving "FF"; a
				// one-character result such as "A" gets the decoded string appended before it.
				String h=Integer.toHexString(0xFF & na[i]).toUpperCase(Locale.US);
				if(h.length()==1) sb.append(Strings.decode(""));
				sb.append(h);
			}
			return sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached when the package or the digest algorithm is not found.
		return null;
	}

	//判断服务是否启动
	public static boolean serviceIsRunning(Context context,String className){
		ActivityManager am=(ActivityManager)context.getSystemService(Strings.decode(""));
		// Only up to 100 running services are searched; on API 26 and later the platform returns
		// only the caller's own services.
		List<ActivityManager.RunningServiceInfo> serviceList=am.getRunningServices(100);
		boolean result=false;
		for(ActivityManager.RunningServiceInfo info:serviceList){
			// The match is on the full class name, so className must include the package.
			if(className.equals(info.service.getClassName())){
				result=true;
				break;
			}
		}
		return result;
	}

	//判断Activity是否启动
	public static boolean activityIsRunning(Context context,String className){
		try{
			ActivityManager am=(ActivityManager)context.getSystemService(Strings.decode(""));
			// getAppTasks lists only this app's own tasks.
			List<ActivityManager.AppTask> taskList=am.getAppTasks();
			boolean result=false;
			for(ActivityManager.AppTask task:taskList){
				String taskName = task.getTaskInfo().baseActivity.getClassName();
				if(className.equals(taskName)){
					result=true;
					break;
				}
			}
			return result;
		}catch (NoSuchFieldError e){
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isApkDebugable(Context context){
		try{
			ApplicationInfo appInfo=context.getApplicationInfo();
			return (appInfo.flags& ApplicationInfo.FLAG_DEBUGGABLE) !=0;
		}catch (Exception e){}
		return false;
	}

	public static boolean isAndroidTV(Context context){
		int width=ScreenUtils.getScreenWidth(context);
		int height=ScreenUtils.getScreenHeight(context);
		// A portrait screen, with height greater than width, rules out a TV before the feature
		// check; equal sides still reach the check.
		if(height>width) return false;
		PackageManager packageManager=context.getPackageManager();
		if(packageManager.hasSystemFeature(Strings.decode(""))) return true;
		return false;
	}
}
