// The start: Robolectric hosts the app as a merchant app starts it. The stand-in pay server runs on
// loopback, a signed order Intent starts TxEntrance in the merchant's task, and the texts on screen
// are printed and a screenshot written to target/txipay-start.png.
// Run: mvn -q test -Dtest=MerchantStart -Dsurefire.failIfNoSpecifiedTests=false
package merchant;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldenix.txipay.TxEntrance;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import paygate.PayServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MerchantStart {

	@Test
	public void start() throws Exception {
		PayServer server = new PayServer();
		server.start("");
		System.setProperty("txipay.server", server.url());
		server.addMerchant(Merchant.MCH_ID, Merchant.APP_ID, Merchant.MCH_KEY, Merchant.APP_KEY, "100,10,11,12,13");
		Merchant.reportTask(RuntimeEnvironment.getApplication());
		TxEntrance entrance = Robolectric.buildActivity(TxEntrance.class,
				Merchant.order(RuntimeEnvironment.getApplication(), "M" + System.currentTimeMillis(), "金币", 2, 300, 0, "首充礼包", 0)).setup().get();
		View screen = entrance.getWindow().getDecorView();
		for (int i = 0; i < 500 && entrance.findViewById(com.peldenix.txipay.R.id.layoutSelectPaytype) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/txipay-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/txipay-start.png");
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
