/*
 * Plays a GIF from a raw resource by decoding it into a Movie and redrawing the view continuously,
 * picking each frame from how long the view has been drawing.
 */
package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gif动画显示
 */
public class MyGifView extends View {
	private Movie movie;
	/**
	 * Uptime of the first onDraw; zero means not started, and setGif does not reset it, so a
	 * replaced GIF keeps the original timeline.
	 */
	private long movieStart;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGif(int res) {
		InputStream is = getResources().openRawResource(res);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		if (movie != null) {
			int duraction = movie.duration();
			// Elapsed time wraps at the movie length so playback loops: with a 1000 ms GIF and
			// 2350 ms since the first draw, the frame time is 350; a zero duration is pinned to 0
			// to avoid dividing by zero.
			int relTime = duraction == 0 ? 0 : (int) ((now - movieStart) % duraction);
			movie.setTime(relTime);
			movie.draw(canvas, 0, 0);
			// Requests another draw at once, which keeps the animation running only while a movie
			// is set.
			invalidate();
		}
		super.onDraw(canvas);
	}
}
