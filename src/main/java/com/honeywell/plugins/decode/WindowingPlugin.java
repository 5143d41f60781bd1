package com.honeywell.plugins.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.WindowMode;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;

/**
 * The {@code WindowingPlugin} allows the user to decode only barcodes that
 * are contained by the integrators defined window.
 * This plugin can be used in two modes. {@link WindowMode#CENTERING} will decode barcodes that
 * are at least partially contained in the windows region. {@link WindowMode#WINDOWING}
 * requires that the barcode be completely contained.
 */
public class WindowingPlugin extends DecodeBasePlugin {

    private int viewWidth = 0;
    private int viewHeight = 0;

    private Paint paintBlack;
    private Paint paintAlpha;
    private Paint paintRed;
    private Rect rect;
    private Rect top;
    private Rect bottom;
    private Rect left;
    private Rect right;
    private int aimerSize;

    private HSMDecoder decoder;
    private Context appContext;
    /**
     * The mode reaches the decoder only in onStart, so changing it while running takes effect at
     * the next start.
     */
    private WindowMode mode = WindowMode.CENTERING;
    private Boolean touchResizingEnabled = true;

    public WindowingPlugin(Context context) {
        super(context);
        this.appContext = context;

        paintBlack = new Paint();
        paintBlack.setStyle(Paint.Style.STROKE);
        paintBlack.setColor(Color.BLACK);
        paintBlack.setStrokeWidth(5);
        paintBlack.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.SOLID));

        Typeface font = Typeface.create("Arial", Typeface.NORMAL);
        paintRed = new Paint();
        paintRed.setStyle(Paint.Style.FILL_AND_STROKE);
        paintRed.setColor(Color.argb(0xff, 0xee, 0x31, 0x24));
        paintRed.setStrokeWidth(3f);
        paintRed.setTextSize(30f);
        paintRed.setTypeface(font);

        paintAlpha = new Paint();
        paintAlpha.setAlpha(100);

        top = new Rect();
        bottom = new Rect();
        left = new Rect();
        right = new Rect();

        // default behavior
        setText("Place barcode at least partially within box");
        hideAimer(true);
        hideOverlayText(true);

        // initialize HSMDecoder
        this.decoder = HSMDecoder.getInstance(this.appContext);
    }

    /**
     * Sets the window mode.
     * <p/>
     * The mode is handed to the decoder when the plugin is started.
     *
     * @param mode the window mode to use
     */
    public void setWindowMode(WindowMode mode) {
        this.mode = mode;
    }

    /**
     * Returns the window mode.
     * <p/>
     * The default mode is {@link WindowMode#CENTERING}
     *
     * @return Window mode used by the decoder.
     */
    public WindowMode getWindowMode() {
        return this.mode;
    }

    /**
     * Sets the view window rectangle. The user is allowed to draw this rectangle with their finger.
     * Whether the scanned barcode must be completely or only partially inside of this rectangle depends on the {@link WindowMode}.
     * <p/>
     * The units this plugin utilizes is view coordinates which are defined by the resolution of the actual view (display resolution)
     *
     * @param rect the window in view coordinates
     */
    public void setWindow(Rect rect) {
        // The caller's Rect object is kept, not copied. Touch resizing later changes its fields in
        // place, and getWindowRect returns the same object.
        this.rect = rect;
        SetDecodeWindow();
    }

    /**
     * This method will return the currently set window that barcodes must be inside.
     * There is no guarantee that the set rectangle is valid on the actual decode window.
     *
     * @see #setWindow
     */
    public Rect getWindowRect() {
        return this.rect;
    }

    /**
     * By default, the user is allowed to resize the rectangle using two fingers.
     * A user can also move the rectangle or one of its corners by touching a point on the screen.
     * Calling this method allows you to enable or disable this behavior.
     *
     * @param enable True/False to enable or disable the touch resizing.
     */
    public void enableTouchResizing(Boolean enable) {
        this.touchResizingEnabled = enable;
    }

    /**
     * If the touch resizing system is enabled (by default this is true)
     * the user will be able to resize the rectangle with multiple touches.
     * This method can tell you if this is enabled or not.
     *
     * @return true if touch resizing is enabled
     */
    public Boolean isTouchResizingEnabled() {
        return this.touchResizingEnabled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.decoder.setWindowMode(mode);

        // send the current window to the barcode engine.
        SetDecodeWindow();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Windowing is switched off on stop, so the decoder is not left restricted after this
        // plugin.
        this.decoder.setWindowMode(WindowMode.OFF);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onDecode(HSMDecodeResult[] results) {
        try {
            super.onDecode(results);

            // Results are reported only once a window exists. It is created on the first draw if
            // none was set.
            if (this.rect != null) {

                beepIfSoundEnabled();

                // In WINDOWING mode the bounds are relative to the window, so shift them
                // back into full image coordinates.
                if (this.mode == WindowMode.WINDOWING) {
                    int screenRotation = SwiftPluginHelper.getScreenRotation(this.appContext);
                    Camera.Size cameraSize = this.decoder.getCamera().getParameters().getPreviewSize();

                    Bitmap bmp = this.decoder.getLastImage();
                    Log.d("WINDOWING","LastImage: " + bmp.getWidth() + "x" + bmp.getHeight());

                    for (HSMDecodeResult r : results) {

                        // Next we take the window's View coordinates and turn them into camera coordinates.
                        BarcodeBounds bb = r.getBarcodeBounds();
                        Log.d("WINDOWING", "Orig Bounds: TL:" + bb.getTopLeft().x + "x" + bb.getTopLeft().y + " TR:" + bb.getTopRight().x + "x" + bb.getTopRight().y + " BR:" + bb.getBottomRight().x + "x" + bb.getBottomRight().y + " BL:" + bb.getBottomLeft().x + "x" + bb.getBottomLeft().y);

                        // After rotation the converted corners can swap places, so the smallest x
                        // and y over all four give the window's origin in image coordinates.
                        Point rectTLConverted = SwiftPluginHelper.convertScreenToImage(new Point(this.rect.left, this.rect.top), viewWidth, viewHeight, cameraSize.width, cameraSize.height, screenRotation);
                        Point rectTRConverted = SwiftPluginHelper.convertScreenToImage(new Point(this.rect.right, this.rect.top), viewWidth, viewHeight, cameraSize.width, cameraSize.height, screenRotation);
                        Point rectBRConverted = SwiftPluginHelper.convertScreenToImage(new Point(this.rect.right, this.rect.bottom), viewWidth, viewHeight, cameraSize.width, cameraSize.height, screenRotation);
                        Point rectBLConverted = SwiftPluginHelper.convertScreenToImage(new Point(this.rect.left, this.rect.bottom), viewWidth, viewHeight, cameraSize.width, cameraSize.height, screenRotation);

                        int minX = Math.min(rectTLConverted.x, Math.min(rectTRConverted.x, Math.min(rectBRConverted.x, rectBLConverted.x)));

                        int minY = Math.min(rectTLConverted.y, Math.min(rectTRConverted.y, Math.min(rectBRConverted.y, rectBLConverted.y)));

                        // The decoder's window starts at the whole percentage that SetDecodeWindow
                        // sent, so the origin is truncated the same way.
                        minX = (int) (((float) minX / cameraSize.width) * 100) * cameraSize.width / 100;
                        minY = (int) (((float) minY / cameraSize.height) * 100) * cameraSize.height / 100;

                        // Each corner is shifted by the window origin. With the origin at (200,
                        // 150) and a corner at (30, 40), the result is (230, 190).
                        int[] tl = {minX + (bb.getTopLeft().x), minY + (bb.getTopLeft().y)};

                        int[] tr = {minX + (bb.getTopRight().x), minY + (bb.getTopRight().y)};

                        int[] br = {minX + (bb.getBottomRight().x), minY + (bb.getBottomRight().y)};

                        int[] bl = {minX + (bb.getBottomLeft().x), minY + (bb.getBottomLeft().y)};

                        int[] bounds = {tl[0], tl[1], tr[0], tr[1], br[0], br[1], bl[0], bl[1]};

                        // The rebuilt bounds take the last image's size as the original image
                        // size.
                        BarcodeBounds newbb = new BarcodeBounds(bounds, bmp.getWidth(), bmp.getHeight());
                        Log.d("WINDOWING", "Orig Bounds: TL:" + newbb.getTopLeft().x + "x" + newbb.getTopLeft().y + " TR:" + newbb.getTopRight().x + "x" + newbb.getTopRight().y + " BR:" + newbb.getBottomRight().x + "x" + newbb.getBottomRight().y + " BL:" + newbb.getBottomLeft().x + "x" + newbb.getBottomLeft().y);
                        r.setBarcodeBounds(newbb);

                    }

                }
                this.NotifyListeners(results);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }

    }

    @Override
    protected void onDecodeFailed() {
        super.onDecodeFailed();
    }

    @Override
    protected void onImage(byte[] image, int width, int height) {
        super.onImage(image, width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        adjustGUIScalars(width, height);
    }

    @Override
    protected void onDraw(Canvas uiLayer) {
        super.onDraw(uiLayer);
        adjustGUIScalars(this.getWidth(), this.getHeight());

        if (this.rect == null) {
            // The default window is the middle half of the view. For a 1080x1920 view it spans
            // left 270, right 810, top 480 and bottom 1440.
            int marginVert = this.getWidth() / 4;
            int marginHorz = this.getHeight() / 4;
            this.rect = new Rect();
            this.rect.left = marginVert;
            this.rect.right = this.getWidth() - this.rect.left;
            this.rect.top = marginHorz;
            this.rect.bottom = this.getHeight() - this.rect.top;
            this.SetDecodeWindow();
        }

        // Top and bottom shades span the full width, while left and right shades span only the
        // window's height, so the four never overlap.
        this.top.set(0, 0, this.getWidth(), rect.top);
        this.bottom.set(0, rect.bottom, this.getWidth(), this.getHeight());
        this.left.set(0, rect.top, rect.left, rect.bottom);
        this.right.set(rect.right, rect.top, this.getWidth(), rect.bottom);

        uiLayer.drawRect(top, paintAlpha);
        uiLayer.drawRect(bottom, paintAlpha);
        uiLayer.drawRect(left, paintAlpha);
        uiLayer.drawRect(right, paintAlpha);
        uiLayer.drawRect(rect, paintBlack);

        // draw the corners to make it pretty.
        int pretty = 100;
        uiLayer.drawLine(rect.left, rect.top, rect.left + pretty, rect.top, paintRed);
        uiLayer.drawLine(rect.left, rect.top, rect.left, rect.top + pretty, paintRed);
        uiLayer.drawLine(rect.right, rect.top, rect.right - pretty, rect.top, paintRed);
        uiLayer.drawLine(rect.right, rect.top, rect.right, rect.top + pretty, paintRed);
        uiLayer.drawLine(rect.left, rect.bottom, rect.left + pretty, rect.bottom, paintRed);
        uiLayer.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - pretty, paintRed);
        uiLayer.drawLine(rect.right, rect.bottom, rect.right - pretty, rect.bottom, paintRed);
        uiLayer.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - pretty, paintRed);

        // The division is an integer division, so the centre is rounded down before it becomes a
        // float.
        float centerX = rect.width() / 2 + rect.left;
        float centerY = rect.height() / 2 + rect.top;

        if (this.enableAimer)
            SwiftPluginHelper.drawAimer(uiLayer, (int) centerX, (int) centerY, aimerSize);

        int textWidth = (int) paintRed.measureText(overlayText);
        // The text is centred under the window, with its baseline one text size below the bottom
        // edge.
        uiLayer.drawText(overlayText, (centerX - (textWidth / 2)), rect.bottom + paintRed.getTextSize(), paintRed);

        // Invalidating on every draw keeps the window and its shading redrawn continuously while
        // touch edits change it.
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // When resizing is disabled, false is returned so the event is not consumed. The
        // superclass still sees it.
        if (!this.touchResizingEnabled) {
            return false;
        }

        if (event.getPointerCount() == 2) {
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);

            // Either finger may be either corner, because min/max order them. The drawn rect
            // changes even when it is degenerate, but the decoder keeps its previous window unless
            // the new one has positive width and height.
            rect.bottom = (int) Math.max(y1, y2);
            rect.top = (int) Math.min(y1, y2);
            rect.right = (int) Math.max(x1, x2);
            rect.left = (int) Math.min(x1, x2);

            if (rect.bottom > rect.top && rect.right > rect.left) {
                SetDecodeWindow();
            }


        } else if (event.getPointerCount() == 1) {

            float x = event.getX(0);
            float y = event.getY(0);

            // These values are compared only with each other. Since sqrt is increasing, the
            // smallest one belongs to the point with the smallest |dx| + |dy|.
            double a = Math.abs(rect.centerX() - x);
            double b = Math.abs(rect.centerY() - y);
            double distToCenter = Math.sqrt(a + b);

            a = Math.abs(rect.left - x);
            b = Math.abs(rect.top - y);
            double distUL = Math.sqrt(a + b);

            // b still holds the distance to the top edge
            a = Math.abs(rect.right - x);
            double distUR = Math.sqrt(a + b);

            a = Math.abs(rect.right - x);
            b = Math.abs(rect.bottom - y);
            double distBR = Math.sqrt(a + b);

            // b still holds the distance to the bottom edge
            a = Math.abs(rect.left - x);
            double distBL = Math.sqrt(a + b);

            // isMin compares with ==, so on a tie the first match in the order centre, UL, UR, BR,
            // BL wins.
            if (isMin(distToCenter, distUL, distUR, distBR, distBL)) {
                int dX = (int) (x - rect.centerX());
                int dY = (int) (y - rect.centerY());
                // Each edge is clamped to [0, view size] on its own, so near a border the window
                // shrinks instead of stopping. With a 1080 px wide view, a window spanning
                // 270..810 dragged so its centre is at 1000 gives dX = 460, left = 730 and right =
                // 1080, so the width falls from 540 to 350.
                rect.left = (rect.left + dX > viewWidth) ? viewWidth : Math.max(0, rect.left + dX);
                rect.right = (rect.right + dX > viewWidth) ? viewWidth : Math.max(0, rect.right + dX);
                rect.top = (rect.top + dY > viewHeight) ? viewHeight : Math.max(0, rect.top + dY);
                rect.bottom = (rect.bottom + dY > viewHeight) ? viewHeight : Math.max(0, rect.bottom + dY);
            } else if (isMin(distUL, distToCenter, distUR, distBR, distBL)) {
                // Dragging a corner can move it past the opposite edge. The window drawn is then
                // inverted, and it is not sent to the decoder.
                rect.top = (int) y;
                rect.left = (int) x;
            } else if (isMin(distUR, distToCenter, distUL, distBR, distBL)) {
                rect.top = (int) y;
                rect.right = (int) x;
            } else if (isMin(distBR, distToCenter, distUL, distUR, distBL)) {
                rect.bottom = (int) y;
                rect.right = (int) x;
            } else if (isMin(distBL, distToCenter, distUL, distUR, distBR)) {
                rect.bottom = (int) y;
                rect.left = (int) x;
            }

            if (rect.bottom > rect.top && rect.right > rect.left) {
                SetDecodeWindow();
            }
        }
        return true;
    }

    private boolean isMin(double src, double sample1, double sample2, double sample3, double sample4) {
        double localMin = Math.min(src, Math.min(sample1, Math.min(sample2, Math.min(sample3, sample4))));
        return (src == localMin);
    }

    private void adjustGUIScalars(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // Both sizes follow the shorter side. For 1080 that gives an aimer size of 98 and a text
        // size of 36, after integer division.
        aimerSize = Math.min(height, width) / 11;
        paintRed.setTextSize(Math.min(height, width) / 30);
    }

    private void NotifyListeners(HSMDecodeResult[] results) {
        // finish() is called before listeners receive the results.
        this.finish();
        for (PluginResultListener l : this.getResultListeners()) {
            // Every registered listener must implement DecodeResultListener.
            ((DecodeResultListener) l).onHSMDecodeResult(results);

        }
    }

    private void SetDecodeWindow() {

        // Camera coordinates exist on a different axis scale than view coordinates.
        // The window is kept in View coordinates, but the HSMDecoder expects percentages
        // of the camera image, so the window is converted below.
        if (this.decoder != null && this.rect != null) {

            // So we take the rectangles coordinates in View coordinates and turn it into camera coordinates.
            int screenRotation = SwiftPluginHelper.getScreenRotation(this.appContext);
            Camera.Size cameraSize = this.decoder.getCamera().getParameters().getPreviewSize();

            Point tl = new Point(this.rect.left, this.rect.top);
            Point tr = new Point(this.rect.right, this.rect.top);
            Point br = new Point(this.rect.right, this.rect.bottom);
            Point bl = new Point(this.rect.left, this.rect.bottom);

            tl = SwiftPluginHelper.convertScreenToImage(tl, viewWidth, viewHeight, cameraSize.width, cameraSize.height, screenRotation);
            tr = SwiftPluginHelper.convertScreenToImage(tr, viewWidth, viewHeight, cameraSize.width, cameraSize.height, screenRotation);
            br = SwiftPluginHelper.convertScreenToImage(br, viewWidth, viewHeight, cameraSize.width, cameraSize.height, screenRotation);
            bl = SwiftPluginHelper.convertScreenToImage(bl, viewWidth, viewHeight, cameraSize.width, cameraSize.height, screenRotation);

            // This is the bounding box of the converted corners, since rotation may reorder them.
            int cl = Math.min(tl.x, Math.min(tr.x, Math.min(br.x, bl.x)));
            int cr = Math.max(tl.x, Math.max(tr.x, Math.max(br.x, bl.x)));
            int ct = Math.min(tl.y, Math.min(tr.y, Math.min(br.y, bl.y)));
            int cb = Math.max(tl.y, Math.max(tr.y, Math.max(br.y, bl.y)));

            // Fractions are truncated to whole percentages. A left edge of 320 in a 1280 wide
            // preview gives 25.
            int irectXLeft = (int) (((float) cl / cameraSize.width) * 100);
            int irectXRight = (int) (((float) cr / cameraSize.width) * 100);
            int irectYTop = (int) (((float) ct / cameraSize.height) * 100);
            int irectYBottom = (int) (((float) cb / cameraSize.height) * 100);

            // A window that collapses to zero or inverts after truncation is not sent, so the
            // decoder keeps its previous window.
            if (irectXRight > irectXLeft && irectYBottom > irectYTop) {
                this.decoder.setWindow(irectXLeft, irectXRight, irectYTop, irectYBottom);
            }
        }
    }

}
