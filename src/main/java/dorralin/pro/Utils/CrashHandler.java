/*
 * A singleton default uncaught-exception handler. When an exception escapes, it shows a toast and
 * tries to open a crash-report URI on its own Looper thread. It then writes device details and the
 * cause chain to a file in app-specific external storage, and passes the exception to the handler
 * that was installed before it. init must run first, because context and defaultHandler stay null
 * until then. deviceInfo is filled on each crash and reused, so later values overwrite earlier
 * ones with the same key.
 */
package dorralin.pro.Utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import dorralin.pro.Strings;
import dorralin.pro.colors.LabelTable;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG=Strings.decode("");
	@SuppressLint("StaticFieldLeak")
	private static CrashHandler INSTANCE=new CrashHandler();
	private Context context;
	/**
	 * Captured in init; delegating to it at the end lets the usual termination run.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Map<String, String> deviceInfo=new HashMap<>();
	@SuppressLint("SimpleDateFormat")
	private DateFormat dateFormat=new SimpleDateFormat(Strings.decode(""));

	private CrashHandler(){}

	public static CrashHandler getInstance(){
		return INSTANCE;
	}

	public void init(Context context){
		this.context=context;
		defaultHandler=Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		// A Toast needs a thread with a Looper, so a new thread prepares one; Looper.loop then
		// blocks that thread until the process ends.
		new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(context,Strings.decode(""),Toast.LENGTH_LONG).show();
				try {
					Intent it = new Intent();
					it.setAction(Strings.decode(""));
					it.setData(Uri.parse(LabelTable.getCrashReportUrl()));
					context.startActivity(it);
				} catch (ActivityNotFoundException ex) {}
				Looper.loop();
			}
		}.start();
		collectDeviceInfo(context);
		saveCrashLog(ex);
		try {
			// Gives the toast and any launched activity about three seconds before the previous
			// handler ends the process.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Strings.decode("");
			
		}
		defaultHandler.uncaughtException(thread,ex);
	}

	private void collectDeviceInfo(Context ctx){
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String version=pi.versionName==null? Strings.decode(""):pi.versionName;
				String versionCode=pi.versionCode+"";
				deviceInfo.put(Strings.decode(""), version);
				deviceInfo.put(Strings.decode(""), versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Strings.decode("");
		}
		// Reads every declared Build field through a null receiver; a non-static field or a null
		// value throws, and the catch skips that field.
		Field[] fields=Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				String log=field.getName()+ Strings.decode("")+field.get(null);
			} catch (Exception e) {
				Strings.decode("");
			}
		}
	}

	private void saveCrashLog(Throwable ex){
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			builder.append(key).append(Strings.decode("")).append(value).append("\n");
		}
		builder.append("\n");
		Writer writer=new StringWriter();
		PrintWriter printWriter=new PrintWriter(writer);
		Throwable cause=ex;
		// Prints the exception, then prints each cause again as its own trace.
		do {
			cause.printStackTrace(printWriter);
			cause=cause.getCause();
		} while (cause != null);
		printWriter.close();
		builder.append(writer.toString());
		try {
			// The file name is the current time formatted by dateFormat, plus a decoded suffix.
			String log=dateFormat.format(new Date())+Strings.decode("");
			// Writes only when the external storage state equals the decoded value.
			if(Environment.getExternalStorageState().equals(Strings.decode(""))){
				String filePath=context.getExternalFilesDir(Strings.decode("")).getPath();
				File dirFile=new File(filePath);
				// The directory is deleted first, so only the newest crash log is kept.
				if(dirFile.exists()) FileUtils.deleteRecursively(dirFile);
				dirFile.mkdirs();
				FileOutputStream fos=new FileOutputStream(new File(filePath,log));
				fos.write(builder.toString().getBytes(StandardCharsets.UTF_8));
				fos.close();
			}
		}catch (Exception e){
			Strings.decode("");
			
		}
	}
}
