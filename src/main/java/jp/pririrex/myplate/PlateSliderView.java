/*
 * Lays out image tiles in a horizontal row that the user can drag and fling, and shows one tile
 * enlarged when it is tapped. setState takes the view size, derives all geometry from it, shows a
 * progress dialog and, 500 ms later, starts loadPlate on a background thread. That thread decodes
 * the user files named in plateArray, appends the preset drawables, then enables drawing and
 * touch. onTouchEvent and the fling TimerTask share the scroll offset `position`, `logX`,
 * `positionDiff` and `mainTimer` across the UI and timer threads, and each redraw is posted
 * through `handler`.
 */
package jp.pririrex.myplate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * プレートを横に並べて表示するスライダービュー
 */
public class PlateSliderView extends View {
	private int FPS = 60;

	// 横に何枚表示させるか
	private int wheelNum = 7;

	// 全体を左右に動かした距離
	private float position = 20;
	// 表示するプレートの一覧
	private ArrayList<PlateRect> plateRectArray;

	// メイン処理を行うタイマー
	private Timer mainTimer;
	// メインタイマーのタスク
	private MainTimerTask mainTimerTask;
	// メインタイマーのハンドラ
	private Handler mHandler = new Handler();
	// プレートの幅（半径）
	private float wheelRadius;
	/**
	 * View size passed to setState; the tile radius, the clamp limits and the enlarged square are
	 * all derived from it.
	 */
	private float myWidth, myHeight;
	// タッチ開始時のX座標
	private float startX = 0;
	/**
	 * Touch-down point; MOVE and UP compare it with the current point by Manhattan distance to
	 * tell a tap from a drag.
	 */
	private float touchLogX;
	private float touchLogY;
	// ホイールにユーザーが触ったかどうか
	private boolean isSelectWheel;
	// 選択されたホイールNo
	private int selectWheelNum;
	// スライドの動きを記録
	private float slideX = 0;
	// ドラッグのアクションが開始されたのか
	private boolean drawFlg;
	// 横スクロールの動き
	private float logX = 0;
	/**
	 * Offset at the previous MOVE. positionDiff is previous minus current, so it is positive while
	 * dragging left, and it seeds the fling speed.
	 */
	private float positionLog;
	private float positionDiff;
	// 横スクロールの動き
	private float diffX;
	// 横スクロールの動き
	private float logX2;

	// animationのモード
	public static final int PLATE_MODE_SLIDE = 5;
	/**
	 * In this mode drawAll paints only the selected tile, stretched into upPlateRect, and dragging
	 * is off.
	 */
	public static final int PLATE_MODE_UP = 6;
	private int plateMode;

	// 滑り具合
	private final float FLICTION = 0.90f;

	/**
	 * Overscroll margin: position is clamped to [myWidth - 2*wheelRadius*n - 20, 20]. For example,
	 * width 1000 gives radius 150, and 10 tiles give a lower limit of -3000 + 1000 - 20 = -2020.
	 */
	private static final float LEFTRIGHT_PLAY = 20.0f;
	/**
	 * Each element's toString() is a file name passed to openFileInput. truePlateArray is removed
	 * from at the same index, so the two lists stay aligned.
	 */
	private ArrayList plateArray;
	private ArrayList truePlateArray;
	ProgressDialog dialog;
	/**
	 * False while loadPlate rebuilds the tile list; drawAll then paints only the background.
	 */
	private boolean drawFlg2;
	private PlateActivity activity;

	public PlateSliderView(Context context) {
		super(context);
		// The context must be a PlateActivity, otherwise this cast throws ClassCastException.
		activity = (PlateActivity) context;
		plateMode = PLATE_MODE_SLIDE;

		drawFlg2 = false;

		scrollGuide_prev = BitmapFactory.decodeResource(this.getContext()
				.getResources(), R.drawable.itembase_prev);
		scrollGuide_next = BitmapFactory
				.decodeResource(this.getContext().getResources(),
						R.drawable.itembase_next);

		// Bound to the looper of the constructing thread. The loading thread and the timer task
		// post invalidate() through it because invalidate() must run on the UI thread.
		handler = new Handler();
		res = context.getResources();
	}

