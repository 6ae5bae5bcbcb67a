/*
 * Draws a circular charge gauge with a percentage, a remaining time, a status line and an on/off
 * switch, and turns swipes or taps on that switch into listener callbacks. onDraw rebuilds the
 * ring shaders from the percentage and online state, then draws the texts outward from the center.
 * Each text method returns a spacing that positions the next text and the switch. onTouchEvent's
 * hit tests reuse those spacings and switchBounds from drawing, so touches are matched against the
 * last drawn layout, and switch moves do nothing until the first draw. State changes go through
 * switchOnState or switchOffState, which post a redraw through the handler; ring sizes and
 * gradient spans depend on the code returned by BatteryChargerUtility.whichDevice.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.DetailActivity;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;

import java.util.Locale;

/**
 * This class is custom view implimented with canvas and onTouch event for charger progress and toggle action.
 */
public class DetailChargerProgressBar extends View {
    private String TAG=DetailChargerProgressBar.class.getSimpleName();


    private int percentage = 0; // 0 - 100
    /**
     * Remaining-time text drawn above the percentage; set from the chargerTime attribute or
     * setTime.
     */
    private String time;
    private boolean isOnline;//check for online and offline state
    private String status;
    /**
     * Selects the on or off track bitmap, the knob position and the status text.
     */
    private boolean switchStatus;
    private int width;//width of the view
    private int height;//height of the view
    private Paint gradientPaint, mPaintInnerCircle, progressPaint;//shader paint instance
    private Typeface mTypeface;
    private float circleDiffrence; // control the outer circle width
    private float innerCircleDiffrence;// used for inner circle to change its radius
    // Canvas bounds variables
    private RectF switchBounds;
    /**
     * Track and knob bitmaps are decoded by the two-argument drawSwitch on every plain draw; the
     * three-argument overload reuses them.
     */
    private Bitmap bmpOnTrack;
    private Bitmap bmpOffTrack;
    /**
     * Clock icon, decoded once in init and scaled to the clock_icon dimens on each draw.
     */
    private Bitmap bitmap;

    private int bmpWidth;// width of the bitmap
    private int bmpHeight;// height of the bitmap
    private Bitmap bmpButton;
    /**
     * Knob x in canvas pixels, set by switchOnState and switchOffState and read only by the
     * three-argument drawSwitch.
     */
    private float bmpButtonX;
    /**
     * Passed to listeners as fromUser; it is true after a touch inside the switch band and false
     * after one outside it.
     */
    private boolean allowTouch;// used to allow the trouch event to work or not

    private float progressGradientUp;//to set the shader top position
    private float progressGradientdown;//to set the shader down position
    private boolean isMoved; // this check if the switch button is just clicked or moved from side to side
    private Paint contentPaint; //paint used to write the text data
    /**
     * Touch and toggle paths call it directly, so it must be set before the switch can be touched
     * or toggleSwitch called.
     */
    private ICheckChangeListener checkChangeListener;
    private boolean allowDraw = true;
    /**
     * Compared to ONLINE on every tap or swipe; any other value turns the gesture into
     * onErrorCheck.
     */
    private DetailActivity.BATTERY_SWITCH_ERROR error;

    /**
     * Once true, the three-argument drawSwitch stops reporting later state changes (after its
     * first report) until setCheckPeriodicUpdate(false) is called.
     */
    boolean checkPeriodicUpdate;
    /**
     * Switch state at the previous draw; the three-argument drawSwitch compares against it to
     * detect a change.
     */
    boolean perviousState = false;
    /**
     * Null until the three-argument drawSwitch first notifies a listener; while it is null, the
     * checkPeriodicUpdate gate is skipped.
     */
    Long checkFirstSwitch = null;

    /**
     * Spacing returned by drawPercentage in the last draw; it offsets the time, status and switch,
     * and the touch hit tests reuse it.
     */
    float percentageSpacing;
    private float statusSpacing;

    /**
     * Ring gradient and the black-to-transparent progress mask, rebuilt by initOnline or
     * initOffline on each draw.
     */
    LinearGradient linearGradient = null;
    LinearGradient linearGradient1 = null;

