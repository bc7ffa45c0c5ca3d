/*
 * Camera screen that photographs a card and sends its number and password areas to a server for
 * recognition. onCreate parses the scan layout from the JSON in TxPaySdk.cardFeature into a
 * PageLayout and static area sizes. onResume builds a CameraManager and opens the camera once the
 * preview surface exists. getBitmap takes the picture, PictureTakenCallback saves and crops it
 * through saveCardImage and loadCardBitmap, and startRecognition runs RecognizeRunnable on a new
 * thread whose result goes to RecognizeResultHandler. The static sizes and rects are shared with
 * that callback and with the overlay view, which writes the rects while drawing.
 */
package com.peldenix.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.peldenix.base.BackBlockingDialog;
import com.peldenix.base.PageLayout;
import com.peldenix.base.TxBaseActivity;
import com.peldenix.base.TxPaySdk;
import com.peldenix.txipay.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像过程activity
 */
public class TxCameraActivity extends TxBaseActivity implements SurfaceHolder.Callback {
	private static final String TAG = TxCameraActivity.class.getSimpleName();
	static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/txipay/";
	/**
	 * Pixel sizes of the two scan areas, set in onCreate from the JSON fractions; they size the
	 * crops and the scaled images 1 and 2.
	 */
	public static int cardOneWidth = 0;
	public static int cardOneHeight = 0;
	public static int cardTwoWidth = 0;
	public static int cardTwoHeight = 0;
	/**
	 * Text rects of the two areas, written by TxCameraSurfaceView.onDraw; each stays null until a
	 * hint is drawn for its area.
	 */
	public static Rect cardOneRect = null;
	public static Rect cardTwoRect = null;
	/**
	 * Open mode, switched to "B" by openCamera after a RuntimeException; being static, the switch
	 * lasts for later activity instances.
	 */
	static String cameraMode = "A";
	
	/**
	 * Last decoded photo; PictureTakenCallback writes it and recycles it after saving.
	 */
	Bitmap pictureBitmap = null;
	private Camera camera = null;

	protected BackBlockingDialog dialog = null;
	/**
	 * Fraction of each area's width trimmed from the left of its crop: ax for the first area, and
	 * the px key loaded last for the second.
	 */
	double offsetX1 = 0 ,offsetX2 =0 ;

