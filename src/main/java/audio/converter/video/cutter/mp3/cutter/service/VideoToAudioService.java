/*
 * Runs an audio extraction in the background and reports its progress through a foreground
 * notification. A bound client calls start on ServiceBinder, which hands the arguments to extract;
 * extract stores them in fields and then calls startConvertion. startConvertion loads the native
 * libraries, runs ConvertTask on a thread pool and starts a CountDownTimer that shows an estimated
 * percent. ConvertTask.convert builds an ffmpeg argument list for the chosen format, runs it
 * through VideoToMp3 and sets failed and the shared processing flag. onPostExecute then stops the
 * timer, shows the output or a retry message, clears a preference flag and stops the service, and
 * a close action from the notification ends the service through onStartCommand.
 */
package audio.converter.video.cutter.mp3.cutter.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.activity.ExtractAudio;
import audio.converter.video.cutter.mp3.cutter.act.MainActivityLLPVC;
import audio.converter.video.cutter.mp3.cutter.activity.ShowDialogueAudio;

import java.io.File;
import java.lang.ref.WeakReference;

import mp3.converter.video.converter.natives.VideoToMp3;

public class VideoToAudioService extends Service{
	private ConvertTask task;
	private VideoToMp3 converter;
	private CountDownTimer timer;
	/**
	 * Static so that ServiceBinder, a static nested class, can read it for isProcessing; convert
	 * sets it to true when it starts.
	 */
	static boolean processing = false;
	public static final int PLAYBACKSERVICE_STATUS = 108;
	/**
	 * Latest id from onStartCommand; stopSelf(startId) stops the service only if no newer start
	 * request came in after that id.
	 */
	private int startId = -1;
	/**
	 * Static and read by getOutputPath; it keeps the last path for as long as the process lives,
	 * even after the service ends.
	 */
	static String outputPath;

