/*
 * Runs a service that keeps one static ProjectionConnection and exposes it through a
 * ProjectionController. onCreate builds a notification with a disconnect button that fires a
 * broadcast, and registers stopReceiver, which stops the service when a broadcast with the
 * filtered action arrives. onStartCommand copies an integer mode from the start intent into the
 * controller and posts the controller on the default EventBus, because onBind gives clients
 * nothing. The connection is static, so it outlives one service instance; setProjection swaps it,
 * and onDestroy disconnects it unless it is already unconnected.
 */
package dorralin.pro.Service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import dorralin.pro.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Activity.ProjectionActivity;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Widget.projection.ProjectionConnection;

public class ProjectionService extends Service {
	/**
	 * Static, so every service instance and controller shares it; onDestroy disconnects it but
	 * never clears it.
	 */
	private static ProjectionConnection projection;
	private final String channelId=Strings.decode("");
	private final String channelTag=Strings.decode("");
	private final String subText=Strings.decode("");
	private final String title=Strings.decode("");
	private final String contentText= Strings.decode("");
	/**
	 * One controller per service instance; its mode lasts across start commands until it is
	 * overwritten.
	 */
	private ProjectionController binder=new ProjectionController();

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null blocks binding, so subscribers reach the controller only through the
		// EventBus post in onStartCommand.
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		Intent notificationIntent=new Intent(this, ProjectionActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1, and
		// SINGLE_TOP reuses the activity if it is already on top instead of stacking another.
		PendingIntent pendingIntent=PendingIntent.getActivity(this,1,notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationManager manager=(NotificationManager)getSystemService(Strings.decode(""));
		IntentFilter filter=new IntentFilter();
		filter.addAction(Strings.decode(""));
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or
		// unregisterReceiver throws IllegalArgumentException.
		registerReceiver(stopReceiver,filter);

		Intent disconnect = new Intent(Strings.decode(""));
		PendingIntent disconnectIntent = PendingIntent.getBroadcast(this, 0, disconnect, 0);
		RemoteViews layout = new RemoteViews(getPackageName(), R.layout.layout_notification_bar);
		layout.setOnClickPendingIntent(R.id.crt_cast_controller_disconnect_button, disconnectIntent);

		// From API 26 a channel is required, and the service goes foreground with ID 123; older
		// versions only post an ongoing notification, so the service is not promoted to foreground
		// there.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
			manager.createNotificationChannel(channel);
			Notification.Builder builder = new Notification.Builder(this, channelId)
					.setCustomContentView(layout)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentText(contentText)
					.setSubText(subText)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setContentTitle(title)
					.setContentIntent(pendingIntent);
			Notification notif = builder.build();
			startForeground(123, notif);
		}else {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Strings.decode(""));
			Notification.Builder builder = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentText(contentText)
					.setSubText(subText)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setContentTitle(title)
					.setContentIntent(pendingIntent);
			// The custom layout is applied only from API 24, where setCustomContentView exists.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) builder.setCustomContentView(layout);
			Notification notification = builder.build();
			// Plain assignment replaces all flags, so only the ongoing flag is left.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			// The app_name string resource ID doubles as the notification ID.
			notificationManager.notify(R.string.app_name, notification);
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(projection!=null){
			if(projection.getConnectionState()!= ProjectionConnection.ConnectionState.unconnected) projection.disconnect();
		}
		unregisterReceiver(stopReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			// A null intent, as a sticky service can receive on restart, or an intent without the
			// extra skips both the mode update and the post.
			if(intent.hasExtra(Strings.decode(""))){
				// Because hasExtra passed, the default 0 applies only when the extra is not an
				// int.
				int mode=intent.getIntExtra(Strings.decode(""),0);
				binder.setMode(mode);
				// Subscribers get this instance itself, so their later calls act on this running
				// service.
				EventBus.getDefault().post(binder);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public static boolean isServiceRunning(Context context){
		// Compares against the full class name, built by appending a decoded suffix to the package
		// name.
		return AppInfoUtil.serviceIsRunning(context,context.getPackageName()+Strings.decode(""));
	}

	/**
	 * Inner class, so stopService stops the enclosing instance, while the connection methods all
	 * act on the shared static field.
	 */
	public class ProjectionController{
		private int mode=0;
		public void setProjection(ProjectionConnection projectionConnection){
			// An old connection is disconnected before replacement only if it is connected;
			// passing null clears the field.
			if(ProjectionService.projection!=null && ProjectionService.projection.isConnected()){
				ProjectionService.projection.disconnect();
			}
			ProjectionService.projection=projectionConnection;
		}

		public String getProjectionName() {
			if(ProjectionService.projection==null) return Strings.decode("");
			return ProjectionService.projection.getName();
		}

		public int getMode() {
			return mode;
		}

		public boolean isConnected(){
			return ProjectionService.projection!=null && ProjectionService.projection.isConnected();
		}

		public void connect(Activity activity,boolean loadPrevious, ProjectionConnection.ConnectCallback callback){
			// Fails fast with an explicit message when setProjection has not been called.
			if(ProjectionService.projection==null) throw new NullPointerException(Strings.decode(""));
			ProjectionService.projection.connect(activity,loadPrevious,callback);
		}

		public void sendParam(String key,Object value){
			try {
				JSONObject object=new JSONObject();
				// The key goes under a fixed field and the value under the key itself, so an int
				// key sends two entries: the fixed field with the key name, and the key with its
				// number.
				object.put(Strings.decode(""),key);
				// the value's type depends on the key
				if(key.equals(Strings.decode("")) || key.equals(Strings.decode(""))){
					// Each cast must match the type the key expects; a wrong type throws
					// ClassCastException, which the JSONException catch does not handle.
					object.put(key,(String)value);
				}else if(key.equals(Strings.decode(""))){
					object.put(key,(int)value);
				}else if(key.equals(Strings.decode("")) || key.equals(Strings.decode("")) || key.equals(Strings.decode(""))){
					object.put(key,(boolean)value);
				}else if(key.equals(Strings.decode(""))){
					object.put(key,(long)value);
				}else if(key.equals(Strings.decode("")) || key.equals(Strings.decode(""))){
					object.put(key,(JSONObject)value);
				}else if(key.equals(Strings.decode(""))){
					object.put(key,(JSONArray)value);
				}
				// A key that matches no branch is still sent, carrying only the fixed field; with
				// no connection set, this line throws NullPointerException.
				ProjectionService.projection.send(object);
			} catch (JSONException e) {
				// JSON errors are only printed, and nothing is sent.
				e.printStackTrace();
			}
		}

		public void setMode(int mode){
			this.mode=mode;
		}

		public void disconnect(){
			// Does nothing when no connection is set.
			if(ProjectionService.projection!=null) ProjectionService.projection.disconnect();
		}

		public void stopService(){
			stopSelf();
		}
	}

	private BroadcastReceiver stopReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// On a match the service stops, and onDestroy then disconnects and unregisters.
			if(action.equals(Strings.decode(""))){
				stopSelf();
			}
		}
	};
}