	private PageLayout scanLayout;
	/**
	 * True while the preview surface exists; onResume opens the camera directly when it is set,
	 * and otherwise waits for surfaceCreated.
	 */
	private boolean surfaceReady;
	private CaptureHandler previewHandler;
	private CameraManager cameraManager;
	private TxCameraSurfaceView previewView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.txipay_capture);
		
		// 是否首次打开摄像预览(避免surfaceCreated()的重复调用)
		surfaceReady = false;

		int areaCount, layoutMode;
		int width, height;
		int cardWidth, cardHeight;
		int type, offset;
		String hint;
		
		String offsetX = null;
		String offsetY = null;
		
		try {

			// All layout values are parsed from the JSON string held in TxPaySdk.cardFeature; any
			// missing key skips the rest of the setup and shows the dialog instead.
			JSONObject jsonObject = new JSONObject(TxPaySdk.cardFeature);
			// 本次共扫描几个识别区域
			areaCount = jsonObject.getInt("fn");
			layoutMode = jsonObject.getInt("fc");

			// 宽度
			width = TxPaySdk.screenWidth > TxPaySdk.screenHeight ? TxPaySdk.screenWidth : TxPaySdk.screenHeight;
			// 高度
			height = TxPaySdk.screenWidth < TxPaySdk.screenHeight ? TxPaySdk.screenWidth : TxPaySdk.screenHeight;

			// Fractions scale the long side (width) or the short side (height): on a 1920x1080
			// screen, fs 0.05 gives an offset of 96 px.
			offset = (int) (width * jsonObject.getDouble("fs"));

			// 初始宽
			cardWidth = (int) (width * jsonObject.getDouble("al"));
			// 初始高
			cardHeight = (int) (height * jsonObject.getDouble("ah"));
			// 扫描方式
			type = jsonObject.getInt("as");
			// 提示文字
			hint = jsonObject.getString("an");

			scanLayout = new PageLayout(areaCount, layoutMode);

			offsetX = jsonObject.getDouble("ax") + "";
			offsetY = jsonObject.getDouble("ay") + "";
			
			cardOneWidth = cardWidth;
			cardOneHeight = cardHeight;
			
			offsetX1 = jsonObject.getDouble("ax");

			// Each pass hands the current area to addItem and then loads the "p"+i keys for the
			// next pass, so the last area needs no p keys; "pl0".."ph0" describe the second area.
			for (int i = 0; i < areaCount; i++) {

				float[] areaOffsets = new float[2];
				areaOffsets[0] = new Float(offsetX);
				areaOffsets[1] = new Float(offsetY);

				scanLayout.addItem(cardWidth, cardHeight, width, offset, type, areaOffsets, hint);
				// 判断是否为扫描最后一张图片
				if (i != areaCount - 1) {
					// 宽度
					cardWidth = (int) (width * jsonObject.getDouble("pl" + i));
					// 高度
					cardHeight = (int) (height * jsonObject.getDouble("ph" + i));
					// 扫描方式
					type = jsonObject.getInt("ps" + i);
					// 提示文字
					hint = jsonObject.getString("pn" + i);

					offsetX = jsonObject.getDouble("px" + i) + "";
					offsetY = jsonObject.getDouble("py" + i) + "";

					// With more than two areas these keep the sizes of the last area loaded.
					cardTwoWidth = cardWidth;
					cardTwoHeight = cardHeight;
					
					offsetX2 = jsonObject.getDouble("px" + i);
				}
			}
		} catch (JSONException e) {
			TxPaySdk.showMessageDialog(this, "请先连接网络", "finish");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Quit before closeDriver, so decoding stops before the camera is closed.
		if ( previewHandler != null ) {
			previewHandler.quitSynchronously();// 停止解码线程
			previewHandler = null;
		}
		cameraManager.closeDriver();
		// Without a created surface the callback added in onResume is still registered, so it is
		// removed; otherwise surfaceDestroyed resets the flag.
		if (!surfaceReady) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A new manager on every resume, so the one closed in onPause is not reused.
		cameraManager = new CameraManager(getApplication());
		// A retry calls onResume without onPause, so an active capture handler is quit here.
		if (previewHandler != null) {
			previewHandler.quitSynchronously();
		}
		previewHandler = null;

		previewView = (TxCameraSurfaceView) findViewById(R.id.viewfinder_view);
		previewView.setCameraHelper(cameraManager);
		// The parsed areas drive both the camera manager and the overlay, which reads its rects
		// from the same manager.
		cameraManager.setSettings(scanLayout);

		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();

		// Resumes after the surface exists, including the retry from the result dialog, open the
		// camera at once.
		if (surfaceReady) {
			// 第1次不走本段，surfaceCreated中调用
			openCamera(surfaceHolder);
		} else {
			// Push-buffer type is needed for camera preview on older platform versions; newer ones
			// ignore it.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged; openCamera still receives it.
		if (holder == null) {
			TxPaySdk.logDebug(TAG, "surfaceCreated()surface为空!");
		}
		// The flag stops a second open if the callback fires again while the surface lives.
		if (!surfaceReady) {
			surfaceReady = true;
			openCamera(holder);// 加载完成才打开摄像头
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	private void openCamera(SurfaceHolder surfaceHolder) {
		// Releases the camera of a previous open before the manager opens a new one.
		if (camera != null) {
			camera.release();
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Created once per open cycle; onPause and onResume null it, so each reopen gets a
			// fresh handler.
			if (previewHandler == null) {
				previewHandler = new CaptureHandler(this, cameraManager);
			}
		} catch (IOException exception) {
			TxPaySdk.logDebug(TAG, "" + exception);
			TxPaySdk.showToast(this, getString(R.string.txipay_tips_cameraerror));
		} catch (RuntimeException exception) {
			// Mode "B" opens once more without the desired parameters; a failure in "B" ends there.
			if (TxCameraActivity.cameraMode.equals("B")) {
				TxPaySdk.showToast(this, getString(R.string.txipay_tips_cameraerror));
			} else {
				TxCameraActivity.cameraMode = "B";
				openCamera(surfaceHolder);
			}
		}
		// camera becomes whatever the manager holds after the attempt; getBitmap refuses to shoot
		// while it is null.
		camera = cameraManager.getCamera();
	}

	/**
	 * Decodes a file from the app's card folder; BitmapFactory returns null when the file is
	 * missing or cannot be decoded.
	 */
	public final Bitmap loadCardBitmap(String name) {
		// 图片文件路径
		String filePath = getFilesDir() + "/card/";
		String fileName = filePath + name;
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			bitmap = BitmapFactory.decodeFile(fileName);
		} catch (Exception e) {
			TxPaySdk.showMessageDialog(this, "无法访问存储卡，请确认存储卡没被占用！", "finish");
			e.printStackTrace();
		}
		return bitmap;
	}
	
	Camera.ShutterCallback shutterCallback = new ShutterListener(this);
	
	Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
	
	public final void clearPreviewBitmap() {
		previewView.clearPreviewBitmap();
	}
	
	/**
	 * 照片编号：0:初始拍照,1:结果1 ; 2:结果2
	 */
	public final void saveCardImage(Bitmap bitmap, int number) {
		File file = getFilesDir();
		if (!file.exists()) {
			file.mkdir();
		}
		String cardDir = file + "/card/";
		File cardFile = new File(cardDir);
		if (!cardFile.exists()) {
			cardFile.mkdir();
		}
		
		// The name is the millisecond clock plus ".jpg", stored in TxPaySdk.cardImageNames[number]
		// so the reload, the upload and the cleanup loop find the file.
		long currentTime = System.currentTimeMillis();
		TxPaySdk.cardImageNames[number] = currentTime + ".jpg";
		String cardPath = cardDir + TxPaySdk.cardImageNames[number];
		FileOutputStream fos;
		BufferedOutputStream bos;
		try {
			fos = new FileOutputStream(cardPath);
			bos = new BufferedOutputStream(fos);

			// Image 0 is scaled to the screen's long side by short side, and images 1 and 2 to
			// their area's size: number 1 with cardOneWidth 960 and cardOneHeight 162 gives a
			// 960x162 JPEG.
			int w = TxPaySdk.screenWidth > TxPaySdk.screenHeight ? TxPaySdk.screenWidth : TxPaySdk.screenHeight;
			int h = TxPaySdk.screenWidth < TxPaySdk.screenHeight ? TxPaySdk.screenWidth : TxPaySdk.screenHeight;
			w = ( number == 1 ) ?cardOneWidth:( number == 2 )?cardTwoWidth:w;
			h = ( number == 1 ) ?cardOneHeight:( number == 2 )?cardTwoHeight:h;
			Bitmap saveBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);

			// Quality 100 gives the least JPEG loss for the images that are uploaded.
			saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			TxPaySdk.showMessageDialog(this, "无法访问存储卡，请确认存储卡没被占用！", "finish");
			e.printStackTrace();
		}
	}
	
	public final void clearResults() {
		previewView.clearResults();
	}
	
	protected final void startRecognition() {
		// 显示"正在识别"
		TxPaySdk.dismissLoading();
		TxPaySdk.showLoading(this, null);
		//启动线程进行提交到服务端进行验证
		Thread getServerVerifyThread = new Thread(new RecognizeRunnable(this));
		getServerVerifyThread.start();
	}

	/**
	 * Built during activity construction on the main thread, so its messages are handled on that
	 * thread.
	 */
	Handler resultHandler = new RecognizeResultHandler(this);
	
	/**
	 * Click target taking a View: it shows the loading text, stops the preview and takes a picture
	 * whose JPEG goes to pictureCallback.
	 */
	public void getBitmap(View v) {
		if (camera == null) {
			TxPaySdk.showToast(this, getString(R.string.txipay_tips_cameraerror));
			return;
		}
		// 显示"正在识别"
		TxPaySdk.showLoading(this, "正在识别, 请稍候…");
		camera.getParameters();
		camera.stopPreview();
		// No raw callback is passed; only the shutter and JPEG callbacks are used.
		camera.takePicture(shutterCallback, null, pictureCallback);
	}
}