	/**
	 * Asks the media scanner to index the file through a broadcast, so the result appears in media
	 * apps; any exception is only printed.
	 */
	public static void scanMedia(Context context, File f)
    {
        try
        {
            Uri contentUri = Uri.fromFile(f);
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    String inputPath;
    String outputFile;
    String format;
    String qualityMode;
	String audioBitrate;
	String vbrQuality;
	int duration;
	
	/**
	 * ServiceBinder holds the service through a WeakReference, so the binder object does not keep
	 * the service reachable.
	 */
	private final IBinder binder = new ServiceBinder(this);

	/**
	 * vbr arrives as a string; ServiceBinder.start turns the int into one by concatenation, so 4
	 * becomes "4".
	 */
	public void extract(String inputPath, String outputPath, String format,
			String qualityMode, String bitrate, String vbr, int duration) {

		this.inputPath = inputPath;
		this.outputFile = outputPath;
		// Written through this, but it sets the static field, which is what getOutputPath returns.
		this.outputPath = outputPath;
		this.format = format;
		this.qualityMode = qualityMode;
		this.audioBitrate = bitrate;
		this.vbrQuality = vbr;
		this.duration = duration;
		this.startConvertion( duration );
	}

	@Override
	public IBinder onBind( Intent intent ) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancelling with true interrupts the worker thread, and a cancelled AsyncTask does not
		// run onPostExecute.
		if ( task != null && task.getStatus() != AsyncTask.Status.FINISHED ) {
			task.cancel( true );
			task = null;
		}
		if ( timer != null )
			timer.cancel();
		stopForeground( true );
		super.onDestroy();
	}

	@Override
	public void onRebind( Intent intent ) {
	}

	/**
	 * Every start is recorded in startId. Only an intent whose action is closeAction ends the
	 * service, after it clears the v2a_converting preference and closes ExtractAudio. START_STICKY
	 * asks the system to restart the service after it is killed and deliver a null intent, which
	 * the null check allows.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId ) {
    	this.startId = startId;
        if (intent != null) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");
            System.out.println("onStartCommand " + action + " / " + cmd );
            if ( closeAction.equals( action ) ) {
            	SharedPreferences sharedPreferences = getSharedPreferences( "all_media_converter_rating", MODE_PRIVATE );
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean( "v2a_converting" , false );
                editor.commit();
            	ExtractAudio.closeActivity();
            	stopForeground( true );
                stopSelf();
            }
        }
        return START_STICKY;
    }

	@Override
	public boolean onUnbind( Intent intent ) {
		return true;
	}

	/**
	 * Written by convert on the worker thread and read by onPostExecute on the main thread after
	 * the work ends.
	 */
	boolean failed = false;
	static final class ServiceBinder extends VideoToAudioInterface.Stub {
		WeakReference<VideoToAudioService> serviceRef;

		ServiceBinder( VideoToAudioService service ) {
			serviceRef = new WeakReference<VideoToAudioService>( service );
		}

		@Override
		public void start( String input, String output, String format,
				String quality, String bitrate, int vbr, int duration ) {

			serviceRef.get().extract( input, output, format, quality, bitrate,
					"" + vbr, duration );
		}

		@Override
		public void stop() {
		}

		@Override
		public boolean isProcessing() {
			return processing;
		}

		@Override
		public String getOutputPath() {
			// Returns the text "try again" until a start call has set a path.
			return (outputPath != null) ? outputPath : "try again";
		}

	}

	public void startConvertion( int duration ) {
		try {
			// Loaded before any VideoToMp3 native call; a library that is not there (the binding
			// then needs none) raises UnsatisfiedLinkError, which is ignored like any other failure.
			System.loadLibrary( "ffmpeg" );
			System.loadLibrary( "video-to-mp3" );
		} catch ( Throwable e ) {
		}


		// The warning is only shown; the running task is still replaced below.
		if (processing) {
			Toast.makeText(getApplicationContext(), getString( R.string.wait ), Toast.LENGTH_LONG).show();
		}

		// A task that is still running is cancelled together with its timer and then replaced, so
		// only the newest request reports a result.
		if ( task != null && task.getStatus() != AsyncTask.Status.FINISHED ) {
			
			task.cancel( true );
			timer.cancel();
			task = null;
			System.gc();
		}

		task = new ConvertTask( duration );
		// executeOnExecutor on THREAD_POOL_EXECUTOR lets the task run in parallel with other
		// AsyncTasks; older versions use plain execute.
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
        } else {
            task.execute();
        }
		// For example, duration 40000 gives mDuration 10000 and one tick every 100 ms. A duration
		// under 400 would give an interval of 0, so it is kept at 1 ms at least.
		int mDuration = duration / 4;
		// rough progress estimate: one percent per tick over a quarter of the duration
		timer = new CountDownTimer(mDuration, Math.max(1, mDuration / 100)) {

			// Counts ticks; with the interval at one hundredth of mDuration, it reaches roughly
			// 100 when the timer ends.
			int counter = 0;

			@Override
			public void onTick( long millisUntilFinished ) {
				counter = counter + 1;
				try {
	                RemoteViews expandedView = new RemoteViews( getPackageName(), R.layout.notification);
	                expandedView.setTextViewText(R.id.message, getString( R.string.converting ) );
	                if ( counter != -1 )
	                    expandedView.setTextViewText( R.id.title, counter + " %" );
	                else
	                    expandedView.setTextViewText(R.id.title, "");
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                    ComponentName serviceComponent = new ComponentName ( VideoToAudioService.this, VideoToAudioService.class );
	                    Intent closeAction = new Intent(VideoToAudioService.closeAction);
	                    closeAction.setComponent(serviceComponent);
	                    // The close button sends closeAction to this service, where onStartCommand
	                    // handles it.
	                    expandedView.setOnClickPendingIntent ( R.id.close, PendingIntent.getService( VideoToAudioService.this, 0, closeAction, 0));
	                }
	                NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder ( VideoToAudioService.this)
	                        .setSmallIcon( R.drawable.ic_notification )
	                        .setTicker( getString( R.string.app_name ) )
	                        .setAutoCancel( false )
	                        .setOngoing( true );
	                // Tapping the notification body opens MainActivityLLPVC with is_notification
	                // set to true.
	                Intent intent = new Intent(VideoToAudioService.this, MainActivityLLPVC.class );
	                intent.putExtras( getNotificationExtras() );
	                // FLAG_UPDATE_CURRENT replaces the extras on an existing matching
	                // PendingIntent, so each tick reuses it instead of adding another.
	                PendingIntent pendingIntent = PendingIntent.getActivity(VideoToAudioService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	                Notification mNotification;
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                    expandedView.setOnClickPendingIntent ( R.id.content, pendingIntent );
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	                        mNotifyBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
	                    }
	                    mNotification = mNotifyBuilder.build();
	                    // contentView is set after build, so the custom layout replaces the
	                    // content the builder produced.
	                    mNotification.contentView = expandedView;
	                } else {
	                    mNotifyBuilder.setContentTitle( getString( R.string.app_name ) )
	                            .setContentText( getString( R.string.app_name ) )
	                            .setContentInfo( getString( R.string.app_name ) )
	                            .setContentIntent( pendingIntent );
	                    mNotification = mNotifyBuilder.build();
	                }
	                // Calling startForeground with the same id on each tick updates one
	                // notification in place and keeps the service in the foreground.
	                startForeground( PLAYBACKSERVICE_STATUS, mNotification);

	            } catch (final NoSuchMethodError e) {
	                e.printStackTrace();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}

			@Override
			public void onFinish() {
				// Reached when the estimate runs out before the conversion ends: the notification
				// switches to a wait message with no percent and stays until onPostExecute removes
				// it.
				try {
	                RemoteViews expandedView = new RemoteViews( getPackageName(), R.layout.notification);
	                expandedView.setTextViewText(R.id.message, getString(R.string.please_wait));
	                expandedView.setTextViewText(R.id.title, "");

	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                    ComponentName serviceComponent = new ComponentName(VideoToAudioService.this, VideoToAudioService.class );
	                    Intent closeAction = new Intent( VideoToAudioService.closeAction );
	                    closeAction.setComponent(serviceComponent);
	                    expandedView.setOnClickPendingIntent ( R.id.close, PendingIntent.getService( VideoToAudioService.this, 0, closeAction, 0));
	                }
	                NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder ( VideoToAudioService.this)
	                        .setSmallIcon( R.drawable.ic_notification )
	                        .setTicker( getString( R.string.app_name ) )
	                        .setAutoCancel( false )
	                        .setOngoing( true );

	                Intent intent = new Intent(VideoToAudioService.this, MainActivityLLPVC.class );
	                // Carries the same extras that getNotificationExtras builds.
	                Bundle bundle = new Bundle();
	                bundle.putBoolean( "is_notification" , true );
	                intent.putExtras( bundle );
	                PendingIntent pendingIntent = PendingIntent.getActivity(VideoToAudioService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	                Notification mNotification;
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                    expandedView.setOnClickPendingIntent(R.id.content, pendingIntent);
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	                        mNotifyBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
	                    }
	                    mNotification = mNotifyBuilder.build();
	                    mNotification.contentView= expandedView;
	                } else {
	                    mNotifyBuilder.setContentTitle(getString(R.string.app_name))
	                            .setContentText(getString(R.string.app_name))
	                            .setContentInfo(getString(R.string.app_name))
	                            .setContentIntent(pendingIntent);
	                    mNotification = mNotifyBuilder.build();
	                }
	                startForeground( PLAYBACKSERVICE_STATUS, mNotification);
	            } catch (final NoSuchMethodError e) {
	                e.printStackTrace();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}
		};
		timer.start();
	}

	private Bundle getNotificationExtras(){
        Bundle b = new Bundle();
        b.putBoolean("is_notification", true);
        return b;
    }

	
	/**
	 * Runs convert on a pool thread and handles the outcome on the main thread, reading its inputs
	 * from the service's fields.
	 */
	final class ConvertTask extends AsyncTask<Object, Object, Object> {

		int duration;

		public ConvertTask( int duration ) {
			this.duration = duration;
		}

		@Override
		protected Object doInBackground( Object... params ) {
			return convert();
		}

		@Override
		protected void onPostExecute( Object result ) {
			super.onPostExecute( result );
			// Guards against acting on a task that was cancelled.
			if ( this.isCancelled() )
				return;

			timer.cancel();
			// A failed conversion shows a retry message; only a finished one is scanned and shown.
			if ( failed ) {
				Toast.makeText( getApplicationContext(), getString( R.string.try_again ), Toast.LENGTH_LONG ).show();
			} else {
				// On success, the output file is scanned and ShowDialogueAudio opens with its
				// path; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
				// context.
				scanMedia( getApplicationContext(), new File( outputFile ) );
				Intent resultIntent = new Intent( getApplicationContext(), ShowDialogueAudio.class );
				resultIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				resultIntent.putExtra( "file_path", outputFile );
				startActivity( resultIntent );
			}
			// Removes the notification, stops the service for this start id, clears the
			// v2a_converting flag that convert set, and closes ExtractAudio.
			stopForeground( true );
            stopSelf(startId);
            SharedPreferences sharedPreferences = getSharedPreferences( "all_media_converter_rating", MODE_PRIVATE );
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean( "v2a_converting" , false );
            editor.commit();
			ExtractAudio.closeActivity();
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate( Object... values ) {

		}

		/**
		 * Runs on the worker thread. Each format branch calls the native command only when its
		 * paths and option are non-null, and result starts at 0, so a skipped call or a format
		 * with no case counts as success.
		 */
		private String convert() {
			processing = true;
			SharedPreferences sharedPreferences = getSharedPreferences( "all_media_converter_rating", MODE_PRIVATE );
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Marks the conversion as running in shared preferences; onPostExecute and the close
            // action set it back to false.
            editor.putBoolean( "v2a_converting" , true );
            editor.commit();
			int result = 0;
			if ( converter != null )
				converter = null;
			converter = new VideoToMp3();
			try {
			    // A switch on a null format throws NullPointerException, which the catch below
			    // records as failed.
			    switch ( format ) {
                    case "wav":
                        String wavCommand[] = { "ffmpeg", "-i", inputPath, outputFile };
                        if ( ( inputPath != null ) && ( outputFile != null )
								&& ( vbrQuality != null ) )
						    result = converter.myCommand_( wavCommand, wavCommand.length );
                        break;
                    case "mp3":
                        // qualityMode "vbr" selects a variable quality with -aq, and any other
                        // mode selects a fixed bitrate with -ab. For example, vbr "4" gives ffmpeg
                        // -i input -acodec libmp3lame -aq 4 output.
                        if (qualityMode.equals("vbr")) {
							String command[] = { "ffmpeg", "-i", inputPath, "-acodec", "libmp3lame", "-aq", vbrQuality, outputFile };
							if ( ( inputPath != null ) && ( outputFile != null )
                                    && ( vbrQuality != null ) )
								result = converter.myCommand_( command, command.length );
						} else {
							// -strict -2 lets ffmpeg use encoders it marks as experimental.
							String command[] = { "ffmpeg", "-i", inputPath, "-strict", "-2", "-ab", audioBitrate, "-acodec", "libmp3lame", outputFile };
							if ( ( inputPath != null ) && ( outputFile != null )
									&& ( audioBitrate != null ) )
								result = converter.myCommand_( command, command.length );
						}
                        break;
                    case "wma":
                        if (qualityMode.equals("vbr")) {
                            String command[] = { "ffmpeg", "-i", inputPath, "-aq", vbrQuality, outputFile };
                            if ( ( inputPath != null ) && ( outputFile != null )
                                    && ( vbrQuality != null ) )
                                result = converter.myCommand_( command, command.length );
                        } else {
                            String command[] = { "ffmpeg", "-i", inputPath, "-strict", "-2", "-ab", audioBitrate, outputFile };
                            if ( ( inputPath != null ) && ( outputFile != null )
                                    && ( audioBitrate != null ) )
                                result = converter.myCommand_( command, command.length );
                        }
                        break;
                    case "ac3":
                        if (qualityMode.equals("vbr")) {
                            String command[] = { "ffmpeg", "-i", inputPath, "-aq", vbrQuality, outputFile };
                            if ( ( inputPath != null ) && ( outputFile != null )
                                    && ( vbrQuality != null ) )
                                result = converter.myCommand_( command, command.length );
                        } else {
                            String command[] = { "ffmpeg", "-i", inputPath, "-strict", "-2", "-ab", audioBitrate, outputFile };
                            if ( ( inputPath != null ) && ( outputFile != null )
                                    && ( audioBitrate != null ) )
                                result = converter.myCommand_( command, command.length );
                        }
                        break;
                    case "flac":
                        String flacCommand[] = { "ffmpeg", "-i", inputPath, outputFile };
                        if ( ( inputPath != null ) && ( outputFile != null )
                                && ( vbrQuality != null ) )
                            result = converter.myCommand_( flacCommand, flacCommand.length );
                        break;
                    case "aac":
                        // Encodes the audio stream to AAC and drops video with -vn (a copy would
                        // fail for any input whose audio is not AAC already, e.g. an mp3).
                        String aacCommand[] = { "ffmpeg", "-i", inputPath, "-vn", "-acodec", "aac", outputFile };
                        if ( ( inputPath != null ) && ( outputFile != null ) )
                            result = converter.myCommand_( aacCommand, aacCommand.length );
                        break;
                }

				// A return of 0 from myCommand_ means success, and any other value sets failed.
				if ( result == 0 )
					failed = false;
				else
					failed = true;
				

			} catch ( Exception e ) {
				// Any exception, including one from a null qualityMode in the vbr check, marks the
				// run failed and still reaches the processing reset below.
				failed = true;
			}
			// A task replaced by a newer start leaves the flag to that one.
			if ( task == this || task == null )
				processing = false;
			return null;
		}

	}// ConvertTask

    /**
     * The action string shared by the notification's close button and onStartCommand; both compare
     * against this one value.
     */
    private static String closeAction = "videoplayerclose";
}
