/*
 * Plays the video named by the "url" extra in a VideoView, with a seek bar, a play/pause button, a
 * back button and two controller bars that a single tap shows or hides. Setting the URI at the end
 * of onCreate starts preparation. When the video is ready, the prepared listener starts playback
 * and schedules a one-second tick on a background executor. Each tick posts to the main-thread
 * handler, which refreshes the time label and the seek bar. Dragging the bar seeks in proportion
 * to the duration, onResume and onPause report analytics sessions, and onDestroy stops the
 * executor.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.text.MessageFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MediaPlayerActivity extends Activity implements
		GestureDetector.OnGestureListener {
	private VideoView videoView;
	private ImageView imageView;
	private TextView timeTextView;
	private TextView titleTextView;

	private SeekBar videoSeekBar;
	private ImageView videoBack;
	private ImageView playButton;

	private RelativeLayout mediaControllerLayout1;
	private RelativeLayout mediaControllerLayout2;

	/**
	 * Two-thread scheduler that only carries the per-second refresh ticks; views are never touched
	 * from its threads.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it can update views safely.
	 */
	private Handler handler;

	/**
	 * Fed by onTouchEvent; of the gesture callbacks, only onSingleTapUp does anything.
	 */
	private GestureDetector gestureDetector;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.getString(R.string.AnalyticsType).equals("2")){
			MyApplication.mApp.addActivity(this);
		}
		setContentView(R.layout.video);
		// Intent extras must exist and hold "url", or getExtras() and the parse below fail before
		// any view is set up.
		url = getIntent().getExtras().getString("url");
		gestureDetector = new GestureDetector(this);

		scheduledExecutorService = Executors.newScheduledThreadPool(2);
		handler = new Handler();

		videoView = (VideoView) this.findViewById(R.id.videoView);
		imageView = (ImageView) this.findViewById(R.id.image);
		imageView.setImageResource(R.drawable.background);
		timeTextView = (TextView) this.findViewById(R.id.timeText);
		titleTextView = (TextView) this.findViewById(R.id.videoTitle);
		videoSeekBar = (SeekBar) this.findViewById(R.id.videoSeekBar);
		videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The ticker's own setProgress calls arrive with fromUser false, so they never
				// trigger a seek. Example: progress 250 of max 1000 on a 120000 ms video seeks to
				// 30000 ms.
				if (fromUser) {
					videoView
							.seekTo((int) (((double) progress / seekBar.getMax()) * videoView
									.getDuration()));
					seekBar.setProgress(progress);
				}
			}
		});
		videoBack = (ImageView) this.findViewById(R.id.videoBack);
		videoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		playButton = (ImageView) this.findViewById(R.id.playButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is switched to show the action the next tap will take: the play image
				// while paused, the pause image while playing.
				if (videoView.isPlaying()) {
					playButton.setImageResource(R.drawable.video_play);
					videoView.pause();
				} else {
					playButton.setImageResource(R.drawable.video_pause);
					videoView.start();
				}
			}
		});
		mediaControllerLayout1 = (RelativeLayout) this
				.findViewById(R.id.mediaControllerLayout1);
		mediaControllerLayout2 = (RelativeLayout) this
				.findViewById(R.id.mediaControllerLayout2);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The placeholder image stays on screen until preparation ends, and the time label
				// appears only then.
				imageView.setVisibility(View.GONE);
				timeTextView.setVisibility(View.VISIBLE);
				titleTextView.setText("film");
				mp.start();

				// Runs every 1000 ms from first preparation until the screen is destroyed; each
				// onPrepared call adds another repeating task.
				scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								// Ticks while paused do nothing, so the label and bar keep their
								// last values.
								if (videoView.isPlaying()) {
									// Held as a float so progress / total below divides in
									// floating point. Example: 45000 of 180000 ms on a bar with
									// max 100 gives progress 25.
									float progress = videoView
											.getCurrentPosition();
									int total = videoView.getDuration();
									// Shows text such as "00:00:45 / 00:03:00".
									timeTextView.setText(getTimeFormatValue((int)progress)
											+ " / " + getTimeFormatValue(total));
									videoSeekBar
											.setProgress((int) ((progress / total) * videoSeekBar
													.getMax()));
								}
							}
						});
					}
				}, 1000, 1000, TimeUnit.MILLISECONDS);

			}
		});

		// Both listeners must be set before this call, because preparation starts here and ends in
		// onPrepared.
		videoView.setVideoURI(Uri.parse(url));
	}

	protected void onResume() {
		super.onResume();

		// The AnalyticsType string resource picks the analytics library: "1" uses NdAnalytics
		// sessions, "2" uses MobileProbe.
		if (this.getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStartSession(this);
		} else if (this.getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		if (this.getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStopSession(this);
		} else if (this.getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the repeating ticks so no new refreshes are queued. Runnables already posted to
		// the handler can still run.
		scheduledExecutorService.shutdownNow();
	}

	/**
	 * Takes milliseconds and formats them as hours:minutes:seconds with at least two digits each.
	 * Hours do not wrap at 24. Example: 3725000 ms gives 3725 s, which is 1 h, 62 % 60 = 2 min and
	 * 3725 % 60 = 5 s, shown as "01:02:05".
	 */
	private static String getTimeFormatValue(long time) {
		return MessageFormat.format(
				"{0,number,00}:{1,number,00}:{2,number,00}", time / 1000 / 60
						/ 60, time / 1000 / 60 % 60, time / 1000 % 60);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Both bars always change together, so only the first bar's visibility is read. Any state
		// other than INVISIBLE, including GONE, leads to hiding.
		if (mediaControllerLayout1.getVisibility() == View.INVISIBLE) {
			mediaControllerLayout2.setVisibility(View.VISIBLE);
			mediaControllerLayout1.setVisibility(View.VISIBLE);
		} else {
			mediaControllerLayout1.setVisibility(View.INVISIBLE);
			mediaControllerLayout2.setVisibility(View.INVISIBLE);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity receives only the touches that no child view consumed, and it hands each of
		// them to the gesture detector.
		return gestureDetector.onTouchEvent(event);
	}

}
