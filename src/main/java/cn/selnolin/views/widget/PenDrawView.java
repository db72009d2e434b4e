/*
 * Renders handwriting from touch and device pen points onto two off-screen layers and composites
 * them over the child views in dispatchDraw. Pen strokes in progress are drawn into eraseBitmap.
 * When boardHost.onStroke returns a TrailsEntity, drawLastEntity merges that layer into
 * strokeBitmap and clears it. Eraser input instead draws straight into strokeBitmap with a
 * transparent DST_IN paint. Touch pen input goes to drawAdapter, which is given this view as its
 * PointListener; onDrawPoint carries per-device last positions and widths between calls until a
 * stroke ends. initBitmaps must succeed first: onTouchEvent refuses input while strokeBitmap is
 * null, and handlePoint reads its size.
 */
package cn.selnolin.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.selnolin.views.res.Icons;
import cn.selnolin.views.adapter.DrawAdapter;
import cn.selnolin.views.board.BoardHost;
import cn.selnolin.views.entity.note.PointEntity;
import cn.selnolin.views.entity.note.TrailsEntity;
import cn.selnolin.views.symbol.DeviceType;
import cn.selnolin.views.symbol.StrokeBuilder;
import cn.selnolin.views.utils.FrameSize;
import cn.selnolin.views.utils.PointAndW;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PenDrawView extends RelativeLayout implements DrawAdapter.PointListener {

	public static final String TAG = "PenDrawView";

	public DrawAdapter drawAdapter;
	/**
	 * Shut down and set to null in release.
	 */
	private ExecutorService executor;

	/**
	 * Last x, y and width per device ident, so each new point can be joined to the previous one
	 * from the same source; a missing entry reads as 0, and all three maps are cleared together
	 * when a stroke ends.
	 */
	private HashMap<String, Float> lastXByDevice;
	private HashMap<String, Float> lastYByDevice;
	private HashMap<String, Float> lastWidthByDevice;

	private Paint penPaint;
	/**
	 * Colour and alpha 0 under DST_IN multiply the destination alpha by zero, so every pixel this
	 * paint covers becomes fully transparent.
	 */
	private Paint eraserPaint;
	/**
	 * Curve of the stroke being built; while it is non-empty, dispatchDraw also paints it live
	 * with penPaint.
	 */
	private Path drawPath = new Path();

	/**
	 * Screen area changed since the last reset: setRectAround restarts it around one point and
	 * expandRect grows it.
	 */
	private RectF dirtyRect = new RectF();
	/**
	 * strokeBitmap holds committed strokes and eraseBitmap holds the stroke in progress and replay
	 * frames; dispatchDraw draws eraseBitmap second, so it sits on top.
	 */
	private Canvas strokeBitmapCanvas;
	private Bitmap strokeBitmap;
	private Canvas eraseBitmapCanvas;
	private Bitmap eraseBitmap;

	private ImageView penIcon;
	private RubberView rubberView;
	/**
	 * When false, updateRubber never shows the eraser circle.
	 */
	private boolean showRubberPrompt = true;

	private StrokeBuilder strokeBuilder;

	/**
	 * Counts recursive retries in initBitmaps and is reset only on success, so after a final
	 * failure it stays at 3 and later calls make one attempt each.
	 */
	private int bitmapRetryCount = 0;

	private BoardHost boardHost;
	private WhiteBoardView.CanvasManager canvasManager;

	/**
	 * Last event value handlePoint passed on; 17 here means a stroke is open, so the next 17
	 * becomes ACTION_MOVE rather than ACTION_DOWN.
	 */
	private int lastToolType;
	/**
	 * Down time reused for every MotionEvent synthesized within one handlePoint stroke.
	 */
	private long lastEventTime = System.currentTimeMillis();
	private Paint unusedPaint = null;

	/**
	 * One reused Runnable: postPenPoint overwrites its fields before each post, so pending posts
	 * all apply the latest values.
	 */
	private PointTask pointTask = new PointTask();

	public PenDrawView(Context context, BoardHost boardHost, WhiteBoardView.CanvasManager canvasManager) {
		super(context);
		// Both collaborators are required; a null throws before any paint or child view is built.
		if (boardHost == null) throw new RuntimeException(this.getContext().toString() + " whiteBoardView is null");
		this.boardHost = boardHost;

		if (canvasManager == null) throw new RuntimeException(this.getContext().toString() + " canvasManage is null");
		this.canvasManager = canvasManager;

		executor = Executors.newSingleThreadExecutor();

		lastXByDevice = new HashMap<>();
		lastYByDevice = new HashMap<>();
		lastWidthByDevice = new HashMap<>();

		strokeBuilder = new StrokeBuilder();
		drawAdapter = new DrawAdapter(this);

		penPaint = new Paint();
		penPaint.setAntiAlias(true);
		penPaint.setDither(true);
		// A SOLID blur keeps the stroke interior opaque and softens only the area just outside its
		// edge.
		penPaint.setMaskFilter(new BlurMaskFilter(0.6f, BlurMaskFilter.Blur.SOLID));
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeWidth(canvasManager.getPenWidthValue());
		penPaint.setColor(canvasManager.getPenColorValue());
		penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		eraserPaint = new Paint();
		eraserPaint.setColor(0);
		eraserPaint.setAntiAlias(false);
		eraserPaint.setStyle(Paint.Style.STROKE);
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		eraserPaint.setAlpha(0);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// The 30x30 pen icon is placed by updatePenIcon 30 px above the point, so its bottom-left
		// corner marks the pen tip.
		RelativeLayout.LayoutParams penLayoutParams = new RelativeLayout.LayoutParams(30, 30);
		penIcon = new ImageView(getContext());
		penIcon.setLayoutParams(penLayoutParams);
		penIcon.setImageResource(Icons.ic_pen);
		penIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Created once but added to the layout only while erasing.
		rubberView = new RubberView(getContext());
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Children (pen icon, eraser circle) are drawn first, so both layers and the live path
		// paint over them.
		super.dispatchDraw(canvas);

		if (strokeBitmap != null)
			canvas.drawBitmap(strokeBitmap, 0, 0, null);

		if (eraseBitmap != null)
			canvas.drawBitmap(eraseBitmap, 0, 0, null);

		if (!drawPath.isEmpty()) {
			canvas.drawPath(drawPath, penPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!boardHost.isTouchWriteMode()) {
			return false;
		}

		// 只有连接坐标或者橡皮模型才能写
		if (!boardHost.canWrite() && canvasManager.getEraserWidth() == 0) {
			// The parent must be a View, since its tag is sent along with the WRITE_BAN event.
			canvasManager.sendEvent(WhiteBoardView.BoardEvent.WRITE_BAN, ((View) getParent()).getTag());
			return false;
		}

		// Nothing can be drawn without the layers, so the event is refused until initBitmaps has
		// succeeded.
		if (strokeBitmap == null) return false;

		// Eraser touches are converted to raw coordinates by a fresh StrokeBuilder, so the shared
		// strokeBuilder's stroke state is untouched, then erased locally through onDrawPoint with
		// the eraser width.
		if (canvasManager.getEraserWidth() > 0) { // 橡皮擦

			FrameSize frameSize = boardHost.getFrameSizeObject();

			StrokeBuilder builder = new StrokeBuilder();
			builder.setDeviceType(frameSize.getDeviceType());
			builder.setOrientation(frameSize.getOrientation());
			builder.setCanvasWidth((float) frameSize.width);
			builder.setCanvasHeight((float) frameSize.height);
			builder.setState((byte) 17);
			builder.setPosition(event.getX(), event.getY(), frameSize.width, frameSize.height);
			canvasManager.sendPoint(builder.getRawX(), builder.getRawY(), 1023, (byte) 17, 0);

			onDrawPoint(event, canvasManager.getEraserWidth(), 0);

			// Any action other than down or move sends a closing point with state 0, in view
			// coordinates rather than raw ones.
			if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
				canvasManager.sendPoint(event.getX(), event.getY(), 0, (byte) 0, 0);
			}
		} else {
			// Pen touches go to drawAdapter with pressure off, and the same point is forwarded
			// through sendPoint.
			drawAdapter.setDeviceType(DeviceType.TOUCH);
			drawAdapter.setPressureEnabled(false);
			drawAdapter.addTouchPoint(event.getX(), event.getY(), 1023, canvasManager.getPenWidthValue(), (byte) 17);

			FrameSize frameSize = boardHost.getFrameSizeObject();

			StrokeBuilder builder = new StrokeBuilder();
			builder.setDeviceType(frameSize.getDeviceType());
			builder.setOrientation(frameSize.getOrientation());
			builder.setCanvasWidth((float) frameSize.width);
			builder.setCanvasHeight((float) frameSize.height);
			builder.setState((byte) 17);
			builder.setPosition(event.getX(), event.getY(), frameSize.width, frameSize.height);
			canvasManager.sendPoint(builder.getRawX(), builder.getRawY(), 1023, (byte) 17, 1);

			if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
				// On release the adapter also gets a closing point with state 0.
				drawAdapter.addTouchPoint(event.getX(), event.getY(), 0, canvasManager.getPenWidthValue(), (byte) 0);

				canvasManager.sendPoint(event.getX(), event.getY(), 0, (byte) 0, 1);
			}
		}
		return true;
	}

	/**
	 * Coordinate handling
	 *
	 * @param event    event handle
	 * @param w        pen width
	 */
	@Override
	public void onDrawPoint(MotionEvent event, float w, float rotation) {
		// Keying history by the event source's device ident stops points from different sources
		// being joined into one stroke.
		String device = DeviceType.toDeviceType(event.getSource()).getDeviceIdent();
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		// 0 when this device has no stored point, that is, on the first point after
		// clearLastPoints.
		float lastW = getLastValue(lastWidthByDevice, device);
		float pw = canvasManager.getEraserWidth(), rw = canvasManager.getButtonEraserWidth();
		// A set button eraser width also selects erase mode; e.g. eraser width 0 and button width
		// 20 gives pw 20.
		if (pw == 0f && rw > 0) {
			pw = rw;
		}

		int penColor;
		Canvas paintCanvas;
		Paint paint;
		// Erasing draws on strokeBitmap and shows the eraser circle during down or move; the pen
		// draws on eraseBitmap and moves the pen icon, which is hidden only on ACTION_CANCEL, not
		// on ACTION_UP.
		if (pw > 0) {
			penColor = Color.TRANSPARENT;
			paint = eraserPaint;
			paintCanvas = strokeBitmapCanvas;
			updateRubber(x, y, action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE, pw);
		} else {
			penColor = canvasManager.getPenColorValue();
			paint = penPaint;
			paintCanvas = eraseBitmapCanvas;
			postPenPoint(x, y, action != MotionEvent.ACTION_CANCEL);
		}

		// Drawing is skipped when both widths are 0, but the ON_POINT event at the end is still
		// sent.
		if (w > 0 || lastW > 0) {
			FrameSize frameSize = boardHost.getFrameSizeObject();

			int drawTime = 0;
			float lastX = getLastValue(lastXByDevice, device);
			float lastY = getLastValue(lastYByDevice, device);
			// The previous point becomes the quad control point and the midpoint its end; e.g.
			// last (10,10) and now (20,30) give midpoint (15,20).
			float midX = (lastX + x) / 2;
			float midY = (lastY + y) / 2;
			if (action == MotionEvent.ACTION_DOWN) {
				boardHost.postPenEvent(true, x, y);

				strokeBuilder.setDeviceType(frameSize.getDeviceType());
				strokeBuilder.setOrientation(frameSize.getOrientation());
				strokeBuilder.setCanvasWidth((float) frameSize.width);
				strokeBuilder.setCanvasHeight((float) frameSize.height);
				strokeBuilder.setState((byte) 17);

				paint.setStrokeWidth(w);
				paint.setColor(penColor);
				drawPath.reset();
				// Only the pen starts a path; erasing draws straight lines instead.
				if (pw == 0 && rw == 0) {
					drawPath.moveTo(x, y);
				}
				setRectAround(dirtyRect, x, y, w);
			} else if (action == MotionEvent.ACTION_MOVE) {
				boardHost.postPenEvent(true, midX, midY);
				// Erase segments are drawn to the layer at once as straight lines.
				if (pw > 0 || rw > 0) {
					paintCanvas.drawLine(lastX, lastY, x, y, paint);
				} else {
					drawPath.quadTo(lastX, lastY, midX, midY);
					float delta = Math.abs(lastW - w);
					// A Path has one stroke width, so a width change above 0.008 flushes the path
					// to the layer and restarts it at the midpoint; a smaller change reuses lastW,
					// e.g. lastW 3.0 and w 3.005 gives delta 0.005, so w stays 3.0.
					if (delta > 0.008F) {
						paintCanvas.drawPath(drawPath, paint);
						invalidateRect(dirtyRect);
						paint.setStrokeWidth(w);
						drawPath.reset();
						drawPath.moveTo(midX, midY);
						setRectAround(dirtyRect, midX, midY, w);
					} else {
						w = lastW;   // keep the previous width for small changes
					}
				}
				// Milliseconds since the down event; only move events set it, others pass 0.
				drawTime = (int) (event.getEventTime() - event.getDownTime());
				expandRect(dirtyRect, midX, midY, lastW);
			} else {
				// Up, cancel and any other action end the stroke with builder state 16.
				boardHost.postPenEvent(false, x, y);
				strokeBuilder.setState((byte) 16);
				// A point that repeats the last position and width is drawn as a dot.
				if (lastX == x && lastY == y && lastW == w) {
					paintCanvas.drawPoint(x, y, paint);
				} else {
					if (pw == 0f && rw == 0f) {
						drawPath.lineTo(lastX, lastY);
						paintCanvas.drawPath(drawPath, paint);
						expandRect(dirtyRect, lastX, lastY, lastW);
					}
				}
				// History is cleared for every device, so the next down starts a new stroke.
				drawPath.reset();
				clearLastPoints();
			}

			strokeBuilder.setPosition(x, y, frameSize.width, frameSize.height);
			// The width is divided by the frame scale before storing; drawEntity multiplies it
			// back, e.g. w 6 at scale 2 is stored as 3 and replayed as 6.
			TrailsEntity entity = boardHost.onStroke(strokeBuilder, penColor, w / frameSize.getScale(), rotation, drawTime);
			if (entity != null) {
				// Only the pen layer needs merging; erase marks are already on strokeBitmap.
				if (pw == 0f && rw == 0f) {
					drawLastEntity(entity);
				}
				boardHost.onTrailAdded(entity);
			} else {
				// Without an entity the point is kept so the next call joins to it.
				saveLastPoint(device, x, y, w);
				invalidateRect(dirtyRect);
			}
		}

		// Sent on every call, with w possibly replaced by lastW above.
		canvasManager.sendEvent(WhiteBoardView.BoardEvent.ON_POINT, new PointAndW(event, w));
	}

	/**
	 * After this, strokeBitmap is null, so onTouchEvent refuses input until initBitmaps runs
	 * again.
	 */
	public void release() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}

		recycleBitmaps();
	}

	public void recycleBitmaps() {
		// Each canvas is detached before its bitmap is recycled, so no canvas still targets a
		// recycled bitmap.
		if (eraseBitmapCanvas != null) {
			eraseBitmapCanvas.setBitmap(null);
			eraseBitmapCanvas = null;
		}

		if (eraseBitmap != null) {
			if (!eraseBitmap.isRecycled()) {
				eraseBitmap.recycle();
			}
			eraseBitmap = null;
		}

		if (strokeBitmapCanvas != null) {
			strokeBitmapCanvas.setBitmap(null);
			strokeBitmapCanvas = null;
		}

		if (strokeBitmap != null) {
			if (!strokeBitmap.isRecycled()) {
				strokeBitmap.recycle();
			}
			strokeBitmap = null;
		}
	}

	/**
	 * Only missing bitmaps are created, so existing ones keep their size; returns true only when
	 * both exist.
	 */
	public boolean initBitmaps(int width, int height) {
		if (width <= 0 || height <= 0) return false;

		try {
			if (strokeBitmap == null) {
				// ARGB_4444 uses 2 bytes per pixel, e.g. 1920x1080 needs about 4.1 MB per layer.
				strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			}

			if (eraseBitmap == null) {
				eraseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			// retry up to three times when a bitmap could not be created
			if (strokeBitmap == null || eraseBitmap == null) {
				System.gc();
				if (bitmapRetryCount < 3) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					bitmapRetryCount += 1;
					return initBitmaps(width, height);
				}
			}
		}

		// A partial result is released, so both layers exist or neither does.
		if (strokeBitmap == null || eraseBitmap == null) {
			recycleBitmaps();
			return false;
		}

		bitmapRetryCount = 0;
		// Canvases are rebound and the builder and adapter learn the new size on every successful
		// call.
		strokeBitmapCanvas = new Canvas();
		strokeBitmapCanvas.setBitmap(strokeBitmap);

		eraseBitmapCanvas = new Canvas();
		eraseBitmapCanvas.setBitmap(eraseBitmap);
		strokeBuilder.setCanvasWidth(width);
		strokeBuilder.setCanvasHeight(height);
		drawAdapter.setOrientation(canvasManager.getOrientation());
		drawAdapter.setCanvasSize(width, height);
		return true;
	}

	public void setIsShowRubberPrompt(boolean enable) {
		showRubberPrompt = enable;
	}

	/**
	 * Clearing WB Canvas
	 */
	public void clearCanvas() {
		// Clears only the in-progress layer; committed strokes stay.
		if (eraseBitmapCanvas != null) {
			eraseBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		invalidateRect(dirtyRect);
	}

	public void invalidateDirtyRect() {
		invalidateRect(dirtyRect);
	}

	/**
	 * Invalidate Screen Rect
	 */
	public void invalidateRect(RectF dirtyRect) {
		// invalidate must run on the main thread, so other threads use postInvalidate; a null rect
		// redraws the whole view.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			if (dirtyRect != null) {
				postInvalidate((int) (dirtyRect.left - 0.5d), (int) (dirtyRect.top - 0.5d), (int) (dirtyRect.right + 0.5d), (int) (dirtyRect.bottom + 0.5d));
			} else {
				postInvalidate();
			}
		} else {
			if (dirtyRect != null) {
				invalidate((int) (dirtyRect.left - 0.5d), (int) (dirtyRect.top - 0.5d), (int) (dirtyRect.right + 0.5d), (int) (dirtyRect.bottom + 0.5d));
			} else {
				invalidate();
			}
		}
	}

	public void drawEntity(TrailsEntity entity) {
		drawEntity(entity, false);
	}

	/**
	 * Draws a stored stroke.
	 *
	 * @param animCanvas true-Using animation canvas
	 */
	public void drawEntity(TrailsEntity entity, boolean animCanvas) {
		// Replays a stored trail by decoding 20-byte point records, mapping raw positions through
		// strokeBuilder to view coordinates and scaling weights by the frame scale.
		if (entity == null || entity.getRawData() == null) return;

		FrameSize frameSize = boardHost.getFrameSizeObject();
		strokeBuilder.setDeviceType(frameSize.getDeviceType());
		strokeBuilder.setOrientation(frameSize.getOrientation());
		strokeBuilder.setCanvasWidth((float) frameSize.width);
		strokeBuilder.setCanvasHeight((float) frameSize.height);
		strokeBuilder.setState((byte) 17);

		float lastW = 0F;
		float lastX;
		float lastY;
		float x;
		float y;
		float w;
		int lastPointTime;
		byte[] pointBuffer;
		// Raw data length must be a multiple of 20, since arraycopy reads a full record each step.
		byte[] buffer = new byte[20];
		// Transparent trails replay with eraserPaint, so they erase.
		Paint pen = (entity.getColor() == Color.TRANSPARENT) ? eraserPaint : penPaint;
		PointEntity point = new PointEntity();
		pointBuffer = entity.getRawData();

		// lastX and lastY of 0,0 mark that no point has been taken yet.
		lastX = lastY = 0F;
		lastPointTime = 0;
		int deltaTime = 0;
		boolean drawBegin = true;
		for (int i = 0; i < pointBuffer.length; i += 20) {
			System.arraycopy(pointBuffer, i, buffer, 0, 20);
			point.fromBytes(buffer);

			// Coordinate calculation
			strokeBuilder.setRawX(point.getPosX());
			strokeBuilder.setRawY(point.getPosY());
			x = strokeBuilder.getX();
			y = strokeBuilder.getY();
			w = point.getWeight() * frameSize.getScale();
			// A one-record trail is drawn as a single dot into strokeBitmap.
			if (pointBuffer.length == 20) { // just one point
				setRectAround(dirtyRect, x, y, w);
				pen.setStrokeWidth(w);
				if (entity.getColor() != Color.TRANSPARENT)
					pen.setColor(entity.getColor());
				strokeBitmapCanvas.drawPoint(x, y, pen);
				break;
			}

			if (lastX == 0F && lastY == 0F) {
				setRectAround(dirtyRect, x, y, w);
				lastW = w;
				lastX = x;
				lastY = y;
				continue;
			}

			// Points nearer than the mean of both widths are skipped and lastX/lastY stay on the
			// last kept point; e.g. widths 4 and 6 give a 5 px threshold, so a point 3 px away is
			// skipped.
			if (Math.sqrt(Math.pow(lastX - x, 2) + Math.pow(lastY - y, 2)) > ((w + lastW) / 2.0F)) {
				float ctrX = (lastX + x) / 2F;
				float ctrY = (lastY + y) / 2F;
				expandRect(dirtyRect, ctrX, ctrY, lastW);

				if (drawBegin) {
					drawBegin = false;

					pen.setStrokeWidth(lastW);
					pen.setColor(entity.getColor());
					drawPath.reset();
					drawPath.moveTo(lastX, lastY);
					lastW = w;
				} else {
					// Each kept point extends the curve, draws it into strokeBitmap and restarts
					// it at the midpoint with the new width.
					drawPath.quadTo(lastX, lastY, ctrX, ctrY);
					float delta = Math.abs(lastW - w);
					if (delta >= 0F) {
						strokeBitmapCanvas.drawPath(drawPath, pen);
						if (entity.getColor() != Color.TRANSPARENT) {
							// Alpha falls as the point scale rises: scale 0 gives 255, scale 1
							// gives 191.
							pen.setAlpha((int) ((1F - point.getScale()) * 64F + 191F));
						}
						lastW = w;
						pen.setStrokeWidth(w);
						drawPath.reset();
						drawPath.moveTo(ctrX, ctrY);
					}
				}

				// Replay timing: a zero timestamp counts as 10 ms, and once 46 ms accumulate the
				// calling thread sleeps that time minus playSpeed*12, e.g. 50 and speed 2 give 26
				// ms.
				if (animCanvas) {
					deltaTime += (point.getTimestamp() == 0) ? 10 : point.getTimestamp() - lastPointTime;
					if (deltaTime >= 46) {
						try {
							Thread.sleep(deltaTime - canvasManager.getPlaySpeed() * 12);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Each frame shows only the current segment on the in-progress layer, then
						// the dirty rect restarts around the current point.
						eraseBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						eraseBitmapCanvas.drawPath(drawPath, pen);
						invalidateRect(dirtyRect);
						setRectAround(dirtyRect, x, y, lastW);
						deltaTime = 0;
					}
				}

				lastPointTime = point.getTimestamp();
				lastX = x;
				lastY = y;
			}
		}

		// finish the remaining path
		if (!drawPath.isEmpty()) {
			// strokeBuilder still holds the last record's position, so the tail reaches the end
			// point even if the distance test skipped it.
			drawPath.lineTo(strokeBuilder.getX(), strokeBuilder.getY());
			strokeBitmapCanvas.drawPath(drawPath, pen);
			if (animCanvas) this.clearCanvas();
			drawPath.reset();
		}
	}

	public void handlePoint(DeviceType device, int x, int y, int w, byte event, boolean pen) {
		handlePoint(device, x, y, w, event, pen, false);
	}

	/**
	 * Handling pen point data.
	 *
	 * @param deviceType device type.
	 * @param event      event type.
	 * @param needDraw   true-draw on this view, false-pass to the draw adapter.
	 */
	public void handlePoint(DeviceType deviceType, int x, int y, int w, byte event, boolean pen, boolean needDraw) {
		// events 48 and 49 are drawn as eraser input
		boolean eraser = true;
		if (event == 48) {
			event = 16;
		} else if (event == 49) {
			event = 17;
		} else {
			eraser = false;
		}

		// Eraser events and needDraw draw here; everything else goes to drawAdapter with the raw
		// w.
		if (needDraw || eraser) {
			strokeBuilder.setDeviceType(deviceType);
			strokeBuilder.setPen(pen);
			strokeBuilder.setOrientation(canvasManager.getOrientation());
			strokeBuilder.setCanvasWidth((float) strokeBitmap.getWidth());
			strokeBuilder.setCanvasHeight((float) strokeBitmap.getHeight());
			strokeBuilder.setRawX(x);
			strokeBuilder.setRawY(y);
			float pX = strokeBuilder.getX();
			float pY = strokeBuilder.getY();
			float pW = canvasManager.getPenWidthValue();
			if (eraser) pW = canvasManager.getButtonEraserWidth();

			// A 17 after any other value synthesizes ACTION_DOWN with a new down time; a repeated
			// 17 gives ACTION_MOVE.
			if (event == 17) {
				int action;
				if (lastToolType != 17) {
					action = MotionEvent.ACTION_DOWN;
					lastEventTime = System.currentTimeMillis();
				} else {
					action = MotionEvent.ACTION_MOVE;
				}

				MotionEvent motionEvent = MotionEvent.obtain(lastEventTime, System.currentTimeMillis(), action, pX, pY, 0);
				onDrawPoint(motionEvent, pW, 1);
				lastToolType = event;
			} else {
				// Only the first non-17 value after a 17 sends one ACTION_CANCEL, which ends the
				// stroke and hides the pen icon; later ones are ignored.
				if (lastToolType == 17) {
					MotionEvent motionEvent = MotionEvent.obtain(lastEventTime, System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
					onDrawPoint(motionEvent, pW, 1);
					lastToolType = event;
				}
			}
		} else {
			drawAdapter.setDeviceType(deviceType);
			drawAdapter.setPressureEnabled(canvasManager.isPressureEnabled());
			drawAdapter.addDevicePoint(x, y, w, canvasManager.getPenWidthValue(), event, pen);
		}
	}

	public void onCommand(int command) {
		switch (command) {
			// Only the committed layer is cleared; other commands are ignored.
			case 13: // clear all strokes
				if (strokeBitmapCanvas != null) {
					strokeBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					invalidate();
				}
				break;
		}
	}

	private void clearLastPoints() {
		lastXByDevice.clear();
		lastYByDevice.clear();
		lastWidthByDevice.clear();
	}

	private float getLastValue(HashMap<String, Float> hashMap, String device) {
		float value = 0;
		if (!TextUtils.isEmpty(device) && hashMap.containsKey(device)) {
			value = hashMap.get(device);
		}
		return value;
	}

	/**
	 * Points with an empty device ident are never stored, so they are never joined.
	 */
	private void saveLastPoint(String device, float x, float y, float width) {
		if (TextUtils.isEmpty(device)) return;

		lastXByDevice.put(device, x);
		lastYByDevice.put(device, y);
		lastWidthByDevice.put(device, width);
	}

	public void resetDirtyRect() {
		setRectAround(dirtyRect, 0, 0, 0);
	}

	/**
	 * Square of half-side w truncated to int, e.g. x 10.7 and w 3 give left 7 and right 13.
	 */
	private void setRectAround(RectF rect, float x, float y, float w) {
		rect.left = (int) (x - w);
		rect.right = (int) (x + w);
		rect.top = (int) (y - w);
		rect.bottom = (int) (y + w);
	}

	/**
	 * Grows with a 1 px margin; each axis moves at most one side per call because of the else-if.
	 */
	private void expandRect(RectF rect, float x, float y, float newW) {
		if (x - newW < rect.left) {
			rect.left = (x - newW - 1);
		} else if (x + newW > rect.right) {
			rect.right = (x + newW + 1);
		}

		if (y - newW < rect.top) {
			rect.top = (y - newW - 1);
		} else if (y + newW > rect.bottom) {
			rect.bottom = (y + newW + 1);
		}
	}

	private void postPenPoint(float x, float y, boolean active) {
		// Off the main thread the values go through the shared pointTask and are posted to the UI
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			pointTask.x = x;
			pointTask.y = y;
			pointTask.pressed = active;
			post(pointTask);
		} else {
			updatePenIcon(x, y, active);
		}
	}

	public void setPenIcon(int iconId) {
		if (penIcon != null) {
			penIcon.setImageResource(iconId);
		}
	}

	private class PointTask implements Runnable {
		float x;
		float y;
		boolean pressed;

		@Override
		public void run() {
			updatePenIcon(x, y, pressed);
		}
	}

	private void updatePenIcon(float x, float y, boolean pressed) {
		if (pressed) {
			// A non-null tag marks the icon as added, so addView and removeView run once each.
			if (penIcon.getTag() == null) {
				penIcon.setTag(true);
				addView(penIcon);
			}

			// 防抖动效果
			float suppressMove = 2.0F;
			// Adds the 30 px offset back to compare with the pen point; e.g. icon at (100,70)
			// means point (100,100), and a new point (101,101), about 1.4 px away, leaves it
			// still.
			if (Math.sqrt(Math.pow(penIcon.getX() - x, 2) + Math.pow(penIcon.getY() + 30 - y, 2)) <= suppressMove) {
				return;
			}

			penIcon.setX(x);
			penIcon.setY(y - 30);
		} else {
			if (penIcon.getTag() != null) {
				removeView(penIcon);
				penIcon.setTag(null);
			}
		}
	}

	private void updateRubber(float x, float y, boolean pressed, float width) {
		if (!showRubberPrompt) return;

		if (width > 0 && pressed) {
			if (rubberView.getTag() == null) {
				rubberView.setTag(true);
				// Radius is set only when the circle is added, so a width change during one press
				// takes effect on the next press.
				rubberView.setRadius(width / 2F);    // 圆半径
				addView(rubberView);
			}
			rubberView.setX((x - width / 2F));    // 左上角坐标
			rubberView.setY((y - width / 2F));
		} else {
			if (rubberView.getTag() != null) {
				removeView(rubberView);
				rubberView.setTag(null);
			}
		}
	}

	private void drawLastEntity(TrailsEntity entity) {
		if (entity == null) return;

		// Merges the in-progress layer into committed strokes, then clears it and invalidates the
		// dirty rect.
		strokeBitmapCanvas.drawBitmap(eraseBitmap, 0, 0, null);
		clearCanvas();
	}
}
