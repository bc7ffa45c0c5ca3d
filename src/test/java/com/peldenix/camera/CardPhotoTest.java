package com.peldenix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.peldenix.PayAppTest;
import com.peldenix.base.TxPaySdk;
import com.peldenix.cardpay.TxCardPay;
import com.peldenix.txipay.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Card photo recognition: the device's camera is Robolectric's, its shot a JPEG the host makes.
 * The display is held sideways, as the manifest asks for the camera screen.
 */
@Config(qualifiers = "land", shadows = CardPhotoTest.DeviceCamera.class)
public class CardPhotoTest extends PayAppTest {

	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {

		/**
		 * Static because the app opens the camera through a static call; reset after each test.
		 */
		static boolean busy;

		/** As a phone's camera: it may be held by another app, takes pictures larger than its preview and refuses sizes it lacks. */
		@Implementation
		protected static Camera open() {
			if (busy)
				throw new RuntimeException("Fail to connect to camera service");
			// With no camera info added this gives null, the case where no camera is available.
			Camera camera = Camera.getNumberOfCameras() > 0 ? Camera.open(0) : null;
			if (camera != null)
				camera.getParameters().set("picture-size-values", "1280x960,1024x768");
			return camera;
		}

		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			if (!parameters.getSupportedPictureSizes().contains(parameters.getPictureSize()))
				throw new RuntimeException("setParameters failed");
			super.setParameters(parameters);
		}

