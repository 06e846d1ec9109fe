/*
 * Drives the home-screen player widget. Each update builds the widget layout with back, play/pause
 * and next buttons that broadcast requests to MyOwnReceiver, plus a cover image that opens
 * LauncherActivity. Track title and album art are read from static fields of PlayerServiceNewN
 * when they are set. sendUpdate triggers onUpdate for one widget through the standard update
 * broadcast. onReceive also handles one custom action by rebinding the click targets of every
 * instance of this provider.
 */
package de.renrira.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.LauncherActivity;
import de.renrira.beat.R;

public class MyWidgetProvider extends AppWidgetProvider {


		
	/**
	 * Sends the standard update action to this provider explicitly; AppWidgetProvider.onReceive
	 * passes the id array from the extra on to onUpdate.
	 */
	public static void sendUpdate(Context context, int appWidgetId) {
		Intent intent = new Intent(context, MyWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Only the one given id is refreshed, not every instance.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
		// The broadcast is delivered asynchronously, so the widget changes after this method
		// returns.
		context.sendBroadcast(intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Each id gets its own RemoteViews; an empty array updates nothing.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
				// With a song list present, missing art falls back to the cloud background;
				// without one, the cover image is set only when art exists.
				if(PlayerServiceNewN.songs!=null){
					
					Intent intent1 = new Intent(
							context,
							MyOwnReceiver.class);
					// The request extra is how MyOwnReceiver tells the three buttons apart; the
					// layout ids back, toggle and next get these intents below.
					intent1.putExtra("request", "back");
					// Request codes 0, 1 and 2 keep the three broadcasts apart. PendingIntent
					// matching ignores extras, so equal codes would return the same PendingIntent
					// and every button would send the first request.
					PendingIntent pendingIntent1 = PendingIntent
							.getBroadcast(context, 0,
									intent1, 0);
					Intent intent2 = new Intent(
							context,
							MyOwnReceiver.class);
					intent2.putExtra("request", "pause");
					PendingIntent pendingIntent2 = PendingIntent
							.getBroadcast(context, 1,
									intent2, 0);

					Intent intent3 = new Intent(
							context,
							MyOwnReceiver.class);
					intent3.putExtra("request", "next");
					PendingIntent pendingIntent3 = PendingIntent
							.getBroadcast(context, 2,
									intent3, 0);

					// The cover tap opens LauncherActivity with the request extra set to topthing.
					// Its code 0 does not clash with the broadcast above, because activity and
					// broadcast PendingIntents are matched separately.
					Intent intentKK = new Intent(context,
							LauncherActivity.class);
					intentKK.putExtra("request", "topthing");

					PendingIntent resultPendingIntentKK = PendingIntent
							.getActivity(context, 0, intentKK,
									0);

					// One layout instance collects all click bindings and content before it is
					// pushed in a single updateAppWidget call.
					RemoteViews remoteViews = new RemoteViews(
							context.getPackageName(),
							R.layout.homescreen_widget);

					remoteViews.setOnClickPendingIntent(
							R.id.back, pendingIntent1);
					remoteViews.setOnClickPendingIntent(
							R.id.toggle, pendingIntent2);
					remoteViews.setOnClickPendingIntent(
							R.id.next, pendingIntent3);
					remoteViews.setOnClickPendingIntent(
							R.id.cover, resultPendingIntentKK);
					// setBitmap calls setImageBitmap on the cover view with the service's album
					// art bitmap.
					if(PlayerServiceNewN.albumArt2!=null) {

						remoteViews.setBitmap(
								R.id.cover,
								"setImageBitmap",
								PlayerServiceNewN.albumArt2);
						// The title comes from the song at currentIndex, which must be a valid
						// index into the list.
						if(PlayerServiceNewN.songs!=null)
							remoteViews.setTextViewText(
								R.id.songname,
								PlayerServiceNewN.songs
										.get(PlayerServiceNewN.currentIndex)
										.getTitle());
						
					} else {
						// Without album art, the cover shows the cloud drawable as its background
						// instead.
						remoteViews.setInt(R.id.cover, "setBackgroundResource",
								R.drawable.backgroundcloud);
					}
					// updateAppWidget replaces the widget's whole view with these RemoteViews.
					appWidgetManager.updateAppWidget(
							appWidgetIds[i],
							remoteViews);
					
				}else{
					// With no song list, the same buttons and cover tap are bound.
					Intent intent1 = new Intent(
							context,
							MyOwnReceiver.class);
					intent1.putExtra("request", "back");
					PendingIntent pendingIntent1 = PendingIntent
							.getBroadcast(context, 0,
									intent1, 0);
					Intent intent2 = new Intent(
							context,
							MyOwnReceiver.class);
					intent2.putExtra("request", "pause");
					PendingIntent pendingIntent2 = PendingIntent
							.getBroadcast(context, 1,
									intent2, 0);

					Intent intent3 = new Intent(
							context,
							MyOwnReceiver.class);
					intent3.putExtra("request", "next");
					PendingIntent pendingIntent3 = PendingIntent
							.getBroadcast(context, 2,
									intent3, 0);

					Intent intentKK = new Intent(context,
							LauncherActivity.class);
					intentKK.putExtra("request", "topthing");

					PendingIntent resultPendingIntentKK = PendingIntent
							.getActivity(context, 0, intentKK,
									0);

					RemoteViews remoteViews = new RemoteViews(
							context.getPackageName(),
							R.layout.homescreen_widget);

					remoteViews.setOnClickPendingIntent(
							R.id.back, pendingIntent1);
					remoteViews.setOnClickPendingIntent(
							R.id.toggle, pendingIntent2);
					remoteViews.setOnClickPendingIntent(
							R.id.next, pendingIntent3);
					remoteViews.setOnClickPendingIntent(
							R.id.cover, resultPendingIntentKK);
					// Album art is still applied if the service holds a bitmap; otherwise the
					// layout's own cover content stays.
					if(PlayerServiceNewN.albumArt2!=null) {

						remoteViews.setBitmap(
								R.id.cover,
								"setImageBitmap",
								PlayerServiceNewN.albumArt2);
						
					} 
					if(PlayerServiceNewN.songs!=null)
						remoteViews.setTextViewText(
							R.id.songname,
							PlayerServiceNewN.songs
									.get(PlayerServiceNewN.currentIndex)
									.getTitle());
					
					// Instruct the widget manager to update the widget
					appWidgetManager.updateAppWidget(appWidgetIds[i],
						remoteViews);
					
				}
			
		}
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling the superclass first keeps the standard widget broadcasts, including the one
        // from sendUpdate, routed to onUpdate.
        super.onReceive(context, intent);

        // The custom action refreshes every instance of this provider instead of a given id list.
        if ("MMNMNMN".equals(intent.getAction())) {

        	AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			// getClass() names the running provider class, so the lookup finds the ids of widgets
			// placed for it.
			ComponentName thisWidget = new ComponentName(context, getClass());
			// When no widget is placed, the id array is empty and the loop does nothing.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			for (int widgetId : appWidgetIds) {
				// All three branches bind the same buttons and cover tap and set no image or
				// title, so each instance shows the layout's own content plus the click targets.
				if (PlayerServiceNewN.pendingPath != null) {
					if(PlayerServiceNewN.songs!=null){
						Intent intent1 = new Intent(
								context,
								MyOwnReceiver.class);
						intent1.putExtra("request", "back");
						PendingIntent pendingIntent1 = PendingIntent
								.getBroadcast(context, 0,
										intent1, 0);
						Intent intent2 = new Intent(
								context,
								MyOwnReceiver.class);
						intent2.putExtra("request", "pause");
						PendingIntent pendingIntent2 = PendingIntent
								.getBroadcast(context, 1,
										intent2, 0);

						Intent intent3 = new Intent(
								context,
								MyOwnReceiver.class);
						intent3.putExtra("request", "next");
						PendingIntent pendingIntent3 = PendingIntent
								.getBroadcast(context, 2,
										intent3, 0);

						Intent intentKK = new Intent(context,
								LauncherActivity.class);
						intentKK.putExtra("request", "topthing");

						PendingIntent resultPendingIntentKK = PendingIntent
								.getActivity(context, 0, intentKK,
										0);

						RemoteViews remoteViews = new RemoteViews(
								context.getPackageName(),
								R.layout.homescreen_widget);

						remoteViews.setOnClickPendingIntent(
								R.id.back, pendingIntent1);
						remoteViews.setOnClickPendingIntent(
								R.id.toggle, pendingIntent2);
						remoteViews.setOnClickPendingIntent(
								R.id.next, pendingIntent3);
						remoteViews.setOnClickPendingIntent(
								R.id.cover, resultPendingIntentKK);
						
						appWidgetManager.updateAppWidget(
								widgetId,
								remoteViews);
						
					}else{
						Intent intent1 = new Intent(
								context,
								MyOwnReceiver.class);
						intent1.putExtra("request", "back");
						PendingIntent pendingIntent1 = PendingIntent
								.getBroadcast(context, 0,
										intent1, 0);
						Intent intent2 = new Intent(
								context,
								MyOwnReceiver.class);
						intent2.putExtra("request", "pause");
						PendingIntent pendingIntent2 = PendingIntent
								.getBroadcast(context, 1,
										intent2, 0);

						Intent intent3 = new Intent(
								context,
								MyOwnReceiver.class);
						intent3.putExtra("request", "next");
						PendingIntent pendingIntent3 = PendingIntent
								.getBroadcast(context, 2,
										intent3, 0);

						Intent intentKK = new Intent(context,
								LauncherActivity.class);
						intentKK.putExtra("request", "topthing");

						PendingIntent resultPendingIntentKK = PendingIntent
								.getActivity(context, 0, intentKK,
										0);

						RemoteViews remoteViews = new RemoteViews(
								context.getPackageName(),
								R.layout.homescreen_widget);

						remoteViews.setOnClickPendingIntent(
								R.id.back, pendingIntent1);
						remoteViews.setOnClickPendingIntent(
								R.id.toggle, pendingIntent2);
						remoteViews.setOnClickPendingIntent(
								R.id.next, pendingIntent3);
						remoteViews.setOnClickPendingIntent(
								R.id.cover, resultPendingIntentKK);
						
						appWidgetManager.updateAppWidget(
								widgetId,
								remoteViews);
					}

				} else {
					
					Intent intent1 = new Intent(
							context,
							MyOwnReceiver.class);
					intent1.putExtra("request", "back");
					PendingIntent pendingIntent1 = PendingIntent
							.getBroadcast(context, 0,
									intent1, 0);
					Intent intent2 = new Intent(
							context,
							MyOwnReceiver.class);
					intent2.putExtra("request", "pause");
					PendingIntent pendingIntent2 = PendingIntent
							.getBroadcast(context, 1,
									intent2, 0);

					Intent intent3 = new Intent(
							context,
							MyOwnReceiver.class);
					intent3.putExtra("request", "next");
					PendingIntent pendingIntent3 = PendingIntent
							.getBroadcast(context, 2,
									intent3, 0);

					Intent intentKK = new Intent(context,
							LauncherActivity.class);
					intentKK.putExtra("request", "topthing");

					PendingIntent resultPendingIntentKK = PendingIntent
							.getActivity(context, 0, intentKK,
									0);

					RemoteViews remoteViews = new RemoteViews(
							context.getPackageName(),
							R.layout.homescreen_widget);

					remoteViews.setOnClickPendingIntent(
							R.id.back, pendingIntent1);
					remoteViews.setOnClickPendingIntent(
							R.id.toggle, pendingIntent2);
					remoteViews.setOnClickPendingIntent(
							R.id.next, pendingIntent3);
					remoteViews.setOnClickPendingIntent(
							R.id.cover, resultPendingIntentKK);
					
					appWidgetManager.updateAppWidget(
						widgetId, remoteViews);
				}

			}
			
        }
    }
}
