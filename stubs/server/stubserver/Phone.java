// The phone for the README's start command: runs the app in Robolectric against the replacement server,
// launches main, lets it load, prints the texts on the screen and saves a screenshot (target/screen.png).
// It is started by name (mvn test -Dtest=Phone) and is not part of the test run.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.ralrotra.client703021.R;
import cn.ralrotra.client703021.main;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			Activity m = Robolectric.buildActivity(main.class).setup().get();
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end && m.findViewById(R.id.catall).getVisibility() != View.VISIBLE) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			for (int i = 0; i < 40; i++) { // the icons and the notice
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			View screen = m.getWindow().getDecorView();
			System.out.println("--- screen of " + m.getClass().getSimpleName() + " ---");
			print(screen);
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("--- screenshot: target/screen.png ---");
		} finally {
			StubServer.stop();
		}
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