	public void setPlateRatio(int plateRatio) {
		this.plateRatio = plateRatio;
	}

	public int getPlateRatio() {
		return plateRatio;
	}

	/**
	 * The background is always painted. In slide mode a tile is skipped unless its centre lies
	 * within one radius beyond either edge: with width 1000 and radius 150, centres from -150 to
	 * 1150 are drawn.
	 */
	public void drawAll(Canvas canvas) {
		canvas.drawColor(Color.rgb(80, 80, 80));
		if (drawFlg2) {
			switch (plateMode) {
			case PLATE_MODE_SLIDE:// スライド

				// 画面内にあるプレートのみ描画
				for (int i = 0; i < plateRectArray.size(); i++) {
					if (plateRectArray.get(i).centerX() > 0 - wheelRadius
							&& plateRectArray.get(i).centerX() < myWidth
									+ wheelRadius) {
						plateRectArray.get(i).draw(canvas);

					}
				}

				break;
			// Uses selectWheelNum as it was set by the last tap.
			case PLATE_MODE_UP:// プレートの中央表示
				canvas.drawBitmap(plateRectArray.get(selectWheelNum)
						.getBitmap(), null, upPlateRect, refPaint);
				break;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawAll(canvas);
	}

	/**
	 * Must be set before setState, because loadPlate reads this list on its thread.
	 */
	public void setPlatreArray(ArrayList plateArray) {
		this.plateArray = plateArray;
	}

	public void setTruePlateArray(ArrayList truePlateArray) {
		this.truePlateArray = truePlateArray;
	}

	/**
	 * プレートのモードを変更する
	 */
	public void setPlatelMode(int plateMode) {
		// Only slide mode accepts drags; otherwise onTouchEvent returns false.
		this.plateMode = plateMode;
		if (this.plateMode == PLATE_MODE_SLIDE) {
			touchable = true;
		} else {
			touchable = false;
		}
		invalidate();
	}

	/**
	 * プレートを読み込む
	 */
	private void loadPlate() {
		// Mutable ARGB_8888 with no density scaling, used only for the preset drawables; user
		// files decode with default options.
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inMutable = true;
		opt.inScaled = false;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				drawFlg2 = false;
				plateRectArray = new ArrayList();

				// 個人プレートを読み込む
				int cnt = 0;
				// A file that fails to open is skipped without a tile. cnt counts only the
				// successes, so plateRectArray stays dense.
				for (int i = 0; i < plateArray.size(); i++) {
					try {
						FileInputStream fin = activity
								.openFileInput(plateArray.get(i).toString());
						Bitmap plateBmp = BitmapFactory.decodeStream(fin);
						fin.close();

						// リストに追加
						plateRectArray.add(new PlateRect());

						// プレートの位置設定
						setRectPosition(0 + wheelRadius + wheelRadius * 2 * i,
								myHeight / 2, wheelRadius,
								plateRectArray.get(cnt));
						plateRectArray.get(cnt).setBitmap(plateBmp);
						plateRectArray.get(cnt).setState();
						// 合成だっからいれとく
						plateRectArray.get(cnt).setIsOriginal(true);
						plateRectArray.get(cnt).setFname(
								plateArray.get(i).toString());

						cnt++;
					} catch (IOException e) {
					}
				}

				// デフォルトプレートを読み込む
				for (int i = 0; i < wheelNum; i++) {
					plateRectArray.add(new PlateRect());
				}
				// With k = i - plateArray.size() running from 0 to 6, the resource name is
				// preset_<plateRatio>_<6-k>. For ratio 5 the presets are preset_5_6 down to
				// preset_5_0.
				for (int i = plateArray.size(); i < plateRectArray.size(); i++) {
					// プレートの位置設定
					setRectPosition(0 + wheelRadius + wheelRadius * 2 * i,
							myHeight / 2, wheelRadius, plateRectArray.get(i));

					// プレートのイメージ読み込み、セット
					int icon_id = getResources().getIdentifier(
							"preset_" + plateRatio + "_"
									+ (6 - (i - plateArray.size())),
							"drawable", activity.getPackageName());
					Bitmap defaultPlateBmp = BitmapFactory.decodeResource(
							activity.getResources(), icon_id, opt);
					plateRectArray.get(i).setIsOriginal(false);
					plateRectArray.get(i).setBitmap(defaultPlateBmp);

					plateRectArray.get(i).setState();
				}

				// 読み込み完了
				dialog.dismiss();
				// ドロー可能に変更

				drawFlg2 = true;

				clickable = true;
				// The tiles were placed at offset 0, so position and logX restart at 0 to keep the
				// next drag consistent with them.
				position = 0;
				logX = 0;
				handler.post(new Runnable() {
					public void run() {
						invalidate();
					}
				});
			}

		});
		thread.start();
	}

	// メンバ定義
	Paint paint, refPaint;
	// タッチを受け付けるかどうか
	private boolean clickable;

	// サイズを設定してプレートの読み込みを開始する
	public void setState(float width, float height) {

		// Blocks touch until loadPlate finishes.
		clickable = false;

		this.myWidth = width;
		this.myHeight = height;

		// ホイールのサイズ
		wheelRadius = myWidth * 0.15f;

		// 選択時プレート表示位置
		upPlateRect = new RectF((myWidth - myHeight) / 2, 0,
				(myWidth + myHeight) / 2, myHeight);

		// スクロールガイドの設定
		scrollGuide_prev_rect = new RectF(0, (myHeight - wheelRadius) / 2,
				wheelRadius / 2, (myHeight + wheelRadius) / 2);
		scrollGuide_next_rect = new RectF(myWidth - wheelRadius,
				(myHeight - wheelRadius) / 2, myWidth,
				(myHeight + wheelRadius) / 2);

		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inMutable = true;
		opt.inScaled = false;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// プレートの読み込み
		dialog = new ProgressDialog(activity);
		dialog.setMessage(res.getString(R.string.wait_a_minute));
		// スピナー形式のプログレス表示
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// プログレスバーのキャンセルをBackキーで行えるようにする
		dialog.setCancelable(true); // falseにするとキャンセル不可
		// プログレス・ダイアログ領域外をタッチしてもキャンセルされないようにする
		dialog.setCanceledOnTouchOutside(false);
		// プログレス・ダイアログの表示
		dialog.show();

		// プレートの読み込みを遅延実行する
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadPlate();
			}
		}, 500);
	}

	/**
	 * Moves the tile horizontally only, keeping its top and bottom and a width of 2*wheelRadius.
	 */
	public void setRectPosition(float centerX, PlateRect plateRect) {
		plateRect.set(centerX - wheelRadius, plateRect.top, centerX
				+ wheelRadius, plateRect.bottom);
	}

	public void setRectPosition(float centerX, float centerY, float radius,
			PlateRect plateRect) {
		plateRect.set(centerX - radius, centerY - radius, centerX + radius,
				centerY + radius);
	}

	public boolean isRectIn(float x, float y, RectF plateRect) {
		// The hit area is the upper three quarters: for top 150 and bottom 450 the limit is 375.
		// The inequalities are strict, so points on an edge miss.
		float offset = (plateRect.bottom * 3 + plateRect.top) / 4;
		if (x > plateRect.left && x < plateRect.right && y > plateRect.top
				&& y < offset) {
			return true;
		} else {
			return false;
		}
	}

	// 左右の移動可能か
	private boolean touchable = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while loading or enlarged lets the events pass through this view.
		if (!clickable) {
			return false;
		}
		if (!touchable) {// タッチ可能かどうか
			return false;
		}

		// A new touch stops any fling, and logX keeps the position it reached, so the drag
		// continues from where the fling stopped.
		// The timer thread may clear the field at any moment, so it is read once.
		Timer timer = mainTimer;
		// A new touch stops any fling, and logX keeps the position the fling reached.
		if (timer != null) {
			timer.cancel();
			mainTimer = null;
			drawFlg = false;
			logX = position;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 選択したプレート番号の設定
			for (int i = 0; i < plateRectArray.size(); i++) {
				// Takes the first tile whose hit area contains the point. If no tile is hit,
				// selectWheelNum keeps its previous value.
				if (isRectIn(event.getX(), event.getY(), plateRectArray.get(i))) {
					selectWheelNum = i;
					plateRectArray.get(selectWheelNum).setTouched(true);
					isSelectWheel = true;
					break;
				}
			}

			// ドラッグしたか判定するため現在地を保持
			touchLogX = event.getX();
			touchLogY = event.getY();

			// Anchor for MOVE, which computes position = logX + (x - startX).
			startX = event.getX();
			drawFlg = true;
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			diffX = logX2 - event.getX();
			logX2 = event.getX();
			// For example, logX -300, start 500 and x 400 give -400.
			position = logX + event.getX() - startX;

			// dragが始まったかどうか
			if (isSelectWheel) {

				// 一定以上動いたらタッチ状態を解除する
				float h = Math.abs(touchLogX - event.getX())
						+ Math.abs(touchLogY - event.getY());
				// Integer division: a height of 600 gives a 60 px limit, past which the highlight
				// is cleared.
				if (h > this.getHeight() / 10) {
					plateRectArray.get(selectWheelNum).setTouched(false);
				}
			}

			// Set only by a DOWN in this view, so tiles move only during a drag that began here.
			if (drawFlg) {

				if (position > LEFTRIGHT_PLAY) {
					position = LEFTRIGHT_PLAY;
				}
				if (position < (-wheelRadius * 2 * plateRectArray.size()
						+ myWidth - LEFTRIGHT_PLAY)) {
					position = -wheelRadius * 2 * plateRectArray.size()
							+ myWidth - LEFTRIGHT_PLAY;
				}
				for (int i = 0; i < plateRectArray.size(); i++) {
					setRectPosition(0 + wheelRadius + wheelRadius * 2 * i
							+ position, plateRectArray.get(i));
					plateRectArray.get(i).setState();
				}
			}
			// The last step, with its sign reversed; it becomes the fling speed per tick.
			positionDiff = positionLog - position;
			positionLog = position;
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// The next drag continues from this offset.
			logX = position;
			startX = 0;
			drawFlg = false;

			// タッチ状態を解除する
			plateRectArray.get(selectWheelNum).setTouched(false);

			// 慣性スクロール用のタイマーを開始する
			if (Math.abs(positionDiff) > this.getHeight() / 20) {
				mainTimer = new Timer();
				mainTimerTask = new MainTimerTask();
				mainTimer.schedule(mainTimerTask, 0, 20);
			}

			// スライドが選択されたかどうか
			if (isSelectWheel) {

				// ささやかな動きはスライドと認めない
				if (Math.abs(touchLogX - event.getX())
						+ Math.abs(touchLogY - event.getY()) < this.getHeight() / 10) {
					// A tap (movement below height/10) enlarges the tile and tells the activity
					// whether it is a user file.
					setPlatelMode(PlateSliderView.PLATE_MODE_UP);

					// ボタン類の設定
					activity.setButtonMode(PlateActivity.MODE_SELECT,
							plateRectArray.get(selectWheelNum)
									.getIsOriginal());
				}
			}
			isSelectWheel = false;
			invalidate();
			break;

		}
		return true;
	}

	/**
	 * オリジナルプレートのサイズを返す
	 */
	public int returnOriginalPlateSize() {
		// Counts names, including files that failed to load.
		return plateArray.size();
	}

	/**
	 * 選択されたプレートを削除
	 */
	public void removePlate() {
		// プレートの削除
		String deleteFname = plateRectArray.get(selectWheelNum).getFname();
		// Deletes the selected tile's file and removes the matching entries from both name lists,
		// then saves both through the activity.
		activity.deleteFile(deleteFname);

		// プレートリストの再作成
		for (int i = 0; i < plateArray.size(); i++) {
			if (plateArray.get(i).toString().equals(deleteFname)) {
				plateArray.remove(i);
				truePlateArray.remove(i);
			}
		}
		activity.setPlateArray(plateArray);
		activity.savePlateArray();
		activity.setTruePlateArray(truePlateArray);
		activity.saveTruePlateArray();

		// プレートの持つ列から選択したものを削除
		plateRectArray.remove(selectWheelNum);

		// Rebuilds the view: a new dialog appears and loadPlate replaces plateRectArray with a
		// fresh list.
		this.setState(this.getWidth(), this.getHeight());

		// mode転換
		setPlatelMode(PlateSliderView.PLATE_MODE_SLIDE);
	}

	/**
	 * オリジナルプレートの枚数を返す
	 */
	public int getOriginalPlateAmount() {
		return plateArray.size();
	}

	/**
	 * 選択プレート番号を返す
	 */
	public int getSelectWheelNum() {
		return selectWheelNum;
	}

	/**
	 * 慣性スクロールのためのタイマータスク
	 */
	private final class MainTimerTask extends TimerTask {

		@Override
		public void run() {
			// Speed decays by 0.9 per tick. For a 40 px start and height 600 it stops below 12 px
			// after 12 ticks (40 * 0.9^12 ≈ 11.3), about 240 ms.
			positionDiff *= FLICTION;
			position -= positionDiff;

			if (position > LEFTRIGHT_PLAY) {
				position = LEFTRIGHT_PLAY;
			}
			if (position < (-wheelRadius * 2 * plateRectArray.size() + myWidth - LEFTRIGHT_PLAY)) {
				position = -wheelRadius * 2 * plateRectArray.size() + myWidth
						- LEFTRIGHT_PLAY;
			}

			// 十分減速したら停止する
			Timer timer = mainTimer;
			if (Math.abs(positionDiff) < (float) myHeight / 50 && timer != null) {
				timer.cancel();
				mainTimer = null;
				logX = position;
				drawFlg = false;
			}

			// 移動分の反映
			for (int i = 0; i < plateRectArray.size(); i++) {
				// Runs on the timer thread, so the redraw is posted to the UI thread.
				setRectPosition(0 + wheelRadius + wheelRadius * 2 * i
						+ position, plateRectArray.get(i));
				plateRectArray.get(i).setState();
			}

			// 再描画
			handler.post(new Runnable() {
				public void run() {
					invalidate();
				}
			});
		}
	}

	private Thread thread;
	// プレートの比率
	private int plateRatio = 5;

	// スクロールガイド用
	private Bitmap scrollGuide_prev;
	private Bitmap scrollGuide_next;
	private RectF scrollGuide_prev_rect;
	private RectF scrollGuide_next_rect;

	// 選択時プレートを表示する長方形
	private RectF upPlateRect;
	/**
	 * Created in the constructor; see there.
	 */
	Handler handler;
	Resources res;

	/**
	 * 全Bitmapを解放する
	 */
	public void clearAllBmp() {
		// After this call the recycled bitmaps can no longer be drawn.
		recycleBmpSafe(scrollGuide_prev);
		recycleBmpSafe(scrollGuide_next);
		if (plateRectArray != null) {
			for (int i = 0; i < plateRectArray.size(); i++) {
				plateRectArray.get(i).recyclePlateBmp();
			}
		}
	}

	/**
	 * bitmapデータを安全に消すためのメソッド
	 */
	private void recycleBmpSafe(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
		}
	}

	/**
	 * オリジナルのbitmapデータを返す
	 */
	public Bitmap getOriginalBmp(int listNo) {
		// Decodes the user file at plateArray index listNo again. It returns null if the file
		// cannot be opened or decoded.
		Bitmap bmp = null;
		try {
			FileInputStream fin = activity.openFileInput(plateArray.get(listNo)
					.toString());
			bmp = BitmapFactory.decodeStream(fin);
			fin.close();
		} catch (IOException e) {

		}
		return bmp;
	}
}