		@Implementation
		protected void startPreview() {
			// The latest camera to start a preview, so a test can tell a reopened camera from the
			// first.
			device = this;
			super.startPreview();
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// 800x480 shot: the top 240 rows are white, the rest stays zero and comes out black in
			// the JPEG.
			Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
			int[] white = new int[800 * 240];
			Arrays.fill(white, Color.WHITE);
			shot.setPixels(white, 0, 800, 0, 0, 800, 240);
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The app must pass a shutter callback; a null one throws here.
			shutter.onShutter();
			// The raw callback is never called and the camera argument is null.
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * Set by startPreview; Robolectric creates the shadow instances, so the test reads them from
	 * here.
	 */
	private static DeviceCamera device;
	private TxCardPay cardPay;

	/** The server's recognition finds nothing again for the next test. */
	@After
	public void forgetRecognition() {
		// An empty recognition makes the next shot count as blurry unless a test sets text.
		server.setRecognizedText("", "");
		DeviceCamera.busy = false;
	}

	private View cardScreen() {
		return cardPay.getWindow().getDecorView();
	}

	private void openCardPay(String orderId) {
		// Registers camera 0 so getNumberOfCameras is above 0 and open finds a camera.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		startOrder(orderId, 10, 1000);
		cardPay = next(TxCardPay.class);
	}

	/** Opens the camera screen for the first card type; the system then creates its surface. */
	private TxCameraActivity openCamera(String orderId) {
		openCardPay(orderId);
		click(cardScreen(), "骏网一卡通");
		click(cardScreen(), "拍照识别");
		return createSurface(next(TxCameraActivity.class));
	}

	/** The system creates the preview surface. */
	private static TxCameraActivity createSurface(TxCameraActivity camera) {
		SurfaceView surface = camera.findViewById(R.id.preview_view);
		// Copied to an array first, since a callback may add or remove callbacks while it runs.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0]))
			c.surfaceCreated(surface.getHolder());
		return camera;
	}

	/** The system draws the viewfinder; returns the canvas it drew on. */
	private static Canvas drawFrame(TxCameraActivity camera) {
		View finder = camera.findViewById(R.id.viewfinder_view);
		// The viewfinder must be laid out: a bitmap of width or height 0 throws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888));
		finder.draw(canvas);
		return canvas;
	}

	/** Takes the picture and waits for the recognition dialog; returns the number of images uploaded. */
	private static int shoot(TxCameraActivity camera, String dialogPart) {
		// The server's actions build up through the test, so only the uploads of this shot are
		// counted.
		int before = Collections.frequency(server.actions(), "/mch/api/getImage");
		drawFrame(camera);
		click(camera.getWindow().getDecorView(), "拍照");
		awaitDialog(dialogPart);
		return Collections.frequency(server.actions(), "/mch/api/getImage") - before;
	}

	@Test
	public void photoFillsCardNumberAndPassword() throws Exception {
		server.setRecognizedText("1234567890123456", "6543210987654321");
		TxCameraActivity camera = openCamera("K1");
		// Two uploads: one for the number area and one for the password area.
		assertEquals(2, shoot(camera, "识别完成"));
		assertFalse(Rect.intersects(TxCameraActivity.cardOneRect, TxCameraActivity.cardTwoRect));
		assertEquals(TxCameraActivity.cardOneRect.top, TxCameraActivity.cardTwoRect.top);
		// The manifest holds the camera screen sideways; both areas, from the first one's left to
		// the second one's right, then lie within the screen.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, camera.getPackageManager().getActivityInfo(camera.getComponentName(), 0).screenOrientation);
		assertTrue(TxCameraActivity.cardOneRect.left >= 0);
		assertTrue(TxCameraActivity.cardTwoRect.left + TxCameraActivity.cardTwoWidth <= camera.getResources().getDisplayMetrics().widthPixels);
		assertEquals("卡号：1234567890123456\n密码：6543210987654321|识别完成|再拍一次", dialogText());
		// No image of the card is left in the app's files once recognition is done.
		assertEquals(0, new File(camera.getFilesDir(), "card").list().length);

		clickDialog("识别完成");
		assertTrue(camera.isFinishing());
		IntentForResult request = shadowOf(cardPay).getNextStartedActivityForResult();
		shadowOf(cardPay).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// The result goes back to the card screen, which fills both fields.
		assertTrue(screen(cardPay), screen(cardPay).contains("|1234567890123456|6543210987654321|"));
	}

	@Test
	public void blurryPhotoOffersAnotherShotWithRestartedPreview() {
		TxCameraActivity camera = openCamera("K2");
		DeviceCamera first = device;
		// One upload only: the first area's recognition came back empty, so the second area is not
		// sent.
		assertEquals(1, shoot(camera, "图片照得太模糊了，再来一次？"));

		clickDialog("再来一次");
		// Another shot releases the first camera and starts a new preview on another one.
		assertTrue(first.isReleased());
		assertTrue(device != first && device.isPreviewing());
		// The first preview's handler has quit: a late focus result of the old camera asks for no more.
		first.invokeAutoFocusCallback(true, null);
		// 1500 ms is the focus delay; the old camera must ask nothing in that time.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertFalse(first.hasRequestedAutoFocus());
		server.setRecognizedText("1111222233334444", "5555");
		shoot(camera, "识别完成");
		assertEquals("卡号：1111222233334444\n密码：5555|识别完成|再拍一次", dialogText());
	}

	@Test
	public void cameraOpensOnSurfaceAndShowsLabelledAreas() {
		TxCameraActivity camera = openCamera("K3");
		assertTrue(device.isPreviewing());
		assertTrue(device.getPreviewDisplay() == ((SurfaceView) camera.findViewById(R.id.preview_view)).getHolder());
		assertTrue(device.hasRequestedAutoFocus());
		assertEquals("A", TxCameraActivity.cameraMode); // it took the app's parameters
		// Without earlier results only the two area labels are drawn.
		camera.clearResults();
		Canvas canvas = drawFrame(camera);
		assertEquals(2, shadowOf(canvas).getTextHistoryCount());
		assertEquals("卡号", shadowOf(canvas).getDrawnTextEvent(0).text);
		assertEquals("密码", shadowOf(canvas).getDrawnTextEvent(1).text);

		// A focus result asks for the next focus 1.5 s later while previewing.
		device.invokeAutoFocusCallback(true, null);
		// The next focus is not asked for at once, only after the delay.
		assertFalse(device.hasRequestedAutoFocus());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(device.hasRequestedAutoFocus());
	}

	@Test
	public void cameraNeedsCardTypeAndDevice() {
		openCardPay("K4");
		click(cardScreen(), "拍照识别");
		awaitDialog("请先选择卡类型！");
		// Without a card type no screen opens.
		assertNull(shadowOf(app).getNextStartedActivity());

		ShadowCamera.clearCameraInfo();
		click(cardScreen(), "骏网一卡通");
		click(cardScreen(), "拍照识别");
		// With no camera the screen still opens; creating its surface shows the toast.
		TxCameraActivity none = createSurface(next(TxCameraActivity.class));
		assertEquals("无法打开摄像头，请检查摄像头是否可用", texts(ShadowToast.getLatestToast().getView()));
		int shown = ShadowToast.shownToastCount();
		click(none.getWindow().getDecorView(), "拍照");
		// Shooting without a camera shows one more toast and does not throw.
		assertEquals(shown + 1, ShadowToast.shownToastCount());

		// The camera is held by another app.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Open now throws, as when another app holds the camera; the same toast must follow.
		DeviceCamera.busy = true;
		click(cardScreen(), "拍照识别");
		createSurface(next(TxCameraActivity.class));
		assertEquals(shown + 2, ShadowToast.shownToastCount());
		assertEquals("无法打开摄像头，请检查摄像头是否可用", texts(ShadowToast.getLatestToast().getView()));
	}

	@Test
	public void stackedAreasAreCroppedEachFromItsOwnPlace() throws Exception {
		server.setRecognizedText("1234567890123456", "6543210987654321");
		openCardPay("K5");
		// The card type's password area lies below its number area.
		ContentValues card = (ContentValues) TxPaySdk.pendingList.get(0);
		// Changed in the pending list before the card type is picked.
		card.put("feature", new JSONObject(card.getAsString("feature")).put("fc", 2).toString());
		click(cardScreen(), "骏网一卡通");
		click(cardScreen(), "拍照识别");
		shoot(createSurface(next(TxCameraActivity.class)), "识别完成");
		// The shot is white above its middle and black below, where the password area lies.
		assertTrue(TxCameraActivity.cardTwoRect.top > TxCameraActivity.cardOneRect.bottom);
		// The last upload is the password area; the MIME decoder accepts line breaks in the Base64
		// text.
		byte[] password = Base64.getMimeDecoder().decode(server.lastRequest("/mch/api/getImage").get("image"));
		// Below 64 rather than 0, since JPEG does not keep exact colours.
		assertTrue(Color.red(BitmapFactory.decodeByteArray(password, 0, password.length).getPixel(0, 0)) < 64);
	}

	@Test
	public void unreachableRecognitionEndsInAnotherShotOffer() {
		TxCameraActivity camera = openCamera("K6");
		String url = TxPaySdk.serverImageUrl[TxPaySdk.payMode];
		// Nothing is expected to listen on port 1, so the upload fails without reaching the test
		// server.
		TxPaySdk.serverImageUrl[TxPaySdk.payMode] = "http://127.0.0.1:1/mch/api/getImage";
		try {
			assertEquals(0, shoot(camera, "图片识别失败，重试！"));
			assertEquals("图片识别失败，重试！|不拍了|再来一次", dialogText());
		} finally {
			// serverImageUrl is static and shared by every test, so it is restored in finally.
			TxPaySdk.serverImageUrl[TxPaySdk.payMode] = url;
		}
	}
}
