package com.honeywell.plugins.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.CanvasIcon;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;
import com.honeywell.plugins.decode.DecodeResultListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * This plugin draws a numbered frame over each decoded barcode so the user can see multiple
 * barcodes at a time and select the desired one by touch or, when enabled, by speaking its number.
 * <p/>
 * This plugin extends the {@link DecodeBasePlugin} and notifies its {@link PluginResultListener}s of the
 * selected barcode, and implements {@link com.honeywell.plugins.ar.EarsEventListener} because it makes use of
 * hands-free voice commands to provide feedback and interaction to the user.
 */
public class AugmentedRealityPlugin extends DecodeBasePlugin implements EarsEventListener, TextToSpeech.OnInitListener {

    // - Frame processing and up-keep
    private ArrayList<ARFrame> arFrames;       // - The frames created from HSM data

    // - Touch management
    private boolean touched;                // - Tells us if the user has touched one of the frames
    /**
     * These are refreshed on every resize and every draw. onDecode uses them to scale image
     * coordinates into view coordinates.
     */
    private int viewWidth, viewHeight;      // - The cached view sizes
    /**
     * This counts failures since start or since the last clear. A successful decode does not reset
     * it.
     */
    private int iFailures;                  // - The number of decode failures to date


    // - Speech recognition and tts
    private boolean speechEnabled;                                      // - Is speech recognition enabled?
    /**
     * An empty string means no speech message is drawn. The speech start and end callbacks set and
     * clear it.
     */
    private String speechOverlay;                                       // - The string to write to the main overlay
    private TextToSpeech mouth;                                         // - The text to speech mouth used by the plugin
    private Ears ears;                                                  // - The speech recognition ears used by the plugin
    /**
     * The key is the barcode data followed by its symbology, and the value is the frame number as
     * a decimal string. onStart recreates the table, so numbering restarts at 1 on each start.
     */
    private Hashtable<String, String> frameNumHashTable;                // - Associates frame numbers with their respective hash of barcode/symbology


    // - Graphics and icons
    private Paint paintFrame;                           // - Background and stroke paint used for barcodes
    private Paint paintText;                            // - Background and stroke paint used for text overlay
    private Paint paintSelected;                        // - The paint used to fill a selected barcode and draw the icons
    private CanvasIcon touchIcon;                       // - The touch image to draw on screen
    private CanvasIcon speakIcon;                       // - The speak icon to draw on screen
    private Context appContext;                         // - The application context.  May be the application or activity context.

