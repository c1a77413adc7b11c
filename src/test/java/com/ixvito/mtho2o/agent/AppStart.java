/*
 * Draws one screen to target/start.png: the launcher, or, when -Dlogin=user:password is given, the
 * MainActivity it opens after logging in. DDService is bound by hand the same way
 * AgentAppTest.login does it. NATIVE graphics mode makes draw produce real pixels.
 */
package com.ixvito.mtho2o.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import com.ixvito.mtho2o.agent.activity.LoginActivity;
import com.ixvito.mtho2o.agent.activity.MainActivity;
import com.ixvito.mtho2o.agent.service.dd.DDService;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: the launcher, and with -Dlogin=user:password the main
 * screen it opens after logging in against the running server. The screen shown goes to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity shown = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String login = System.getProperty("login");
		// The value is split at ":", so a password containing ":" is cut there, and a value
		// without ":" throws ArrayIndexOutOfBoundsException.
		if (login != null) {
			((EditText) shown.findViewById(R.id.et_username)).setText(login.split(":")[0]);
			((EditText) shown.findViewById(R.id.et_password)).setText(login.split(":")[1]);
			shown.findViewById(R.id.btn_login).performClick();
			LoginActivity launcher = (LoginActivity) shown;
			// serverUrl is not set here, unlike in AgentAppTest, so login goes to the address
			// ServiceUsages already holds; waitFor fails after about 10 s without an answer.
			Intent next = AgentAppTest.waitFor(() -> shadowOf(launcher).getNextStartedActivity());
			DDService service = Robolectric.buildService(DDService.class).create().get();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(shown, DDService.class), service.onBind(null));
			shown = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		}
		View root = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist; PNG is lossless, so the quality argument 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
