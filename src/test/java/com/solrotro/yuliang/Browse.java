package com.solrotro.yuliang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the browsing tests: the app as started (with the prefs Welcome/Intro write), the screens it opens. */
class Browse {

	static Activity main() throws Exception {
		StandIn.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("isfirst", "1")
				.putString("firstFeilei", "1").putString("wifi", "true").putString("deletepackage", "false").commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The next screen the app started. */
	static Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		StandIn.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Glide has put the picture from the stand-in in (fading in from the placeholder unless it was in memory). */
	static boolean loaded(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		return d instanceof GlideDrawable || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideDrawable;
	}
}