    /**
     * Constructor
     *
     * @param c is the host context (the application or activity)
     * @param speechEnabled true to enable speech recognition on start
     */
    public AugmentedRealityPlugin(Context c, Boolean speechEnabled) {
        super(c);

        //cache the application context
        appContext = c;

        //create the paints
        paintFrame = new Paint();
        paintFrame.setStyle(Paint.Style.FILL_AND_STROKE);
        paintFrame.setColor(Color.argb(255, 238, 49, 36));
        paintFrame.setStrokeWidth(4);
        // The SOLID blur draws the stroke solid and adds a 6 pixel blurred halo outside it.
        paintFrame.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.SOLID));

        paintText = new Paint();
        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        paintText.setColor(Color.argb(255, 238, 49, 36));
        paintText.setStrokeWidth(4);
        paintText.setTextSize(60);

        paintSelected = new Paint();
        paintSelected.setStyle(Paint.Style.FILL_AND_STROKE);
        paintSelected.setColor(Color.YELLOW);
        paintSelected.setStrokeWidth(1);
        // The alpha must be set after setColor, because setColor replaces the alpha as well. An
        // alpha of 100 out of 255 keeps the selected fill see-through.
        paintSelected.setAlpha(100);

        //set up speech recognition if it is asked for
        enableSpeech(speechEnabled);

        //load the icons
        touchIcon = new CanvasIcon(SwiftPluginHelper.loadImageFromResourceDrawable(c, "hsm_touch"));
        speakIcon = new CanvasIcon(SwiftPluginHelper.loadImageFromResourceDrawable(appContext , "hsm_speak"));
    }

    /**
     * Enables or disables speech recognition. If speech recognition is not available
     * on the device, only text to speech is set up.
     *
     * @param enable true to enable speech recognition
     */
    public void enableSpeech(Boolean enable) {

        //test enable versus current setting
        if (enable && !speechEnabled) {
            //test whether the platform is compatible; ears and mouth from an earlier enable are kept
            if (ears == null && Ears.IsAvailable(appContext)) {
                //setup the ears
                ears = new Ears(appContext);
                // With the beep disabled, startListening mutes the system stream until
                // stopListening. That hides the recognizer sound on every restart of the listen loop.
                ears.enableListenBeep(false);
                ears.setOnEarsEventListener(this);
            }

            //setup the mouth
            if (mouth == null)
                mouth = new TextToSpeech(appContext, this);

            //set the enabled flag
            speechEnabled = true;
        }
        else if (!enable && speechEnabled) {
            // ears stays null when recognition was unavailable, because only text to speech was
            // set up. The mouth is kept until onDestroy.
            if (ears != null)
                ears.stopListening();

            speechEnabled = false;
        }
    }


    /**
     * Testing speech recognition state
     *
     * @return boolean true if speech recognition is enabled
     */
    public Boolean isSpeechEnabled() {
        return speechEnabled;
    }

    /**
     * Called on start up
     */
    @Override
    protected void onStart() {
        // The frame list, the number table and the flags are reset before speech starts, so speech
        // callbacks never meet uninitialised fields.
        super.onStart(); //must call super to synchronize events

        //create the hashtable
        frameNumHashTable = new Hashtable<>();

        //create the frame storage
        arFrames = new ArrayList<>();

        //set the flags
        touched = false;

        //set the speech overlay message to nothing
        speechOverlay = "";

        //set the decode failure counter
        iFailures = 0;

        //call the speech enable method
        enableSpeech(speechEnabled);

        //started last so that it does not initiate until the frame work is created
        if (ears != null)
            ears.startListening();

    }

    /**
     * Called on stop
     */
    @Override
    protected void onStop() {
        super.onStop(); //must call super to synchronize events

        //stop listening when the plugin stops, but retain the enable option
        if (ears != null)
            ears.stopListening();
    }


    /**
     * Called on shut down
     */
    @Override
    protected void onDestroy() {
        super.onDestroy(); //must call super to synchronize events

        //shut down ears if active
        if (ears != null)
            ears.dispose();

        //shut down mouth
        if (mouth != null)
            mouth.shutdown();
    }

    /**
     * Called when a new decoded object is available
     *
     * @param data is a structure containing decoded information
     */
    @Override
    protected void onDecode(HSMDecodeResult[] data) {

        // On any exception the previous frame set stays in place and the error is only logged.
        try {
            //call super
            super.onDecode(data);

            // The new frames are built in a local list and swapped in with a single assignment, so
            // code iterating arFrames never sees a partly built list. Empty decode data yields an
            // empty list, which clears every frame.
            ArrayList<ARFrame> frameSet = new ArrayList<>();
            for (HSMDecodeResult res : data) {
                //get the bounds in the original image coordinate space
                BarcodeBounds bounds = res.getBarcodeBounds();
                // The corners are given in the captured image's size, which the scaling needs
                // alongside the view size.
                int oWidth = bounds.getOriginalImageWidth();
                int oHeight = bounds.getOriginalImageHeight();

                //rotate the coordinates
                int rot = SwiftPluginHelper.getScreenRotation(appContext);

                //get scaled points
                Point tl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopLeft(), viewWidth, viewHeight, oWidth, oHeight, rot);
                Point tr = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopRight(), viewWidth, viewHeight, oWidth, oHeight, rot);
                Point bl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomLeft(), viewWidth, viewHeight, oWidth, oHeight, rot);
                Point br = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomRight(), viewWidth, viewHeight, oWidth, oHeight, rot);

                //assign the frame number
                int iFrame = AssignFrameNumber(res);

                //assign the bounds to the list
                frameSet.add(new ARFrame(res, tl, tr, bl, br, iFrame));
            }

            //replace the frames with the new set
            arFrames = frameSet;
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }


    /**
     * Called when the activity fails to decode an image
     */
    @Override
    protected void onDecodeFailed() {
        super.onDecodeFailed();

        //reset the touched flag
        touched = false;

        //count the number of bad frames
        iFailures++;

        //test whether to clear the frame list
        if (iFailures > 5) {
            // On the sixth counted failure the frames are dropped and counting starts over.
            arFrames = new ArrayList<>();
            iFailures = 0;
        }
    }

    /**
     * Called when an image is given to the activity
     *
     * @param data is the image data
     * @param width is the image width
     * @param height is the image height
     */
    @Override
    protected void onImage(byte[] data, int width, int height) {
        super.onImage(data, width, height);
    }


    /**
     * Called when the surface view resizes
     *
     * @param w is the new width
     * @param h is the new height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Caching the new size keeps later decodes scaled to the current view.
        super.onSizeChanged(w, h, oldw, oldh);

        //adjust the GUI scale
        adjustGUIScalars(w, h);
    }


    /**
     * The drawing function for the canvas
     *
     * @param canvas is the drawing canvas
     */
    @SuppressLint({"DrawAllocation", "ClickableViewAccessibility"})
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);       //must call super to synchronize events

        try {

            //update the cached view size
            adjustGUIScalars(getWidth(), getHeight());

            //draw the images
            touchIcon.Draw(canvas, 15, 15, paintSelected);
            // The speak icon sits 10 pixels right of the touch icon: a 15 pixel margin plus the
            // icon width plus a 10 pixel spacer equals the width plus 25.
            if (speechEnabled)
                speakIcon.Draw(canvas, touchIcon.getWidth() + 25, 15, paintSelected); //10 pixel spacer

            //test whether a listen message is ready to write
            if (speechOverlay != "") {
                //get the length of the overlay string
                float txtWidth = paintText.measureText(speechOverlay);
                // The message is centred horizontally, with its baseline 20 pixels above the
                // bottom edge.
                canvas.drawText(speechOverlay, getWidth() / 2 - txtWidth / 2, getHeight() - 20, paintText);
            }

            //hide the aimer if a barcode is detected.  otherwise make sure it is visible
            hideAimer(arFrames.size() != 0);

            //hide the text overlay if frames are available
            hideOverlayText(arFrames.size() != 0);

            //draw each of the reference frames
            for (ARFrame frame : arFrames) {
                //test whether a frame was selected
                if (frame.selected) {
                    //draw a yellow fill over it
                    Path path = new Path();
                    // The path visits tl, tr, br, bl to walk the perimeter. The order tl, tr, bl,
                    // br would cross itself and fill a bow-tie.
                    path.moveTo(frame.tl.x, frame.tl.y);
                    path.lineTo(frame.tr.x, frame.tr.y);
                    path.lineTo(frame.br.x, frame.br.y);
                    path.lineTo(frame.bl.x, frame.bl.y);
                    path.lineTo(frame.tl.x, frame.tl.y);

                    //draw the path with a semi-transparent yellow fill
                    canvas.drawPath(path, paintSelected);
                }

                //test whether we are show the stroke or skipping this frame
                if (!touched || (touched && frame.selected)) {
                    //draw an rectangular outline
                    canvas.drawLine(frame.tl.x, frame.tl.y, frame.tr.x, frame.tr.y, paintFrame);
                    canvas.drawLine(frame.tr.x, frame.tr.y, frame.br.x, frame.br.y, paintFrame);
                    canvas.drawLine(frame.br.x, frame.br.y, frame.bl.x, frame.bl.y, paintFrame);
                    canvas.drawLine(frame.bl.x, frame.bl.y, frame.tl.x, frame.tl.y, paintFrame);

                    //draw the number associated with the frame
                    Point ctrd = frame.GetCentroid();
                    String numString = String.valueOf(frame.number);

                    //get the length of the number string
                    float txtWidth = paintText.measureText(numString);
                    // x is centred on the centroid, and y is the text baseline, so the number sits
                    // just above the centre.
                    canvas.drawText(numString, ctrd.x - txtWidth / 2, ctrd.y, paintText);
                }
            }
        } catch (Exception ex) {
            // Errors are logged so that the invalidate below still runs and drawing continues.
            HSMLog.e(ex);
        }

        //set invalid so that it is called again immediately
        invalidate();
    }


    /**
     * Selects the first frame containing the touched point, unless a frame was already touched.
     *
     * @param e  is a motion event
     * @return true if the event was consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        //will pass event to gesture detector
        super.onTouchEvent(e);

        //test whether a frame was touched
        if (!touched && e.getAction() == MotionEvent.ACTION_DOWN) {
            //search for the frame containing the location
            //iterate over targets and look for the first one containing the point
            for (ARFrame frame : arFrames) {
                //test whether the point lies within the frame, both in view coordinates
                if (frame.IsPointWithin((int) e.getX(), (int) e.getY())) {
                    //set the touched flag
                    touched = true;

                    //notify listeners
                    NotifyListeners(frame);

                    //bail out of the search
                    break;
                }
            }
        }

        //event was consumed
        return true;
    }

    /**
     * Caches the width and height of the view.
     *
     * @param w is the width
     * @param h is the height
     */
    private void adjustGUIScalars(int w, int h) {
        //cache the view size
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Selects the frame whose number was spoken and speaks the number back.
     *
     * @param results are the recognized speech results
     */
    @Override
    public void onSpeachRecognition(ArrayList<String> results) {
        // The recognizer may deliver null when no result list is present.
        if (results != null) {
            //search for the first number in the results
            try {
                for (String s : results) {
                    // Only one-digit results are tried, so voice selection reaches frame
                    // numbers 1 to 9 only. Any exception ends the search over the remaining
                    // results.
                    if (s.length() == 1 && Character.isDigit(s.charAt(0))) {
                        //get the string as a number
                        int iSpoken = Integer.parseInt(s);

                        //search for a match
                        for (ARFrame f : arFrames) {
                            //test the frame number
                            if (f.number == iSpoken) {
                                //the results were recognized, speak them back
                                mouth.speak(s, TextToSpeech.QUEUE_FLUSH, null);

                                //notify the listeners of the selected frame
                                NotifyListeners(f);

                                //end the search: only the first match is selected
                                return;
                            }

                        }
                    }
                }
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    /**
     * Displays the text 'Speech detected...' to give visual feedback to the user that the software
     * has detected speech.
     */
    @Override
    public void onBeginningOfSpeech() {
        //inform the user that speech was detected
        speechOverlay = "Speech detected...";
    }


    /**
     * Signifies that the recognized speech has ended and clears the overlay message.
     */
    @Override
    public void onEndOfSpeech() {
        //hide the overlay message, speech has ended
        speechOverlay = "";
    }

    /**
     * Method which ensures the same frame number assigned to the same barcode
     *
     * @param data is the barcode object
     * @return frame number assigned to this barcode
     */
    private int AssignFrameNumber(HSMDecodeResult data) {

        //concatenate the barcode string with its symbology to get the key
        String key = data.getBarcodeData() + data.getSymbology();

        //get the frame from the hashtable
        int frameNumber;
        // The same data and symbology always map to the same number while the table lives, so a
        // barcode keeps its label across decodes.
        String fString = frameNumHashTable.get(key);

        //test whether the frame was found
        if (fString != null) {
            //convert the string to an int
            frameNumber = Integer.parseInt(fString);
        } else {
            //put the barcode in the hashtable with a new number
            frameNumber = frameNumHashTable.size() + 1;
            // Entries are never removed, so a new number is the count plus 1. The third distinct
            // barcode gets 3, and no two keys share a number.
            frameNumHashTable.put(key, Integer.toString(frameNumber));
        }
        return frameNumber;
    }

    /**
     * Helper method used to notify listeners
     *
     * @param frame is the selected frame
     */
    private void NotifyListeners(ARFrame frame) {

        //notify the user with a beep
        beepIfSoundEnabled();

        //set the frame selected
        frame.selected = true;

        //get the data from the polygon
        HSMDecodeResult[] data = {frame.result};

        //finish the plugin
        finish();

        //call the results listeners
        for (PluginResultListener prl : getResultListeners()) {
            ((DecodeResultListener) prl).onHSMDecodeResult(data);
        }

        //notify the decoder that a result has been found
        signalResultFound(20);
    }

    /**
     * The text to speech engine calls this once it is ready. The language can only be set from
     * then on.
     */
    @Override
    public void onInit(int status) {
        mouth.setLanguage(Locale.US);
    }
}