    /**
     * Created in init, so it is bound to the looper of the thread that constructed the view.
     */
    private Handler handler;

    // Posted to the handler to invalidate and re-layout this view.
    public Runnable invalidateRunnnable = new Runnable() {
        public void run() {
            invalidate();
            requestLayout();
        } };

    // constructor overloading
    public DetailChargerProgressBar(Context context) {
        this(context, null);
    }

    // main constructor and call to the init method
    public DetailChargerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }
    // manually - read the typeface
    public Typeface getTypeFace(){
        // Builds a new Typeface from the app assets on each call; init keeps one instance in
        // mTypeface for all text.
        return  Typeface.createFromAsset(this.getContext().getApplicationContext().getAssets(), "Eurostile-BolObl.otf");
    }
    /**
     * call this method in the top from constructor
     * init all variables what u wanna use
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // The font, paints, clock bitmap and handler are created before getAttr runs; setRadius
        // fixes the ring insets once per view.
        mTypeface = getTypeFace();

        // init paint object
        contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Center alignment makes the x passed to every drawText the horizontal middle of the text.
        contentPaint.setTextAlign(Paint.Align.CENTER);


        gradientPaint = new Paint();
        gradientPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        progressPaint = new Paint();
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPaintInnerCircle = new Paint();
        mPaintInnerCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.time_remaining);

        handler = new Handler();
        setRadius();
        // get the styable attrs
        getAttr(context, attrs);
    }
    /**
     * handles the xml cofig attrs.
     * @param context
     * @param attrs
     */
    private void getAttr(Context context, AttributeSet attrs) {

        // With attrs null (the one-argument constructor), each read falls back: percentage 0,
        // online false, time and status null.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DetailChargerProgressBar,
                0, 0);
        try {
            // The error id defaults to 0 before fromId.
            setPercentage(typedArray.getInteger(R.styleable.DetailChargerProgressBar_chargerPercentage, 0));
            setTime(typedArray.getString(R.styleable.DetailChargerProgressBar_chargerTime));
            setOnline(typedArray.getBoolean(R.styleable.DetailChargerProgressBar_chargerOnline, false));
            setStatus(typedArray.getString(R.styleable.DetailChargerProgressBar_chargerStatus));
            setError(DetailActivity.BATTERY_SWITCH_ERROR.
                    fromId(typedArray.getInt(R.styleable.DetailChargerProgressBar_errorState, 0)));

        } finally {
            // Recycling in finally releases the TypedArray even if a setter throws.
            typedArray.recycle();
        }
    }

    // posts an invalidate so the view re-draws itself
    public void redraw() {
        setAllowDraw(true);
        // Posting defers invalidate and requestLayout to the handler's looper instead of running
        // them inside the caller, such as onTouchEvent.
        handler.post(invalidateRunnnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure stores the measured size; caching it lets the draw methods center on
        // width/2 and height/2.
        width = this.getMeasuredWidth();
        // The sizes just measured, so the first layout and every size change draw at the new
        // size; a zero size clears allowDraw.
        height = this.getMeasuredHeight();
        if(width==0||height==0){
            setAllowDraw(false);
        }else {
            setAllowDraw(true);
        }

    }
    /**
     * draw method to draw the contents which r in xml and for toggle button
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // contentPaint is shared by all text methods; each one sets its own color, typeface and
        // size before measuring.
        contentPaint.setColor(Color.TRANSPARENT);
        drawProgress(canvas);
        // Order matters: the percentage spacing feeds the time, label, status and switch offsets.
        // Example: percentageSpacing 20 and spacingTime 4 put the time baseline 60 px and the
        // label 96 px above their centered positions.
        float spacingPercentage = drawPercentage(canvas, contentPaint, getPercentage());
        percentageSpacing = spacingPercentage;
        float spacingTime = drawChargerTime(canvas, contentPaint, getTime(), percentageSpacing);
        drawChargerTimeLabel(canvas, contentPaint, getResources().getString(R.string.charger_time), percentageSpacing + spacingTime);
        statusSpacing = drawStatus(canvas, contentPaint, getStatus(), percentageSpacing);
        // Without a drag, the state is recorded as the previous one and the switch is drawn at its
        // rest position; the other branch draws the knob at bmpButtonX and may fire the listener.
        if(!isMoved){
            perviousState=isSwitchStatus();
            drawSwitch(canvas, percentageSpacing+statusSpacing);
        }else{
            drawSwitch(canvas, percentageSpacing+statusSpacing, bmpButtonX);
        }

    }

    /**
     * must call this method to draw the outer circle, inner circles:
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {

        // Offline draws the ring as if at 0 percent, whatever the percentage is.
        if (isOnline()) {
            initOnline();
        } else {
            initOffline();
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.gradientPaint.setDither(true);
        this.gradientPaint.setShader(linearGradient);
        this.progressPaint.setDither(true);
        this.progressPaint.setShader(linearGradient1);
        this.mPaintInnerCircle.setColor(Color.parseColor("#FFFFFF"));
        // Draws the gradient ring, then the mask at the same radius, then a white disc with a
        // larger inset, leaving a band. Example: width 1000, density 2 and insets of 20 and 50 dp
        // give radii of 460 and 400 px, a 60 px band.
        canvas.drawCircle(this.width/2, this.height/2, (this.width/2.0f)-getDIP(circleDiffrence), gradientPaint);
        canvas.drawCircle(this.width/2, this.height/2, (this.width/2.0f)-getDIP(circleDiffrence), progressPaint);
        canvas.drawCircle(this.width/2, this.height/2, (this.width/2)-getDIP(innerCircleDiffrence), mPaintInnerCircle);


    }


    private void drawSwitch(Canvas canvas,float spacingText) {
        // Bitmaps are decoded on every call, and their size sets bmpWidth and bmpHeight, which the
        // hit tests and knob positions then use.
        this.bmpOnTrack = BitmapFactory.decodeResource(getResources(), R.drawable.toggle_bg_on);
        this.bmpOffTrack = BitmapFactory.decodeResource(getResources(),R.drawable.toggle_bg_off);
        this.bmpButton = BitmapFactory.decodeResource(getResources(), R.drawable.toggle_scroller);

        this.bmpHeight = this.bmpOnTrack.getHeight();
        this.bmpWidth = this.bmpOnTrack.getWidth();

        // The left edge is negative, so centerX lies left of the view center. Example: width 1000
        // and positioningSwitchWidth 4 give left -250 and centerX 375.
        switchBounds = new RectF(
                (-(this.width / getValuefromResources(R.dimen.positioningSwitchWidth))),
                this.bmpHeight + spacingText,
                this.width,
                this.height);

        // The track is drawn at (centerX, centerY + spacingText); the knob sits half a track width
        // to the right when on and an eighth when off, the same x values that switchOffState and
        // switchOnState store.
        if (isSwitchStatus()) {
            canvas.drawBitmap(this.bmpOnTrack, switchBounds.centerX(), switchBounds.centerY() + spacingText, null);
            canvas.drawBitmap(this.bmpButton, switchBounds.centerX() + this.bmpWidth/2 ,switchBounds.centerY() + spacingText, null);
        } else {
            canvas.drawBitmap(this.bmpOffTrack, switchBounds.centerX(), switchBounds.centerY() + spacingText, null);
            canvas.drawBitmap(this.bmpButton, switchBounds.centerX() + this.bmpWidth/8 , switchBounds.centerY() + spacingText, null);
        }


    }
    /**
     * Draws the switch with the button at the given position and calls back the check change listener when the state changed.
     * @param canvas
     * @param spacingText
     * @param bmpButtonX
     */
    private void drawSwitch(Canvas canvas, float spacingText, float bmpButtonX) {
        // Relies on switchBounds and the bitmaps left by the two-argument overload, so that
        // overload must have drawn at least once.
        if (isSwitchStatus()) {
            canvas.drawBitmap(this.bmpOnTrack, switchBounds.centerX(), switchBounds.centerY() + spacingText, null);

        } else {
            canvas.drawBitmap(this.bmpOffTrack, switchBounds.centerX(), switchBounds.centerY() + spacingText, null);
        }
        // The first notification needs only a listener; later ones also need checkPeriodicUpdate
        // to be false, and each notification sets it true.
        if(checkFirstSwitch==null){
            if(perviousState!=isSwitchStatus()){
                if(checkChangeListener!=null){
                    checkChangeListener.onCheckChange(isSwitchStatus(),isAllowTouch());
                    setCheckPeriodicUpdate(true);
                    checkFirstSwitch =1L;
                }
            }
        }else {
            if(perviousState!=isSwitchStatus()&&checkChangeListener!=null&&!isCheckPeriodicUpdate()){
                checkChangeListener.onCheckChange(isSwitchStatus(),isAllowTouch());
                setCheckPeriodicUpdate(true);
            }
        }
        // Recording the state after the check means a single change produces at most one callback
        // here.
        perviousState=isSwitchStatus();
        canvas.drawBitmap(this.bmpButton, bmpButtonX , switchBounds.centerY() + spacingText, null);
    }

    /**
     * Swipe events are handled here and checkChangeListener is called for receiving error callback and switch status.
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        float currentXPosition, currentYPosition;
        // Only the vertical band is tested here; the horizontal range is checked later by
        // detectSwitchClick, for taps only.
        if (insideSwitchBound(event.getX(), event.getY())) {
            setAllowTouch(true);
            switch (action) {
                // ACTION_DOWN only records the start point; ACTION_MOVE is not handled, so the
                // gesture is decided on ACTION_UP.
                case MotionEvent.ACTION_DOWN: {
                    initialX= event.getX();
                    this.initialY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    currentXPosition = event.getX();
                    currentYPosition = event.getY();
                    // Offline gestures change nothing; online with an error other than ONLINE
                    // reports the error instead of changing state.
                    if(this.isOnline){
                        if(getError().compareTo(DetailActivity.BATTERY_SWITCH_ERROR.ONLINE)==0){
                            // Any horizontal difference counts as a swipe. Example: down at x 100
                            // and up at 100.5 is a right swipe, which on a false status calls
                            // switchOffState and makes the status true.
                            if (this.initialX < currentXPosition) {
                                if (!isSwitchStatus()) {
                                    switchOffState();
                                    checkChangeListener.onCheckChange(isSwitchStatus(),isAllowTouch());
                                    setCheckPeriodicUpdate(true);
                                }
                            } else if (this.initialX > currentXPosition) {
                                if (isSwitchStatus()) {
                                    switchOnState();
                                    checkChangeListener.onCheckChange(isSwitchStatus(),isAllowTouch());
                                    setCheckPeriodicUpdate(true);
                                }
                            } else {
                                // Equal x means a tap; it toggles only if it lands inside the
                                // track rectangle.
                                if (detectSwitchClick(currentXPosition, currentYPosition)) {
                                    if (this.isOnline) {
                                        if(getError().compareTo(DetailActivity.BATTERY_SWITCH_ERROR.ONLINE)==0){
                                            toggleSwitch();
                                        }else{
                                            isMoved = false;
                                            checkChangeListener.onErrorCheck(getError());
                                        }
                                    }
                                }
                            }
                        }else{
                            isMoved = false;
                            checkChangeListener.onErrorCheck(getError());
                        }

                    }

                    break;
                }
            }
        } else {
            // The status is kept as it is; each branch only resets bmpButtonX to the rest position
            // of the current state and posts a redraw.
            setAllowTouch(false);
            // reset bmpButtonX in case the cursor is outside the switchBounds
            if (isSwitchStatus()) {
                switchOffState();

            } else {
                switchOnState();
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }


 /**
  * Start point of the current gesture, set on ACTION_DOWN and read on ACTION_UP.
  */
 float initialX, initialY;



    /**
     * Sets the status false and puts the knob an eighth of the track width right of centerX; does
     * nothing before the first draw, because switchBounds is still null then.
     */
    private void switchOnState() {

        if(switchBounds!=null){
            bmpButtonX = switchBounds.centerX() + this.bmpWidth / 8;
            setSwitchStatus(false);
            redraw();
        }

    }

    /**
     * Sets the status true with the knob half a track width right of centerX; it is likewise a
     * no-op until switchBounds exists.
     */
    private void switchOffState() {

        if(this.switchBounds!=null){
            bmpButtonX = switchBounds.centerX() + this.bmpWidth / 2;
            setSwitchStatus(true);
            redraw();
        }
    }

    /**
     * This event is triggered when user clikck on switch and calls toggle switch method for on off state
     * @param currentX
     * @param currentY
     * @return
     */
    private boolean detectSwitchClick(float currentX, float currentY) {
        // The hit box matches where drawSwitch draws the track: x from centerX to centerX +
        // bmpWidth, y from centerY plus both spacings down one track height. Comparisons are
        // strict, so a touch exactly on an edge misses.
        if (this.switchBounds != null) {
            float left = switchBounds.centerX();
            float right = switchBounds.centerX() + this.bmpWidth;
            float top = switchBounds.centerY() + statusSpacing + percentageSpacing;
            float bottom = top + this.bmpHeight;
            if (currentY > top && currentY < bottom) {
                if (currentX > left && currentX < right) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Uses the same y range as detectSwitchClick and accepts any x; the spacings come from the
     * last onDraw.
     */
    private boolean insideSwitchBound(float currentX, float currentY) {
        if (this.switchBounds != null) {
            float top = switchBounds.centerY() + statusSpacing + percentageSpacing;
            float bottom = top + this.bmpHeight;
            if (currentY > top && currentY < bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skipped while isMoved is true; otherwise flips the state, notifies the listener with
     * allowTouch as fromUser and sets checkPeriodicUpdate.
     */
    public void toggleSwitch() {
        if (!isMoved) {
            if (!isSwitchStatus()) {
                switchOffState();
                checkChangeListener.onCheckChange(isSwitchStatus(),isAllowTouch());
                setCheckPeriodicUpdate(true);
            } else {
                switchOnState();
                checkChangeListener.onCheckChange(isSwitchStatus(),isAllowTouch());
                setCheckPeriodicUpdate(true);
            }
        }
    }


    public float drawPercentage(Canvas canvas, Paint paint, int percentage) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        String percentValue = String.format(Locale.ENGLISH, "%d", percentage) + '%';
        paint.setTypeface(this.mTypeface);
        paint.setColor(Color.BLACK);
        // Text size is a float resource minus 20, in pixels.
        paint.setTextSize(getValuefromResources(R.dimen.percentage)-20);
        //calculate the height of the text
        float textHeight = paint.descent() - paint.ascent();
        float textNextOffset = (textHeight / 2) - paint.descent();
        RectF textBounds = new RectF(0, 0, width, height);
        canvas.drawText(percentValue,textBounds.centerX(), textBounds.centerY() + textNextOffset + 15, paint);
        // Stroke width adds to the height only for the STROKE or FILL_AND_STROKE styles.
        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE
                || paint.getStyle() == Paint.Style.STROKE) {
            textHeight += paint.getStrokeWidth(); // house keeping
        }
        // The text height scaled by a float resource becomes the unit that onDraw uses for the
        // other offsets.
        return textHeight * getValuefromResources(R.dimen.spacingBetweenPercentage); // get the spacing..
    }

    public float drawChargerTime(Canvas canvas, Paint paint, String time, float spacingText) {
        paint.setTypeface(this.mTypeface);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getValuefromResources(R.dimen.chargerTimeSize));

        float textHeight = paint.descent() - paint.ascent();
        float textNextOffset = (textHeight / 2) - paint.descent();
        RectF textBounds = new RectF(0, 0, width, height);
        // The time baseline sits 3 spacing units above center.
        canvas.drawText(time,textBounds.centerX(), textBounds.centerY() + textNextOffset - (3*spacingText), paint);

        // A scaled copy of the clock icon is made on every draw from the cached source bitmap.
        Bitmap liftBitmap = Bitmap.createScaledBitmap(bitmap, (int)getValuefromResources(R.dimen.clock_icon_width), (int)getValuefromResources(R.dimen.clock_icon_height), true);
        // Icon x and y are offsets from center, scaled by spacingText through the clock_position_x
        // and clock_podition_y floats, plus fixed 30 and 15 px shifts.
        canvas.drawBitmap(liftBitmap, (textBounds.centerX() - (getValuefromResources(R.dimen.clock_position_x) * spacingText) - 30), (textBounds.centerY() - (spacingText * getValuefromResources(R.dimen.clock_podition_y)) - 15), null);

        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE
                || paint.getStyle() == Paint.Style.STROKE) {
            textHeight += paint.getStrokeWidth(); // house keeping
        }
        // Only a tenth of the time's text height is returned; onDraw adds it to the percentage
        // spacing to place the label.
        return textHeight * 0.1f;
    }


    public float drawChargerTimeLabel(Canvas canvas, Paint paint, String chargerLabel, float spacingText) {
        paint.setTypeface(this.mTypeface);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getValuefromResources(R.dimen.chargerTimeLabelSize));

        float textHeight = paint.descent() - paint.ascent();
        float textNextOffset = (textHeight / 2) - paint.descent();
        RectF textBounds = new RectF(0, 0, width, height);
        // The label sits 4 spacing units above center, where spacingText already includes the time
        // spacing.
        canvas.drawText(chargerLabel,textBounds.centerX(), textBounds.centerY() + textNextOffset - (4*spacingText), paint);

        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE
                || paint.getStyle() == Paint.Style.STROKE) {
            textHeight += paint.getStrokeWidth(); // house keeping
        }
        return textHeight * 0.2f;
    }





    /**
     * Text and color follow online state, switch state and percentage. Example: online and on at
     * 85 percent gives the charging text in green, at 0 red, at 50 orange_up; off gives the
     * stopped text in dark grey.
     */
    public float drawStatus(Canvas canvas, Paint paint, String statusText, float spacingText) {

        String textValue;
        if (isOnline()) {
            if (isSwitchStatus()) {
                textValue = getResources().getString(R.string.charging_progress_circle);
            } else {
                textValue = getResources().getString(R.string.stopped_charging_progress_circle);
            }
            // Change text color
            if (textValue.equalsIgnoreCase(getResources().getString(R.string.stopped_charging_progress_circle))) {
                paint.setColor(getResources().getColor(R.color.dark_grey));
            } else {
                if (getPercentage() >= 80) {
                    paint.setColor(getResources().getColor(R.color.green));
                } else {
                    if (getPercentage() == 0) {
                        paint.setColor(getResources().getColor(R.color.red));
                    } else {
                        paint.setColor(getResources().getColor(R.color.orange_up));
                    }

                }

            }


        } else {
            textValue = getResources().getString(R.string.offline);
            paint.setColor(getResources().getColor(R.color.dark_grey));
        }

        paint.setTypeface(this.mTypeface);
        paint.setTextSize(getValuefromResources(R.dimen.statusSize));

        float textHeight = paint.descent() - paint.ascent();
        float textNextOffset = (textHeight / 2) - paint.descent();
        RectF textBounds = new RectF(0, 0, width, height);
        // The status baseline sits 3 spacing units below center, under the percentage.
        canvas.drawText(textValue,textBounds.centerX(), textBounds.centerY() + textNextOffset + (3*spacingText), paint);

        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE
                || paint.getStyle() == Paint.Style.STROKE) {
            textHeight += paint.getStrokeWidth(); // house keeping
        }
        // The returned spacing, added to percentageSpacing, places the switch and its hit band
        // below the status.
        return textHeight * getValuefromResources(R.dimen.spacingBetweenStatusNSwitch); // get the spacing..
    }

    public int getPercentage() {
        return percentage;
    }

    /**
     * No clamping is done; the value feeds the text and setProgress, where 0 and 100 are
     * special-cased.
     */
    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }

    public boolean isCheckPeriodicUpdate() {
        return checkPeriodicUpdate;
    }

    public void setCheckPeriodicUpdate(boolean checkPeriodicUpdate) {
        this.checkPeriodicUpdate = checkPeriodicUpdate;
    }

    /**
     * to set the check listener.
     * @param checkChangeListener
     */
    public void setCheckChangeListener(DetailChargerProgressBar.ICheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    /**
     * onCheckChange gets the new switch status and allowTouch; onErrorCheck gets the current error
     * when a gesture is refused.
     */
    public interface ICheckChangeListener {
        public void onCheckChange(boolean status, boolean fromUser);
        public void onErrorCheck(DetailActivity.BATTERY_SWITCH_ERROR error);

    }

    /**
     * TypedValue.getFloat reads the raw data as a float, so each id passed here must name a
     * float-typed resource rather than a dimension with units; references are resolved first.
     */
    public float getValuefromResources(int flaotID) {
        TypedValue outValueFloat = new TypedValue();
        Resources res = getResources();
        res.getValue(flaotID, outValueFloat, true);
        return outValueFloat.getFloat();
    }


    /**
     * Insets in dp are subtracted from the half-width for the ring and the white disc; their
     * difference is the visible ring thickness, for example 30 - 7 = 23 dp for code 1.
     */
    private void setRadius() {
        int deviceType = BatteryChargerUtility.whichDevice(getContext());
        switch (deviceType) {
            case 2:
                circleDiffrence = 20;
                innerCircleDiffrence = 50;
                break;
            case 0:
                circleDiffrence = 13;
                innerCircleDiffrence = 25;
                break;
            case 1:
                circleDiffrence = 7;
                innerCircleDiffrence = 30;
                break;
            default:
                circleDiffrence = 20;
                innerCircleDiffrence = 40;
                break;
        }
    }
    /**
     * init the gradient shader on devices for ONLINE progress
     */
    private void initOnline() {
        // The mask goes from black to transparent; the positions from getProgressFloat decide
        // where the black ends.
        int[] colorsProgess = new int[]{
                Color.BLACK,
                Color.TRANSPARENT
        };
        setGradientProgressHeight();
        // The ring gradient spans 300 px above and below center. getColorInt and getColorFloat
        // share the 80 threshold, so their arrays always match in length (3 or 2).
        linearGradient = new LinearGradient(
                this.width/2, (this.height/2)-300, this.width/2, (this.height/2)+300,
                getColorInt(this.percentage),
                getColorFloat(this.percentage),
                Shader.TileMode.MIRROR
        );
        // The mask spans from progressGradientdown dp above center to progressGradientUp dp below
        // it.
        linearGradient1 = new LinearGradient(
                this.width/2, (this.height/2)-getDIP(progressGradientdown), this.width/2, (this.height/2)+getDIP(progressGradientUp),
                colorsProgess,
                getProgressFloat(this.percentage),
                Shader.TileMode.MIRROR
        );

    }
    /**
     * init the gradient shader on devices for OFFLINE progress
     */
    private void initOffline() {
        int[] colorsProgess = new int[]{
                Color.BLACK,
                Color.TRANSPARENT
        };
        setGradientProgressHeight();
        // Offline uses the below-80 colors and the 0-percent mask, whose stops on codes 0, 1 and 2
        // keep the whole span black.
        linearGradient = new LinearGradient(
                this.width/2, (this.height/2)-300, this.width/2, (this.height/2)+300,
                getColorInt(0),
                getColorFloat(0),
                Shader.TileMode.MIRROR
        );
        linearGradient1 = new LinearGradient(
                this.width/2, (this.height/2)-getDIP(progressGradientdown), this.width/2, (this.height/2)+getDIP(progressGradientUp),
                colorsProgess,
                getProgressFloat(0),
                Shader.TileMode.MIRROR
        );
    }

    /**
     * Converts dp to pixels with the display density. Example: density 2.0 turns 20 into 40.
     */
    public float getDIP(float size){
        float scale = getResources().getDisplayMetrics().density;
        return (size * scale);
    }
    /**
     * handles the circle progress where its higher and smaller depending on the device size.
     */
    private void setGradientProgressHeight() {
        // Values are dp, converted by getDIP in the shaders; code 0 reads both of them from the
        // shaderValue float resource.
        int deviceType = BatteryChargerUtility.whichDevice(getContext());
        switch (deviceType) {
            case 2:
                progressGradientdown = 290;
                progressGradientUp = 375;
                break;
            case 0:
                TypedValue outValueShader = new TypedValue();
                Resources res = getResources();
                res.getValue(R.dimen.shaderValue, outValueShader, true);
                progressGradientdown = outValueShader.getFloat();
                progressGradientUp = outValueShader.getFloat();
                break;
            case 1:
                progressGradientdown = 275;
                progressGradientUp = 300;
                break;
            default:
                progressGradientdown = 200;
                progressGradientUp = 200;
                break;
        }

    }

    private float[] getProgressFloat(float percentage) {
        return setProgress(percentage);
    }

    /**
     * Returns the two mask stops: black up to progress[0], transparent from progress[1], with a
     * 0.05 fade between them. Example for code 1 at 50 percent: 0.7 - 0.25 = 0.45 and 0.5, so the
     * top 45 percent of the span stays black.
     */
    private float[] setProgress(float progresses) {
        float[] progress = new float[2];
        int deviceType = BatteryChargerUtility.whichDevice(getContext());
        switch (deviceType) {
            case 2:
                progress[0] = (float) (0.7 - (progresses / 180f));
                progress[1] = (float) (progress[0] + 0.05);
                // At 100 both stops go to 0, so the mask is transparent over the whole span.
                if (progresses == 100) {
                    progress[0] = 0;
                    progress[1] = 0;
                }
                // At 0 both stops go to 1, leaving the mask black over the whole span.
                if (progresses == 0) {
                    progress[0] = 1;
                    progress[1] = 1;
                }
                break;
            case 0:
                progress[0] = (float) (0.7 - (progresses / 230f));
                progress[1] = (float) (progress[0] + 0.05);
                // Code 0 keeps 0.2 at 100, so the top fifth of its span stays black.
                if (progresses == 100) {
                    progress[0] = 0.2f;
                    progress[1] = 0.2f;
                }
                if (progresses == 0) {
                    progress[0] = 1;
                    progress[1] = 1;
                }
                break;
            case 1:
                progress[0] = (float) (0.7 - (progresses / 200f));
                progress[1] = (float) (progress[0] + 0.05);
                if (progresses == 100) {
                    progress[0] = 0;
                    progress[1] = 0;
                }
                if (progresses == 0) {
                    progress[0] = 1;
                    progress[1] = 1;
                }
                break;
            // Other codes keep both stops at 0, the same as 100 percent on codes 1 and 2.
            default:
                break;
        }
        return progress;
    }
    /**
     * handles the gradient colors of the shaders where the gradient is made up of two colors <2
     * because they are three layers on top of each other
     *
     * @param percent
     * @return
     */
    private int[] getColorInt(int percent) {
        // Three colors at 80 percent or more and two below, the same threshold the status text
        // uses for its green.
        int[] tabRes;
        if (percent >= 80) {
            tabRes = new int[3];
            tabRes[0] = 0xff1CAF4D;
            tabRes[1] = 0xffA8D050;
            tabRes[2] = 0xffC8DF90;

        } else {
            tabRes = new int[2];
            tabRes[0] = 0xfff16531;
            tabRes[1] = 0xffc4122f;
        }
        return tabRes;
    }

    private float[] getColorFloat(int percent) {
        // this function is used in addition of the getColorInt that handles the gradient colores
        // this method sets the color position where it colors would take place to generate the wanted gradient.
        float[] tabRes;
        // The stop count matches getColorInt for every percent, as LinearGradient needs
        // equal-length arrays.
        if (percent >= 80) {
            tabRes = new float[3];
            tabRes[0] = 0.4f;
            tabRes[1] = 0.6f;
            tabRes[2] = 0.8f;
        } else {
            tabRes = new float[2];
            tabRes[0] = 0.5f;
            tabRes[1] = 0.6f;
        }
        return tabRes;
    }

    public boolean isAllowTouch() {
        return allowTouch;
    }

    public void setAllowTouch(boolean allowTouch) {
        this.allowTouch = allowTouch;
    }

    public boolean isAllowDraw() {
        return allowDraw;
    }

    public void setAllowDraw(boolean allowDraw) {
        this.allowDraw = allowDraw;
    }

    public DetailActivity.BATTERY_SWITCH_ERROR getError() {
        return error;
    }

    public void setError(DetailActivity.BATTERY_SWITCH_ERROR error) {
        this.error = error;
    }
}
