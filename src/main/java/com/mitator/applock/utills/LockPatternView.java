/*
 * Touch events append cell numbers to pattern, onDraw renders cells and a path from that string,
 * and showWrong followed by the delayed clearPattern ends a failed attempt. The view is split into
 * a 3x3 grid whose centres sit at 1/6, 3/6 and 5/6 of the width and height.
 */
package com.mitator.applock.utills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * The app's own 3x3 pattern view. Cells are numbered 1 to 9 row by row; the pattern is the
 * numbers of the cells that the finger passes over, in drawing order, each cell once ("1235789").
 * When the finger lifts, the pattern goes to the OnPatternListener.
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }

    /** How long a wrong pattern stays on screen before it is cleared. */
    private static final long WRONG_PATTERN_MILLIS = 600;

    /**
     * Digits 1 to 9, one per chosen cell; since each is a single digit, indexOf can test
     * membership.
     */
    private final StringBuilder pattern = new StringBuilder();
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * One stored Runnable, so removeCallbacks finds the exact instance that postDelayed queued.
     */
    private final Runnable clearPattern = this::clearPattern;
    private OnPatternListener onPatternListener;
    private boolean tactileFeedbackEnabled = true;
    private boolean inStealthMode;
    private boolean wrong;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /** In stealth mode neither the chosen cells nor the path are drawn. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /** The pattern drawn so far, as cell numbers. */
    public String getPattern() {
        return pattern.toString();
    }

    /** Shows the drawn pattern as wrong, then clears it. */
    public void showWrong() {
        wrong = true;
        invalidate();
        postDelayed(clearPattern, WRONG_PATTERN_MILLIS);
    }

    public void clearPattern() {
        // Cancels a pending clear from showWrong, so a new gesture started within the delay is not
        // wiped.
        removeCallbacks(clearPattern);
        pattern.setLength(0);
        wrong = false;
        invalidate();
    }

    private float centerX(int cell) {
        // The column is cell % 3: on a 600 px wide view, cell 4 is column 1 and its centre is at
        // 600 * 3 / 6 = 300.
        return getWidth() * (cell % 3 * 2 + 1) / 6f;
    }

    private float centerY(int cell) {
        // The row is cell / 3 by integer division: cell 7 is row 2, at 5/6 of the height.
        return getHeight() * (cell / 3 * 2 + 1) / 6f;
    }

    private float cellRadius() {
        // Half the smaller cell side: a 600 by 600 view gives 100.
        return Math.min(getWidth(), getHeight()) / 6f;
    }

    /** The cell (0 to 8) that the point is on, or -1; the corners between cells count for none. */
    private int cellAt(float x, float y) {
        // Without this check, x equal to the width would give column 3, which maps to a cell in
        // the next row.
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return -1;
        }
        int cell = (int) (y * 3 / getHeight()) * 3 + (int) (x * 3 / getWidth());
        // Only points within 0.7 of the radius from a centre count. On 600 by 600, (450, 120)
        // falls in cell 2, about 54 from (500, 100) and within 70, so it hits. (190, 190) falls in
        // cell 0 but is about 127 from (100, 100), so it misses.
        return Math.hypot(x - centerX(cell), y - centerY(cell)) <= cellRadius() * 0.7 ? cell : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                // The cell under the finger is the first one, as on a move.
            case MotionEvent.ACTION_MOVE:
                fingerX = event.getX();
                fingerY = event.getY();
                int cell = cellAt(fingerX, fingerY);
                // A cell already in the pattern is skipped, so each cell appears at most once, and
                // feedback fires only for a newly added cell.
                if (cell >= 0 && pattern.indexOf(String.valueOf(cell + 1)) < 0) {
                    pattern.append(cell + 1);
                    if (tactileFeedbackEnabled) {
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                }
                invalidate();
                // Returning true on the down event keeps the rest of the gesture coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                // A lift with no cell touched reports nothing. The drawn pattern stays until the
                // next touch or until showWrong clears it.
                if (pattern.length() > 0 && onPatternListener != null) {
                    onPatternListener.onPatternDetected(pattern.toString());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A cancelled gesture is discarded without reaching the listener.
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = cellRadius();
        // Chosen cells and the path share one colour, so a wrong pattern turns red as a whole.
        int color = wrong ? Color.RED : Color.CYAN;
        for (int cell = 0; cell < 9; cell++) {
            boolean chosen = !inStealthMode && pattern.indexOf(String.valueOf(cell + 1)) >= 0;
            cellPaint.setColor(chosen ? color : Color.LTGRAY);
            // Chosen cells are drawn at twice the radius of unchosen ones.
            canvas.drawCircle(centerX(cell), centerY(cell), radius * (chosen ? 0.3f : 0.15f), cellPaint);
        }
        if (inStealthMode || pattern.length() == 0) {
            return;
        }
        path.rewind();
        for (int i = 0; i < pattern.length(); i++) {
            int cell = pattern.charAt(i) - '1';
            if (i == 0) {
                path.moveTo(centerX(cell), centerY(cell));
            } else {
                path.lineTo(centerX(cell), centerY(cell));
            }
        }
        if (drawing) {
            path.lineTo(fingerX, fingerY);
        }
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(radius * 0.15f);
        canvas.drawPath(path, pathPaint);
    }
}
